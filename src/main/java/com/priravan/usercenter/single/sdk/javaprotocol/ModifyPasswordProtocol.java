/*
 * Sends a password change to the "alterpwd" endpoint with the new and old passwords given at
 * construction, and asks for the sid check by returning true from isCheckSid. executePost wraps
 * the base send. Only when the code is CODE_OK does it queue a background task that writes a log
 * line, and it returns the code unchanged either way. onResponse yields null, so the outcome is
 * carried only by the code executePost returns.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

/**
 * @description : 修改密码
 */

public class ModifyPasswordProtocol extends JsonProtocol<Object> {

    private static final String TAG = ModifyPasswordProtocol.class.getSimpleName();

    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String NEWPWD = "newpwd";
    private static final String OLDPWD = "oldpwd";

    private static final String ALTERPWD_URL = "alterpwd";

    private String mNewpwd;
    private String mOldpwd;

    public ModifyPasswordProtocol(MainActivityProxy frame, String newpwd, String oldpwd) {
        super(frame);
        mNewpwd = newpwd;
        mOldpwd = oldpwd;
    }

    @Override
    public String getUrlToken() {
        return ALTERPWD_URL;
    }

    @Override
    public Object onResponse(int code, JSONObject jo) throws Exception {

        return null;
    }

    @Override
    protected boolean isCheckSid() {
        return true;
    }

    @Override
    protected int executePost(final JSONObject sendData) throws Exception {
        // The base send runs first, and its code alone decides whether the task is queued.
        int code = super.executePost(sendData);
        if (code == CODE_OK) {
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("清空用户伪密码");
                }
            });
        }
        return code;
    }

    @Override
    public void creatDataJson(JSONObject jo) {

        // Both passwords go in as plain fields. A failed put is only logged, which leaves jo
        // without the fields after it.
        try {
            jo.put(NEWPWD, mNewpwd);
            jo.put(OLDPWD, mOldpwd);
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }
}
