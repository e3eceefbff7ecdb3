/*
 * Describes one push message: what it opens (contentType, compared against the LOAD_ and
 * H5_GAME_PUSH constants) and how it is shown (pushStyle, openType). It also holds the data each
 * kind needs, such as a web URL and title, notice text, gift id, action id and image URLs. It is
 * Parcelable: writeToParcel and CREATOR exchange 13 values in one fixed order, assigning fields
 * directly rather than through setters. isRepeat is not among them, so it reads back as false
 * after a parcel round trip.
 */
package com.priravan.usercenter.single.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送信息实体
 */
public class PushShowInfo implements Parcelable{
	/**
	 * 加载web方式
	 */
	public static final int	LOAD_WEB  = 1;
	/**
	 * 加载礼包页
	 */
	public static final int	LOAD_GIFT = 2;
	/**
	 * 加载外部网址 
	 */
	public static final int	LOAD_EXTERNAL = 2;
	/**
	 *  加载动作
	 */
	public static final int  LOAD_ACTION = 3;
	/**
	 *  加载通知
	 */
	public static final int LOAD_NOTICE = 4;
	
	/**
	 *  加载推送礼包
	 */
	public static final int  LOAD_GIFT_PUSH = 5;
	
	/**
	 * 加载H5游戏推送
	 */
	public static final int  H5_GAME_PUSH = 6;
	
	
	/**
	 * 正常展现
	 */
	public static final int WEB = 1;
	/**
	 * 打开方式
	 */
	private int contentType;   //1,网页,2,礼包,3,安智动作 4,系统通知
	/**
	 * pushStyle starts at 1, and openType below starts at WEB, also 1. Both defaults apply only to
	 * objects built by callers; CREATOR overwrites them with the written values.
	 */
	private int pushStyle = 1;
	/**
	 * 网页地址
	 */
	public String webUrl;
	
	/**
	 * 通知内容
	 */
	private String notice; 
	/**
	 * 礼包id
	 */
	private long giftId;
	
	/**
	 * 广告栏ID
	 */
	private int actionId;
	/**
	 * 标题内容
	 */
	private String pushTitle;
	/**
	 * 礼包展示类型 仅供礼包使用
	 */
	private int openType = WEB;
	/**
	 * 网页标题
	 */
	private String webTitle;
	/**
	 * 推送id，下载上报使用
	 */
	private int pushId;
	
	private String pushContent;

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	/**
	 * bigImgUrl and smallImgUrl are declared further down. Both stay null until their setters run
	 * or CREATOR reads them as the last two values.
	 */
	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	/**
	 * 添加大小图片url 
	 */
	private String bigImgUrl;
	private String smallImgUrl;
	
	
	/**
	 * 内容标题的类型
	 */
	public int getContentType() {
		return contentType;
	}
	/**
	 * 获得礼包
	 * @return
	 */
	public long getGiftId() {
		return giftId;
	}
	
	public String getNotice() {
		return notice;
	}
	/**
	 * 获得广告栏ID
	 * @return
	 */
	public int getActionId() {
		return actionId;
	}
	public String getPushTitle() {
		return pushTitle;
	}
	/**
	 * 返回推送消息显示方式
	 * @return
	 */
	public int getPushStyle() {
		return pushStyle;
	}
	/**
	 * 返回推送礼包展示类型 仅供礼包使用
	 * @return
	 */
	public int getOpenType() {
		return openType;
	}
	/**
	 * 返回网页标题
	 * @return
	 */
	public String getWebTitle() {
		return webTitle;
	}
	/**
	 * 设置网页标题
	 * @param webTitle
	 */
	public void setWebTitle(String webTitle) {
		this.webTitle = webTitle;
	}
	/**
	 * 添加推送礼包展示类型
	 * @param openType
	 */
	public void setOpenType(int openType) {
		this.openType = openType;
	}
	/**
	 * 添加展示内容类型
	 * @param type
	 */
	public void setContentType(int type) {
		contentType = type;
	}
	
	/**
	 * 添加礼包
	 * @param gift_id
	 */
	public void setGiftId(long gift_id) {
		giftId = gift_id;
	}
	/**
	 * 设置通知内容
	 * @param notice
	 */
	public void setNotice(String notice) {
		this.notice = notice;
	}
	
	/**
	 * 设置广告栏位ID
	 * @param actionId
	 */
	public void setActioId(int actionId) {
		// setActioId stores actionId, which is read back through getActionId.
		this.actionId = actionId;
	}
	/**
	 * 设置推送标题
	 * @param title
	 */
	public void setPushTitle(String title) {
		pushTitle = title;
	}
	
	/**
	 * 设置广告推送显示风格
	 * @param pushStyle
	 */
	public void setPushStyle(int pushStyle) {
		this.pushStyle = pushStyle;
	}
	/**
	 * 是否重复推送
	 */
	private boolean isRepeat = false;
	
	
	/**
	 * 推送id，下载上报使用
	 */
	public int getPushid() {
		return pushId;
	}

	/**
	 * 推送id，下载上报使用
	 */
	public void setPushid(int pushid) {
		this.pushId = pushid;
	}
	/**
	 * 设置大图片地址
	 * @param imgUrl
	 */
	public void setBigImgUrl(String imgUrl) {
		bigImgUrl = imgUrl;
	}
	/**
	 * 设置小图片地址
	 * @param imgUrl
	 */
	public void setSmallImgUrl(String imgUrl) {
		smallImgUrl = imgUrl;
	}
	/**
	 * 网页地址
	 * @return
	 */
	public String getWebUrl() {
		return webUrl;
	}
	/**
	 * 添加网页地址
	 * @param webUrl
	 */
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	/**
	 * 重复推送
	 * @param isRepeat
	 */
	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}
	/**
	 * 是否重复推送
	 * @return
	 */
	public boolean isRepeat() {
		return isRepeat;
	}
	/**
	 * CREATOR also uses this constructor; fields keep their declared defaults until assigned.
	 */
	public PushShowInfo() {
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Reads in the order contentType, webUrl, notice, giftId, actionId, pushTitle, pushStyle,
	 * openType, webTitle, pushId, pushContent, bigImgUrl, smallImgUrl, matching writeToParcel.
	 * giftId is the only long, so reading it as an int would misalign everything after it.
	 */
	public static final Parcelable.Creator<PushShowInfo> CREATOR=new Parcelable.Creator<PushShowInfo>() {
		@Override
		public PushShowInfo createFromParcel(Parcel source) {
			PushShowInfo pushinfo = new PushShowInfo();
			pushinfo.contentType = source.readInt();
			pushinfo.webUrl = source.readString();
			pushinfo.notice = source.readString();
			pushinfo.giftId = source.readLong();
			pushinfo.actionId = source.readInt();
			pushinfo.pushTitle = source.readString();
			pushinfo.pushStyle = source.readInt();
			pushinfo.openType = source.readInt();
			pushinfo.webTitle = source.readString();
			pushinfo.pushId = source.readInt();
			pushinfo.pushContent=source.readString();
			pushinfo.bigImgUrl = source.readString();
			pushinfo.smallImgUrl = source.readString();
			return pushinfo;
		}
		@Override
		public PushShowInfo[] newArray(int size) {
			return new PushShowInfo[size];
		}
	};

	/**
	 * Writes the same 13 values CREATOR reads. Any new field must be added here and in CREATOR at
	 * the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(contentType);
		dest.writeString(webUrl);
		dest.writeString(notice);
		dest.writeLong(giftId);
		dest.writeInt(actionId);
		dest.writeString(pushTitle);
		dest.writeInt(pushStyle);
		dest.writeInt(openType);
		dest.writeString(webTitle);
		dest.writeInt(pushId);
		dest.writeString(pushContent);
		dest.writeString(bigImgUrl);
		dest.writeString(smallImgUrl);
	}
}
