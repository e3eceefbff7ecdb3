/*
 * Holds one downloadable app's listing and download progress on top of the base package data, and
 * passes it between Android components as a Parcelable. Setters fill the fields. writeToParcel and
 * CREATOR.createFromParcel must agree on field order, because a Parcel is read back by position.
 * Equality and hashing depend only on aid and package name, so instances can act as keys in
 * hash-based collections. Delta-update fields and the zero-update flag describe how an update is
 * fetched, but of these only delta mode and delta size are parceled.
 */
package com.priravan.download.lib.model;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnzhiAppInfo extends AnzhiBaseAppInfo implements Parcelable {

    /**
     * Values for the state field. A new instance holds 0, which is neither of these, until
     * setState or createFromParcel assigns one.
     */
    public static final int STATE_RECEIVING = 1;
    public static final int STATE_RECEIVED = 2;

    /**
     * New instances start at NONE. It changes only through setSupportZeroUpdate and is not written
     * to the Parcel, so an unparceled copy is back at NONE.
     */
    public static enum EZeroUpdateFlag {
        /**
         * Initial value
         */
        NONE,
        FLAG_LOCAL_SUPPORT,
        FLAG_FORCE_SURRORT
    };

    public static enum EIgnoreFrom {
        FromZeroUpdate,
        FromUpdate
    };

    protected String gameIcon;
    protected String gameDownloadUrl;
    private String gameDesc;
    protected long aid;
    /**
     * Parceled along with state and activityId, so the receiving side sees the same counter value.
     */
    private long currentBytes;
    private int state;
    private boolean isDeltaMode = false;
    private long deltaSize;
    private String targetMD5;
    private ApplicationInfo applicationInfo;
    private EZeroUpdateFlag supportZeroUpdateFlag = EZeroUpdateFlag.NONE;
    private List<String> libs;
    /**
     * Candidate lists for multi-step delta updates, held as an array of arrays. They stay on this
     * instance only and are null after unparceling.
     */
    private String[][] deltaCandidates;
    private EIgnoreFrom ignoreFrom;
    private boolean isSilentDownload = false;
    private int activityId;
    private int appStars = 0;
    private List<String> screenshots;
    private String mRunSystem;
    private String appUpdateTime;
    private boolean isUpdate = false;
    private String mAnalysisPath;

    public AnzhiAppInfo() {
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }


    public String getGameIcon() {
        return gameIcon;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public String getGameDownloadUrl() {
        return gameDownloadUrl;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public int getState() {
        return state;
    }

    public String getSignature() {
        return "";
    }

    public void setSignature(String signature) {
    }

    /**
     * 是否增量升级
     * @return true 是升级状态 false 非升级状态
     */
    public boolean isDeltaMode() {
        return isDeltaMode;
    }

    /**
     * 增量更新包的大小
     */
    public long getDeltaSize() {
        return deltaSize;
    }

    /**
     * 更新的目标apk的MD5
     */
    public String getTargetMD5() {
        return targetMD5;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public EZeroUpdateFlag getSupportZeroUpdateFlag() {
        return supportZeroUpdateFlag;
    }

    /**
     * APK应用内的so库文件名
     * @return so文件名List
     */
    public List<String> getLibs() {
        return libs;
    }

    /**
     * 增量更新后的md5，包括如果有多次增量的情况
     * @return 返回所有的多次增量后的md5[][]
     */
    public String[][] getDeltaCandidates() {
        return deltaCandidates;
    }


    /**
     * 是否是静默下载
     * @return true 是静默下载 false 不是静默下载
     */
    public boolean isSilentDownload() {
        return isSilentDownload;
    }

    public int getActivityId() {
        return activityId;
    }

    /**
     * 是否是更新
     * @return true是更新，false不是更新
     */
    public boolean isUpdate() {
        return isUpdate;
    }


    public String getAnalysisPath() {
        return mAnalysisPath;
    }

    public void setAnalysisPath(String mAnalysisPath) {
        this.mAnalysisPath = mAnalysisPath;
    }

    /**
     * 设置当前的应用是否是更新状态还是卸载安装状态
     * @param isUpdate true 更新状态，false 卸载安装状态的
     */
    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * 设置活动ID
     */
    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    /**
     * 设置是否是静默下载任务
     */
    public void setSilentDownload(boolean isSilentDownload) {
        this.isSilentDownload = isSilentDownload;
    }

    public void setLibs(List<String> libs) {
        this.libs = libs;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setDeltaMode(boolean isDeltaMode) {
        this.isDeltaMode = isDeltaMode;
    }

    public void setDeltaSize(long deltaSize) {
        this.deltaSize = deltaSize;
    }

    public void setTargetMD5(String targetMD5) {
        this.targetMD5 = targetMD5;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public void setGameDownloadUrl(String gameDownloadUrl) {
        this.gameDownloadUrl = gameDownloadUrl;
    }

    public void setDeltaCandidates(String[][] deltaCandidates) {
        this.deltaCandidates = deltaCandidates;
    }

    public void setSupportZeroUpdate(EZeroUpdateFlag isSupportZeroUpdate) {
        this.supportZeroUpdateFlag = isSupportZeroUpdate;
    }

    /**
     * 获得游戏的评分
     */
    public int getAppStars() {
        return appStars;
    }

    /**
     * 设置游戏的评分
     */
    public void setAppStars(int appStars) {
        this.appStars = appStars;
    }

    /**
     * 游戏的截图列表
     */
    public List<String> getScreenshots() {
        return screenshots;
    }

    /**
     * 设置游戏的截图列表
     */
    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    /**
     * 运行的平台
     */
    public String getmRunSystem() {
        return mRunSystem;
    }

    /**
     * 设置运行的平台
     */
    public void setmRunSystem(String mRunSystem) {
        this.mRunSystem = mRunSystem;
    }

    /**
     * 游戏更新的时间
     */
    public String getAppUpdateTime() {
        return appUpdateTime;
    }

    /**
     * 设置游戏更新的时间
     */
    public void setAppUpdateTime(String appUpdateTime) {
        this.appUpdateTime = appUpdateTime;
    }

    /**
     * Two AnzhiAppInfo objects are equal when aid and package name match. getPackageName maps null
     * to "", so a null and an empty package name compare equal. Any other object goes to the base
     * class, which does not override equals, so it reduces to identity.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof AnzhiAppInfo) {
            AnzhiAppInfo temp = (AnzhiAppInfo) o;
            if (temp.aid == aid && temp.getPackageName().equals(getPackageName())) {
                ret = true;
            }
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    /**
     * Folds the 64-bit aid into an int by xor-ing its high and low halves, then adds the package
     * name hash, matching the two fields equals compares. For example, aid 5 with a null package
     * name gives 31 * 5 + "".hashCode() = 155.
     */
    @Override
    public int hashCode() {
        return 31 * (int) (aid ^ (aid >>> 32)) + getPackageName().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRunLanguage() {
        return runLanguage;
    }

    public void setRunLanguage(String runLanguage) {
        this.runLanguage = runLanguage;
    }

    /**
     * Declared below its accessors. Like thumbnails, it is not written to the Parcel and is null
     * after unparceling.
     */
    private String runLanguage;

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    private List<String> thumbnails;

    /**
     * Writes its own layout instead of calling super, and starts with packageName where the base
     * class starts with appName. A Parcel from one class therefore cannot be read by the other's
     * CREATOR. Package name and APK path go through getters that turn null into "", so a null
     * value arrives back as "".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getPackageName());
        dest.writeString(this.getAppName());
        dest.writeLong(this.getAppSize());
        dest.writeString(this.gameIcon);
        dest.writeInt(this.getAppVersionCode());
        dest.writeString(this.getAppVersionName());
        dest.writeString(this.gameDownloadUrl);
        dest.writeString(this.gameDesc);
        dest.writeString(this.getApkPath());
        // The boolean is sent as a byte, 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeByte(this.isDeltaMode ? (byte) 1 : (byte) 0);
        dest.writeLong(this.deltaSize);
        dest.writeLong(this.currentBytes);
        dest.writeInt(this.state);
        dest.writeInt(this.activityId);
        dest.writeInt(this.appStars);
        dest.writeString(this.mRunSystem);
        dest.writeString(this.appUpdateTime);
        // libs, deltaCandidates, targetMD5, applicationInfo, supportZeroUpdateFlag, screenshots,
        // thumbnails, runLanguage, isUpdate and isSilentDownload are not written. The rebuilt copy
        // gets their field defaults.
        dest.writeString(this.mAnalysisPath);
    }

    /**
     * Android finds this static field by name to rebuild instances. newArray supplies typed arrays
     * of the requested size.
     */
    public static final Parcelable.Creator<AnzhiAppInfo> CREATOR = new Parcelable.Creator<AnzhiAppInfo>() {
        @Override
        public AnzhiAppInfo[] newArray(int size) {
            return new AnzhiAppInfo[size];
        }

        @Override
        public AnzhiAppInfo createFromParcel(Parcel source) {
            // Reads must follow writeToParcel's order exactly. A Parcel carries no field names, so
            // one swapped line shifts every later value into the wrong field.
            AnzhiAppInfo gameInfo = new AnzhiAppInfo();
            gameInfo.setPackageName(source.readString());
            gameInfo.setAppName(source.readString());
            gameInfo.setAppSize(source.readLong());
            // Private and protected fields are assigned directly, which is allowed because this
            // anonymous class is nested in AnzhiAppInfo. The setters used elsewhere only assign,
            // so both styles give the same result.
            gameInfo.gameIcon = source.readString();
            gameInfo.setAppVersionCode(source.readInt());
            gameInfo.setAppVersionName(source.readString());
            gameInfo.gameDownloadUrl = source.readString();
            gameInfo.gameDesc = source.readString();
            gameInfo.setApkPath(source.readString());
            gameInfo.setDeltaMode(source.readByte() == 1);
            gameInfo.setDeltaSize(source.readLong());
            gameInfo.currentBytes = source.readLong();
            gameInfo.state = source.readInt();
            gameInfo.activityId = source.readInt();
            gameInfo.appStars = source.readInt();
            gameInfo.mRunSystem = source.readString();
            gameInfo.appUpdateTime = source.readString();
            gameInfo.mAnalysisPath = source.readString();
            return gameInfo;
        }
    };
}
