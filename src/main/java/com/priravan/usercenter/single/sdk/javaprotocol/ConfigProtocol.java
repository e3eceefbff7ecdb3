/*
 * Fetches the SDK-wide configuration and spreads it into DataControl and into the real-name file
 * handled by IdentityVerificationUtils. onResponse parses the nested sdkGlobalConfig from the
 * reply and stores several settings: the ulgswitch flag, the show switch and list, the VIP
 * minimum, the agreement URL and the daily limits. It then handles the realNameAuth block. That
 * block records whether auth is needed and clears stored auth data when the saved config day is
 * not today. It writes popup counts and the time window to the file for scope 0, or to DataControl
 * for scope 1. Steps run in order, so an exception midway leaves the earlier settings applied; the
 * method always returns null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.util.IdentityVerificationUtils;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import org.json.JSONObject;

/**
 * 全局配置协议
 */
public class ConfigProtocol extends JsonProtocol<Object> {

    /**
     * 全局配置内容
     */
    private static final String SDK_GLOBAL_CONFIG = "sdkGlobalConfig";
    /**
     * 清理内存开关，值为1时开启
     */
    private static final String CLEAN_MEM_SWITCH = "CLEAN_MEM_SWITCH";
    /**
     * 实名认证开关
     */
    private static final String REALNAMEAUTH = "realNameAuth";

    public ConfigProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public String getUrlToken() {
        return "getsdkglobalconfig";
    }

    @Override
    public void creatDataJson(JSONObject json) {
    }

    @Override
    public Object onResponse(int code, JSONObject response) {
        try {
            if (response != null) {
                // getString throws if sdkGlobalConfig is missing, which jumps to the catch before
                // any setting is updated.
                JSONObject cfgjson = new JSONObject(response.getString(SDK_GLOBAL_CONFIG));
                boolean limiteSub = cfgjson.optBoolean("ulgswitch");
                DataControl.getInstance(mContext).setlimiteSub(limiteSub);

                boolean useShow = cfgjson.optBoolean("useShow");
                DataControl.getInstance(mContext).setUcOnline(useShow);
                LogUtils.e("xughuseShow-----" + useShow + "------" + cfgjson.optString("showList"));
                if (useShow) {
                    LogUtils.e("xughuseShow-----" + useShow + "------" + cfgjson.optString("showList"));
                    DataControl.getInstance(mContext).putUcOnlineArry(cfgjson.optString("showList"));
                }
                // Checked through the string form first because optInt alone turns a missing key
                // into 0. Only a present, non-empty value replaces the stored minimum: an absent
                // minVIPValue keeps the old value, while "5" stores 5.
                if (!TextUtil.isEmpty(cfgjson.optString("minVIPValue"))) {
                    DataControl.getInstance(mContext).putKeyMinVipValue(cfgjson.optInt("minVIPValue"));
                }
                DataControl.getInstance(mContext).setUserAgree(cfgjson.optString("userAgreementUrl"));

                if (!TextUtil.isEmpty(cfgjson.optString("loginOneDayLimit"))) {
                    DataControl.getInstance(mContext).putBindMax(cfgjson.optInt("loginOneDayLimit"));
                }

                if (!TextUtil.isEmpty(cfgjson.optString("payOneDayLimit"))) {
                    DataControl.getInstance(mContext).putPayBindMax(cfgjson.optInt("payOneDayLimit"));
                }
                // Unlike the other settings, CLEAN_MEM_SWITCH is read from the top level of the
                // reply, not from sdkGlobalConfig. Any value other than 1 turns it off, and a
                // missing key leaves the stored switch untouched.
                if (response.has(CLEAN_MEM_SWITCH)) {
                    DataControl.getInstance(mContext).setCleanMemSwitch(response.optInt(CLEAN_MEM_SWITCH) == 1);
                }

                /**
                 * 实名认证开关
                 */

                if (cfgjson.has(REALNAMEAUTH)) {
                    // The mere presence of realNameAuth turns auth on; its absence turns auth off
                    // in the else branch.
                    DataControl.getInstance(mContext).isNeedRealNameAuth(true);
                    // The saved day is compared with now before it is replaced. A saved time of 0
                    // means none was stored yet, so nothing is cleared on first run, while a
                    // different day clears the stored real-name data.
                    long configSystemTime = DataControl.getInstance(mContext).getConfigSystemTime();
                    boolean sameDate = IdentityVerificationUtils.isSameDate(configSystemTime, getSysTime());
                    LogUtils.e("sameDate : " + sameDate + " ms1 : " + configSystemTime);
                    //如果隔天了需要清空老数据
                    if (sameDate || configSystemTime == 0) {
                        LogUtils.e("未清除数据，可能是同一天或者第一次进入");
                    } else {
                        IdentityVerificationUtils.clearRealNameAuth();
                    }
                    // Saved only after the comparison above; moving it earlier would make every
                    // check look like the same day.
                    DataControl.getInstance(mContext).setConfigSystemTime(getSysTime());

                    // realNameAuth is read as text and reparsed. An empty or non-object value
                    // throws and skips every later step, leaving auth marked as needed and the new
                    // day already saved.
                    JSONObject object = new JSONObject(cfgjson.optString(REALNAMEAUTH));
                    String desc = object.optString("topTips");

                    // optInt gives 0 when scope is missing, which selects the scope 0 branch
                    // below.
                    int scope = object.optInt("scope");
                    int popTimeType = object.optInt("popTimeType");

                    DataControl.getInstance(mContext).setScope(scope);
                    DataControl.getInstance(mContext).setPopTimeType(popTimeType);
                    /**
                     * 总弹框次数
                     */
                    int totalPopNum = object.optInt("totalPopNum");
                    /**
                     * 支付弹框次数
                     */
                    int payDayPopNum = object.optInt("payDayPopNum");
                    /**
                     * 登录/注册弹框次数
                     */
                    int loginDayPopNum = object.optInt("loginDayPopNum");

                    long popStartTime = object.optLong("popStartTime");

                    long popEndTime = object.optLong("popEndTime");
                    /**
                     * 如果是走的单用户的逻辑
                     */
                    if (scope == 0) {
                        // An empty file is deleted first, and the content from the second readFile
                        // must parse as a JSON object, otherwise the catch ends processing without
                        // writing.
                        IdentityVerificationUtils.initData();
                        String realNameInfo = IdentityVerificationUtils.readFile();
                        if (TextUtils.isEmpty(realNameInfo)) {
                            IdentityVerificationUtils.delRealNameAuthFile();
                        }
                        JSONObject obj = new JSONObject(IdentityVerificationUtils.readFile());
                        LogUtils.e("单用户 写文件： " + obj.toString());

                        // Each of the five values is replaced only when it differs from what
                        // IdentityVerificationUtils reports, and the file is written back once
                        // after all checks.
                        if (totalPopNum != IdentityVerificationUtils.getTotalShowNum()) {
                            obj.remove("totalPopNum");
                            obj.put("totalPopNum", totalPopNum);
                        }

                        if (payDayPopNum != IdentityVerificationUtils.getPayDayShowNum()) {
                            obj.remove("payDayPopNum");
                            obj.put("payDayPopNum", payDayPopNum);
                        }
                        if (loginDayPopNum != IdentityVerificationUtils.getLoginDayShowNum()) {
                            obj.remove("loginDayPopNum");
                            obj.put("loginDayPopNum", loginDayPopNum);
                        }
                        if (popStartTime != IdentityVerificationUtils.getShowStartTime()) {
                            obj.remove("popStartTime");
                            obj.put("popStartTime", popStartTime);
                        }
                        if (popEndTime != IdentityVerificationUtils.getShowEndTime()) {
                            obj.remove("popEndTime");
                            obj.put("popEndTime", popEndTime);
                        }


                        IdentityVerificationUtils.writerFile(obj.toString());
                    } else if (scope == 1) {

                        // For scope 1 the same five values are kept in DataControl instead of the
                        // file, each written only when changed. Any other scope updates neither
                        // store, though the tips below are still saved.
                        if (DataControl.getInstance(mContext).getLoginDayShowNum() != loginDayPopNum) {
                            DataControl.getInstance(mContext).setLoginDayShowNum(loginDayPopNum);
                        }
                        if (DataControl.getInstance(mContext).getPayDayShowNum() != payDayPopNum) {
                            DataControl.getInstance(mContext).setPayDayShowNum(payDayPopNum);
                        }
                        if (DataControl.getInstance(mContext).getTotalPopNum() != totalPopNum) {
                            DataControl.getInstance(mContext).setTotalPopNum(totalPopNum);
                        }
                        if (DataControl.getInstance(mContext).getPopStartTime() != popStartTime) {
                            DataControl.getInstance(mContext).setPopStartTime(popStartTime);
                        }
                        if (DataControl.getInstance(mContext).getPopEndTime() != popEndTime) {
                            DataControl.getInstance(mContext).setPopEndTime(popEndTime);
                        }

                    }
                    // The tips are stored for every scope; topHeaderTips falls back to an empty
                    // string when absent.
                    DataControl.getInstance(mContext).setIdentityVerificationDesc(desc);
                    DataControl.getInstance(mContext).settopHeaderTips(object.optString("topHeaderTips"));
                } else {
                    DataControl.getInstance(mContext).isNeedRealNameAuth(false);
                }

            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    @Override
    protected boolean showNoNetWorkToast() {
        return false;
    }
}
