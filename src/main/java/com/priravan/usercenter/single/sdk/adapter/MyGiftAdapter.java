/*
 * Shows the user's claimed gift bags in a paged list and pulls further pages from a server
 * request. The base adapter asks getHolder for each row, and the ViewHolder fills that row from a
 * GiftbagInfo. It then starts an async icon load whose result is applied only while the icon
 * view's tag still equals that URL. Tapping a row opens a detail page unless the bag has expired,
 * and the row's status button hands the bag to GiftManager. loadMoreData turns the base adapter's
 * offset into a page number for GetMyGiftBagProtocol.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.WordBreakTextView;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.GiftDetailForJavaPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.GiftManager;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetMyGiftBagProtocol;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.List;

public class MyGiftAdapter extends PluginBaseAdapter<GiftbagInfo> implements
		AdapterView.OnItemClickListener {
	private AsyncImageLoader mImageLoader;
	/**
	 * The same list object given to the base class, so it also holds rows that the base adapter
	 * merges in while paging.
	 */
	private List<GiftbagInfo> mList;
	/**
	 * Passed unchanged to every GetMyGiftBagProtocol request this adapter makes.
	 */
	private int queryType;

	public MyGiftAdapter(MainActivityProxy mPluginActivityProxy,
			List<GiftbagInfo> myGiftBags, int queryType, ListView mLvMybag) {
		super(mPluginActivityProxy, myGiftBags, mLvMybag);
		this.queryType = queryType;
		mList = myGiftBags;
		mImageLoader = AsyncImageLoader.getInstance(mPluginActivityProxy
				.getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final GiftbagInfo info = getInfos().get(position);
		if (info != null) {
			LogUtils.e(info.getEndtime() * 1000L + " " + info.getSysTime());
			// The end time is multiplied by 1000 before it is compared with getSysTime. A bag
			// whose end comes before that system time only shows a toast and opens nothing.
			if (info.getEndtime() * 1000L < info.getSysTime()) {
				mVActivity.showToastSafe("该礼包已过期");
				return;
			}
			StatisticsManager.subStatisticsInfo(mVActivity,
					StatisticsManager.GIFTBAG_DETAIL_MY);
			// The Intent only carries the GiftbagInfo to the detail page under the key "GIFTINFO".
			Intent bundle = new Intent();
			bundle.putExtra("GIFTINFO", info);
			mVActivity.startPage(
					GiftDetailForJavaPage.class, bundle);
		}
	}

	@Override
	public ImageItem getHolder(final int position, View convertView,
			ViewGroup parent) {
		final GiftbagInfo info = getInfos().get(position);
		final ViewHolder holder;
		// A convertView is reused only when its tag holds a ViewHolder. A new holder tags its own
		// root view so that later getHolder calls and the recycler listener can find it again.
		if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder(info);
			holder.getRootView().setTag(holder);
		}
		// The row is rebound on every call because a reused holder may still show another row's
		// data.
		holder.setData(info, position);
		return holder;
	}

	@Override
	public int loadMoreData(List<GiftbagInfo> list, int start, int size) {
		// Page numbers start at 1: start 0 with size 20 gives page 1, and start 40 with size 20
		// gives page 3. size must not be zero because it divides start.
		GetMyGiftBagProtocol protocol = new GetMyGiftBagProtocol(mVActivity, queryType, (start/size)+1); 
		int code = protocol.request();
		// Rows are appended only on a 200 reply. The returned code lets the base adapter tell a
		// server error from the end of the data.
		if (code == 200) {
			list.addAll(protocol.getData());
		}
		return code;
	}

	@Override
	public boolean hasMore() {
		return true;
	}

	/**
	 * Holds the views of one row and is their image callback, so async icon loads land on
	 * whichever row the holder currently shows.
	 */
	class ViewHolder implements ImageItem, AsyncImageLoader.ImageCallback {

		private View mRootView;
		private TextView mTvGiftName, mTvDeadline, mTvGetTime, mTvGiftFrom;
		private WordBreakTextView mTvActiveKey;
		private Button mBtnStatus;
		private ImageView mIvGiftIcon;
		private ImageView mIvTaohao;
		private GiftbagInfo mInfo;

		public ViewHolder(GiftbagInfo info) {
			mRootView = mVActivity.inflate(R.layout.mygiftlist_item);
			mRootView.setBackgroundDrawable(mVActivity
					.getDrawable(R.drawable.bg_grid_item));

			mIvGiftIcon = (ImageView) mRootView
					.findViewWithTag("azplg_mygiftlist_item_iv_icon");
			Drawable drawable = mVActivity
					.getDrawable(R.drawable.ic_launcher);

			
			mIvGiftIcon.setBackgroundDrawable(drawable);

			mTvGiftName = (TextView) mRootView
					.findViewWithTag("azplg_mygiftlist_item_tv_giftname");

			mTvDeadline = (TextView) mRootView
					.findViewWithTag("azplg_mygiftlist_item_tv_validtime");

			RelativeLayout rl_activekey = (RelativeLayout) mRootView
					.findViewWithTag("azplg_mygiftlist_item_rl_activekey");
			// The activation-key text view is built in code as one grey line at 12dip and added
			// into the container found by its tag.
			mTvActiveKey = new WordBreakTextView(mVActivity.getActivity());
			mTvActiveKey.setCalLine(0);
			mTvActiveKey.setSingleLine();
			mTvActiveKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mTvActiveKey.setTextColor(0xFFA6A6A6);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rl_activekey.addView(mTvActiveKey, params);

			mTvGetTime = (TextView) mRootView
					.findViewWithTag("azplg_mygiftlist_item_tv_gettime");
			mTvGiftFrom = (TextView) mRootView
					.findViewWithTag("azplg_mygiftlist_item_tv_giftfrom");
			mBtnStatus = (Button) mRootView
					.findViewWithTag("azplg_mygiftlist_item_gift_state");
			mBtnStatus.setBackgroundDrawable(mVActivity
					.getDrawable(R.drawable.bg_btn_reserve));
			mBtnStatus.setTextColor(mVActivity
					.getColorStateList(R.drawable.status_btn_blue));

			mIvTaohao = (ImageView) mRootView
					.findViewWithTag("azplg_mygiftlist_item_iv_taohao");
		}

		@Override
		public View getRootView() {
			return mRootView;
		}

		public void setData(final GiftbagInfo info, final int position) {
			mInfo = info;
			// The icon URL is kept as the icon view's tag. Both image callbacks compare against it
			// and drop results for a row this holder no longer shows.
			mIvGiftIcon.setTag(mInfo.getGiftIcon());
			mTvGiftName.setText(mInfo.getGiftName());
			String str = "激活码：" + mInfo.getActivationKey();
			mTvActiveKey.setText(str);
			mTvDeadline.setText("有效期至：" + mInfo.getEndtime_st());
			mTvGetTime.setText(SysUtils.getStringDate(mInfo.getObtainTime()
					* 1000L));
			mTvGiftFrom.setText("来自：" + getGiftFrom(mInfo.getGiftFrom()));
			// Source codes 5 and 8 show their own badge image. Any other code hides the badge,
			// which also clears a badge left over from a reused holder.
			if (info.getGiftFrom() == 5) {
				mIvTaohao.setVisibility(View.VISIBLE);
				mIvTaohao.setImageDrawable(mVActivity.getDrawable(R.drawable.ic_taonum));
			} else if (info.getGiftFrom() == 8) {
				mIvTaohao.setVisibility(View.VISIBLE);
				mIvTaohao.setImageDrawable(mVActivity.getDrawable(R.drawable.ic_vipnum));
			} else {
				mIvTaohao.setVisibility(View.GONE);
			}
			mBtnStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is read from mList at click time, using the position captured when
					// the row was bound.
					mInfo = mList.get(position);
					GiftManager.getInstance().getGiftbag(
							mVActivity.getCurrentPage(), mInfo, false);
				}
			});
		}

		public void loadImages() {
			mImageLoader.loadDrawable(mInfo.getGiftIcon(), this);
		}

		public void cancelLoadImages() {

		}

		@Override
		public void onLoadedFromBackground(final Drawable drawable,
				final String imageUrl) {
			// The tag is checked once before posting and again inside run, because the holder may
			// be rebound to another URL before the runnable executes.
			if ((mIvGiftIcon.getTag() != null)
					&& mIvGiftIcon.getTag().equals(imageUrl)) {
				mVActivity.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null && imageUrl.equals(mIvGiftIcon.getTag())) {
							// The drawable is sized to a 48dp square before it becomes the icon's
							// background.
							drawable.setBounds(
									0,
									0,
									SysUtils.dip2px(
											mVActivity.getApplicationContext(),
											48),
									SysUtils.dip2px(
											mVActivity.getApplicationContext(),
											48));

							mIvGiftIcon.setBackgroundDrawable(drawable);
						}
					}
				});
			}
		}

		@Override
		public void onLoadedFromMemCache(Drawable drawable, String imageUrl) {
			// A memory-cache hit is applied right away without a post, and a null drawable is
			// ignored.
			if ((mIvGiftIcon.getTag() != null)
					&& mIvGiftIcon.getTag().equals(imageUrl)
					&& (drawable != null)) {
				drawable.setBounds(
						0,
						0,
						SysUtils.dip2px(mVActivity.getApplicationContext(), 48),
						SysUtils.dip2px(mVActivity.getApplicationContext(), 48));
				mIvGiftIcon.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Maps a numeric source code to a label. Codes 3 and 9 give the same label, and any code not
	 * listed falls through to the last label.
	 */
	public String getGiftFrom(int giftFrom) {
		return giftFrom == 8 ? "VIP领取" : giftFrom == 9 ? "用户中心" : giftFrom == 10 ? "活动返利" : giftFrom == 7 ? "封测"
				: giftFrom == 5 ? "淘号" : giftFrom == 3 ? "用户中心" : giftFrom == 2 ? "兑换"
						: giftFrom == 1 ? "抽奖" : "其它";
	}

}
