/*
 * Sends one feedback submission to the "submitFeedback" endpoint. The constructor captures the
 * feedback type, phone, QQ number and text, and creatDataJson writes them under the keys typeNO,
 * telphone, qq and content. onResponse discards the reply by returning null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class FeedBacksubmitProtocol extends JsonProtocol {
	
	private final String TYPENO = "typeNO" ;
	
	private final String QQ = "qq" ;
	
	private final String TEL = "telphone" ;
	
	private final String DETAIL = "content" ;
	
	private String typeNO ;
	
	private String qq ;
	
	private String tel ;
	
	private String detail ;

	/**
	 * The arguments come in the order typeNO, tel, qq, detail, with tel before qq, so swapping
	 * those two sends each value under the other key.
	 */
	public FeedBacksubmitProtocol(MainActivityProxy frame, String typeNO, String tel, String qq, String detail) {
		super(frame);
		this.typeNO = typeNO ;
		this.qq = qq ;
		this.tel = tel ;
		this.detail = detail ;
	}

	@Override
	public String getUrlToken() {
		return "submitFeedback";
	}

	@Override
	public Object onResponse(int code, JSONObject response) throws Exception {
		return null;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			json.put(TYPENO, typeNO) ;
			json.put(QQ, qq) ;
			json.put(TEL, tel) ;
			json.put(DETAIL, detail) ;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
	}
}
