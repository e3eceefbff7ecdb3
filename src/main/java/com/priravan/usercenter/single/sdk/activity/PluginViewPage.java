/*
 * Base for pages that show two switchable views under a pair of text tabs. getContentView inflates
 * the tab layout and fills the tab labels and both views from the abstract getters. It then adds a
 * ViewPager that starts at getInitPage. Tab clicks move the pager, and onPageSelected records the
 * position, restyles the tabs and calls the pageChanged hook. As a result, both ways of switching
 * end in the same styling code.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带左右两个标签的 ViewPager 页面模板
 */
public abstract class PluginViewPage extends ActionBarPage implements
		android.support.v4.view.ViewPager.OnPageChangeListener {

	private LinearLayout mMainView;
	protected int currentPosition;
	private TextView mTvletf;
	private TextView mTvright;
	private View divider_left_up;
	private View divider_left_down;
	private View divider_right_up;
	private View divider_right_down;
	private List<View> listViewPage;
	private ViewPager mViewPager;

	/**
	 * Adapter over a fixed list of ready-made views. Each page's key object is the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the view to the pager when the pager asks for a position, and destroyItem removes
		 * it again. Android's addView rejects a child that already has a parent, so each listed
		 * view must be detached when requested.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View parent, Object object) {
			return parent == object;
		}

	}

	@Override
	public View getContentView() {
		View mContentView = (LinearLayout) inflate(R.layout.viewpager_indecator_layout);
		mMainView = (LinearLayout) mContentView
				.findViewWithTag("azplg_viewpager_indecator_layout_ll_main");

		divider_left_up = mContentView
				.findViewWithTag("azplg_viewpager_indecator_layout_all_bg_up");
		divider_left_down = mContentView
				.findViewWithTag("azplg_viewpager_indecator_layout_all_bg_down");
		divider_right_up = mContentView
				.findViewWithTag("azplg_viewpager_indecator_layout_my_bg_up");
		divider_right_down = mContentView
				.findViewWithTag("azplg_viewpager_indecator_layout_my_bg_down");

		mTvletf = (TextView) mContentView
				.findViewWithTag("azplg_viewpager_indecator_layout_tv_left_tab");
		mTvright = (TextView) mContentView
				.findViewWithTag("azplg_viewpager_indecator_layout_tv_right_tab");
		mContentView.setBackgroundDrawable(getDrawable(R.drawable.bg1));

		mTvletf.setOnClickListener(this);
		mTvletf.setText(getLtxt());
		mTvright.setText(getRtxt());
		mTvright.setOnClickListener(this);
		// Styles the tabs for the initial page here, since the pager is only created below.
		changeTitleTab(getInitPage());

		listViewPage = new ArrayList<View>();

		// Order matters: the left view becomes pager position 0 and the right view position 1,
		// which matches the tab handling in onClick.
		listViewPage.add(getLiftView());
		listViewPage.add(getRightView());
		mViewPager = new ViewPager(getActivity());
		mViewPager.setAdapter(new MyPagerAdapter(listViewPage));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(getInitPage());
		mMainView.addView(mViewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return mContentView;
	}

	public void refleshLefiTitle(String st) {
		mTvletf.setText(st);
	}

	public void refleshRightTitle(String st) {
		mTvright.setText(st);
	}

	/**
	 * Does nothing until getContentView has looked up the views. Position 0 colours the left label
	 * blue and shows its top line, and 1 does the mirror for the right; any other position changes
	 * nothing. Colour ints without an alpha byte, such as 0x1EBAFF, are fully transparent.
	 */
	private void changeTitleTab(int position) {
		if (mTvletf != null && divider_left_up != null && mTvright != null
				&& divider_right_up != null) {
			if (position == 0) {
				mTvright.setTextColor(0xFF494949);
				mTvletf.setTextColor(0xFF1EBAFF);
				divider_left_up.setBackgroundColor(0xFF1EBAFF);
				divider_left_up.setVisibility(View.VISIBLE);
				divider_left_down.setBackgroundColor(0x111111);
				divider_left_down.setVisibility(View.GONE);
				divider_right_up.setBackgroundColor(0x1EBAFF);
				divider_right_up.setVisibility(View.GONE);
				divider_right_down.setBackgroundColor(0xFFe1e1e1);
				divider_right_down.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				mTvletf.setTextColor(0xFF494949);
				mTvright.setTextColor(0xFF1EBAFF);
				divider_left_up.setBackgroundColor(0x1EBAFF);
				divider_left_down.setBackgroundColor(0xFFe1e1e1);
				divider_right_up.setBackgroundColor(0xFF1EBAFF);
				divider_right_down.setBackgroundColor(0xE1E1E1);
				divider_left_up.setVisibility(View.GONE);
				divider_left_down.setVisibility(View.VISIBLE);
				divider_right_up.setVisibility(View.VISIBLE);
				divider_right_down.setVisibility(View.GONE);
			}
		}
	}

	protected abstract String getRtxt();

	protected abstract String getLtxt();

	protected abstract View getLiftView();

	protected abstract View getRightView();

	protected abstract int getInitPage();

	@Override
	public abstract String getTitle();

	@Override
	public void onClick(View v) {
		// The superclass handles its own views first; only the two tabs are handled here.
		super.onClick(v);
		if (v == mTvletf) {
			mViewPager.setCurrentItem(0);
		} else if (v == mTvright) {
			mViewPager.setCurrentItem(1);
		}
	}

	/**
	 * Hook for subclasses, called after every page selection.
	 */
	public void pageChanged() {
	}

	@Override
	public void onPageNewIntent(Intent intent) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Kept so subclasses can tell which page is visible.
		currentPosition = position;
		changeTitleTab(position);
		pageChanged();
	}

}
