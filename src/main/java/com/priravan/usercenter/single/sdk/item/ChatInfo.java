/*
 * Holds one message of a customer-service chat: id, text, time, picture URL, small-picture URL and
 * a from value for the sender. It also keeps state for messages sent from this side: a local
 * picture path, whether sending succeeded and whether a picture was sent. The six-argument and
 * no-argument constructors mark the message as sent successfully. The seven-argument constructor
 * takes the success and picture flags from the caller and leaves both URLs null.
 */
package com.priravan.usercenter.single.sdk.item;

/**
 * 
 * 与客服的聊天内容记录
 **/

public class ChatInfo {
	/**
	 * For messages that already have remote picture URLs; isSendSuccess is forced to true,
	 * isSendPic stays false and sendPicPath stays null.
	 */
	public ChatInfo(int noticeId, String content, long date, String picUrl, String minPicUrl, int from) {
		this.noticeId = noticeId;
		this.content = content;
		this.date = date;
		this.picUrl = picUrl;
		this.minPicUrl = minPicUrl;
		this.from = from;
		isSendSuccess = true;
	}

	/**
	 * For locally composed messages; picUrl and minPicUrl stay null until set through their
	 * setters.
	 */
	public ChatInfo(int noticeId, String content, long date, int from, String sendPicPath, boolean isSendSuccess, boolean isSendPic) {
		this.noticeId = noticeId;
		this.content = content;
		this.date = date;
		this.from = from;
		this.sendPicPath = sendPicPath;
		this.isSendSuccess = isSendSuccess;
		this.isSendPic = isSendPic;
	}

	/**
	 * Defaults to success, so an object filled through setters counts as sent unless
	 * setSendSuccess(false) is called.
	 */
	public ChatInfo() {
		isSendSuccess = true;
	}

	/**
	 * Local file path of a picture, set only by the seven-argument constructor or by
	 * setSendPicPath.
	 */
	private String sendPicPath;

	/**
	 * 主键
	 */
	private int noticeId;
	/**
	 * 消息内容
	 */
	private String content;
	/**
	 * 时间
	 */
	private long date;
	/**
	 * 图片链接
	 */
	private String picUrl;

	private String minPicUrl;
	/**
	 * 消息来源
	 */
	private int from;
	/**
	 * True unless the caller passes false to the seven-argument constructor or to setSendSuccess.
	 */
	private boolean isSendSuccess;
	private boolean isSendPic;

	public String getSendPicPath() {
		return sendPicPath;
	}

	public void setSendPicPath(String sendPicPath) {
		this.sendPicPath = sendPicPath;
	}

	public String getMinPicUrl() {
		return minPicUrl;
	}

	public boolean isSendPic() {
		return isSendPic;
	}

	public void setSendPic(boolean isSendPic) {
		this.isSendPic = isSendPic;
	}

	public void setMinPicUrl(String minPicUrl) {
		this.minPicUrl = minPicUrl;
	}

	public boolean isSendSuccess() {
		return isSendSuccess;
	}

	public void setSendSuccess(boolean isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

}
