package com.priravan.usercenter.single.sdk.item;

import java.util.Timer;

/**
 * 
 * 代金券类
 **/
public class CertificateInfo {
	/**
	 * Voucher entry. isable, state and priorityCode use the integer codes given in their comments.
	 */
	private long id;
	private boolean isSel;// 是否被选中
	private float faceValue;// 面值
	private int balance;// 余额
	private float lockAmount;//已锁定面值
	private float availableAmount;//可用面值
	private String explain;// 说明
	private String name;
	private int fullMinusAmount;//满减，特约商户维度使用
	private String usableRange;//可以使用的商户范围（商户名称的文字连接）
	private String time;
	private String orderId;//订单ID
	private int isable;// 是否能够使用（中划线消除，1-可使用 0-金额未到，暂不可用 2-用户被冻结，暂不可用 ）
	private int state;// 状态（0 - 冻结 1-可用）
	private long  sysTime;
	private long useStartTime;//起始时间
	private long useEndTime;//结束时间
	private int priorityCode;//优先级别,2锁定代金券,3 平台全额通用 4 平台满减通用 6、特约商户代金券 7特约商户满减代金券
	private String priority;//相应的priorityCode 的描述
	/**
	 * @return the priority
	 */
	public String getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}

	public boolean isCanLock() {
		return canLock;
	}

	public void setCanLock(boolean canLock) {
		this.canLock = canLock;
	}

	private boolean canLock;//是否是蓝色锁定标志,

	/**
	 * The Timer is only stored and returned; this class never starts or cancels it.
	 */
	private Timer mTimer;
	

	/**
	 * @return the priorityCode
	 */
	public int getPriorityCode() {
		return priorityCode;
	}

	/**
	 * @param priorityCode the priorityCode to set
	 */
	public void setPriorityCode(int priorityCode) {
		this.priorityCode = priorityCode;
	}

	private int Source;
	
	/**
	 * @return the availableAmount
	 */
	public float getAvailableAmount() {
		return availableAmount;
	}

	/**
	 * @param availableAmount the availableAmount to set
	 */
	public void setAvailableAmount(float availableAmount) {
		this.availableAmount = availableAmount;
	}

	public Timer getmTimer() {
		return mTimer;
	}

	public void setmTimer(Timer mTimer) {
		this.mTimer = mTimer;
	}

	/**
	 * setSel and setIsSel both write isSel.
	 */
	public void setSel(boolean isSel) {
		this.isSel = isSel;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public long getSysTime() {
		return sysTime;
	}

	/**
	 * @param sysTime the sysTime to set
	 */
	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}

	/**
	 * @return the useEndTime
	 */
	public Long getUseEndTime() {
		return useEndTime;
	}

	/**
	 * @param useEndTime the useEndTime to set
	 */
	public void setUseEndTime(Long useEndTime) {
		this.useEndTime = useEndTime;
	}

	/**
	 * @return the useStartTime
	 */
	public Long getUseStartTime() {
		return useStartTime;
	}

	/**
	 * @param useStartTime the useStartTime to set
	 */
	public void setUseStartTime(Long useStartTime) {
		this.useStartTime = useStartTime;
	}

	/**
	 * @return the fullMinusAmount
	 */
	public int getFullMinusAmount() {
		return fullMinusAmount;
	}

	/**
	 * @param fullMinusAmount the fullMinusAmount to set
	 */
	public void setFullMinusAmount(int fullMinusAmount) {
		this.fullMinusAmount = fullMinusAmount;
	}

	/**
	 * @return the lockAmount
	 */
	public float getLockAmount() {
		return lockAmount;
	}

	/**
	 * @param lockAmount the lockAmount to set
	 */
	public void setLockAmount(float lockAmount) {
		this.lockAmount = lockAmount;
	}

	public long getAutomaticTime() {
		return automaticTime;
	}

	public void setAutomaticTime(long automaticTime) {
		this.automaticTime = automaticTime;
	}

	public long getArtificialTime() {
		return artificialTime;
	}

	public void setArtificialTime(long artificialTime) {
		this.artificialTime = artificialTime;
	}

	private long automaticTime;// 自动倒计时图标消失时间
	private long artificialTime;// 人为加减时间，（用户来回切换界面情况下，用以积累、传递时间）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(float faceValue) {
		this.faceValue = faceValue;
	}


	
	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}


	public String getUsableRange() {
		return usableRange;
	}

	public void setUsableRange(String usableRange) {
		this.usableRange = usableRange;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsable() {
		return isable;
	}

	public void setIsable(int isable) {
		this.isable = isable;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean getIsSel() {
		return isSel;
	}

	public void setIsSel(boolean isSel) {
		this.isSel = isSel;
	}

	public int getSource() {
		return Source;
	}

	public void setSource(int source) {
		Source = source;
	}
}
