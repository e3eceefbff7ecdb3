/*
 * Extends AnzhiAppInfo with an update tip and a force-update flag, and makes the object Parcelable
 * so it can be passed through Android parcels. writeToParcel writes thirteen values, and CREATOR
 * reads them back in the same order. A new field must be added to both at the same position, or
 * every later read gets the wrong value. AnzhiAppInfo fields that are not listed in these methods
 * do not survive the round trip.
 */
package com.priravan.usercenter.single.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.download.lib.model.AnzhiAppInfo;

public class AppUpdateInfo extends AnzhiAppInfo implements Parcelable {

	public static final Parcelable.Creator<AppUpdateInfo> CREATOR = new Parcelable.Creator<AppUpdateInfo>() {
		@Override
		public AppUpdateInfo createFromParcel(Parcel in) {
			AppUpdateInfo updateInfo = new AppUpdateInfo();
			updateInfo.setAid(in.readLong());
			updateInfo.setAppName(in.readString());
			updateInfo.setAppVersionName(in.readString());
			updateInfo.setAppVersionCode(in.readInt());
			updateInfo.setUpdateTip(in.readString());
			updateInfo.setGameDownloadUrl(in.readString());
			// Booleans travel as a single byte, 1 for true and 0 for false, matching the writeByte
			// calls in writeToParcel.
			updateInfo.setDeltaMode(in.readByte() == 1);
			updateInfo.setDeltaSize(in.readLong());
			updateInfo.setAppSize(in.readLong());
			updateInfo.setTargetMD5(in.readString());
			updateInfo.setPackageName(in.readString());
			updateInfo.setGameIcon(in.readString());
			updateInfo.setForceUpdate(in.readByte() == 1);
			return updateInfo;
		}

		@Override
		public AppUpdateInfo[] newArray(int size) {
			return new AppUpdateInfo[size];
		}
	};
	private String updateTip;
	private boolean isForceUpdate;// 是否强制升级

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getAid());
		// The inherited appName field is written directly and is restored on read through
		// setAppName.
		dest.writeString(appName);
		dest.writeString(getAppVersionName());
		dest.writeInt(getAppVersionCode());
		dest.writeString(updateTip);
		dest.writeString(getGameDownloadUrl());
		dest.writeByte((byte) (isDeltaMode() ? 1 : 0));
		dest.writeLong(getDeltaSize());
		dest.writeLong(getAppSize());
		dest.writeString(getTargetMD5());
		dest.writeString(getPackageName());
		dest.writeString(getGameIcon());
		dest.writeByte((byte) (isForceUpdate? 1 : 0));
	}

	public String getUpdateTip() {
		return updateTip;
	}

	public void setUpdateTip(String updateTip) {
		this.updateTip = updateTip;
	}
}
