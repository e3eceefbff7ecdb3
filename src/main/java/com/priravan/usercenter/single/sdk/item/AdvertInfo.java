/*
 * Plain data holder for an advert, with a getter and setter for each field. It holds the type, id,
 * start and end times, the URL to open and its type, the picture, title, suggest value and the id
 * of the linked zone. The public type codes WAP_AD, ACTION_AD and H5GAME_AD are 1, 2 and 4.
 */
package com.priravan.usercenter.single.sdk.item;

public class AdvertInfo {
	/**
	 * 广告类型 1：WAP类型；2：活动类型；4：H5游戏类型；
	 * */
	public static int WAP_AD = 1;
	/**
	 * These codes are static but not final, so they are shared fields that any code can reassign
	 * at runtime.
	 */
	public static int ACTION_AD = 2;
	public static int H5GAME_AD = 4;
	private int adType;
	private long adId;
	private long starttime;
	private long endtime;
	private String adOpenUrl;
	/**
	 * Starts with a capital letter, so its setter assigns it without "this".
	 */
	private int AdOpenUrlType;
	private String ad_picture;
	private String title;
	private int suggest;
	private long actionId;// 对应的专区id
	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public long getAdId() {
		return adId;
	}

	public void setAdId(long adId) {
		this.adId = adId;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getAdOpenUrl() {
		return adOpenUrl;
	}

	public void setAdOpenUrl(String adOpenUrl) {
		this.adOpenUrl = adOpenUrl;
	}

	public int getAdOpenUrlType() {
		return AdOpenUrlType;
	}

	public void setAdOpenUrlType(int adOpenUrlType) {
		AdOpenUrlType = adOpenUrlType;
	}

	public String getAd_picture() {
		return ad_picture;
	}

	public void setAd_picture(String ad_picture) {
		this.ad_picture = ad_picture;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSuggest() {
		return suggest;
	}

	public void setSuggest(int suggest) {
		this.suggest = suggest;
	}

	public long getActionId() {
		return actionId;
	}

	public void setActionId(long actionId) {
		this.actionId = actionId;
	}

}
