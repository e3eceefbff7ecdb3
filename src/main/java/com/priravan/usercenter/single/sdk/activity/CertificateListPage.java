/*
 * Shows a two-tab list of certificate entries: the left tab holds usable ones, and the right tab
 * holds unusable or history ones. Each tab wraps a LoadingFrame. Its load() calls loadPage with a
 * request type, 1 and 2 when TYPE_CODE is GAME_PAY and 3 and 4 otherwise. Its createLoadedView()
 * builds a CertificateAdapter over the list field that loadPage assigns. loadPage also stores the
 * fetched bean, which the instructions button and the tab titles read. The mode from the intent
 * decides the titles, how the close button acts and whether the confirm button shows.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.adapter.CertificateAdapter;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.db.TableCertificateBallShow;
import com.priravan.usercenter.single.sdk.item.CertificateBallShowInfo;
import com.priravan.usercenter.single.sdk.item.CertificateBean;
import com.priravan.usercenter.single.sdk.item.CertificateInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetCertifiInfoProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Any isPay other than GAME_PAY, not just USER_TYPE, is treated as the user-center mode, because
 * every branch only compares against GAME_PAY.
 */
public class CertificateListPage extends PluginViewPage {

	// 字段用来区分是游戏支付界面，还是用户中心界面
	public static final String TYPE_CODE = "TYPE_CODE";
	// 获取原始价格
	public static final String TYPE_PRICE = "TYPE_PRICE";
	// 获取抵扣券价格
	public static final String TYPE_CER_PRICE = "TYPE_CER_PRICE";
	// 获取选中Id的字段
	public static final String TYPE_SELED_ID = "TYPE_SELED_ID";

	/** 从游戏支付跳转来 */
	public static final int GAME_PAY = 1;
	/** 用户中心查看凭证 */
	public static final int USER_TYPE = 16;

	/** 标记支付类型 */
	private int isPay;

	/** 可用Table */
	private LinearLayout lview;

	/** 不可用Table */
	private LinearLayout rView;

	/** 可用ListView */
	private ListView llistview;

	/** 不可用ListView */
	private ListView rlistview;

	/** 可用适配器 */
	private CertificateAdapter usableAdapter;

	/** 不可用适配器 */
	private CertificateAdapter unusableAdapter;

	private LoadingFrame usableLoadingFrame;
	private LoadingFrame unusableLoadingFrame;

	/** 可用Bean */
	private CertificateBean ableBean;
	/** 不可用Bean */
	private CertificateBean unableBean;

	/** 可用Data */
	private List<CertificateInfo> ableList;
	/** 不可用Data */
	private List<CertificateInfo> unableList;

	private int price;
	private String cerIdArray;
	private int cerPrice;

	/** 使用优惠券 */
	private LinearLayout llTitle;

	/** 确定使用按钮 */
	private Button btnSure;

	@Override
	public void onPageCreate(Intent bundle) {
		ableList = new ArrayList<CertificateInfo>();
		unableList = new ArrayList<CertificateInfo>();
		// Default for when no intent is passed. getIntExtra falls back to the same value when the
		// extra is absent.
		isPay = USER_TYPE;
		if (bundle != null) {
			isPay = bundle.getIntExtra(TYPE_CODE, USER_TYPE);
			price = bundle.getIntExtra(TYPE_PRICE, 0);
			cerPrice = bundle.getIntExtra(TYPE_CER_PRICE, 0);
			cerIdArray = bundle.getStringExtra(TYPE_SELED_ID);
		}
		// getLiftView() and getRightView() return lview and rView, so both tabs are built before
		// super.onPageCreate runs.
		initLView();
		initRView();
		super.onPageCreate(bundle);
		// Runs after super.onPageCreate because it uses the inherited mTxtFunction view.
		showTxtFunction();
	}

	@Override
	protected int getOrientation() {
		// A portrait manifest keeps portrait. Any other value, such as landscape, switches to
		// sensor-driven rotation.
		int lastOrientation = getMainActivityProxy().getManifestOrientation();
		if (lastOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		} else {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
	}

	private void initRView() {
		rView = new LinearLayout(getActivity());
		unusableLoadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadingView) {
				// The right tab asks for type 2 in payment mode and type 4 otherwise.
				// createLoadedView below repeats the same choice.
				if (isPay == GAME_PAY) {
					return loadPage(2);
				} else {
					return loadPage(4);
				}
			}

			@Override
			public View createLoadedView() {
				// requestType must match the type requested in load(), so the adapter mode matches
				// the data.
				int requestType = 2;
				if (isPay != GAME_PAY) {
					requestType = 4;
				}
				View view = CertificateListPage.this.inflate(R.layout.certificatelist);
				rlistview = (ListView) view
						.findViewWithTag("azplg_certificatelist_certificate");
				unusableAdapter = new CertificateAdapter(getMainActivityProxy(),
						CertificateListPage.this, requestType, unableList, rlistview,
						price, cerIdArray, cerPrice);
				rlistview.setAdapter(unusableAdapter);
				rlistview.setOnItemClickListener(unusableAdapter);

				rlistview.setFastScrollEnabled(false);
				rlistview.setVerticalScrollBarEnabled(false);
				// Alpha is 0, so the divider is invisible and only leaves a 12dp gap between
				// items.
				rlistview.setDivider(new ColorDrawable(0x00FFFFFF));
				rlistview.setDividerHeight(dip2px(12.0F));
				rlistview.setCacheColorHint(0);
				rlistview.setSelector(new ColorDrawable(0x00FFFFFF));

				return view;
			}
		};
		unusableLoadingFrame.show();
		rView.addView(unusableLoadingFrame, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void initLView() {
		lview = new LinearLayout(getActivity());
		usableLoadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadingView) {
				// The left tab asks for type 1 in payment mode and type 3 otherwise.
				if (isPay == GAME_PAY) {
					return loadPage(1);
				} else {
					return loadPage(3);
				}
			}

			@Override
			public View createLoadedView() {
				View view = null;
				int requestType = 1;
				if (isPay != GAME_PAY) {
					requestType = 3;
					// In user-center mode, this finds this user's TableCertificateBallShow rows
					// (matching p_id) whose is_show_off is '0'. It marks each one shown and writes
					// it back by message_id, so each row is flagged once when this view is built.
					List<CertificateBallShowInfo> certificateList = TableCertificateBallShow
							.getInstance(getApplicationContext()).find(
									"is_show_off"
											+ "="
											+ "'0'"
											+ " AND "
											+ "p_id"
											+ "="
											+ "'"
											+ DataControl.getInstance(
													getApplicationContext())
													.getUserInfo().getPid()
											+ "'", null, null, null);
					if (certificateList != null && certificateList.size() > 0) {
						for (CertificateBallShowInfo info : certificateList) {
							info.setShowOff(true);
							TableCertificateBallShow
									.getInstance(getApplicationContext())
									.set(info,
											"message_id"
													+ "=" + "'"
													+ info.getMessageID()
													+ "'");
						}
					}
				}

				view = CertificateListPage.this.inflate(R.layout.certificatelist);
				llistview = (ListView) view
						.findViewWithTag("azplg_certificatelist_certificate");

				btnSure = (Button) view
						.findViewWithTag("azplg_certificatelist_cer_sure");
				DrawableUtil.setBtn_Blue(btnSure, CertificateListPage.this);
				// The confirm button starts disabled. openSureBtn() is the only shown way to
				// enable it again.
				closeSureBtn();

				usableAdapter = new CertificateAdapter(getMainActivityProxy(),
						CertificateListPage.this, requestType, ableList, llistview,
						price, cerIdArray, cerPrice);

				llTitle = (LinearLayout) view
						.findViewWithTag("azplg_certificatelist_ll_certitle");
				llTitle.setBackgroundDrawable(getDrawable(R.drawable.bg_service_grey));

				// Only payment mode forces the confirm button and the title bar visible. Otherwise
				// they keep the visibility the layout gives them.
				if (isPay == GAME_PAY) {
					btnSure.setVisibility(View.VISIBLE);
					llTitle.setVisibility(View.VISIBLE);
				}

				// One adapter handles both the confirm-button click and the item clicks for the
				// usable list.
				btnSure.setOnClickListener(usableAdapter);
				llistview.setAdapter(usableAdapter);
				llistview.setOnItemClickListener(usableAdapter);

				llistview.setFastScrollEnabled(false);
				llistview.setVerticalScrollBarEnabled(false);
				llistview.setDivider(new ColorDrawable(0x00FFFFFF));
				llistview.setDividerHeight(dip2px(12.0F));
				llistview.setCacheColorHint(0);
				llistview.setSelector(new ColorDrawable(0x00FFFFFF));

				return view;

			}
		};
		usableLoadingFrame.show();
		lview.addView(usableLoadingFrame, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean closeIv() {
		// In payment mode, the page closes itself and reports the close as handled. Otherwise the
		// base class decides.
		if (isPay == GAME_PAY) {
			finishPage();
			return true;
		} else {
			return super.closeIv();
		}
	}

	/**
	 * Returns true only when request() returns 200 and the returned count is nonzero. For example,
	 * a 200 response with count 0 still sets the left title to "可用(0)" but returns false.
	 */
	private boolean loadPage(int type) {
		boolean flag = false;
		// Passes the constants 1 and 20 along with the price received from the intent.
		GetCertifiInfoProtocol protocol1 = new GetCertifiInfoProtocol(
				getMainActivityProxy(), type, 1, 20, price);
		flag = protocol1.request() == 200;
		if (flag) {
			// Types 1 and 3 fill ableBean/ableList, and types 2 and 4 fill unableBean/unableList.
			// These lists replace the empty ones made in onPageCreate.
			if (type == 3 || type == 1) {
				ableBean = protocol1.getData();
				ableList = ableBean.getCertificateList();
				// Only the user-center usable load stores the server time from the response,
				// resets the stored count to 0 and calls refreshPop().
				if (type == 3) {
					DataControl.getInstance(getApplicationContext())
							.putLastCerTime(protocol1.getSysTime());
					DataControl.getInstance(getApplicationContext())
							.putCerNum(0);
					getMainActivityProxy().refreshPop();
				}
				// The title change goes through post() instead of being done in place. The
				// runnable reads ableBean when it runs.
				post(new Runnable() {

					@Override
					public void run() {
						refleshLefiTitle("可用(" + ableBean.getCount() + ")");
					}
				});
				if (ableBean.getCount() == 0) {
					flag = false;
				}
			} else {
				unableBean = protocol1.getData();
				unableList = unableBean.getCertificateList();

				post(new Runnable() {

					@Override
					public void run() {
						// Payment mode shows the unusable count. User-center mode shows the fixed
						// "历史" label, which matches getRtxt().
						if (isPay == GAME_PAY) {
							refleshRightTitle("不可用(" + unableBean.getCount()
									+ ")");
						} else {
							refleshRightTitle("历史");
						}

					}
				});
				if (unableBean.getCount() == 0) {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Shows the "使用说明" button. A tap needs a network and a loaded ableBean with a non-empty
	 * illustrate URL, and each failed check shows its own toast. Then it logs BTN_CER_EXPLAIN and
	 * opens WebCertificateDetailPage with that URL and the mode as pay_type.
	 */
	private void showTxtFunction() {
		mTxtFunction.setVisibility(View.VISIBLE);
		mTxtFunction.setText("使用说明");
		mTxtFunction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SysUtils.isNetworkDisabled(getApplicationContext())) {
					showToastSafe("网络连接异常，请稍后重试");
				} else {
					if (ableBean == null
							|| TextUtils.isEmpty(ableBean
									.getCertificateIllustrateUrl())) {
						showToastSafe("初始化中，请稍后再试");
					} else {
						StatisticsManager.subStatisticsInfo(
								getMainActivityProxy(),
								StatisticsManager.BTN_CER_EXPLAIN);

						Intent bundle = new Intent();
						bundle.putExtra("content_url",
								ableBean.getCertificateIllustrateUrl());
						bundle.putExtra("pay_type", isPay);
						startPage(WebCertificateDetailPage.class, bundle);
					}
				}
			}
		});

	}

	@Override
	protected String getRtxt() {
		return isPay == GAME_PAY ? "不可用" : "历史";
	}

	@Override
	protected String getLtxt() {
		return "可用";
	}

	@Override
	protected View getLiftView() {
		return lview;
	}

	@Override
	protected View getRightView() {
		return rView;
	}

	@Override
	protected int getInitPage() {
		return 0;
	}

	@Override
	protected boolean onBackKeyPress() {
		// Once the left adapter exists, back is handed to closeAndSavePage(). Before that, the
		// page just finishes. Either way the key is consumed.
		if (usableAdapter != null) {
			usableAdapter.closeAndSavePage();
		} else {
			finishPage();
		}
		return true;
	}

	@Override
	public String getTitle() {
		return isPay == GAME_PAY ? "使用优惠券" : "我的礼券";
	}

	@Override
	public void onPageDestory() {
		// Null checks are needed because an adapter exists only once its tab's createLoadedView
		// has run. Both timers are cancelled before the base teardown.
		if (usableAdapter != null) {
			usableAdapter.cancelTimer();
		}
		if (unusableAdapter != null) {
			unusableAdapter.cancelTimer();
		}
		super.onPageDestory();
	}

	/**
	 * Both toggles do nothing until the left tab's view has been built and btnSure assigned.
	 */
	public void closeSureBtn() {
		if (btnSure != null) {
			btnSure.setEnabled(false);
		}
	}

	public void openSureBtn() {
		if (btnSure != null) {
			btnSure.setEnabled(true);
		}
	}
}
