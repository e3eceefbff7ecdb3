/*
 * Asks the server to delete messages given as a JSON array of ids, sent under idStrs. onResponse
 * returns null whatever the reply, so callers can only go by the code that request() returns.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.MessageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDelProtocol extends MsgAndNoticeJavaProtocol<List<MessageInfo>> { 
	private final static String URL_TOKEN = "msg/delMsg";

	private static final String CONTENTID = "idStrs";
	private static final String UID = "uid";
	/**
	 * Sent as it is; nothing checks that it is non-null or non-empty.
	 */
	private JSONArray mContentIds;

	public MessageDelProtocol(MainActivityProxy frame, JSONArray contentId) {
		super(frame);
		mContentIds = contentId;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
             json.put(CONTENTID, mContentIds);
		} catch (Exception e) {
			LogUtils.e(e);
		}

	}

	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public List<MessageInfo> onResponse(int code, JSONObject data) throws Exception {
		return null;
	}

}
