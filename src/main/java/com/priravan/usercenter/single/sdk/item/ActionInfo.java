/*
 * Plain data holder for an activity, with a getter and setter for each field. It holds the name,
 * state text and state code, id, link, icon, two large-image URLs (one for 3G and one for Wi-Fi),
 * begin and end times, and ac and Tms values. The ACTION_STATE_ constants give the state codes 1
 * to 3, but nothing here checks the value stored in stateCode.
 */
package com.priravan.usercenter.single.sdk.item;

public class ActionInfo {
	private String actionName;// 活动名称
	private String state;// 状态
	private long actId;// 活动ID
	private String actUrl;// 活动链接
	/**
	 * Holds one of the ACTION_STATE_ codes, kept separately from the display text in state.
	 */
	private int stateCode;// 活动的状态标识;

	private String iconUrl;// 活动图标URL
	private String image3GUrl;// 活动大图的3GURL
	private String imageWifiUrl;// 活动大图的WifiURL
	private long mBeginTime;// 活动开始时间
	private long mEndTime;// 活动结束时间

	private String ac;
	private long Tms;
	/**
	 * 活动的状态
	 */
	public final static int ACTION_STATE_START = 1;// 开始
	/**
	 * 2 means the activity is in progress; START is 1 and END is 3.
	 */
	public final static int ACTION_STATE_STARTED = 2;// 正在进行中
	public final static int ACTION_STATE_END = 3;// 结束

	public String getActionName() {
		return actionName;
	}

	public String getState() {
		return state;
	}

	public String getActUrl() {
		return actUrl;
	}

	public long getActId() {
		return actId;
	}

	public int getStateCode() {
		return stateCode;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getImage3GUrl() {
		return image3GUrl;
	}

	public String getImageWifiUrl() {
		return imageWifiUrl;
	}

	public long getmBeginTime() {
		return mBeginTime;
	}

	public long getmEndTime() {
		return mEndTime;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public void setActId(long actId) {
		this.actId = actId;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * The parameter is spelled image3gUrl, so it does not shadow the field and the assignment
	 * needs no "this".
	 */
	public void setImage3GUrl(String image3gUrl) {
		image3GUrl = image3gUrl;
	}

	public void setImageWifiUrl(String imageWifiUrl) {
		this.imageWifiUrl = imageWifiUrl;
	}

	/**
	 * Pairs with getmBeginTime; the getter and setter names differ, and the same holds for the end
	 * time.
	 */
	public void setBeginTime(long mBeginTime) {
		this.mBeginTime = mBeginTime;
	}

	public void setEndTime(long mEndTime) {
		this.mEndTime = mEndTime;
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public long getTms() {
		return Tms;
	}

	public void setTms(long tms) {
		Tms = tms;
	}


}
