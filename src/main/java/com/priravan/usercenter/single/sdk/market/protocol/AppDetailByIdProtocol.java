package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

/**
 * AppDetailProtocol that names the app by its aid instead of its package name.
 */
public class AppDetailByIdProtocol extends AppDetailProtocol {

    private long mAid;

    public AppDetailByIdProtocol(MainActivityProxy context, long aid) {
        super(context, null);
        mAid = aid;
    }

    @Override
    public void createJsonData(JSONObject request) {
        try {
            request.put(FIELD_ID, mAid);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
