/*
 * Builds the footer that sits under a list while more items load: a content area inflated through
 * the activity proxy, holding an animated loading indicator and a failure text. Callers size the
 * footer through the content area's layout params, with hide and show collapsing or restoring its
 * height and setBottomMargin changing its bottom margin. getMoreView and getLoadMoreView each
 * build a new padded panel around an indicator. Each indicator is a vertical LinearLayout whose
 * setVisibility override starts or stops its frame animation.
 */
package com.priravan.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

public class PhilListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	/**
	 * Replaced with a new layout on each getMoreView call, so it refers to the most recently built
	 * panel.
	 */
	public RelativeLayout container;
	private RelativeLayout mContentView;
	private TextView mFailed;

	/**
	 * The proxy is stored before initView runs because initView inflates the footer and builds the
	 * indicator through mVActivity.
	 */
	public PhilListViewFooter(Context context, MainActivityProxy vActivity) {
		super(context);
		mVActivity = vActivity;
		mContext = context;
		initView(context);
	}

	private Context mContext;
	protected MainActivityProxy mVActivity;
	private View mLoading;
	private View mLoadingView;

	public PhilListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Negative heights are ignored and leave the current margin in place, so the margin set here
	 * is never below zero.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		// The cast requires load_footer_content to sit inside a LinearLayout; any other parent
		// would make the cast throw.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * Collapses only the content area to zero height; its bottom margin is kept, so show brings it
	 * back at the same offset.
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		mContext = context;

		container = new RelativeLayout(mContext);
		mLoading = createAniLoadingView();
		mLoading.setVisibility(View.VISIBLE);
		// The indicator fills the content area and is centred in it.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLoadingViewVisible(true);

		// Inflated through the proxy, full width and only as tall as its content, and added to
		// this footer as its only child.
		View moreView = mVActivity.inflate(R.layout.load_footer);
		moreView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = (RelativeLayout) moreView
				.findViewById(R.id.load_footer_content);
		mFailed = (TextView) moreView.findViewById(R.id.tv_nocontent);
		mContentView.addView(mLoading, rp);
		addView(moreView);
	}

	/**
	 * Shows exactly one of the indicator and the failure text, for example true shows mLoading and
	 * hides mFailed. It does nothing while mLoadingView or mFailed is null, and mLoadingView is
	 * only assigned in getMoreView.
	 */
	public void setLoadingViewVisible(boolean visible) {
		if (mLoadingView == null || mFailed == null) {
			return;
		}
		mLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
		mFailed.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns a new panel on every call without storing it: the list-style indicator is centred
	 * with 12dp top and bottom and 15dp side margins. It also asks the footer to show its failure
	 * text in place of the indicator.
	 */
	public View getLoadMoreView() {
		RelativeLayout container = new RelativeLayout(mContext);
		View mLoadingView = createLoadAniLoadingView();
		// Making it visible runs the overridden setVisibility, which starts the frame animation at
		// once.
		mLoadingView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rp.bottomMargin = dip2px(12);
		rp.topMargin = dip2px(12);
		rp.leftMargin = dip2px(15);
		rp.rightMargin = dip2px(15);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLoadingViewVisible(false);

		container.addView(mLoadingView, rp);
		return container;
	}

	/**
	 * Stacks the animated image above a white caption on its own background. Because the animation
	 * runs only while the layout is visible, hiding the layout also stops the frames.
	 */
	private View createLoadAniLoadingView() {
		ImageView progress = new ImageView(mVActivity.getActivity());
		final AnimationDrawable rotateAnimDrawable = (AnimationDrawable) mVActivity
				.getDrawable(R.drawable.loading_list);
		progress.setBackgroundDrawable(rotateAnimDrawable);

		TextView mTextTips = new TextView(mVActivity.getActivity());
		mTextTips.setText(mVActivity.getString(R.string.loading));
		mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextTips.setTextColor(Color.WHITE);
		mTextTips.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_loading_tips));

		LinearLayout layout = new LinearLayout(mVActivity.getActivity()) {
			@Override
			public void setVisibility(int visibility) {
				super.setVisibility(visibility);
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
		// The same params object is reused for both children, so both get wrap-content size and
		// horizontal centring.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(progress, lp);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(mTextTips, lp);
		return layout;
	}

	public View getMoreView() {
		container = new RelativeLayout(mContext);
		mLoadingView = createAniLoadingView();
		mLoadingView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rp.bottomMargin = dip2px(12);
		rp.topMargin = dip2px(12);
		rp.leftMargin = dip2px(15);
		rp.rightMargin = dip2px(15);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLoadingViewVisible(false);

		container.addView(mLoadingView, rp);
		return container;
	}

	/**
	 * Same construction as createLoadAniLoadingView, but with the spinner drawable, the caption
	 * above the image and default text styling.
	 */
	private View createAniLoadingView() {
		ImageView progress = new ImageView(mVActivity.getActivity());
		final AnimationDrawable rotateAnimDrawable = (AnimationDrawable) mVActivity
				.getDrawable(R.drawable.spinner_loading);
		progress.setBackgroundDrawable(rotateAnimDrawable);
		
		TextView mTextTips = new TextView(mVActivity.getActivity());
		mTextTips.setText(mVActivity.getString(R.string.loading));
		mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout layout = new LinearLayout(mVActivity.getActivity()) {
			@Override
			public void setVisibility(int visibility) {
				super.setVisibility(visibility);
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
		layout.addView(mTextTips, lp);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(progress, lp);
		return layout;
	}

	/**
	 * Converts density-independent pixels to pixels, adding 0.5 before truncating to round. For
	 * example, 15dp at density 1.5 gives 22.5 + 0.5 = 23px, and 12dp gives 18.5, which truncates
	 * to 18px.
	 */
	public int dip2px(float dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

}
