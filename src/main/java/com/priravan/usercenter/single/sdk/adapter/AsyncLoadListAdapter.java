/*
 * Provides a base adapter for paging lists. Subclasses supply the rows and a loader, and the
 * adapter adds one shared footer row that fetches the next page. When getView is asked for the
 * footer position, loadMoreData hands onLoadMoreData(start, size) to CommonTaskExecutor, with
 * start set to the current item count. A return of 200 sends a message to the handler, which
 * refreshes the list and clears isLoading. The footer appears only while hasMore() and
 * isLoadMoreData are both true, so getCount, getItemViewType and getView all test that same pair.
 * The footer stacks a loading animation and a tap-to-retry message in one container.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

/**
 * 用于支持分页的加载的ListView适配器，支持增加更多FooterView
 */
public abstract class AsyncLoadListAdapter extends BaseAdapter {
	/** 更多加载类型 **/
	public static final int TYPE_MORE_VIEW = 0;
	/** 显示类型 **/
	public static final int TYPE_VIEW = 1;

	/** 加载成功 **/
	protected static final int LOAD_MORE_DATE_SUCCESS = 0;

	/** 一次加载数据的个数 **/
	public static final int DEFAULT_INCREMENT = 20;
	/** 落地页活动引用 **/
	protected MainActivityProxy mVActivity;
	/** 更多项目显示View **/
	protected View mMoreView;
	/** 更多加载试图是否可见 **/
	protected boolean isLoadMoreData = true;

	/** 正在显示的起始位置 **/
	private int start = 0;
	/** 正在显示的个数 **/
	private int size = 20;

	/** 如果当前正在加载更多数据，则不再加载 **/
	protected boolean isLoading = false;
	/** 采用Handler进行解耦，数据加载结束之后进行UI数据刷新 **/
	private Handler handler = new Handler() {
		// The Handler is built with the no-argument constructor, so it is bound to the Looper of
		// the thread that creates the adapter, and notifyDataSetChanged runs on that thread.
		// isLoading is cleared only after the new rows are announced, so the footer cannot start
		// another load before then.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == LOAD_MORE_DATE_SUCCESS) {
				AsyncLoadListAdapter.this.notifyDataSetChanged();
				isLoading = false;
			}

		};
	};
	private View mLoadingView;
	private TextView mLoadFailedView;

	public AsyncLoadListAdapter(MainActivityProxy vActivity) {
		this.mVActivity = vActivity;
		// getMoreView reads mVActivity, so the activity must be stored first. The footer gets
		// AbsListView params because getView returns it directly as a list row.
		mMoreView = getMoreView();
		mMoreView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 是否还有更多项
	 * 
	 * @return
	 */
	public boolean hasMore() {
		// The default of false hides the footer and turns paging off. Subclasses override it to
		// enable loading.
		return false;
	}

	public abstract int getItemCount();

	@Override
	public final int getCount() {
		// One row is added for the footer only when paging is on. For example, 20 items give 21
		// rows, with the footer at position 20.
		return hasMore() && isLoadMoreData ? getItemCount() + 1
				: getItemCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 视图类型
	 */
	@Override
	public final int getViewTypeCount() {
		// One type is reserved for the footer (TYPE_MORE_VIEW, 0), so content types must fall in
		// 1..getItemTypeCount(). For example, a count of 2 gives 3 types and valid values 0, 1 and
		// 2.
		return getItemTypeCount() + 1;
	}

	/**
	 * 扩展视图类型
	 * 
	 * @return
	 */
	public int getItemTypeCount() {
		return 1;
	}

	@Override
	public final int getItemViewType(int position) {
		return hasMore() && isLoadMoreData && position == getCount() - 1 ? TYPE_MORE_VIEW
				: getCountentViewType(position);
	}

	public int getCountentViewType(int position) {
		return TYPE_VIEW;
	}

	/**
	 * 注意：设置数据源还有是否显示更多，最好放到view创建之前
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = getItemViewType(position);
		if (type == TYPE_MORE_VIEW) {
			// The footer is a single shared instance, so convertView is ignored for it.
			view = mMoreView;
			view.setClickable(true);
		} else {
			view = getItemView(position, convertView, parent);
		}

		LogUtils.e("isLoadMoreData " + isLoadMoreData + ", type " + type
				+ ", isLoading " + isLoading + ", view=" + view);
		// Binding the footer row is what starts the next page load. The isLoading check in
		// loadMoreData absorbs repeated binds.
		if (type == TYPE_MORE_VIEW && hasMore() && isLoadMoreData) {
			loadMoreData();
		}
		return view;
	}

	/**
	 * 获取数据展示View
	 * 
	 * @param position
	 * @param convertView转换对象
	 * @param parent父容器
	 * @return
	 */
	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 加载更多数据
	 * 
	 * @param start
	 *            集合起始位置
	 * @param size
	 *            加载数据
	 * @return 响应码
	 */
	public abstract int onLoadMoreData(int start, int size);

	/**
	 * 设置加载更多View可见
	 * 
	 * @param isVisibility
	 */
	public void setLoadingViewVisible(boolean isVisibility) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置加载失败View可见
	 * 
	 * @param isVisibility
	 */
	public void setLoadFailedViewVisible(boolean isVisibility) {
		if (mLoadFailedView != null) {
			mLoadFailedView.setVisibility(isVisibility ? View.VISIBLE
					: View.GONE);
		}
	}

	/** 构建底部加载更多View：加载中提示与加载失败重试提示 **/
	private View getMoreView() {
		RelativeLayout container = new RelativeLayout(
				mVActivity.getActivity());
		// Setting VISIBLE here also starts the spinner through the loading layout's overridden
		// setVisibility.
		mLoadingView = createAniLoadingView();
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadFailedView = new TextView(mVActivity.getActivity());
		mLoadFailedView.setTextColor(0xff494949);
		mLoadFailedView.setGravity(Gravity.CENTER);
		mLoadFailedView.setLines(1);
		mLoadFailedView.setIncludeFontPadding(false);
		// dip2px turns 14 dip into pixels, which is why the unit given is COMPLEX_UNIT_PX.
		mLoadFailedView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, mVActivity.dip2px(14));
		mLoadFailedView.setText("加载失败，点击重试");
		mLoadFailedView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry starts the load again and switches the footer from the failure text back
				// to the loading state.
				loadMoreData();
				setLoadFailedViewVisible(false);
				setLoadingViewVisible(true);
			}
		});
		setLoadFailedViewVisible(false);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rp.bottomMargin = mVActivity.dip2px(12);
		rp.topMargin = mVActivity.dip2px(12);
		rp.leftMargin = mVActivity.dip2px(15);
		rp.rightMargin = mVActivity.dip2px(15);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(mLoadingView, rp);

		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rp1.bottomMargin = mVActivity.dip2px(12);
		rp1.topMargin = mVActivity.dip2px(12);
		rp1.leftMargin = mVActivity.dip2px(15);
		rp1.rightMargin = mVActivity.dip2px(15);
		container.addView(mLoadFailedView, rp1);

		return container;
	}

	/**
	 * 创建带文字提示的加载动画视图，可见时启动动画，不可见时停止
	 */
	private View createAniLoadingView() {
		// 进度条加载动画
		final ImageView progress = new ImageView(mVActivity.getActivity());
		final AnimationDrawable rotateAnimDrawable = (AnimationDrawable) mVActivity
				.getDrawable(R.drawable.spinner_loading);
		progress.setBackgroundDrawable(rotateAnimDrawable);
		// 文字提示
		final TextView mTextTips = new TextView(mVActivity.getActivity());
		mTextTips.setText(mVActivity.getString(R.string.loading));
		mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);
		// 整体提示曾
		final LinearLayout layout = new LinearLayout(mVActivity.getActivity()) {
			@Override
			public void setVisibility(int visibility) {
				super.setVisibility(visibility);
				// The frame animation follows visibility, so the spinner runs only while the
				// loading state is shown.
				if (visibility == View.VISIBLE) {
					if (rotateAnimDrawable != null) {
						rotateAnimDrawable.start();
					}
				} else {
					rotateAnimDrawable.stop();
				}
			}
		};
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		// lp is shared by both children. Both are centred horizontally in the vertical layout,
		// with the text above the spinner.
		layout.addView(mTextTips, lp);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(progress, lp);
		return layout;
	}

	/**
	 * 设置是否支持再次加载，在重新设置数据源的时候务必调用，false适用于没有数据源的情况
	 * 
	 * @param hasMoreOrNot
	 */
	public void setHashMoreData(final boolean hasMoreOrNot) {
		// The flag affects the next getCount at once. The footer's own visibility change is
		// deferred through mVActivity.post.
		this.isLoadMoreData = hasMoreOrNot;

		mVActivity.post(new Runnable() {

			@Override
			public void run() {
				mMoreView.setVisibility(hasMoreOrNot ? View.VISIBLE
						: View.GONE);
			}
		});
	}

	/**
	 * 加载更多数据，返回码为200表示成功
	 */
	private void loadMoreData() {

		// isLoading prevents overlapping loads when the footer is bound several times before the
		// data arrives.
		if (!isLoading) {
			isLoading = true;
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// The next page starts at the current item count. For example, 40 loaded items
					// ask for start 40 and size 20.
					start = getItemCount();
					size = DEFAULT_INCREMENT;
					int ret = onLoadMoreData(start, size);
					// Only a return of 200 posts the refresh message.
					if (ret == 200) {
						handler.sendEmptyMessage(LOAD_MORE_DATE_SUCCESS);
					}
				}
			});
		}

	}

}
