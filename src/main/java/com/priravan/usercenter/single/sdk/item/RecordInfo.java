/*
 * Holds consumption and recharge record fields as a plain mutable bean. Each setter stores its
 * value and the matching getter returns it, with no checks, conversion or derived values. Prices,
 * times and amounts are kept as the strings they were given. Record counts and azbCount are ints
 * that read 0 until set; strings and lists read null until set.
 */
package com.priravan.usercenter.single.sdk.item;

import java.util.List;

public class RecordInfo {
	//消费名字
	private String consumptionName;
	//消费价格
	private String consumptionPrice;
	//消费时间
	private String consumptionTime;
	//消费支付方式
	private List<String> consumptionpayType;
	//消费支付方式个数
	private List<String> consumptionmun;
	//充值名字
	private String recordName;
	//充值价格
	private String recordPrice;
	//充值时间
	private String recordTime;
	//充值方式个数
    private List<String> paymun;
    //充值支付方式
    private List<String> payType;
    //安智币充值
    private int azbCount;
    //充值兑换说明
    private String recordexplain;
    //支付账号个数
    private String paymentMethodNum;
    //充值记录个数
    private int rechargecount;
    //消费记录个数
    private int consumptioncount;
	//充值金额
    private String moneyAmount;
    //充值获得安智币
    private String csmazbAmount;
    //获得优惠券说明
    private String rechargeDesc;
    //获得优惠券金额
    private String couponAmount;
    //安智币显示与隐藏
    private String azbDisplay;
    
    
  
    
    
    
    /**
     * Each getter returns what its setter last stored. List getters return the same List object
     * the setter received, so a change made through either reference is seen by the other.
     */
    public String getConsumptionName() {
		return consumptionName;
	}
	public void setConsumptionName(String consumptionName) {
		this.consumptionName = consumptionName;
	}
	public String getConsumptionPrice() {
		return consumptionPrice;
	}
	public void setConsumptionPrice(String consumptionPrice) {
		this.consumptionPrice = consumptionPrice;
	}
	public String getConsumptionTime() {
		return consumptionTime;
	}
	public void setConsumptionTime(String consumptionTime) {
		this.consumptionTime = consumptionTime;
	}
	/**
	 * consumptionpayType is paired by meaning with consumptionmun, but the two lists are set
	 * separately and nothing here checks that their sizes match.
	 */
	public List<String> getConsumptionpayType() {
		return consumptionpayType;
	}
	public void setConsumptionpayType(List<String> consumptionpayType) {
		this.consumptionpayType = consumptionpayType;
	}
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public String getRecordPrice() {
		return recordPrice;
	}
	public void setRecordPrice(String recordPrice) {
		this.recordPrice = recordPrice;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	/**
	 * paymun and payType are also two independent lists. Callers that read them by the same index
	 * must set both together, since the bean keeps no link between them.
	 */
	public List<String> getPaymun() {
		return paymun;
	}
	public void setPaymun(List<String> paymun) {
		this.paymun = paymun;
	}
	public List<String> getPayType() {
		return payType;
	}
	public void setPayType(List<String> payType) {
		this.payType = payType;
	}
	
	public List<String> getConsumptionmun() {
		return consumptionmun;
	}
	public void setConsumptionmun(List<String> consumptionmun) {
		this.consumptionmun = consumptionmun;
	}
	/**
	 * This pair reads and writes the azbCount field under the name AzbCmount. Tools that map bean
	 * properties from accessor names will see the property as azbCmount, not azbCount.
	 */
	public int getAzbCmount() {
		return azbCount;
	}
	public void setAzbCmount(int azbCount) {
		this.azbCount = azbCount;
	}
	public String getRecordexplain() {
		return recordexplain;
	}
	public void setRecordexplain(String recordexplain) {
		this.recordexplain = recordexplain;
	}
	/**
	 * paymentMethodNum is a String, unlike the int record counts below, so a caller needing a
	 * number must parse it.
	 */
	public String getPaymentMethodNum() {
		return paymentMethodNum;
	}
	public void setPaymentMethodNum(String paymentMethodNum) {
		this.paymentMethodNum = paymentMethodNum;
	}
	
	/**
	 * rechargecount and consumptioncount are stored on their own and are never derived from any
	 * list size. Replacing a list therefore leaves these counts unchanged unless they are set too.
	 */
	public int getRechargecount() {
		return rechargecount;
	}
	public void setRechargecount(int rechargecount) {
		this.rechargecount = rechargecount;
	}
	
	public int getConsumptioncount() {
		return consumptioncount;
	}
	public void setConsumptioncount(int consumptioncount) {
		this.consumptioncount = consumptioncount;
	}
	/**
	 * moneyAmount, csmazbAmount and couponAmount are strings with no numeric check, so any format
	 * the caller supplies, such as "10.00" or "10", comes back unchanged.
	 */
	public String getMoneyAmount() {
		return moneyAmount;
	}
	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}
	public String getCsmazbAmount() {
		return csmazbAmount;
	}
	public void setCsmazbAmount(String csmazbAmount) {
		this.csmazbAmount = csmazbAmount;
	}
	public String getRechargeDesc() {
		return rechargeDesc;
	}
	public void setRechargeDesc(String rechargeDesc) {
		this.rechargeDesc = rechargeDesc;
	}
	public String getCouponAmount() {
		return couponAmount;
	}
	public void setCouponAmount(String couponAmount) {
		this.couponAmount = couponAmount;
	}
	/**
	 * azbDisplay is stored as any string, including null; the bean does not interpret it as a show
	 * or hide flag.
	 */
	public String getAzbDisplay() {
		return azbDisplay;
	}
	public void setAzbDisplay(String azbDisplay) {
		this.azbDisplay = azbDisplay;
	}
	

	

}
