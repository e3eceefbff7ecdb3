/*
 * Shows one gift bag's details and lets the user claim or reserve it. If nobody is logged in, it
 * forwards the gift to LoginPage; otherwise a LoadingFrame runs loadPage, which fetches details
 * through GetGiftDetailsInfoProtocol and copies them into mGiftInfo, and then builds the view. The
 * page registers as a download-package observer on creation and as a GiftManager data-change
 * observer once its view exists, and it drops both in onPageDestory. Data-change callbacks update
 * the button and the remaining or reserve display, and installing the gift's package triggers
 * another claim.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.GiftManager;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.market.protocol.GetGiftDetailsInfoProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class GiftDetailPage extends ActionBarPage implements GiftManager.OnGiftDataChangeListener,
		AnzhiDownloadManager.PackageObserver
{

	public static final String GIFTINFO = "GIFTINFO";
	public static final String FROM_TAG = "FROM_TAG";
	public static final String PUSH_GIFT = "PUSH_GIFT";
	public static final String IS_FROM_VIP = "IS_FROM_VIP";

	/**
	 * FROM_TAG values; only these two let loadPage fetch and let refreshProgressbar draw, and
	 * FROM_ALLBAG is the default when the extra is absent.
	 */
	public static final int FROM_ALLBAG = 1;
	public static final int FROM_PUSH = 3;

	private TextView mTVgiftName;
	private LinearLayout mLayoutGiftBar;
	private TextView mTVgiftNum;
	private ProgressBar probarNum;

	private TextView mTVdetails;

	private TextView mTVvalidity;

	private TextView mTVendtime;

	private TextView mTVuseRange; // 使用范围

	private TextView mTVuseMethod; // 使用方式

	private TextView mTVReserveCount;

	private Button mBtnStatus;

	private boolean isFromVip = false;

	private FrameLayout fl_head;

	private ImageView mIVGiftLevelicon;

	private int fromTag;
	public static int REQUESTCODE = 1;

	private ImageView mIVicon;

	private GiftbagInfo mGiftInfo;
	private GiftbagInfo mGiftDetail;

	private RelativeLayout mContentView;

	@Override
	public void onPageCreate(Intent bundle)
	{
		fromTag = bundle.getIntExtra(FROM_TAG, FROM_ALLBAG);
		isFromVip = bundle.getBooleanExtra(IS_FROM_VIP, false);
		mGiftInfo = bundle.getParcelableExtra(GIFTINFO);

		// Registered before any content is built, so an install during loading is already seen by
		// onPackageAdd.
		AnzhiDownloadManager.getInstance(getActivity()).registerPackageObserver(this);
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView()
	{
		mContentView = new RelativeLayout(getActivity());
		// Without a login, the page starts LoginPage with the gift and a PUSH_GIFT tag, and
		// returns an empty container with no loading frame.
		if (!getLoginState())
		{
			Intent intent = new Intent();
			intent.putExtra(GiftDetailPage.FROM_TAG, GiftDetailPage.PUSH_GIFT);
			intent.putExtra(GIFTINFO, mGiftInfo);
			startPage(LoginPage.class, intent, true);
			return mContentView;
		}
		LoadingFrame loadingFrame = new LoadingFrame(getMainActivityProxy())
		{
			@Override
			public boolean load(View loadingView)
			{
				return loadPage();
			}

			@Override
			public View createLoadedView()
			{
				return GiftDetailPage.this.createLoadedView();
			}
		};
		loadingFrame.show();
		mContentView.addView(loadingFrame, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		return mContentView;
	}

	private boolean loadPage()
	{
		if (mGiftInfo == null)
		{
			return false;
		} else
		{
			// Any other fromTag makes the page fail to load.
			if (fromTag == FROM_ALLBAG || fromTag == FROM_PUSH)
			{
				GetGiftDetailsInfoProtocol protocol = new GetGiftDetailsInfoProtocol(getMainActivityProxy(),
						mGiftInfo.getGiftId(), isFromVip == true ? 32 : 8);
				int code = protocol.request();
				if (code == 200)
				{
					// mGiftInfo is what the button, the progress display and later claims read, so
					// it must take the server values; the validity, end time and use method texts
					// are read from mGiftDetail directly.
					mGiftDetail = protocol.getData();
					if (mGiftDetail != null)
					{
						// 把详细信息从mGiftInfo1 设置到mGiftInfo
						mGiftInfo.setRemainNumber(mGiftDetail.getRemainNumber());
						mGiftInfo.setAllNumber(mGiftDetail.getAllNumber());
						mGiftInfo.setStatus(mGiftDetail.getStatus());
						mGiftInfo.setGiftIcon(mGiftDetail.getGiftIcon());
						mGiftInfo.setAppName(mGiftDetail.getAppName());
						mGiftInfo.setGiftName(mGiftDetail.getGiftName());
						mGiftInfo.setReserveCount(mGiftDetail.getReserveCount());
						mGiftInfo.setStatusValue(mGiftDetail.getStatusValue());
						mGiftInfo.setGiftdetails(mGiftDetail.getGiftdetails());
						mGiftInfo.setUseRange(mGiftDetail.getUseRange());
						mGiftInfo.setAid(mGiftDetail.getAid());
						mGiftInfo.setPackageName(mGiftDetail.getPackageName());
						mGiftInfo.setGiftBagLevel(mGiftDetail.getGiftBagLevel());
						mGiftInfo.setNeedPay(mGiftDetail.getNeedPay());
						mGiftInfo.setStartime_st(mGiftDetail.getStartime_st());
						return true;
					}
				}

			}
		}

		return false;
	}

	public View createLoadedView()
	{
		View v = inflate(R.layout.azuc_gift_details);
		mIVicon = (ImageView) v.findViewWithTag("azplg_azuc_gift_details_gift_icon");
		mTVgiftName = (TextView) v.findViewWithTag("azplg_azuc_gift_details_gift_title");
		fl_head = (FrameLayout) v.findViewById(R.id.fl_head);
		mTVReserveCount = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_reserve_count");
		mLayoutGiftBar = (LinearLayout) v.findViewWithTag("azplg_azuc_gift_details_gift_bar_ly");
		probarNum = (ProgressBar) v.findViewWithTag("azplg_azuc_gift_details_gift_bar");
		// The progress drawable is set in code rather than taken from the layout.
		probarNum.setProgressDrawable(getDrawable(R.drawable.my_progress_bar));
		mTVgiftNum = (TextView) v.findViewWithTag("azplg_azuc_gift_details_gift_num");

		mTVdetails = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_details");
		mTVvalidity = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_validity");
		mTVuseMethod = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_usemethod");
		mTVuseRange = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_userange");

		mTVendtime = (TextView) v.findViewWithTag("azplg_azuc_gift_details_gift_endtime");
		mBtnStatus = (Button) v.findViewWithTag("azplg_azuc_gift_details_gift_state");
		 
		mBtnStatus.setOnClickListener(this);
		DrawableUtil.setBtn_Blue(mBtnStatus, this);

		initViewData();
		// Registered only after the views exist, so status updates have a button to change;
		// unregistered in onPageDestory.
		GiftManager.getInstance().registerDataChangeObserver(this);
		return v;
	}

	private void initViewData()
	{
		if (mGiftDetail != null)
		{
			// The badge is added to fl_head after 300 ms, placed 4 dp right of the title's right
			// edge. The delay gives layout a chance to run, since getRight is 0 before layout.
			// Level 0 hides the badge, 1 to 5 pick a drawable, and other values keep ic_gift_vip1.
			this.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					ImageView levelIcon = new ImageView(getActivity());
					FrameLayout.LayoutParams params;
					params = new FrameLayout.LayoutParams(dip2px(34), dip2px(34));
					params.leftMargin = mTVgiftName.getRight() + dip2px(4);
					params.topMargin = dip2px(2);
					fl_head.addView(levelIcon, params);
					int vipLevel = mGiftDetail.getGiftBagLevel();
					int imageId = R.drawable.ic_gift_vip1;
					switch (vipLevel) {
						case 0:
							levelIcon.setVisibility(View.GONE);
							break;
						case 1:
							imageId = R.drawable.ic_gift_vip1;
							break;
						case 2:
							imageId = R.drawable.ic_gift_vip2;
							break;
						case 3:
							imageId = R.drawable.ic_gift_vip3;
							break;
						case 4:
							imageId = R.drawable.ic_gift_vip4;
							break;
						case 5:
							imageId = R.drawable.ic_gift_vip5;
							break;
						default:
							break;
					}

					levelIcon.setBackgroundDrawable(getDrawable(imageId));
				}
			}, 300L);

			loadIconDrawable();
			mTVgiftName.setText(mGiftInfo.getGiftName());
			mTVdetails.setText(mGiftDetail.getGiftdetails());

			mTVvalidity.setText(mGiftDetail.getValidTime());
			mTVendtime.setText("截止时间：" + mGiftDetail.getEndtime_st());
			mTVuseMethod.setText(mGiftDetail.getUseMethod());
			mTVuseRange.setText(mGiftDetail.getUseRange());

			// Status value 0 disables the button; onClick would otherwise only show a toast for
			// that value.
			if (mGiftInfo.getStatusValue() == 0)
			{
				mBtnStatus.setEnabled(false);
			}

			// Status value 2 shows the reserve label. Otherwise the server status text is shown,
			// and it is replaced by the claim-now label when the user's VIP level is above 0, is
			// at least the gift level, and the status is 1. For example, VIP 3, level 2 and status
			// 1 show 立即领取, while VIP 0 keeps the server text.
			if (mGiftInfo.getStatusValue() == 2)
			{
				mBtnStatus.setText("预订礼包");
			} else
			{
				mBtnStatus.setText(mGiftInfo.getStatus());
				int vip = DataControl.getInstance(getApplicationContext()).getUserInfo().getVip();
				if (vip > 0 && mGiftInfo.getGiftBagLevel() <= vip
						&& mGiftInfo.getStatusValue() == 1)
				{
					mBtnStatus.setText("立即领取");
				}
			}
			refreshProgressbar();
		}

	}

	private void loadIconDrawable()
	{
		if ((mGiftInfo != null) && (mIVicon != null))
		{
			AsyncImageLoader.getInstance(getActivity()).loadDrawable(mGiftInfo.getGiftIcon(),
					new AsyncImageLoader.ImageCallback()
					{

						@Override
						public void onLoadedFromMemCache(final Drawable drawable, String imageUrl)
						{
							if(imageUrl.equals(mGiftInfo.getGiftIcon()))
							{
								post(new Runnable()
								{
									@Override
									public void run()
									{
										BitmapDrawable bd = (BitmapDrawable) drawable;
										Bitmap bitmap = bd.getBitmap();
										mIVicon.setImageBitmap(bitmap);
									}
								});								
							}
						}
						
						@Override
						public void onLoadedFromBackground(final Drawable drawable, String imageUrl)
						{
							if(imageUrl.equals(mGiftInfo.getGiftIcon()))
							{
								post(new Runnable()
								{
									@Override
									public void run()
									{
										BitmapDrawable bd = (BitmapDrawable) drawable;
										Bitmap bitmap = bd.getBitmap();
										mIVicon.setImageBitmap(bitmap);
									}
								});								
							}
						}
					});
		}
	}

	/**
	 * Public so it can be called from outside this page; it does nothing before the view is built.
	 */
	public void setButtonEnabled()
	{
		if (mBtnStatus != null)
		{
			mBtnStatus.setEnabled(true);
		}
	}

	/**
	 * Status values 2 and 3 show the start time and reserve count and hide the bar. Otherwise the
	 * bar shows round(remain / all * 100): remain 30 of 120 gives 25. With all at 0, the float
	 * division yields NaN (rounding to 0) or infinity (rounding to Integer.MAX_VALUE).
	 */
	private void refreshProgressbar()
	{
		if (fromTag == FROM_ALLBAG || fromTag == FROM_PUSH)
		{
			if (mGiftInfo.getStatusValue() == 2
					|| mGiftInfo.getStatusValue() == 3)
			{
				// This replaces the end-time text set earlier in initViewData.
				mTVendtime.setText("发放时间：" + mGiftInfo.getStartime_st());
				mTVReserveCount.setVisibility(View.VISIBLE);
				mLayoutGiftBar.setVisibility(View.GONE);
				mTVReserveCount.setText(Html.fromHtml(String.format("当前已有<font color=\"#ff3f4e\">%s</font>人预订",
						mGiftInfo.getReserveCount())));
			} else
			{
				mTVReserveCount.setVisibility(View.GONE);
				mLayoutGiftBar.setVisibility(View.VISIBLE);
				probarNum.setProgress(Math.round(((float) mGiftInfo.getRemainNumber() / (float) mGiftInfo
						.getAllNumber()) * 100));
				mTVgiftNum.setText(Html.fromHtml(String.format("剩余：<font color=\"#1ebaff\">%s</font>/<font color=\"#a6a6a6\">%s</font>",
						mGiftInfo.getRemainNumber(), mGiftInfo.getAllNumber())));
			}
		}
	}

	@Override
	public String getTitle()
	{
		return "礼包详情";
	}

	@Override
	public void onPageNewIntent(Intent bundle)
	{

	}

	@Override
	public void onPageResume()
	{
		super.onPageResume();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				loadIconDrawable();
			}
		});
	}

	@Override
	public void onPageDestory()
	{
		// Removes both observers registered by this page, so neither manager calls back after
		// destruction.
		super.onPageDestory();
		GiftManager.getInstance().unregisterDataChangeObserver(this);
		AnzhiDownloadManager.getInstance(getActivity()).unregisterPackageObserver(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.gift_state:
			{
				// Status value 0 only shows a toast. Status value 4 claims without disabling the
				// button; any other value disables it, and shows a loading dialog if the package
				// is installed.
				if (mGiftInfo.getStatusValue() == 0)
				{
					showToastSafe("礼包发放完毕");
				} else
				{
					if (mGiftInfo.getStatusValue() != 4)
					{
						mBtnStatus.setEnabled(false);
						if (AppManager.getInstance(getApplicationContext()).isInstalled(mGiftInfo.getPackageName()))
						{
							showLoadingDialogSafe(false);
						}
					}
					GiftManager.getInstance().getGiftbag(this, mGiftInfo, isFromVip);
				}

			}
				break;
		}
	}

	/**
	 * Ignores null data, and calls that arrive before the view exists. The update runs through
	 * post; only the status value and remaining count are copied into mGiftInfo before the
	 * progress display is redrawn.
	 */
	@Override
	public void onGiftDateChanged(final GiftbagInfo info)
	{
		if ((info == null) || (mBtnStatus == null))
		{
			return;
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				dismissLoadingDialogSafe();
				mBtnStatus.setEnabled(true);
				mBtnStatus.setText(info.getStatus());
				mGiftInfo.setStatusValue(info.getStatusValue());
				mGiftInfo.setRemainNumber(info.getRemainNumber());
				refreshProgressbar();
			}
		});

	}

	/**
	 * Installing the gift's own package starts the claim again; other packages are ignored.
	 */
	@Override
	public void onPackageAdd(PackageInfo info, boolean replace)
	{
		if (info == null)
		{
			return;
		}

		if (mGiftInfo != null && info.packageName.equals(mGiftInfo.getPackageName()))
		{
			GiftManager.getInstance().getGiftbag(this, mGiftInfo, isFromVip);
		}

	}

	@Override
	public void onPackageRemoved(String pkgName, boolean replace)
	{

	}

}
