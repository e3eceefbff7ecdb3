/*
 * Groups the four views of one layout entry so they can be passed around together: a
 * RelativeLayout container, a TextView label, a main ImageView and a tip ImageView.
 */
package com.priravan.usercenter.single.sdk.item;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UcLayoutInfo {

	private RelativeLayout rlucMian;// 局域/布局

	private TextView tvName;// 页面显示内容

	private ImageView ivMain;// 页面显示图片

	private ImageView ivTip;// 新功能提示图片

	/**
	 * Routes every argument through its setter. Each view is held by reference, not copied.
	 */
	public UcLayoutInfo(RelativeLayout llucMian, TextView tvName,
			ImageView ivMain, ImageView ivTip) {
		this.setLlucMian(llucMian);
		this.setTvName(tvName);
		this.setIvMain(ivMain);
		this.setIvTip(ivTip);
	}

	/**
	 * The LlucMian accessor pair reads and writes the rlucMian field, which holds a
	 * RelativeLayout.
	 */
	public RelativeLayout getLlucMian() {
		return rlucMian;
	}

	public void setLlucMian(RelativeLayout llucMian) {
		this.rlucMian = llucMian;
	}

	public TextView getTvName() {
		return tvName;
	}

	public void setTvName(TextView tvName) {
		this.tvName = tvName;
	}

	public ImageView getIvMain() {
		return ivMain;
	}

	public void setIvMain(ImageView ivMain) {
		this.ivMain = ivMain;
	}

	public ImageView getIvTip() {
		return ivTip;
	}

	public void setIvTip(ImageView ivTip) {
		this.ivTip = ivTip;
	}

}
