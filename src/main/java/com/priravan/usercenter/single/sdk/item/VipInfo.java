/*
 * Holds VIP status fields as a plain mutable bean with no logic beyond getters and setters. Unset
 * strings read null, isVip reads 0 and isConnectioned reads false.
 */
package com.priravan.usercenter.single.sdk.item;

public class VipInfo {
	private String connection;
	/**
	 * isVip is an int, so VIP status is whatever numeric code the caller stores.
	 */
	private int isVip;
	private String nick;
	private String vipWelfareUrl;
	private String hearUrl;
	/**
	 * This boolean is separate from the connection string, and nothing keeps the two consistent.
	 */
	private boolean isConnectioned;
	/**
	 * standardAmount and currentAmount are strings, so comparing them needs parsing by the caller.
	 */
	private String standardAmount;
	private String currentAmount;
	
	
	
	
	public String getStandardAmount() {
		return standardAmount;
	}
	public void setStandardAmount(String standardAmount) {
		this.standardAmount = standardAmount;
	}
	public String getCurrentAmount() {
		return currentAmount;
	}
	public void setCurrentAmount(String currentAmount) {
		this.currentAmount = currentAmount;
	}
	public String getConnection() {
		return connection;
	}
	public void setConnection(String connection) {
		this.connection = connection;
	}
	public int getIsVip() {
		return isVip;
	}
	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getVipWelfareUrl() {
		return vipWelfareUrl;
	}
	public void setVipWelfareUrl(String vipWelfareUrl) {
		this.vipWelfareUrl = vipWelfareUrl;
	}
	public String getHearUrl() {
		return hearUrl;
	}
	public void setHearUrl(String hearUrl) {
		this.hearUrl = hearUrl;
	}
	public boolean isConnectioned() {
		return isConnectioned;
	}
	public void setConnectioned(boolean isConnectioned) {
		this.isConnectioned = isConnectioned;
	}
	
	
}
