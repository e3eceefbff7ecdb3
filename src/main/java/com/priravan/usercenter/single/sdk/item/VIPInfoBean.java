/*
 * Holds VIP membership data as a plain mutable bean: level, growth values and flags as ints, and
 * link addresses and rebate or gift details as strings. No method computes or checks anything, so
 * each getter returns what its setter last stored. Ints default to 0 and strings to null.
 */
package com.priravan.usercenter.single.sdk.item;

public class VIPInfoBean {
	//VIP等级
    private int vipLevel;
    //成长值
    private int growthValue;
    //是否关联
    private int isConn;
    //成长值地址
    private String growthValueUrl;
    //充值返利
    private String rechargeRebateUrl;
    //尊享标记
    private String exclusiveMarkUrl;
    //尊享祝福
    private String exclusiveBlessingUrl;
    //下一等级成长值
    private  int nextGrowthValue;
    //返利百分比
  	private String czfl;
  	//赠送标记
  	private String zsbj;
  	//赠送方式
  	private String zszf;
  	//赠送栏目
  	private String zslb;
  	//是否设置反馈
  	private int hasFeedBack;
  		
  	/**
  	 * hasFeedBack is an int rather than a boolean, so callers compare it with their own numeric
  	 * codes; it reads 0 when unset.
  	 */
  	public int getHasFeedBack() {
		return hasFeedBack;
	}
	public void setHasFeedBack(int hasFeedBack) {
		this.hasFeedBack = hasFeedBack;
	}
	/**
	 * nextGrowthValue is stored apart from growthValue, and the bean never computes the gap
	 * between them. For example, growthValue 300 with nextGrowthValue 500 leaves the difference of
	 * 200 for the caller to work out.
	 */
	public int getNextGrowthValue() {
		return nextGrowthValue;
	}
	public void setNextGrowthValue(int nextGrowthValue) {
		this.nextGrowthValue = nextGrowthValue;
	}
	/**
	 * czfl, zsbj, zszf and zslb are strings stored and returned unchanged.
	 */
	public String getCzfl() {
		return czfl;
	}
	public void setCzfl(String czfl) {
		this.czfl = czfl;
	}
	public String getZsbj() {
		return zsbj;
	}
	public void setZsbj(String zsbj) {
		this.zsbj = zsbj;
	}
	public String getZszf() {
		return zszf;
	}
	public void setZszf(String zszf) {
		this.zszf = zszf;
	}
	
	public String getZslb() {
		return zslb;
	}
	public void setZslb(String zslb) {
		this.zslb = zslb;
	}

public int getVipLevel() {
	return vipLevel;
}
public void setVipLevel(int vipLevel) {
	this.vipLevel = vipLevel;
}
public int getGrowthValue() {
	return growthValue;
}
public void setGrowthValue(int growthValue) {
	this.growthValue = growthValue;
}
/**
 * isConn is an int flag; any value is accepted as given.
 */
public int getIsConn() {
	return isConn;
}
public void setIsConn(int isConn) {
	this.isConn = isConn;
}

/**
 * The four URL getters return the strings as set, with no format check.
 */
public String getGrowthValueUrl() {
	return growthValueUrl;
}
public void setGrowthValueUrl(String growthValueUrl) {
	this.growthValueUrl = growthValueUrl;
}
public String getRechargeRebateUrl() {
	return rechargeRebateUrl;
}
public void setRechargeRebateUrl(String rechargeRebateUrl) {
	this.rechargeRebateUrl = rechargeRebateUrl;
}
public String getExclusiveMarkUrl() {
	return exclusiveMarkUrl;
}
public void setExclusiveMarkUrl(String exclusiveMarkUrl) {
	this.exclusiveMarkUrl = exclusiveMarkUrl;
}
public String getExclusiveBlessingUrl() {
	return exclusiveBlessingUrl;
}
public void setExclusiveBlessingUrl(String exclusiveBlessingUrl) {
	this.exclusiveBlessingUrl = exclusiveBlessingUrl;
}
	
	 
}
