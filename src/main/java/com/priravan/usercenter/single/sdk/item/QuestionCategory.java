/*
 * Holds one question category: id, title, normal and selected icon URLs, a verNO string and the
 * QuestionItem list under it. It also holds the views and drawables used to draw it: icon view,
 * main view, title view, and normal and selected drawables. Every member is a stored reference
 * with a plain getter and setter, and nothing here loads drawables from the URLs.
 */
package com.priravan.usercenter.single.sdk.item;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class QuestionCategory {
	private long cid;
    private String mTitle;
    private String mIconUrl;
    private String mIconUrlsel;
    private String verNO;
    
	private ImageView ivIcon;
	private View viewMain;
	private TextView title;
	private Drawable iconDraDraSel;
	private Drawable iconDraDra;
	
    /**
     * Stored as given, so it is null until setmChildItems is called.
     */
    private List<QuestionItem> mChildItems;
    
    
 
	public long getCid() {
		return cid;
	}
	public void setCid(long cid) {
		this.cid = cid;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmIconUrl() {
		return mIconUrl;
	}
	public void setmIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}
	public List<QuestionItem> getmChildItems() {
		return mChildItems;
	}
	public void setmChildItems(List<QuestionItem> mChildItems) {
		this.mChildItems = mChildItems;
	}
	/**
	 * Prints cid, mTitle, mIconUrl and the child list, which prints through each QuestionItem's
	 * toString. Views, drawables, mIconUrlsel and verNO are left out.
	 */
	@Override
	public String toString() {
		return "QuestionCategory [cid=" + cid + ", mTitle=" + mTitle
				+ ", mIconUrl=" + mIconUrl + ", mChildItems=" + mChildItems
				+ "]";
	}
	public ImageView getIvIcon() {
		return ivIcon;
	}
	public void setIvIcon(ImageView ivIcon) {
		this.ivIcon = ivIcon;
	}
	public View getViewMain() {
		return viewMain;
	}
	public void setViewMain(View viewMain) {
		this.viewMain = viewMain;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public Drawable getIconDraDraSel() {
		return iconDraDraSel;
	}
	public void setIconDraDraSel(Drawable iconDraDraSel) {
		this.iconDraDraSel = iconDraDraSel;
	}
	public Drawable getIconDraDra() {
		return iconDraDra;
	}
	public void setIconDraDra(Drawable iconDraDra) {
		this.iconDraDra = iconDraDra;
	}
	public String getmIconUrlsel() {
		return mIconUrlsel;
	}
	public void setmIconUrlsel(String mIconUrlsel) {
		this.mIconUrlsel = mIconUrlsel;
	}
	public String getVerNO() {
		return verNO;
	}
	public void setVerNO(String verNO) {
		this.verNO = verNO;
	}
    
}
