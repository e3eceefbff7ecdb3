/*
 * Mutable record of one account that mixes identity and session values (sid, pid, user token,
 * session id and sign, cptoken and its URL), login and registration times, profile details and a
 * head picture, and VIP, balance and payment flags. Values go in through plain setters with no
 * checks and come back unchanged, so ints and longs start at zero, booleans at false, and strings
 * and the bitmap at null until set. getUserName is the one accessor that does not mirror a field
 * of its own name; it reads loginName.
 */
package com.priravan.usercenter.single.sdk.item;

import android.graphics.Bitmap;

/**
 * An account: the logged-in user held by DataControl, a row of TableAccount and AnzhiExternalDB,
 * and the result of the login, register and user-info protocols.
 */
public class UserInfo {

    /**
     * sid, sessionId and sessionSign are independent fields; setting one leaves the others
     * unchanged.
     */
    private String sid; // sessiontoken given by the server at login/register
    private String pid;
    private String loginName;
    /**
     * account is a separate field from loginName; getUserName reads loginName, not this.
     */
    private String account;
    private String userToken;
    private String sessionId;
    private String sessionSign;
    private String cptoken;
    private String cptokenUrl;
    /**
     * loginTime and registTime are longs that start at zero, while lastlongtime below stays a
     * string.
     */
    private long loginTime;
    private long registTime;
    private String lastlongtime; // last login time, text from the server
    private String location; // last login place
    /**
     * A separate field from loGinTpye below despite the near-identical spelling; each has its own
     * accessors, and both start at zero.
     */
    private int loginTpye; // account type
    private int loGinTpye; // login type; 1 = logged in by phone number
    private int state; // 1 = current user in TableAccount
    /**
     * Phone, email and nickname are unchecked text; an empty or null value is stored as given.
     */
    private String tel;
    private String email;
    private String nickname;
    /**
     * The URL and the head picture in imageHeader are set independently; changing one does not
     * refresh the other.
     */
    private String image; // head picture URL
    /**
     * The Bitmap is stored by reference, and only a setter exists for it here.
     */
    private Bitmap imageHeader;
    private int sex;
    private String address;
    private String birthday;
    /**
     * canModifyBrith starts false; the birthday itself is kept as unchecked text.
     */
    private boolean canModifyBrith;
    private String msn; // QQ number
    private String star;
    /**
     * vip, vipGrowthValue and azmoney are plain ints with no range checks, so any value set,
     * negative included, is kept.
     */
    private int vip;
    private int vipGrowthValue;
    private int azmoney;
    /**
     * The three flags start false; their getters are hasPayPwd(), isPayPwdOpened() and
     * isRealNameAuth(), and the first two do not match their field names.
     */
    private boolean hasPayPwd;
    private boolean payPwdOpen;
    private boolean realNameAuth;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionSign() {
        return sessionSign;
    }

    public void setSessionSign(String sessionSign) {
        this.sessionSign = sessionSign;
    }

    public String getCptoken() {
        return cptoken;
    }

    public void setCptoken(String cptoken) {
        this.cptoken = cptoken;
    }

    public String getCptokenUrl() {
        return cptokenUrl;
    }

    public void setCptokenUrl(String cptokenUrl) {
        this.cptokenUrl = cptokenUrl;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getRegistTime() {
        return registTime;
    }

    public void setRegistTime(long registTime) {
        this.registTime = registTime;
    }

    public String getLastlongtime() {
        return lastlongtime;
    }

    public void setLastlongtime(String lastlongtime) {
        this.lastlongtime = lastlongtime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getLoginTpye() {
        return loginTpye;
    }

    public void setLoginTpye(int loginTpye) {
        this.loginTpye = loginTpye;
    }

    public int getLoGinTpye() {
        return loGinTpye;
    }

    public void setLoGinTpye(int loGinTpye) {
        this.loGinTpye = loGinTpye;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageHeader(Bitmap imageHeader) {
        this.imageHeader = imageHeader;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isCanModifyBrith() {
        return canModifyBrith;
    }

    public void setCanModifyBrith(boolean canModifyBrith) {
        this.canModifyBrith = canModifyBrith;
    }

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getVipGrowthValue() {
        return vipGrowthValue;
    }

    public void setVipGrowthValue(int vipGrowthValue) {
        this.vipGrowthValue = vipGrowthValue;
    }

    public int getAzmoney() {
        return azmoney;
    }

    public void setAzmoney(int azmoney) {
        this.azmoney = azmoney;
    }

    public boolean hasPayPwd() {
        return hasPayPwd;
    }

    public void setHasPayPwd(boolean hasPayPwd) {
        this.hasPayPwd = hasPayPwd;
    }

    public boolean isPayPwdOpened() {
        return payPwdOpen;
    }

    public void setPayPwdOpen(boolean payPwdOpen) {
        this.payPwdOpen = payPwdOpen;
    }

    public boolean isRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(boolean realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    /**
     * The name shown for the account; the same as the login name.
     */
    public String getUserName() {
        // No separate user-name field exists, so this returns null until setLoginName is called
        // and follows every later change to it.
        return loginName;
    }
}
