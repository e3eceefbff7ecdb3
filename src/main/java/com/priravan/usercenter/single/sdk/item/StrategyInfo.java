/*
 * Mutable record of one article: id, title, URL, body text, view count, time, the linked app
 * record and a read flag, each behind a plain getter and setter with no checks.
 */
package com.priravan.usercenter.single.sdk.item;

import com.priravan.download.lib.model.AnzhiAppInfo;

/**
 * Game strategy article (GetStrategyProtocal, TableStrategy, StrategyAdapter).
 */
public class StrategyInfo {

    private String id;
    private String title;
    private String url;
    private String content;
    /**
     * The view count and the time are both kept as text, exactly as set; nothing here parses or
     * formats them.
     */
    private String browseNumber;
    private String time;
    /**
     * Stores the given app object by reference, so later changes to that object show through here.
     */
    private AnzhiAppInfo appinfo;
    /**
     * Read state is false until setRead(true) is called.
     */
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBrowseNumber() {
        return browseNumber;
    }

    public void setBrowseNumber(String browseNumber) {
        this.browseNumber = browseNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public AnzhiAppInfo getAppinfo() {
        return appinfo;
    }

    public void setAppinfo(AnzhiAppInfo appinfo) {
        this.appinfo = appinfo;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
