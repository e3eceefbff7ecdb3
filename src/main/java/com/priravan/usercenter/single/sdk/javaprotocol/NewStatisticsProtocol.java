/*
 * Builds one statistics record and sends it to the host from RequestAddressUtil.getUalUrl under
 * the "ual" token. Every constructor takes page and node from the first two slots of its int
 * array, then adds a different subset of source, action id or url, content id and ext1 to ext4.
 * creatDataJson writes every field anyway. Unset numbers go out as 0, and unset strings are
 * dropped because the org.json put removes a key given null. The reply is ignored, since
 * onResponse returns null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

import org.json.JSONObject;

/**
 * @description : 新的统计
 */

public class NewStatisticsProtocol extends JsonProtocol {

    private final String BZPAGE = "bzPage";
    private final String BZNODE = "bzNode";
    private final String BZACTION = "bzID";
    private final String BZURL = "bzUrl";
    private final String BZCONTENT = "bzcontentID";
    private final String EXT1 = "ext1";
    private final String EXT2 = "ext2";
    private final String EXT3 = "ext3";
    private final String EXT4 = "ext4";

    private int bzPage;
    private int bzNode;
    private int source;
    private String actionId;
    private long certificateId;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;

    // 初始化页面信息
    public NewStatisticsProtocol(MainActivityProxy mFrame, int[] action) {
        super(mFrame);
        // action needs at least two elements, as in every constructor here; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        this.bzPage = action[0];
        this.bzNode = action[1];
    }


    // 初始化页面按钮统计
    public NewStatisticsProtocol(MainActivityProxy mFrame, int[] action, int source) {
        super(mFrame);
        this.bzPage = action[0];
        this.bzNode = action[1];
        this.source = source;
    }

    // 初始化页面按钮 跳转页面信息
    public NewStatisticsProtocol(MainActivityProxy mFrame, int[] action, int source, String actionId) {
        super(mFrame);
        this.bzPage = action[0];
        this.bzNode = action[1];
        this.source = source;
        this.actionId = actionId;
    }

    // 初始化页面信息 以及内容id
    public NewStatisticsProtocol(MainActivityProxy mFrame, int[] action, long id) {
        super(mFrame);
        bzPage = action[0];
        bzNode = action[1];
        certificateId = id;
    }

    // 初始化页面信息 内容id 以及bzUrl
    public NewStatisticsProtocol(MainActivityProxy mFrame, int[] indos, long id, String url) {
        super(mFrame);
        bzPage = indos[0];
        bzNode = indos[1];
        certificateId = id;
        // The url is kept in actionId, which creatDataJson writes under bzUrl. This constructor
        // and the one taking actionId therefore fill the same key.
        actionId = url;
    }

    // 初始化页面按钮 ext
    public NewStatisticsProtocol(MainActivityProxy mFrame, int[] action, String ext1, String ext2, String ext3, String ext4) {
        super(mFrame);
        this.bzPage = action[0];
        this.bzNode = action[1];
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
        this.ext4 = ext4;
    }

    @Override
    public void creatDataJson(JSONObject jo) throws Exception {
        jo.put(BZPAGE, bzPage);
        jo.put(BZNODE, bzNode);
        // source goes under bzID while actionId goes under bzUrl. Example: action {3, 5}, source
        // 2, actionId "x" gives bzPage 3, bzNode 5, bzID 2, bzUrl "x" and bzcontentID 0.
        jo.put(BZACTION, source);
        jo.put(BZURL, actionId);
        jo.put(BZCONTENT, certificateId);


        // A null ext value removes its key, so unset ext fields are absent rather than sent as
        // null.
        jo.put(EXT1, ext1);
        jo.put(EXT2, ext2);
        jo.put(EXT3, ext3);
        jo.put(EXT4, ext4);
    }

    @Override
    public String getUrlToken() {
        return "ual";
    }

    @Override
    public Object onResponse(int headerCode, JSONObject jo) throws Exception {
        return null;
    }

    @Override
    public String getHeardUrl() {
        return RequestAddressUtil.getUalUrl(mContext) ;
    }
}
