/*
 * Uploads game role information. The constructor parses the caller's JSON string and adds the
 * cached user's pid to it. creatDataJson nests that object under "uploadGameBean". onResponse
 * ignores the reply and always returns null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class SubGameInfoProtocol extends JsonProtocol {

	private final static String MSG = "uploadGameBean";
	private static final String USER_ROLE = "userRole";
	private static final String ROLE_ID = "roleId";
	private static final String GAME_LEVEL = "gameLevel";
	/** 上传游戏信息用的角色分区 */
	private static final String GAME_AREA = "gameArea";

	private JSONObject gameInfo;

	/**
	 * @param frame
	 *            主界面
	 * @param gameInfo
	 *            游戏信息 JSON 字符串
	 */
	public SubGameInfoProtocol(MainActivityProxy frame, String gameInfo) {
		super(frame);
		// If the string does not parse, gameInfo stays null, and put then leaves uploadGameBean
		// out of the body. If only the pid lookup fails, the parsed object is kept without pid.
		try {
			this.gameInfo = new JSONObject(gameInfo);
			this.gameInfo.put("pid", DataControl.getInstance(mContext)
					.getUserInfo().getPid());
		} catch (Exception e) {
		}
	}

	@Override
	public void creatDataJson(JSONObject object) throws Exception {
		// The whole role object goes in as one nested value, so the keys the caller supplied reach
		// the server unchanged beside pid.
		object.put(MSG, gameInfo);
	}

	@Override
	public String getUrlToken() {
		return "uploadgameinfo";
	}

	@Override
	public Object onResponse(int statusCode, JSONObject response)
			throws Exception {
		return null;
	}

}
