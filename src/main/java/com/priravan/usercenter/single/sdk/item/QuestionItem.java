/*
 * Holds one question entry: qid, title, content URL, icon URL and a cid of the same type as
 * QuestionCategory's id, all kept through plain accessors.
 */
package com.priravan.usercenter.single.sdk.item;

public class QuestionItem {

	private long qid;

	private String mTitle;

	private String mContentUrl;
	private String qIconUrl;
	
	private long cid;
	

	public long getQid() {
		return qid;
	}

	public void setQid(long qid) {
		this.qid = qid;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmContentUrl() {
		return mContentUrl;
	}

	public void setmContentUrl(String mContentUrl) {
		this.mContentUrl = mContentUrl;
	}

	/**
	 * Prints the title under the label mContent; qIconUrl and cid are not printed.
	 */
	@Override
	public String toString() {
		return "QuestionItem [qid=" + qid + ", mContent=" + mTitle
				+ ", mContentUrl=" + mContentUrl + "]";
	}

	public String getqIconUrl() {
		return qIconUrl;
	}

	public void setqIconUrl(String qIconUrl) {
		this.qIconUrl = qIconUrl;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}
	
	
}
