package com.priravan.usercenter.single.sdk.item;

/**
 * Verification-code request data: what FormDataManager sends to get a phone or e-mail
 * code, and what the server hands back (validcode, validateToken) for the following check.
 */
public class AuthCodeInfo {

    private String loginName;
    private String tel;
    private String email;
    private String type; // "0" register, "2" bind phone, "6" check phone; e-mail "0"
    private String validCode; // server value from getcode/getemailcode, sent back as validcode
    private String loginPwd;
    private String code; // code the user typed
    private String mValidateToken; // validateToken from validatetelandpwd

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getmValidateToken() {
        return mValidateToken;
    }

    public void setmValidateToken(String mValidateToken) {
        this.mValidateToken = mValidateToken;
    }
}
