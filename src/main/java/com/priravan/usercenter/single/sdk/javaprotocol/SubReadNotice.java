/*
 * Builds a notice-operation request whose body holds the notice id under contentId and the
 * operation code under operationType; the reply is ignored, since onResponse always returns null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class SubReadNotice extends MsgAndNoticeJavaProtocol<Object>{
	
	/**
	 * Codes a caller can pass as status to the constructor, which stores it unchanged as
	 * operationType.
	 */
	public static final int READ = 0;
	public static final int CLOSE = 1;
	private final String CONTENT = "contentId";
	private final String UID = "uid";
	private final String OPERATIONTYPE= "operationType";
	private long id;
	private int operationType;
   
	public SubReadNotice(MainActivityProxy mFrame,long id,int status) { 
		super(mFrame);
		this.id = id;
		this.operationType = status;
	}
	
	@Override
	public void creatDataJson(JSONObject json) {
		try {
			json.put(CONTENT, id);
			json.put(OPERATIONTYPE, operationType);
   		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public Object onResponse(int what, JSONObject json) throws Exception {
		return null;
	}

	@Override
	public String getUrlToken() {
		return "operationLog";
	}

}
