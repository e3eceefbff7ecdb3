/*
 * Base for list adapters that page in more data and load row images lazily. It registers itself as
 * the list's scroll and recycler listener and records each holder handed out by getItemView. It
 * drops holders whose views move to the scrap heap and reloads images for the recorded holders
 * when a fling stops. onLoadMoreData fills a temporary list through the subclass's loadMoreData,
 * then merges it into mInfos inside a posted runnable. setData and addData change mInfos directly
 * on the UI thread and post the change from any other thread.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.priravan.common.struct.ReadOnlyList;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.market.protocol.MarketJsonProtocol;

import java.util.ArrayList;
import java.util.List;

public abstract class PluginBaseAdapter<Data> extends AsyncLoadListAdapter
		implements AbsListView.OnScrollListener, AbsListView.RecyclerListener {
	/**
	 * The caller's own list object, so changes made here are visible to whoever passed it in.
	 */
	private List<Data> mInfos;
	/**
	 * Holders handed out by getItemView; refreshAllImage reloads their images.
	 */
	private List<ImageItem> mDisplayedItems;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private AbsListView mListView;

	public PluginBaseAdapter(MainActivityProxy vActivity, List<Data> list,
			AbsListView listView) {
		super(vActivity);
		mListView = listView;
		mListView.setRecyclerListener(this);
		mListView.setOnScrollListener(this);
		mDisplayedItems = new ArrayList<ImageItem>();
		mInfos = list;
		// Paging starts enabled only when the first list already holds at least 20 rows, the same
		// page-size threshold used in onLoadMoreData.
		if(mInfos.size() >= 20 && hasMore()) {
			isLoadMoreData = true;
		} else {
			isLoadMoreData = false;
		}

	}

	public PluginBaseAdapter(MainActivityProxy vActivity, List<Data> list,
			AbsListView listView, boolean hasMore) {
		super(vActivity);
		mListView = listView;
		mListView.setRecyclerListener(this);
		mListView.setOnScrollListener(this);
		mDisplayedItems = new ArrayList<ImageItem>();
		mInfos = list;
		// The caller's hasMore flag takes effect only while the subclass's hasMore() returns true.
		if(hasMore()) {
			isLoadMoreData = hasMore;
		} else {
			isLoadMoreData = false;
		}
	}

	public AbsListView getListView() {
		return mListView;
	}

	public List<Data> getInfos() {
		return mInfos;
	}

	protected List<ImageItem> getDisplayedItems() {
		return new ReadOnlyList<ImageItem>(mDisplayedItems);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return mInfos != null ? mInfos.size() : 0;
	}

	@Override
	public int onLoadMoreData(int start, int size) {
		final List<Data> tempInfos = new ArrayList<Data>();
		int code = loadMoreData(tempInfos, start, size);
		if (code == 200) {
			// A page with fewer than 20 rows is treated as the last page: a reply of 12 rows turns
			// paging off.
			if(tempInfos.size() < 20) {
				setHashMoreData(false);
			}
			// The merge into mInfos and the view updates are posted through mVActivity.post rather
			// than done here.
			mVActivity.post(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < tempInfos.size(); i++) {
						// A row judged duplicate replaces the entry found by indexOf, which relies
						// on equals, instead of being appended.
						if (!isDuplicateInfo(mInfos, tempInfos.get(i))) {
							mInfos.add(tempInfos.get(i));
						}else{
							int index = mInfos.indexOf(tempInfos.get(i));
							if(index >=0){
								mInfos.set(mInfos.indexOf(tempInfos.get(i)), tempInfos.get(i));
							}
						}
					}
					notifyDataSetChanged();

					setLoadingViewVisible(true);
					setLoadFailedViewVisible(false);
				}
			});

		} else {
			// On a server error paging stays on and the failed view is shown. Any other non-200
			// code ends paging and only hides the loading view.
			if(isServerError(code)) {
				isLoading = false;
				mVActivity.post(new Runnable() {
					public void run() {
						setLoadingViewVisible(false);
						setLoadFailedViewVisible(true);
					}
				});
				
			} else {
				isLoading = false;
				setHashMoreData(false);
				mVActivity.post(new Runnable() {
					public void run() {
						setLoadingViewVisible(false);
					}
				});
			}
		}
		return code;
	}

	public boolean isServerError(int code) {
		return MarketJsonProtocol.isServerError(code);
	}

	@Override
	public final View getItemView(final int position, View convertView,
			ViewGroup parent) {
		ImageItem holder = getHolder(position, convertView, parent);
		// Each holder returned is recorded for refreshAllImage, and onMovedToScrapHeap removes it
		// when its view is recycled.
		mDisplayedItems.add(holder);
		holder.loadImages();
		return holder.getRootView();
	}

	public abstract ImageItem getHolder(int position, View convertView,
			ViewGroup parent);

	public abstract int loadMoreData(List<Data> list, int start, int size);

	public void setData(final List<Data> infos) {
		if (infos != null) {
			// Compares the current thread id with the UI thread id to decide between changing the
			// list at once and posting the change.
			if (mVActivity.getUIThread() == Process.myTid()) {
				mInfos.clear();
				mInfos.addAll(infos);
				notifyDataSetChanged();
			} else {
				mVActivity.post(new Runnable() {
					@Override
					public void run() {
						mInfos.clear();
						mInfos.addAll(infos);
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	public void addData(final List<Data> infos) {
		if (infos != null) {
			if (mVActivity.getUIThread() == Process.myTid()) {
				mInfos.addAll(infos);
				notifyDataSetChanged();
			} else {
				mVActivity.post(new Runnable() {
					@Override
					public void run() {
						mInfos.addAll(infos);
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	public void setData(final int index, final Data info) {
		// An index outside the list is ignored without any change.
		if ((index >= 0) && (index < mInfos.size())) {
			if (mVActivity.getUIThread() == Process.myTid()) {
				mInfos.set(index, info);
				notifyDataSetChanged();
			} else {
				mVActivity.post(new Runnable() {
					@Override
					public void run() {
						mInfos.set(index, info);
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null) {
			Object tag = view.getTag();
			if (tag instanceof ImageItem) {
				ImageItem holder = (ImageItem) tag;
				// Pending image loads are cancelled before the holder stops being tracked.
				cancelLoadImage(holder);
				mDisplayedItems.remove(holder);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int oldScrollState = mScrollState;
		mScrollState = scrollState;
		// Images are reloaded only when a fling ends, meaning the state moves from fling to idle
		// or to touch scroll.
		if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == oldScrollState
				&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
			refreshAllImage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void refreshAllImage() {
		// Loops over a copy, so changes to mDisplayedItems made while images load do not disturb
		// the loop.
		List<ImageItem> displayedItems = new ArrayList<ImageItem>(
				mDisplayedItems);
		for (int i = 0; i < displayedItems.size(); ++i) {
			ImageItem holder = displayedItems.get(i);
			holder.loadImages();
		}
	}

	protected void cancelLoadImage(ImageItem item) {
		item.cancelLoadImages();
	}
	
	/**
	 * By default nothing counts as a duplicate, so every loaded row is appended; subclasses can
	 * override this.
	 */
	public boolean isDuplicateInfo(List<Data> list, Data data) {
		return false;
	}
}
