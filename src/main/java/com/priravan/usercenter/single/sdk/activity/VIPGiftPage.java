/*
 * Shows the VIP gift page. getContentView wraps a LoadingFrame: its load step calls loadPage,
 * which fills vipGiftBags through up to two protocol requests, and its loaded view builds a
 * pinned-section list bound to a VIPSectionGiftAdapter over that same field. GiftManager change
 * callbacks and page resume refresh the adapter. A page result with request code 100 clears the
 * data and runs the loading frame again.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.common.widget.LoadingFrame;
import com.priravan.common.widget.PinnedSectionListView;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.adapter.VIPSectionGiftAdapter;
import com.priravan.usercenter.single.sdk.control.GiftManager;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.item.SectionDataInfo;
import com.priravan.usercenter.single.sdk.market.protocol.GetVIPGiftBagsProtocol;

import java.util.ArrayList;
import java.util.List;

public class VIPGiftPage extends ActionBarPage implements GiftManager.OnGiftDataChangeListener {

	private RelativeLayout myBagView;
	private PinnedSectionListView mLvMybag;
	private List<SectionDataInfo<GiftbagInfo>> vipGiftBags;

	private VIPSectionGiftAdapter mGiftAdapter;

	private LoadingFrame loadingFrame;

	/**
	 * Returns true when at least one section was built. For example, if the first request returns
	 * 12 bags, the second asks for 8 of type 2; if that yields nothing, the result is still true
	 * because the first section exists. If both requests fail or return empty lists, vipGiftBags
	 * stays null and the result is false.
	 */
	private boolean loadPage() {
		int giftBagCount = 0;
		// 先请求可领礼包（类型 1），最多 20 个
		GetVIPGiftBagsProtocol availableGiftBagsProtocol = new GetVIPGiftBagsProtocol(
				getMainActivityProxy(), getActivity().getPackageName(), 0,
				20, 1);
		if (availableGiftBagsProtocol.request() == 200) {
			List<GiftbagInfo> giftBags = (List) availableGiftBagsProtocol.getData();
			if (giftBags != null && giftBags.size() > 0) {
				giftBagCount = giftBags.size();
				vipGiftBags = new ArrayList<>();

				vipGiftBags.add(new SectionDataInfo<>(0, "可领礼包", giftBags));
				// With 20 or more available bags the page is already full, so the second request
				// is skipped.
				if (giftBagCount >= 20) {
					return true;
				}
			}
		}

		// 不足 20 个时用更多礼包（类型 2）补齐
		GetVIPGiftBagsProtocol moreGiftBagsProtocol = new GetVIPGiftBagsProtocol(getMainActivityProxy(), getActivity().getPackageName(), 0,
				20 - giftBagCount, 2);
		if (moreGiftBagsProtocol.request() == 200) {
			List<GiftbagInfo> giftBags = (List) moreGiftBagsProtocol.getData();
			if (giftBags != null && giftBags.size() > 0) {
				// 同样为了防止 vipGiftBags 为null
				if (null == vipGiftBags) {
					vipGiftBags = new ArrayList<>();
				}

				vipGiftBags.add(new SectionDataInfo<>(1, "更多礼包", giftBags));
				return true;
			}
		}

		// 不存在可领和更多数据的情况返回 false
		return vipGiftBags != null && vipGiftBags.size() > 0;
	}

	@Override public View getContentView() {
		myBagView = new RelativeLayout(getActivity());
		// createLoadedView reads the vipGiftBags that load filled through loadPage, so the list
		// can only be built after a load has run.
		loadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override public boolean load(View loadingView) {
				return loadPage();
			}

			@Override public View createLoadedView() {
				// Paired with the unregister call in onPageDestory; this registration happens each
				// time a loaded view is created.
				GiftManager.getInstance().registerDataChangeObserver(VIPGiftPage.this);
				View rootView = VIPGiftPage.this.inflate(R.layout.allgiftbag_layout);
				LinearLayout llGift = (LinearLayout) rootView
						.findViewById(R.id.ll_gift);

				mLvMybag = new PinnedSectionListView(VIPGiftPage.this);
				mLvMybag.setShadowVisible(false);
				mLvMybag.setCacheColorHint(0);
				mLvMybag.setSelector(VIPGiftPage.this.getDrawable(R.drawable.bg_account_list));
				mLvMybag.setDivider(VIPGiftPage.this.getDrawable(R.drawable.divider_shape));
				mLvMybag.setDividerHeight(1);
				mLvMybag.setFadingEdgeLength(0);
				mLvMybag.setVerticalScrollBarEnabled(false);

				llGift.addView(mLvMybag, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				initMyGiftDate();

				return rootView;
			}
		};

		loadingFrame.show();
		myBagView.addView(loadingFrame, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return myBagView;
	}

	/**
	 * 初始化礼包列表数据
	 */
	protected void initMyGiftDate() {
		// The old adapter's observer is released before it is replaced, so that a reload does not
		// leave the old adapter registered.
		if (mGiftAdapter != null) {
			mGiftAdapter.unregisterObserver();
		}

		mGiftAdapter = new VIPSectionGiftAdapter(getMainActivityProxy(), vipGiftBags, mLvMybag, true);
		mGiftAdapter.registerObserver();
		mLvMybag.setAdapter(mGiftAdapter);
		mLvMybag.setOnItemClickListener(mGiftAdapter);
	}

	@Override public String getTitle() {
		return "VIP礼包";
	}

	@Override public void onPageNewIntent(Intent bundle) {
	}

	@Override public void onClick(View view) {
		super.onClick(view);
	}

	@Override public void onPageResult(int requestCode, int resultCode,
			Intent data) {
		super.onPageResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// Clearing the field matters because loadPage appends to a non-null list in its second
			// branch. If the first request failed, stale sections would otherwise be kept
			// alongside the new ones.
			vipGiftBags = null;
			loadingFrame.reset();
			loadingFrame.show();
		}
	}

	@Override public void onPageResume() {
		super.onPageResume();
		if (mGiftAdapter != null) {
			mGiftAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Releases both observers that createLoadedView and initMyGiftDate registered.
	 */
	@Override public void onPageDestory() {
		super.onPageDestory();
		GiftManager.getInstance().unregisterDataChangeObserver(this);
		if (mGiftAdapter != null) {
			mGiftAdapter.unregisterObserver();
		}
	}

	@Override public void onGiftDateChanged(GiftbagInfo giftBagInfo) {
		if (mGiftAdapter != null) {
			// The refresh goes through post instead of running directly inside the change
			// callback.
			post(new Runnable() {

				@Override public void run() {
					mGiftAdapter.notifyDataSetChanged();

				}
			});

		}
	}
}
