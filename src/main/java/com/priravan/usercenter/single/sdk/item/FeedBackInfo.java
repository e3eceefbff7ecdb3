/*
 * Mutable holder for one feedback entry, written through setters and read through getters, with no
 * checks on any value.
 */
package com.priravan.usercenter.single.sdk.item;

/**
 * One of the user's feedback entries (FeedBackMineProtocol, FeedbackAdapter).
 */
public class FeedBackInfo {

    private String fid;
    private String content;
    /**
     * Holds 0 until setSendTime is called, just as state below holds 0 until setState is called.
     */
    private long sendTime;
    private int state;
    private String stateDesc;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }
}
