/*
 * Carries the details of an app update so it can be passed between Android components as a
 * Parcelable. The details are the full and delta package locations and sizes, version, package
 * name, MD5 string, client timestamp and flags. writeToParcel writes all thirteen fields, and
 * CREATOR.createFromParcel reads them back in the same order, because a Parcel stores values by
 * position, not by name. Each boolean travels as a single byte.
 */
package com.priravan.usercenter.single.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo implements Parcelable {
	// 实际下载的apk地址
	private String downloadUrl;
	// 是否强制更新
	private boolean forceUpdate = false;
	//是否静默安装
	private boolean isSilent = true;
	// 版本名称
	private String versionName;
	// 版本号
	private int versionCode;
	// 增量更新的包地址
	private String deltaUrl;
	// 增量更新的包大小
	private long deltaSize;
	// 是否是增量更新
	private boolean isDeltaUpdate;
	// 全量包的Size
	private long size;
	// 全量包的MD5
	private String MD5;
	// 包名
	private String mPkgName;
	// 是否有效
	private boolean valid = false;
	//客户端时间戳
	private long mClientTimestamp;

	/**
	 * Returns 0 because no file descriptors are written to the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these writes is the wire layout. A new field must be written here and read at
	 * the same position in createFromParcel, or every later value is read from the wrong place.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPkgName);
		dest.writeLong(deltaSize);
		dest.writeString(deltaUrl);
		dest.writeString(downloadUrl);
		// true is written as byte 1 and false as byte 0.
		dest.writeByte((byte) (forceUpdate ? 1 : 0));
		dest.writeByte((byte) (isDeltaUpdate ? 1 : 0));
		dest.writeString(MD5);
		dest.writeLong(size);
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeLong(mClientTimestamp);
		dest.writeByte((byte) (valid ? 1 : 0));
		dest.writeByte((byte) (isSilent ? 1 : 0));
	}

	/**
	 * Android looks up this static field to rebuild UpdateInfo objects and arrays from a Parcel.
	 */
	public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {

		@Override
		public UpdateInfo createFromParcel(Parcel in) {
			// A new instance starts with forceUpdate false, isSilent true and valid false, but
			// every read below overwrites those defaults.
			UpdateInfo info = new UpdateInfo();
			info.mPkgName = in.readString();
			info.deltaSize = in.readLong();
			info.deltaUrl = in.readString();
			info.downloadUrl = in.readString();
			// Only a byte equal to 1 reads as true; 0 or any other value, for example 2, reads as
			// false.
			info.forceUpdate = ((in.readByte()) == 1 ? true : false);
			info.isDeltaUpdate = in.readByte() == 1 ? true : false;
			info.MD5 = in.readString();
			info.size = in.readLong();
			info.versionCode = in.readInt();
			info.versionName = in.readString();
			info.mClientTimestamp = in.readLong();
			info.valid = in.readByte() == 1 ? true : false;
			info.isSilent = in.readByte() == 1 ? true : false;
			return info;
		}

		@Override
		public UpdateInfo[] newArray(int size) {
			return new UpdateInfo[size];
		}

	};

	/**
	 * The getter is named getDownUrl while the setter is setDownloadUrl; both use the downloadUrl
	 * field.
	 */
	public String getDownUrl() {
		return this.downloadUrl;
	}

	public void setDownloadUrl(String down_url) {
		this.downloadUrl = down_url;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return this.versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * getDeltaurl and getDeltasize return the values stored by setDeltaUrl and setDeltaSize.
	 */
	public String getDeltaurl() {
		return this.deltaUrl;
	}

	public void setDeltaUrl(String add_url) {
		this.deltaUrl = add_url;
	}

	public long getDeltasize() {
		return this.deltaSize;
	}

	public void setDeltaSize(long add_size) {
		this.deltaSize = add_size;
	}

	public boolean isForceUpdate() {
		return this.forceUpdate;
	}

	public void setForceUpdate(boolean force_update) {
		this.forceUpdate = force_update;
	}

	public boolean isDeltaUpdate() {
		return this.isDeltaUpdate;
	}

	public void setIsDeltaUpdate(boolean isAddUpdate) {
		this.isDeltaUpdate = isAddUpdate;
	}

	public long getSize() {
		return this.size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMD5() {
		return this.MD5;
	}

	public void setMD5(String mD5) {
		this.MD5 = mD5;
	}

	public String getPkgName() {
		return this.mPkgName;
	}

	public void setPkgName(String mPkgName) {
		this.mPkgName = mPkgName;
	}

	/**
	 * valid reads false on a new instance until setValid or unparcelling changes it.
	 */
	public boolean isValid() {
		return this.valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public long getClientTimestamp() {
		return mClientTimestamp;
	}

	public void setClientTimestamp(long timestamp){
		this.mClientTimestamp = timestamp;
	}

	/**
	 * isSilent reads true on a new instance, unlike forceUpdate and valid, which read false.
	 */
	public boolean isSilent() {
		return isSilent;
	}

	public void setSilent(boolean isSilent) {
		this.isSilent = isSilent;
	}
}
