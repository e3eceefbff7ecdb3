/*
 * Shows the user's VIP status page: it fetches VIP data over the network inside a LoadingFrame,
 * then builds one of two layouts depending on the VIP level. When the page opens with message
 * extras, it first reports that message and marks it read in the local message table.
 * getContentView sets up the frame. The frame's load step calls loadPage, which fills vipInfoBean,
 * and createLoadedView then picks the no-VIP or VIP builder; both builders read vipInfoBean and
 * the user info from DataControl. onClick routes taps to web pages, other pages or the recharge
 * flow, and onPageResult reloads the whole frame when recharge or phone binding returns RESULT_OK.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.common.widget.VIPProgressButton;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.item.MessageInfo;
import com.priravan.usercenter.single.sdk.item.VIPInfoBean;
import com.priravan.usercenter.single.sdk.javaprotocol.GetVIPInfoProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageOperationLogProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.PayJsonProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;

import org.json.JSONArray;

/**
 * Page with two layouts that share the same widget fields; only the fields of the layout built
 * last point at live views.
 */
public class VipPage extends ActionBarPage implements View.OnClickListener {

	/**
	 * Kept so onPageResult can reset and show the same frame again, which reruns loadPage and
	 * rebuilds the content.
	 */
	private LoadingFrame loadingFrame;
	/**
	 * Null until loadPage gets a 200 response; both view builders and most onClick cases
	 * dereference it without a check.
	 */
	private VIPInfoBean vipInfoBean;
	/**
	 * mIvHeadImg is reassigned by whichever layout builder ran last, and the avatar callbacks in
	 * refreshHeadBitmap write into that current view.
	 */
	private ImageView mIvHeadImg, iv_vip;
	private Button mBtnGetvip;
	private TextView mTvUserName;

	// vip
	private LinearLayout ll_vip_gift, ll_exclusive_mark,
			ll_exclusive_blessing, ll_recharge_rebate;
	/**
	 * These are assigned in initVIPPrivilegeView. disGrowthValue is also used in the level switch
	 * of createLoadedVIPView, so that lookup has to happen before the switch.
	 */
	private TextView tv_recharge_rebate, tv_exclusive_blessing, tv_vip_gift,
			tv_exclusive_mark, vipwelfare_tv, disGrowthValue;
	/**
	 * Built in code and added to ll_progress instead of being inflated from the layout.
	 */
	private VIPProgressButton progrogress;
	private RelativeLayout ll_progress;

	// no vip
	private TextView mTvFinishNoVIP, tvVipgrowthValueNoVIP,
			tv_what_is_growthvalueNoVIP;
	private Button mBtnGetVipGrowthValueNoVIP, btnFinishTelNoVIP;
	private TextView mTvUserNameNoVIP;
	private ImageView mIvVipNoVIP;

	/**
	 * Request code for PayRechargePage; onPageResult matches it to trigger a reload.
	 */
	public final static int CODE_REQUEST_RECHARGE = 1;
	/**
	 * Request code for the phone-binding page started from the finish-info button.
	 */
	public final static int CODE_REQUEST_UPDATA_TEL = 2;

	@Override
	public void onPageCreate(Intent bundle) {
		if (bundle != null) {
			// 0 is the default when the extra is missing, and the check below treats 0 as "no
			// message".
			final long messageID = bundle.getLongExtra("MESSAGE_ID", 0);
			final String messageUid = bundle.getStringExtra("MESSAGE_PID");
			// 处理消息
			if (messageID != 0 && !TextUtils.isEmpty(messageUid)) {
				// The report and the local read-mark run in a Runnable handed to
				// CommonTaskExecutor, not directly in onPageCreate.
				CommonTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// The protocol takes a JSON array of message IDs; here it holds just the
						// one ID.
						JSONArray array = new JSONArray();
						array.put(messageID);
						MessageOperationLogProtocol mMessageOperationLogProtocol = new MessageOperationLogProtocol(
								getMainActivityProxy(), array);
						mMessageOperationLogProtocol.request();
						MessageInfo info = new MessageInfo();
						info.setIs_read(1);// 已读
						// Updates the row where M2 is the message ID and M1 is the uid. Single
						// quotes in the uid are doubled, so a uid of a'b becomes a''b and the SQL
						// string literal stays closed.
						TableMessage.getInstance(getApplicationContext()).set(
								info,
								"M2='" + messageID + "' AND  M1='"
										+ messageUid.replace("'", "''") + "'");
					}
				});
			}
		}
		// The superclass call comes after the message work has been dispatched.
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView() {
		loadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadedView) {
				// The frame's load outcome is simply whether the VIP request returned 200.
				return loadPage();
			}

			@Override
			public View createLoadedView() {
				// Level 0 means not a VIP. Any other value, including ones outside 1 to 5, gets
				// the VIP layout.
				return vipInfoBean.getVipLevel() == 0 ? createLoadedNoVIPView()
						: createLoadedVIPView();
			}
		};
		// Starts the first load; the frame is returned right away and fills in once loading
		// finishes.
		loadingFrame.show();
		return loadingFrame;
	}

	/**
	 * Widgets are looked up by tag, not id, and each icon and tile background is set in code from
	 * drawables.
	 */
	protected View createLoadedNoVIPView() {
		View view = inflate(R.layout.azuc_novip_layout);
		view.findViewWithTag("azplg_novip_ll_main").setBackgroundDrawable(
				getDrawable(R.drawable.bg));
		((ImageView) view.findViewWithTag("azplg_novip_iv_rebate"))
				.setImageDrawable(getDrawable(R.drawable.ic_rebate));
		((ImageView) view.findViewWithTag("azplg_novip_iv_vipactivity"))
				.setImageDrawable(getDrawable(R.drawable.ic_vipactivity));
		((ImageView) view.findViewWithTag("azplg_novip_iv_vipservice"))
				.setImageDrawable(getDrawable(R.drawable.vip_service));
		((ImageView) view.findViewWithTag("azplg_novip_iv_vipmark"))
				.setImageDrawable(getDrawable(R.drawable.vipmark));
		((ImageView) view.findViewWithTag("azplg_novip_iv_vipwish"))
				.setImageDrawable(getDrawable(R.drawable.vip_wish));
		((ImageView) view.findViewWithTag("azplg_novip_iv_vipgift"))
				.setImageDrawable(getDrawable(R.drawable.vip_gift));
		view.findViewWithTag("azplg_novip_head_ry").setBackgroundDrawable(
				getDrawable(R.drawable.azuc_user_bg));
		mIvHeadImg = (ImageView) view.findViewWithTag("azplg_novip_head_pic");
		mIvHeadImg.setBackgroundDrawable(getDrawable(R.drawable.ic_head));
		mTvFinishNoVIP = (TextView) view
				.findViewWithTag("azplg_novip_finish_flag");
		tvVipgrowthValueNoVIP = (TextView) view
				.findViewWithTag("azplg_novip_tv_vipgrowth_value");
		tv_what_is_growthvalueNoVIP = (TextView) view
				.findViewWithTag("azplg_novip_tv_what_is_growthvalue");

		// setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
		// switched back on in the next line.
		tv_what_is_growthvalueNoVIP.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		tv_what_is_growthvalueNoVIP.getPaint().setAntiAlias(true);
		tv_what_is_growthvalueNoVIP.setOnClickListener(this);

		mIvVipNoVIP = (ImageView) view.findViewWithTag("azplg_novip_iv_vip");
		mIvVipNoVIP.setImageDrawable(getDrawable(R.drawable.ic_novip));
		mBtnGetVipGrowthValueNoVIP = (Button) view
				.findViewWithTag("azplg_novip_get_vip_growthvalue");
		btnFinishTelNoVIP = (Button) view
				.findViewWithTag("azplg_novip_btn_finish_tel");
		btnFinishTelNoVIP.setOnClickListener(this);
		mBtnGetVipGrowthValueNoVIP.setOnClickListener(this);
		// The blue mini style is applied after the click listeners are set, with this page passed
		// in as well.
		DrawableUtil.setBtn_Blue_mini(mBtnGetVipGrowthValueNoVIP, this);
		DrawableUtil.setBtn_Blue_mini(btnFinishTelNoVIP, this);
		mTvUserNameNoVIP = (TextView) view
				.findViewWithTag("azplg_novip_tv_username");
		DrawableUtil.setTextStyle_4(mTvUserNameNoVIP);
		view.findViewWithTag("azplg_novip_rebate_ly").setBackgroundDrawable(
				getDrawable(R.drawable.bg_grid_item));
		view.findViewWithTag("azplg_novip_vipactivity_ly")
				.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
		view.findViewWithTag("azplg_novip_vipservice_ly").setBackgroundDrawable(
				getDrawable(R.drawable.bg_grid_item));
		// The mark and wish tiles get the "nothing" background and, unlike the other four tiles,
		// no click listener below.
		view.findViewWithTag("azplg_novip_vipmark_ly").setBackgroundDrawable(
				getDrawable(R.drawable.nothing));
		view.findViewWithTag("azplg_novip_vipwish_ly").setBackgroundDrawable(
				getDrawable(R.drawable.nothing));
		view.findViewWithTag("azplg_novip_vipgift_ly").setBackgroundDrawable(
				getDrawable(R.drawable.bg_grid_item));
		view.findViewWithTag("azplg_novip_rebate_ly").setOnClickListener(this);
		view.findViewWithTag("azplg_novip_vipactivity_ly").setOnClickListener(
				this);
		view.findViewWithTag("azplg_novip_vipservice_ly").setOnClickListener(
				this);
		view.findViewWithTag("azplg_novip_vipgift_ly").setOnClickListener(this);
		// Must run after all the lookups above, because it writes text into those fields.
		initNoVIPDate();
		return view;
	}

	/**
	 * Login type 1 shows the phone number as the name; any other type shows the user name.
	 */
	private void initNoVIPDate() {
		refreshHeadBitmap();
		if (DataControl.getInstance(getApplicationContext()).getUserInfo()
				.getLoGinTpye() == 1) {
			mTvUserNameNoVIP.setText(DataControl
					.getInstance(getApplicationContext()).getUserInfo()
					.getTel());
		} else {
			mTvUserNameNoVIP.setText(DataControl
					.getInstance(getApplicationContext()).getUserInfo()
					.getUserName());
		}

		// When info is complete, the finish button is hidden. Otherwise it stays visible and leads
		// to phone binding through onClick.
		if (vipInfoBean.getIsConn() == 1) {// 已完善信息
			mTvFinishNoVIP.setText(Html.fromHtml("100%"
					+ "<font color=\"#1ebaff\">(已完成)</font>"));
			btnFinishTelNoVIP.setVisibility(View.GONE);
		} else {
			mTvFinishNoVIP.setText("未完成");
		}
		// Renders current/next growth, for example 30/100, with only the current value coloured.
		tvVipgrowthValueNoVIP.setText(Html.fromHtml("<font color=\"#1ebaff\">"
				+ vipInfoBean.getGrowthValue() + "</font>" + "/"
				+ vipInfoBean.getNextGrowthValue()));
	}

	/**
	 * Runs the VIP info request. Any code other than 200 returns false and leaves vipInfoBean as
	 * it was: null on first load, or the previous data after a reset.
	 */
	private boolean loadPage() {
		GetVIPInfoProtocol getVIPInfoProtocol = new GetVIPInfoProtocol(
				getMainActivityProxy());
		boolean result = false;
		int code = getVIPInfoProtocol.request();
		if (code == 200) {
			vipInfoBean = getVIPInfoProtocol.getData();
			result = true;
		}
		return result;
	}

	protected View createLoadedVIPView() {
		View view = inflate(R.layout.azuc_vip_layout);
		view.findViewWithTag("azplg_vip_head_ry").setBackgroundDrawable(
				getDrawable(R.drawable.azuc_user_bg));
		// Must come before the level switch, because level 5 hides disGrowthValue, which this call
		// looks up.
		initVIPPrivilegeView(view);
		iv_vip = (ImageView) view.findViewWithTag("azplg_vip_iv_vip");
		vipwelfare_tv = (TextView) view
				.findViewWithTag("azplg_vip_vipwelfare_tv");
		// For levels 1 to 4, the icon shows the current level and the caption names the next
		// level's privileges. Level 5 hides both the caption and the growth-gap text. Any other
		// level leaves the icon unset.
		switch (vipInfoBean.getVipLevel()) {
		case 1:
			iv_vip.setBackgroundDrawable((getDrawable(R.drawable.ic_vip01)));
			vipwelfare_tv.setText("VIP2专属特权");
			break;
		case 2:
			iv_vip.setBackgroundDrawable((getDrawable(R.drawable.ic_vip02)));
			vipwelfare_tv.setText("VIP3专属特权");
			break;
		case 3:
			iv_vip.setBackgroundDrawable((getDrawable(R.drawable.ic_vip03)));
			vipwelfare_tv.setText("VIP4专属特权");
			break;
		case 4:
			iv_vip.setBackgroundDrawable((getDrawable(R.drawable.ic_vip04)));
			vipwelfare_tv.setText("VIP5专属特权");
			break;
		case 5:
			iv_vip.setBackgroundDrawable((getDrawable(R.drawable.ic_vip05)));
			vipwelfare_tv.setVisibility(View.GONE);
			disGrowthValue.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mIvHeadImg = (ImageView) view.findViewWithTag("azplg_vip_head_pic");
		mIvHeadImg.setBackgroundDrawable(getDrawable(R.drawable.ic_head));

		mBtnGetvip = (Button) view.findViewWithTag("azplg_vip_get_vip");
		DrawableUtil.setBtn_Blue_mini(mBtnGetvip, this);
		mBtnGetvip.setOnClickListener(this);
		mTvUserName = (TextView) view.findViewWithTag("azplg_vip_username");
		DrawableUtil.setTextStyle_4(mTvUserName);

		// Fills in name, avatar, privilege rows and progress once every field above is bound.
		initVIPData();
		// Only the VIP layout shows and wires the action-bar function text; the no-VIP layout
		// never makes it visible here.
		mTxtFunction.setText("VIP成长值");
		mTxtFunction.setOnClickListener(this);
		mTxtFunction.setVisibility(View.VISIBLE);
		return view;
	}

	private void initVIPData() {
		refreshHeadBitmap();
		if (DataControl.getInstance(getApplicationContext()).getUserInfo()
				.getLoGinTpye() == 1) {
			mTvUserName.setText(DataControl
					.getInstance(getApplicationContext()).getUserInfo()
					.getTel());
		} else {
			mTvUserName.setText(DataControl
					.getInstance(getApplicationContext()).getUserInfo()
					.getUserName());
		}

		// Chooses which privilege rows appear for each level. Level 3 shows rebate only, and level
		// 5 or any other value shows none of these rows.
		switch (vipInfoBean.getVipLevel()) {
		case 1:
			ll_recharge_rebate.setVisibility(View.VISIBLE);
			ll_exclusive_mark.setVisibility(View.VISIBLE);
			tv_recharge_rebate.setText(vipInfoBean.getCzfl());
			tv_exclusive_mark.setText(vipInfoBean.getZsbj());
			break;
		case 2:
			ll_recharge_rebate.setVisibility(View.VISIBLE);
			ll_exclusive_blessing.setVisibility(View.VISIBLE);
			ll_vip_gift.setVisibility(View.VISIBLE);
			tv_recharge_rebate.setText(vipInfoBean.getCzfl());
			tv_exclusive_blessing.setText(vipInfoBean.getZszf());
			tv_vip_gift.setText(vipInfoBean.getZslb());
			break;
		case 3:
			ll_recharge_rebate.setVisibility(View.VISIBLE);
			tv_recharge_rebate.setText(vipInfoBean.getCzfl());
			break;
		case 4:
			ll_recharge_rebate.setVisibility(View.VISIBLE);
			ll_exclusive_blessing.setVisibility(View.VISIBLE);
			tv_recharge_rebate.setText(vipInfoBean.getCzfl());
			tv_exclusive_blessing.setText(vipInfoBean.getZszf());
			break;
		case 5:
			break;
		default:
			break;
		}

		// Example: level 2 with growth 350 and next 500 gives "距离成为VIP3还差150成长值". At level 5 the
		// text is still built but was hidden earlier.
		disGrowthValue.setText(Html
				.fromHtml("距离成为<font color=\"#ff6e36\">VIP"
						+ (vipInfoBean.getVipLevel() + 1)
						+ "</font>还差<font color=\"#ff6e36\">"
						+ (vipInfoBean.getNextGrowthValue() - vipInfoBean
								.getGrowthValue()) + "</font>成长值"));
		// At level 5 the maximum equals the current growth, so the bar is full. Otherwise, for
		// example, 350 of 500.
		if (vipInfoBean.getVipLevel() == 5) {
			progrogress.setMaxProgress(vipInfoBean.getGrowthValue());
		} else {
			progrogress.setMaxProgress(vipInfoBean.getNextGrowthValue());
		}
		progrogress.setProgress(vipInfoBean.getGrowthValue());
		progrogress.setState(1);
	}

	/**
	 * 刷新头像
	 */
	private void refreshHeadBitmap() {
		// The URL is captured as final so both callbacks can compare the returned tag against it
		// and ignore images for other requests.
		final String url = DataControl.getInstance(getApplicationContext())
				.getUserInfo().getImage();

		AsyncImageLoader.getInstance(getActivity()).loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void onLoadedFromMemCache(Drawable drawable,
							String tag) {
						// The memory-cache path sets the image directly, with no null check on the
						// drawable.
						if (tag.equals(url)) {
							mIvHeadImg
									.setImageBitmap(FormDataManager
											.toRoundBitmap(((BitmapDrawable) drawable)
													.getBitmap()));
						}
					}

					@Override
					public void onLoadedFromBackground(
							final Drawable drawable, final String tag) {
						if (tag.equals(url)) {
							// The background path posts the update through post and only sets the
							// image when the drawable is not null.
							post(new Runnable() {

								@Override
								public void run() {

									if (drawable != null) {
										mIvHeadImg
												.setImageBitmap(FormDataManager
														.toRoundBitmap(((BitmapDrawable) drawable)
																.getBitmap()));
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Binds the VIP layout's tiles, privilege rows and progress area. The mark and wish tiles get
	 * the "nothing" background and no listener.
	 */
	private void initVIPPrivilegeView(View view2) {
		((ImageView) view2.findViewWithTag("azplg_vip_iv_rebate"))
				.setImageDrawable(getDrawable(R.drawable.ic_rebate));
		((ImageView) view2.findViewWithTag("azplg_vip_iv_vipactivity"))
				.setImageDrawable(getDrawable(R.drawable.ic_vipactivity));
		((ImageView) view2.findViewWithTag("azplg_vip_iv_vipservice"))
				.setImageDrawable(getDrawable(R.drawable.vip_service));
		((ImageView) view2.findViewWithTag("azplg_vip_iv_vipmark"))
				.setImageDrawable(getDrawable(R.drawable.vipmark));
		((ImageView) view2.findViewWithTag("azplg_vip_iv_vipwish"))
				.setImageDrawable(getDrawable(R.drawable.vip_wish));
		((ImageView) view2.findViewWithTag("azplg_vip_iv_vipgift"))
				.setImageDrawable(getDrawable(R.drawable.vip_gift));
		// 线性布局
		LinearLayout rebate_ly = (LinearLayout) view2
				.findViewWithTag("azplg_vip_rebate_ly");
		rebate_ly.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));

		LinearLayout vipactivity_ly = (LinearLayout) view2
				.findViewWithTag("azplg_vip_vipactivity_ly");
		vipactivity_ly
				.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));

		LinearLayout vipservice_ly = (LinearLayout) view2
				.findViewWithTag("azplg_vip_vipservice_ly");
		vipservice_ly.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));

		LinearLayout vipmark_ly = (LinearLayout) view2
				.findViewWithTag("azplg_vip_vipmark_ly");
		vipmark_ly.setBackgroundDrawable(getDrawable(R.drawable.nothing));

		LinearLayout vipwish_ly = (LinearLayout) view2
				.findViewWithTag("azplg_vip_vipwish_ly");
		vipwish_ly.setBackgroundDrawable(getDrawable(R.drawable.nothing));

		LinearLayout vipgift_ly = (LinearLayout) view2
				.findViewWithTag("azplg_vip_vipgift_ly");
		vipgift_ly.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));

		rebate_ly.setOnClickListener(this);
		vipactivity_ly.setOnClickListener(this);
		vipservice_ly.setOnClickListener(this);
		vipgift_ly.setOnClickListener(this);

		ll_recharge_rebate = (LinearLayout) view2
				.findViewWithTag("azplg_vip_ll_recharge_rebate");
		ll_exclusive_blessing = (LinearLayout) view2
				.findViewWithTag("azplg_vip_ll_exclusive_blessing");
		ll_vip_gift = (LinearLayout) view2
				.findViewWithTag("azplg_vip_ll_vip_gift");
		ll_exclusive_mark = (LinearLayout) view2
				.findViewWithTag("azplg_vip_ll_exclusive_mark");

		tv_recharge_rebate = (TextView) view2
				.findViewWithTag("azplg_vip_tv_recharge_rebate");
		tv_exclusive_blessing = (TextView) view2
				.findViewWithTag("azplg_vip_tv_exclusive_blessing");
		tv_vip_gift = (TextView) view2
				.findViewWithTag("azplg_vip_tv_vip_gift");
		tv_exclusive_mark = (TextView) view2
				.findViewWithTag("azplg_vip_tv_exclusive_mark");

		disGrowthValue = (TextView) view2
				.findViewWithTag("azplg_vip_vip_degree");
		// Created with four fixed colour values and added to ll_progress so it fills it in both
		// directions.
		progrogress = new VIPProgressButton(getActivity(), 0xFFFF7A46,
				0xFFFFFFFF, 0xFFAE2100, 0xFFAE2100);
		ll_progress = (RelativeLayout) view2
				.findViewWithTag("azplg_vip_ll_progress");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ll_progress.addView(progrogress, lp);

		// Forces the gift tile visible whatever the layout's default is.
		vipgift_ly.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The superclass handles its own views first; ids not matched below fall through to
		// default.
		super.onClick(v);
		// Views were found by tag, but dispatch is by id, so the layouts must give these views the
		// matching ids.
		switch (v.getId()) {
		case R.id.tv_function:// VIP成长值
			LogUtils.e(vipInfoBean.getGrowthValueUrl());
			loadurl(vipInfoBean.getGrowthValueUrl(), "VIP成长值");
			break;
		// Both the no-VIP and VIP get buttons go to the same recharge flow.
		case R.id.get_vip_growthvalue:// 获取VIP成长值
		case R.id.get_vip:// 获取VIP
			getAzb();
			break;
		case R.id.tv_what_is_growthvalue:// 什么是VIP成长值
			loadurl(vipInfoBean.getGrowthValueUrl(), "VIP成长值");
			break;
		// Opens phone binding; a RESULT_OK comes back with CODE_REQUEST_UPDATA_TEL and reloads the
		// page.
		case R.id.btn_finish_tel:// 完善信息
			// 统计信息
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.VIP_WANSHAN);
			Intent arg = new Intent();
			arg.putExtra(BindWebPage.EXTRA_DATA_NEXT, "tel");
			arg.putExtra(BindWebPage.EXTRA_DATA_SOURCE, 1);
			startPageForResult(BindWebPage.class, arg,
					CODE_REQUEST_UPDATA_TEL);
			break;
		// The rebate tile opens its URL without the level-0 check that the other tiles make.
		case R.id.rebate_ly:// 充值返利
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.VIP_RECHARGE_REBATE);
			loadurl(vipInfoBean.getRechargeRebateUrl(), "充值返利");
			break;
		case R.id.vipactivity_ly:
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.VIP_ACTION);
			// A level-0 user gets a toast instead of the activity list.
			if (vipInfoBean.getVipLevel() == 0) {
				showToastSafe("成为VIP后可享受该特权");
			} else {
				Intent bundle = new Intent();
				bundle.putExtra("REQUESTTYPE", 2);
				bundle.putExtra("ISFROMVIP", true);
				startPage(ActionListPage.class, bundle);
			}

			break;
		case R.id.vipservice_ly:
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.VIP_SERVICE);
			if (vipInfoBean.getVipLevel() == 0) {
				showToastSafe("成为VIP后可享受该特权");
			} else {

				// HasFeedBack of 1 opens the existing feedback list; any other value opens the
				// new-feedback form, with the same title either way.
				if (vipInfoBean.getHasFeedBack() == 1) {// 进入我的反馈列表
					Intent intent = new Intent();
					intent.putExtra("TITLE", "1对1贴心客服");
					startPage(FeedbackListPage.class, intent);
				} else {// 进入在线客服填写页面
					Intent intent = new Intent();
					intent.putExtra("TITLE", "1对1贴心客服");
					startPage(OnlineFeedbackPage.class, intent);
				}
			}

			break;
		case R.id.vipgift_ly:
			// 统计信息
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.VIP_GIFT);
			if (vipInfoBean.getVipLevel() == 0) {
				showToastSafe("成为VIP后可享受该特权");
			} else {
				startPage(VIPGiftPage.class);
			}

			break;
		default:
			break;
		}
	}

	private void getAzb() {
		// Sets a static field on PayJsonProtocol before each launch, so it applies to whatever
		// reads it next.
		PayJsonProtocol.cSourceType = 1;
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
				StatisticsManager.VIP_GETAZB);
		// Started for a result so onPageResult can reload VIP data after a recharge.
		startPageForResult(PayRechargePage.class, CODE_REQUEST_RECHARGE);
	}

	@Override
	public String getTitle() {
		return "VIP";
	}

	@Override
	public void onPageNewIntent(Intent newIntent) {
	}

	@Override
	public void onPageResult(int requestCode, int resultCode, Intent data) {
		// Results other than these two codes with RESULT_OK are ignored. Both matching cases reset
		// the frame and rerun loadPage so level and growth reflect the change.
		super.onPageResult(requestCode, resultCode, data);

		if (requestCode == CODE_REQUEST_RECHARGE
				&& resultCode == Activity.RESULT_OK) {// 充值完毕后页面修改
			loadingFrame.reset();
			loadingFrame.show();
		} else if (requestCode == CODE_REQUEST_UPDATA_TEL
				&& resultCode == Activity.RESULT_OK) {// 完善信息成功后刷新页面
			loadingFrame.reset();
			loadingFrame.show();
		}
	}

}
