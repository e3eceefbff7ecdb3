/*
 * Sends a single user-profile change as an integer type selecting the field and a string param
 * carrying its new value, tagged with the login name read at build time; onResponse returns null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class UpdateUserInfoProtocol extends JsonProtocol<Object> {

    private static final String TYPE = "type";
    private static final String PARAM = "param";
    private static final String LOGINNAME = "loginName";

    private int mUpdateType;//修改的项目
    private String mValue;//修改的value

    private static final String URL_TOKEN = "updateuserinfo";

    public UpdateUserInfoProtocol(MainActivityProxy frame, int updateType, String value){
        super(frame);
        mUpdateType = updateType;
        mValue = value;
    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    protected boolean isCheckSid() {
        return true;
    }

    @Override
	public Object onResponse(int what, JSONObject json) throws Exception{
        return null;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            // The login name comes from DataControl when this runs, not when the protocol is
            // constructed, so a user change in between is picked up; a failure here is logged and
            // type and param are skipped.
            json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
            json.put(TYPE, mUpdateType);
            json.put(PARAM, mValue);

        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
