/*
 * Mutable holder for one item with an int id, a string payload, show and push start and end times,
 * an update time, a delete state, a user id, a platform code and a repeat flag. Fields are only
 * stored and returned through getters and setters, with no checks or derived values.
 */
package com.priravan.sdk.push;

public class APIItem {

    private int pid;
    private String data;
    private long showStartTime;
    private long showEndTime;
    private long pushStartTime;
    private long pushEndTime;
    /**
     * Kept apart from lastUpdateTime; setUpdatetime does not change what getLastUpdateTime
     * returns.
     */
    private long updatetime;
    private int delState;
    private String uid;
    private int platform;
    /**
     * Backs both getLastModifyTime and getLastUpdateTime and both of their setters, so writing
     * through either name changes what both getters return.
     */
    private long lastUpdateTime;
    /**
     * Starts false; the other fields keep Java defaults (0 or null) until set.
     */
    private boolean isRepeat = false;

    public int getPid() {
        return pid;
    }

    public String getData() {
        return data;
    }

    public long getShowStartTime() {
        return showStartTime;
    }

    public long getShowEndTime() {
        return showEndTime;
    }

    public long getPushStartTime() {
        return pushStartTime;
    }

    public long getPushEndTime() {
        return pushEndTime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public int getDelState() {
        return delState;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Same value as getLastUpdateTime.
     */
    public long getLastModifyTime() {
        return lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public String getUid() {
        return uid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setShowStartTime(long showStartTime) {
        this.showStartTime = showStartTime;
    }

    public void setShowEndTime(long showEndTime) {
        this.showEndTime = showEndTime;
    }

    public void setPushStartTime(long pushStartTime) {
        this.pushStartTime = pushStartTime;
    }

    public void setPushEndTime(long pushEndTime) {
        this.pushEndTime = pushEndTime;
    }

    public void setDelState(int delState) {
        this.delState = delState;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setLastModifyTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    /**
     * Stores the value read back by getUid; there is no setter named setUid.
     */
    public void setUserPid(String uid) {
        this.uid = uid;
    }
}
