/*
 * Holds one gift bag as a data object built on AnzhiAppInfo. Gift fields (id, name, start and end
 * times as longs and as display strings, code, counts, status) sit beside inherited app fields
 * (aid, package name, size, icon, version, download URL), so a gift also describes the app it
 * belongs to. Callers fill it through setters. It moves between components as a Parcelable:
 * writeToParcel emits 27 values in a fixed sequence, and CREATOR reads them back in the same
 * sequence through the setters.
 */
package com.priravan.usercenter.single.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.download.lib.model.AnzhiAppInfo;

/**天平礼包*/
public class GiftbagInfo extends AnzhiAppInfo implements Parcelable{
	private long giftId;   //礼包id
	private String giftName;  //礼包名称
	/**
	 * startime and endtime are longs with parallel display strings startime_st and endtime_st. The
	 * class never derives one from the other, so a caller that changes a time must set both the
	 * long and the string.
	 */
	private long startime;  //礼包开始时间
	private long endtime;   //礼包有效期时间
	private String giftdetails;   //礼包内容
	private String activationKey;  //礼包激活码
	private String useRange;  //礼包使用范围
	private String useMethod;  //礼包使用方法
	private String giftIcon;    //礼包图标
	private int giftTag;   //是否是热销礼包   1 为 是热销礼包   0 表示 否
	private int allNumber;  //礼包总数量
	private int remainNumber; //礼包剩余数量
	private String serviceId;  //用户服务器ID
	private String startime_st;  //开始时间字符串
	private String endtime_st;	//结束时间字符串
	private long obtainTime;//领取时间
	private long sysTime;  //系统时间
	/**
	 * reserveCount is never written to the parcel, so a copy made through CREATOR has it at 0. The
	 * same holds for obtainTime and sysTime, and useMethod and validTime come back null.
	 */
	private int reserveCount;
	private int giftFrom; //1 为 tp实例化类 ，2 ： 预约送类
	/**
	 * 礼包状态字符串
	 */
	private  String status; 
	private  int  statusValue; // 礼包业务逻辑状态，取值见 STATE_ 常量
	private int needPay;  //0  不需要充值，1 充值
	private int giftBagLevel;
	
	private String validTime;  //有效期
	
	/**
	 * 使用者根据此判断是否可预约
	 */
	public static final int STATE_TAOHAO  = 5;
	/**
	 * The STATE_ values are plain ints for comparing against statusValue; nothing in this class
	 * checks that statusValue holds one of them.
	 */
	public static final int STATE_CANCEL_RESERVE=3;
	public static final int STATE_DISABLE = 0;
	public static final int STATE_ABLE = 1;
	public static final int STATE_RESERVE = 2;
	public static final int STATE_USE = 4;
	public static final int CAN_RESERVE = 1;
	/**
	 * 状态值，表示是取消预约操作
	 */
	public static final int CANCEL_RESERVE = 0;
	
	
	
	 
	
	
	public int getNeedPay() {
		return needPay;
	}

	public void setNeedPay(int needPay) {
		this.needPay = needPay;
	}

	public int getGiftBagLevel() {
		return giftBagLevel;
	}

	public void setGiftBagLevel(int giftBagLevel) {
		this.giftBagLevel = giftBagLevel;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}
	
	/**
	 * 激活码使用方法
	 * @return
	 */
	public String getUseMethod() {
		return useMethod;
	}

	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}

	public long getSysTime() {
		return sysTime;
	}

	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}

	public int getReserveCount() {
		return reserveCount;
	}

	public void setReserveCount(int reserveCount) {
		this.reserveCount = reserveCount;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public long getStartime() {
		return startime;
	}

	public void setStartime(long startime) {
		this.startime = startime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getGiftdetails() {
		return giftdetails;
	}

	public void setGiftdetails(String giftdetails) {
		this.giftdetails = giftdetails;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public String getUseRange() {
		return useRange;
	}

	public void setUseRange(String useRange) {
		this.useRange = useRange;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	public int getGiftTag() {
		return giftTag;
	}

	public void setGiftTag(int giftTag) {
		this.giftTag = giftTag;
	}

	public int getAllNumber() {
		return allNumber;
	}

	public void setAllNumber(int allNumber) {
		this.allNumber = allNumber;
	}

	public int getRemainNumber() {
		return remainNumber;
	}

	public void setRemainNumber(int remainNumber) {
		this.remainNumber = remainNumber;
	}

	public long getGiftId() {
		return giftId;
	}

	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	public String getStartime_st() {
		return startime_st;
	}

	public void setStartime_st(String startime_st) {
		this.startime_st = startime_st;
	}

	public String getEndtime_st() {
		return endtime_st;
	}

	public void setEndtime_st(String endtime_st) {
		this.endtime_st = endtime_st;
	}

	
	
	
	/**
	 * 礼包关联的应用的大小
	 */
	@Override
	public long getAppSize() {
		// Reads the appSize field inherited from AnzhiAppInfo directly. It is parcelled as the
		// 21st value and restored through setAppSize.
		return appSize;
	}

	/**
	 * 设置 礼包关联的应用的大小
	 */
	@Override
	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	/**
	 * 礼包关联的应用的名称
	 */
	@Override
	public String getAppName() {
		return appName;
	}

	/**
	 * 设置礼包关联的应用的名称
	 */
	@Override
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 礼包关联的应用的版本
	 */
	@Override
	public String getAppVersionName() {
		return appVersionName;
	}

	/**
	 * 设置礼包关联的应用的版本
	 */
	@Override
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public long getObtainTime() {
		return obtainTime;
	}

	public void setObtainTime(long obtainTime) {
		this.obtainTime = obtainTime;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(int statusValue) {
		this.statusValue = statusValue;
	}

	public int getGiftFrom() {
		return giftFrom;
	}

	public void setGiftFrom(int giftFrom) {
		this.giftFrom = giftFrom;
	}

	/**
	 * Rebuilds a gift by reading values in exactly the order writeToParcel writes them. Each read
	 * is typed: the 3rd value reads correctly as an int (statusValue) only because the 2nd was
	 * consumed as a string (status). Adding, removing or moving one read without the matching
	 * write shifts every later field.
	 */
	public static final Parcelable.Creator<GiftbagInfo> CREATOR=new Parcelable.Creator<GiftbagInfo>() {
	@Override
		public GiftbagInfo createFromParcel(Parcel source) {
			GiftbagInfo giftbagInfo = new GiftbagInfo();
			giftbagInfo.setGiftId(source.readLong());
			giftbagInfo.setStatus(source.readString());
			giftbagInfo.setStatusValue(source.readInt());
			giftbagInfo.setGiftName(source.readString());
			// This is the first of two package-name reads. The 20th value calls setPackageName
			// again, so the later value is the one that stays set.
			giftbagInfo.setPackageName(source.readString());
			giftbagInfo.setStartime_st(source.readString());
			giftbagInfo.setEndtime_st(source.readString());
			giftbagInfo.setStartime(source.readLong());
			giftbagInfo.setEndtime(source.readLong());
			giftbagInfo.setGiftdetails(source.readString());
			giftbagInfo.setActivationKey(source.readString());
			giftbagInfo.setUseRange(source.readString());
			giftbagInfo.setGiftIcon(source.readString());
			giftbagInfo.setGiftTag(source.readInt());
			giftbagInfo.setAllNumber(source.readInt());
			giftbagInfo.setRemainNumber(source.readInt());
			giftbagInfo.setServiceId(source.readString());
			giftbagInfo.setGiftFrom(source.readInt());
			// aid and the app fields after it belong to AnzhiAppInfo and are restored through its
			// setters.
			giftbagInfo.setAid(source.readLong());
			giftbagInfo.setPackageName(source.readString());
			giftbagInfo.setAppSize(source.readLong());
			giftbagInfo.setGameIcon(source.readString());
			giftbagInfo.setAppVersionCode(source.readInt());
			giftbagInfo.setAppVersionName(source.readString());
			giftbagInfo.setGameDownloadUrl(source.readString());
			giftbagInfo.setGiftBagLevel(source.readInt());
			giftbagInfo.setNeedPay(source.readInt());
			return giftbagInfo;
		}
		@Override
		public GiftbagInfo[] newArray(int size) {
			return new GiftbagInfo[size];
		}
	};
	/**
	 * Writes 27 values in the order CREATOR expects and does not call the superclass. Of the
	 * inherited fields, only aid, the package name, appSize, gameIcon, appVersionCode,
	 * appVersionName and gameDownloadUrl are carried; appName is not written. Any new field must
	 * go into both methods at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(giftId);
		dest.writeString(status);
		dest.writeInt(statusValue);
		dest.writeString(giftName);
		// The package name is written here through getPackageName() and again as the 20th value
		// from the packageName field. Both slots must stay so the reader stays aligned.
		dest.writeString(getPackageName());
		dest.writeString(startime_st);
		dest.writeString(endtime_st);
		dest.writeLong(startime);
		dest.writeLong(endtime);
		dest.writeString(giftdetails);
		dest.writeString(activationKey);
		dest.writeString(useRange);
		dest.writeString(giftIcon);
		dest.writeInt(giftTag);
		dest.writeInt(allNumber);
		dest.writeInt(remainNumber);
		dest.writeString(serviceId);
		dest.writeInt(giftFrom);
		dest.writeLong(aid);
		dest.writeString(packageName);
		dest.writeLong(appSize);
		dest.writeString(gameIcon);
		dest.writeInt(appVersionCode);
		dest.writeString(appVersionName);
		dest.writeString(gameDownloadUrl);
		dest.writeInt(giftBagLevel);
		dest.writeInt(needPay);
		
		
	}
}
