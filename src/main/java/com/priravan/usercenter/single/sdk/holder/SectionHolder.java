/*
 * Inflates a section header view from the owning ActionBarPage and sets its title text and
 * background drawable. The ImageItem image hooks do nothing for this view.
 */
package com.priravan.usercenter.single.sdk.holder;

import android.view.View;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;

public class SectionHolder implements ImageItem {
	private TextView mTvSectionName;
	private ActionBarPage mActivity;
	private View mRootView;

	/**
	 * Inflation happens here, so getRootView returns a ready view as soon as the holder is
	 * constructed.
	 */
	public SectionHolder(ActionBarPage activity) {
		mActivity = activity;
		mRootView = mActivity.inflate(R.layout.section_item_layout);
		mTvSectionName = (TextView) mRootView.findViewById(R.id.section_name);
	}

	@Override
	public void loadImages() {

	}

	/**
	 * Always applies the blue bubble background; the overload below takes the background as resId
	 * instead.
	 */
	public void initData(String SectionName, int section) {
		mTvSectionName.setText(SectionName);
		mTvSectionName.setBackgroundDrawable(mActivity.getDrawable(R.drawable.bubble_blue_normal));
	}

	public void initData(String SectionName, int section, int resId) {
		mTvSectionName.setText(SectionName);
		mTvSectionName.setBackgroundDrawable(mActivity.getDrawable(resId));
	}

	@Override
	public void cancelLoadImages() {

	}

	@Override
	public View getRootView() {
		return mRootView;
	}

}
