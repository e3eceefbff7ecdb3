/*
 * Shows the details of one gift bag passed in through the intent. onPageCreate stores the parcel,
 * and getContentView wraps a LoadingFrame whose load step calls loadPage and whose
 * createLoadedView delegates back to this page. loadPage fetches mGiftDetail through
 * GetMyGiftDetailProtocol. initViewData then fills the views: mGiftDetail supplies most of the
 * texts, while the passed-in mGiftInfo supplies the name, icon URL, status text and package name.
 * The icon is reloaded on every resume, and the status button hands the claim to GiftManager.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.GiftManager;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetMyGiftDetailProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class GiftDetailForJavaPage extends ActionBarPage
{

	/**
	 * Intent key of the GiftbagInfo parcelable read in onPageCreate.
	 */
	public static final String GIFTINFO = "GIFTINFO";

	private TextView mTVgiftName;

	private TextView mTVdetails;

	private TextView mTVvalidity;

	private TextView mTVendtime;

	private TextView mTVuseRange;// 使用范围

	private TextView mTVuseMethod;// 使用方式

	private Button mBtnStatus;
	
	private ImageView mImvgiftLevel;

	/**
	 * Nothing in this class changes it, so getGiftbag always receives false from this page.
	 */
	private boolean isFromVip = false;

	private FrameLayout fl_head;

	public static int REQUESTCODE = 1;

	private ImageView mIVicon;

	private GiftbagInfo mGiftInfo;
	/**
	 * Set only by a successful loadPage; initViewData does nothing while it is null.
	 */
	private GiftbagInfo mGiftDetail;

	private RelativeLayout mContentView;

	@Override
	public void onPageCreate(Intent bundle)
	{
		// A missing extra leaves mGiftInfo null, which makes loadPage return false.
		mGiftInfo = bundle.getParcelableExtra(GIFTINFO);
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView()
	{
		mContentView = new RelativeLayout(getActivity());
		// load reports whether data arrived, and createLoadedView builds the real content from
		// that data.
		LoadingFrame loadingFrame = new LoadingFrame(getMainActivityProxy()) {
			@Override
			public boolean load(View loadingView)
			{
				return loadPage();
			}

			@Override
			public View createLoadedView()
			{
				return GiftDetailForJavaPage.this.createLoadedView();
			}
		};
		loadingFrame.show();
		mContentView.addView(loadingFrame, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		return mContentView;
	}

	/**
	 * Returns true only for code 200 with non-null data. Any other code except -1 shows the
	 * protocol's description as a toast, so 404 toasts and returns false, while -1 returns false
	 * silently.
	 */
	private boolean loadPage()
	{
		if (mGiftInfo == null)
		{
			return false;
		}else {
			GetMyGiftDetailProtocol protocol = new GetMyGiftDetailProtocol(getMainActivityProxy(),mGiftInfo.getServiceId(), mGiftInfo.getGiftId());
			int code = protocol.request();
			if(code == 200)
			{
				mGiftDetail = protocol.getData();
				if (mGiftDetail != null) {
					return true;
				}
			} else if(code != -1) {
				String codeDesc = protocol.getCodeDesc();
				showToastSafe(codeDesc, Toast.LENGTH_SHORT);
			}
		}
		
		return false;
	}

	public View createLoadedView()
	{
		// Most views are looked up by tag string; only fl_head uses a resource id.
		View v = inflate(R.layout.azuc_gift_detail_for_java);
		mIVicon = (ImageView) v.findViewWithTag("azplg_azuc_gift_details_gift_icon");
		mTVgiftName = (TextView) v.findViewWithTag("azplg_azuc_gift_details_gift_title");
		fl_head = (FrameLayout) v.findViewById(R.id.fl_head);
		mTVdetails = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_details");
		mTVvalidity = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_validity");
		mTVuseMethod = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_usemethod");
		mTVuseRange = (TextView) v.findViewWithTag("azplg_azuc_gift_details_tv_userange");

		mTVendtime = (TextView) v.findViewWithTag("azplg_azuc_gift_details_gift_endtime");
		mBtnStatus = (Button) v.findViewWithTag("azplg_azuc_gift_details_gift_state");
		mImvgiftLevel = (ImageView) v.findViewWithTag("azplg_azuc_img_gift_level");
		
		// Clicks go to this page's onClick, which reacts only to R.id.gift_state.
		mBtnStatus.setOnClickListener(this);
		DrawableUtil.setBtn_Blue(mBtnStatus, this);

		initViewData();
		return v;
	}
	private void initViewData()
	{
		if (mGiftDetail != null)
		{
			loadIconDrawable();
			mTVgiftName.setText(mGiftInfo.getGiftName());
			mTVdetails.setText(mGiftDetail.getGiftdetails());

			mTVvalidity.setText(mGiftDetail.getValidTime());
			mTVendtime.setText("截止时间：" + mGiftDetail.getEndtime_st());
			mTVuseMethod.setText(mGiftDetail.getUseMethod());
			mTVuseRange.setText(mGiftDetail.getUseRange());

			mBtnStatus.setText(mGiftInfo.getStatus());
			// After 300 ms the level badge is chosen: 0 hides it, 1 to 5 pick the matching
			// drawable, and any other value keeps ic_gift_vip1. The background is set even when
			// the badge is hidden.
			this.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					int vipLevel = mGiftDetail.getGiftBagLevel();
					int imageId = R.drawable.ic_gift_vip1;
					switch (vipLevel) {
						case 0:
							mImvgiftLevel.setVisibility(View.GONE);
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

					mImvgiftLevel.setBackgroundDrawable(getDrawable(imageId));
				}
			}, 300L);
		}

	}

	/**
	 * Does nothing until createLoadedView has set mIVicon. Each callback ignores results whose URL
	 * differs from the gift's current icon, then posts the bitmap to the view; the cast expects a
	 * BitmapDrawable.
	 */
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
		// Posted so the reload happens after resume; before the loaded view exists,
		// loadIconDrawable returns without work.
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
		super.onPageDestory();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.gift_state:
			{
						// Status value 4 leaves the button enabled and shows no dialog. Any other
						// value disables the button, and shows a loading dialog only if the gift's
						// package is installed. The claim is delegated to GiftManager in every
						// case.
						if (mGiftInfo.getStatusValue() != 4)
						{
							mBtnStatus.setEnabled(false);
							if (AppManager.getInstance(getApplicationContext()).isInstalled(mGiftInfo.getPackageName()))
							{
								showLoadingDialogSafe(false);
							}
						}
						GiftManager.getInstance().getGiftbag(GiftDetailForJavaPage.this, mGiftInfo, isFromVip);

						break;
				}
		}
	}
}
