package com.priravan.usercenter.single.sdk.control;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

import java.util.regex.Pattern;

/**
 * Input rules of the forms and URL checks.
 * <p>
 * Methods that return a boolean show their own message (a toast on the page) when the input is
 * refused; methods that return a String give the message to show, or "" when the input is
 * accepted, and the page puts it under the form.
 * <ul>
 * <li>user name (register): 6-16 letters, digits or underscores</li>
 * <li>password / pay password: 6-16 characters, each a visible ASCII character
 * (letters, digits, punctuation; no spaces)</li>
 * <li>phone: 11 digits starting with 1</li>
 * <li>SMS code: 6 digits</li>
 * <li>nickname: Chinese characters, letters, digits and underscores (length checked by the
 * page: 1-16 GB2312 bytes)</li>
 * </ul>
 */
public class CheckManage {

    private static final int NAME_MIN = 6;
    private static final int NAME_MAX = 16;
    private static final int PWD_MIN = 6;
    private static final int PWD_MAX = 16;
    private static final int CODE_LENGTH = 6;

    private static final Pattern NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]+$");
    private static final Pattern TEL_PATTERN = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern CODE_PATTERN = Pattern.compile("^\\d{" + CODE_LENGTH + "}$");
    private static final Pattern NICK_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

    /** Package names of WeChat and of QQ (phone QQ and its lite edition). */
    private static final String PKG_WEIXIN = "com.tencent.mm";
    private static final String[] PKG_QQ = {"com.tencent.mobileqq", "com.tencent.qqlite"};

    private static final String MSG_NAME_EMPTY = "请输入用户名";
    private static final String MSG_NAME_RULE = "用户名为6-16位字母、数字或下划线";
    private static final String MSG_PWD_EMPTY = "请输入6-16位密码";
    private static final String MSG_PWD_LENGTH = "密码为6-16位字符";
    private static final String MSG_PWD_CHARS = "密码只能由字母、数字和英文符号组成";
    private static final String MSG_TEL_EMPTY = "请输入手机号码";
    private static final String MSG_TEL_RULE = "请输入正确的手机号码";
    private static final String MSG_CODE_NOT_GOT = "请先获取验证码";
    private static final String MSG_CODE_EMPTY = "请输入验证码";
    private static final String MSG_CODE_RULE = "请输入6位验证码";
    private static final String MSG_EMAIL_EMPTY = "请输入邮箱地址";
    private static final String MSG_EMAIL_RULE = "请输入正确的邮箱地址";
    private static final String MSG_NICK_EMPTY = "请输入昵称";
    private static final String MSG_NICK_RULE = "昵称只能包含中文、字母、数字或下划线";
    private static final String MSG_PAY_PWD_EMPTY = "请输入6-16位支付密码";
    private static final String MSG_PAY_PWD_LENGTH = "支付密码为6-16位字符";
    private static final String MSG_PAY_PWD_CHARS = "支付密码只能由字母、数字和英文符号组成";
    private static final String MSG_LOGIN_NAME_EMPTY = "请输入账号";
    private static final String MSG_LOGIN_PWD_EMPTY = "请输入密码";
    private static final String MSG_NO_WEIXIN = "您尚未安装微信，请安装后重试";

    /**
     * A character allowed in passwords: visible ASCII, '!' (0x21) to '~' (0x7E).
     */
    public static boolean checkpwd(char c) {
        return c >= 0x21 && c <= 0x7E;
    }

    private static boolean isPwdChars(String pwd) {
        for (int i = 0; i < pwd.length(); i++) {
            if (!checkpwd(pwd.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Message for a password of the register forms, or "" when it is accepted.
     */
    private static String pwdMessage(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return MSG_PWD_EMPTY;
        }
        if (pwd.length() < PWD_MIN || pwd.length() > PWD_MAX) {
            return MSG_PWD_LENGTH;
        }
        if (!isPwdChars(pwd)) {
            return MSG_PWD_CHARS;
        }
        return "";
    }

    private static String telMessage(String tel) {
        if (TextUtils.isEmpty(tel)) {
            return MSG_TEL_EMPTY;
        }
        if (!TEL_PATTERN.matcher(tel).matches()) {
            return MSG_TEL_RULE;
        }
        return "";
    }

    private static String codeMessage(String code) {
        if (TextUtils.isEmpty(code)) {
            return MSG_CODE_EMPTY;
        }
        if (!CODE_PATTERN.matcher(code).matches()) {
            return MSG_CODE_RULE;
        }
        return "";
    }

    private static boolean showIfRefused(String message, ActionBarPage page) {
        if (TextUtils.isEmpty(message)) {
            return true;
        }
        if (page != null) {
            page.showToastSafe(message);
        }
        return false;
    }

    /**
     * Login form: both the account and the password must be filled in.
     */
    public static boolean checklogin(String loginName, String pwd, ActionBarPage page) {
        if (TextUtils.isEmpty(loginName)) {
            return showIfRefused(MSG_LOGIN_NAME_EMPTY, page);
        }
        if (TextUtils.isEmpty(pwd)) {
            return showIfRefused(MSG_LOGIN_PWD_EMPTY, page);
        }
        return true;
    }

    /**
     * Register by user name: message for the first field that is refused, or "".
     */
    public static String checkNameRgSt(String loginName, String pwd, ActionBarPage page) {
        if (TextUtils.isEmpty(loginName)) {
            return MSG_NAME_EMPTY;
        }
        if (loginName.length() < NAME_MIN || loginName.length() > NAME_MAX
                || !NAME_PATTERN.matcher(loginName).matches()) {
            return MSG_NAME_RULE;
        }
        return pwdMessage(pwd);
    }

    /**
     * Register by phone: message for the first field that is refused, or "". The code must have
     * been asked for (isGetCode) before it is checked.
     */
    public static String checkTelRgSt(String tel, String pwd, String code, ActionBarPage page,
            boolean isGetCode) {
        String message = telMessage(tel);
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        if (!isGetCode) {
            return MSG_CODE_NOT_GOT;
        }
        message = codeMessage(code);
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return pwdMessage(pwd);
    }

    /**
     * A phone number before asking for an SMS code.
     */
    public static boolean checkTel(String tel, ActionBarPage page) {
        return showIfRefused(telMessage(tel), page);
    }

    /**
     * An e-mail address before asking for an e-mail code.
     */
    public static boolean checkEmail(String email, ActionBarPage page) {
        if (TextUtils.isEmpty(email)) {
            return showIfRefused(MSG_EMAIL_EMPTY, page);
        }
        if (!EMAIL_PATTERN.matcher(email).matches()) {
            return showIfRefused(MSG_EMAIL_RULE, page);
        }
        return true;
    }

    /**
     * Bind phone: the number and the 6-digit SMS code.
     */
    public static boolean bindTelCheck(String tel, String code, ActionBarPage page) {
        if (!checkTel(tel, page)) {
            return false;
        }
        return showIfRefused(codeMessage(code), page);
    }

    /**
     * Bind e-mail: the address and the code sent to it.
     */
    public static boolean bindEmailCheck(String email, String code, ActionBarPage page) {
        if (!checkEmail(email, page)) {
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            return showIfRefused(MSG_CODE_EMPTY, page);
        }
        return true;
    }

    /**
     * Characters of a nickname.
     */
    public static boolean checkNickName(String nick, ActionBarPage page) {
        if (TextUtils.isEmpty(nick)) {
            return showIfRefused(MSG_NICK_EMPTY, page);
        }
        if (!NICK_PATTERN.matcher(nick).matches()) {
            return showIfRefused(MSG_NICK_RULE, page);
        }
        return true;
    }

    /**
     * A pay password: 6-16 characters, each allowed by checkpwd.
     */
    public static boolean checkPwd(String pwd, ActionBarPage page) {
        if (TextUtils.isEmpty(pwd)) {
            return showIfRefused(MSG_PAY_PWD_EMPTY, page);
        }
        if (pwd.length() < PWD_MIN || pwd.length() > PWD_MAX) {
            return showIfRefused(MSG_PAY_PWD_LENGTH, page);
        }
        if (!isPwdChars(pwd)) {
            return showIfRefused(MSG_PAY_PWD_CHARS, page);
        }
        return true;
    }

    /**
     * WeChat pay needs WeChat installed; when it is not, the page is told so.
     */
    public static boolean checkWeixin(ActionBarPage page) {
        if (AppManager.getInstance(page.getApplicationContext()).isInstalled(PKG_WEIXIN)) {
            return true;
        }
        return showIfRefused(MSG_NO_WEIXIN, page);
    }

    /**
     * QQ pay needs QQ installed. No message here: the callers show their own.
     */
    public static boolean checkQQ(ActionBarPage page) {
        AppManager manager = AppManager.getInstance(page.getApplicationContext());
        for (String pkg : PKG_QQ) {
            if (manager.isInstalled(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A server-provided service URL is used only when it is an http(s) URL on the user-centre
     * server's host (or a sub-domain of it). Returns the URL, or null when it is empty or
     * refused, so that the built-in address is used.
     */
    public static String CheckUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return hostMatches(host, RequestAddressUtil.getBbsUrls()) ? url : null;
    }

    /**
     * True when the URL's host is one of the forum hosts (DataControl.getBbsUrls(), a comma
     * separated list), or a sub-domain of one, so that it opens in the forum page.
     */
    public static boolean checkUrlToBss(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String hosts = DataControl.getInstance(context).getBbsUrls();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(hosts)) {
            return false;
        }
        for (String allowed : hosts.split(",")) {
            if (hostMatches(host, allowed)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hostMatches(String host, String allowed) {
        if (TextUtils.isEmpty(host) || allowed == null) {
            return false;
        }
        String a = allowed.trim().toLowerCase();
        if (a.length() == 0) {
            return false;
        }
        // A list entry may be written as a URL; only its host counts.
        if (a.contains("://")) {
            String parsed = Uri.parse(a).getHost();
            if (TextUtils.isEmpty(parsed)) {
                return false;
            }
            a = parsed;
        }
        String h = host.toLowerCase();
        return h.equals(a) || h.endsWith("." + a);
    }
}
