/*
 * Mutable holder for one message; every field is written and read through plain accessors with no
 * checks, except activityId, which setActivityId turns from a nullable Long into a primitive long
 * so that its getter never returns null.
 */
package com.priravan.usercenter.single.sdk.item;

/**
 * A message or notice of the current user: row of TableMessage, element of MessageAdapter and of
 * the message protocols. MessagePage sorts these with its own Comparator; selection lists compare
 * them by identity.
 */
public class MessageInfo {

    private String id;
    private String pid;
    /**
     * Like istop, is_read, is_activity_message and show_type, this int holds 0 until its setter is
     * called.
     */
    private int message_type;
    private String title;
    private String summary;
    private String detail;
    private String detail_url;
    private long begin_time;
    private long end_time;
    private int istop;
    private String topTime;
    private String source;
    private int is_read;
    private boolean is_del; // flagged for deletion in the list
    /**
     * Separate from is_del; both booleans start false, and nothing in this class sets one from the
     * other.
     */
    private boolean need_del;
    private int is_activity_message; // 2 activity message, 1 other
    /**
     * Primitive long, so it holds 0 both when no activity id was ever set and when setActivityId
     * received null.
     */
    private long activityId;
    private String titleStyle;
    private int show_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public boolean getIs_del() {
        return is_del;
    }

    public void setIs_del(boolean is_del) {
        this.is_del = is_del;
    }

    public boolean isNeed_del() {
        return need_del;
    }

    public void setNeed_del(boolean need_del) {
        this.need_del = need_del;
    }

    public int getIs_activity_message() {
        return is_activity_message;
    }

    public void setIs_activity_message(int is_activity_message) {
        this.is_activity_message = is_activity_message;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    public int getShow_type() {
        return show_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    /**
     * Boxes the primitive field, so the result is never null; a message without an activity id
     * yields 0 rather than null.
     */
    public Long getActivityId() {
        return activityId;
    }

    /**
     * A null argument is stored as 0 and 42L is stored as 42; assigning a null Long straight to
     * the long field would unbox it and throw NullPointerException, which the check prevents.
     */
    public void setActivityId(Long activityId) {
        this.activityId = activityId == null ? 0 : activityId;
    }
}
