/*
 * Builds the JSON strings returned to callers after login, payment and identity checks. It also
 * parses the server's list of payment methods into PayMayInfo objects. Key names are public
 * constants. Each builder catches JSON errors, logs them and still returns whatever fields were
 * set before the failure.
 */
package com.priravan.usercenter.single.sdk.util;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.item.PayMayInfo;
import com.priravan.usercenter.single.sdk.item.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装的返回参数JSON的生成类
 */
public class JsonUtils {

    public static final String DESC = "desc";
    public static final String SID = "sid";
    public static final String VER = "ver";
    public static final String TIME = "time";
    public static final String LOGIN_NAME = "login_name";
    public static final String CPTOKEN = "cptoken";
    public static final String PAY_TYPE = "pay_type";
    public static final String ORDER_ID = "orderId";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String CP_CUSTOM_INFO = "cpCustomInfo";
    public static final String CODE = "code";
    public static final String CODE_DESC = "codeDesc";
    public static final String PAY_METHODNUM = "methodNum";
    public static final String PAY_NAME = "methodName";
    public static final String PAY_STATUS = "payStatus";
    public static final String DEVICEID = "deviceId";
    public static final String PRICE = "price";
    public static final String AVAILTIP = "availTip";//支付类型描述
    public static final String PAY_AVAILAMOUNT = "availAmount"; //可支付金额(json数组)

    public static final String NICK_NAME = "nickName";

    /**
     * 结果0成功 1失败 2正在处理中
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_PROGRESS = 2;


    /**
     * 类型 0 登录 1登出 2支付 3初始化 4 游戏退出界面 5 在游戏退出界面点击取消 6购买界面点击取消7登陆界面点击取消
     */
    public static final int SDK_TYPE_LOGIN = 0;
    public static final int SDK_TYPE_LOGOUT = 1;
    public static final int SDK_TYPE_PAY = 2;
    public static final int SDK_TYPE_INIT = 3;
    public static final int SDK_TYPE_EXIT_GAME = 4;
    public static final int SDK_TYPE_CANCEL_EXIT_GAME = 5;
    public static final int SDK_TYPE_CANCEL_PAY = 6;
    public static final int SDK_TYPE_CANCEL_LOGIN = 7;


    /**
     * 登录或切换账号时的返回参数(json)
     */
    public static String creatCallJsonForlogin(UserInfo userInfo, int code, String code_desc, Context mContext) {
        JSONObject json = new JSONObject();
        try {
            // code and codeDesc are always present; the token, request URL and device id are added
            // only when userInfo is non-null, and deviceId also needs a non-null context.
            json.put(CODE, code);
            json.put(CODE_DESC, code_desc);
            if (userInfo != null) {
                json.put(CPTOKEN, userInfo.getCptoken());
                json.put("requestUrl", userInfo.getCptokenUrl());
                if (mContext != null) {
                    // Uses the literal "deviceId", which has the same value as DEVICEID.
                    json.put("deviceId", SysUtils.getIMEI(mContext));
                }
            }

        } catch (Exception e) {
            LogUtils.e(e);
        }

        return json.toString();
    }

    /**
     * 返回的支付参数(json)
     *
     * @param anzhiOrderId
     * @param cpOrderId
     * @param cpCustomInfo
     * @param payStatus
     * @return
     */
    public static String creatCallJsonforPay(String anzhiOrderId, String cpOrderId, String cpCustomInfo, int payStatus) {
        JSONObject json = new JSONObject();
        try {
            json.put(ORDER_ID, anzhiOrderId);
            json.put(CP_ORDER_ID, cpOrderId);
            // A null custom info becomes "" so the key is always present, since putting null into
            // a JSONObject removes the key.
            json.put(CP_CUSTOM_INFO, cpCustomInfo == null ? "" : cpCustomInfo);
            json.put(PAY_STATUS, payStatus);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return json.toString();
    }

    /**
     * 返回的实名认证结果(json)
     *
     * @param state      1 登记成功 3 未登记离开
     * @param isRealName
     * @param isAdult
     * @return
     */
    public static String cretaCallJsonforRealName(int state, boolean isRealName, boolean isAdult) {
        // Booleans are written as JSON true/false, for example state 1, true, true gives
        // {"state":1,"isRealName":true,"isAdult":true}.
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("isRealName", isRealName);
            json.put("isAdult", isAdult);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return json.toString();
    }

    /**
     * 获取安智支持的支付方式列表(json)
     *
     * @return
     */

    public static List<PayMayInfo> getPayTypeList(String typeList) {
        // Each array element is parsed as its own JSON object, and methodName, methodNum, id and
        // availTip are mapped into a PayMayInfo. availAmount is stored as a JSONArray only when it
        // is non-empty. Input that is not a JSON array, or an empty array, gives an empty list.
        List<PayMayInfo> list = new ArrayList<PayMayInfo>();
        try {
            JSONArray array = new JSONArray(typeList);
            if (array != null && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    PayMayInfo mPayInfo = new PayMayInfo();
                    // Reading the element with optString and parsing it again accepts both nested
                    // objects and strings that hold object JSON.
                    JSONObject object = new JSONObject(array.optString(i));
                    mPayInfo.setPayName(object.optString(PAY_NAME));
                    mPayInfo.setPay_type(object.optString(PAY_METHODNUM));
                    // optInt gives 0 when id is absent.
                    mPayInfo.setPay_id(object.optInt("id"));
                    mPayInfo.setPayBenefit(object.optString(AVAILTIP));
                    String ableData = object.optString(PAY_AVAILAMOUNT);
                    if (!TextUtil.isEmpty(ableData)){
                        JSONArray jsonArray = new JSONArray(ableData);
                        mPayInfo.setAvailAmount(jsonArray);
                    }
                    list.add(mPayInfo);
                }
                return list;
            }
        } catch (Exception e) {
            // Parsing stops at the first bad element, and the items already built are returned.
            LogUtils.e(e);
            return list;
        }
        return list;
    }
}
