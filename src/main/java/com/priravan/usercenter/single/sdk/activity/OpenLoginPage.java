/*
 * Runs the QQ or Weibo sign-in web page and turns its result into a logged-in user. onPageCreate
 * reads the login type and origin from the intent. getURL builds the page address from the login
 * type, and getPostData wraps an encrypted body built by getMSG. The page's script reports back
 * through authlogin on the object registered as "Android". On success the decrypted user data goes
 * into DataControl and LoginSuccessManage, and then the page either opens a gift detail page or
 * closes all pages.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.JsonProtocol;
import com.priravan.usercenter.single.sdk.util.Des3Util;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONObject;

/**
 * 第三方登录打开的页面
 */
public class OpenLoginPage extends BaseWebViewPage{

	/**
	 * QQ登录的token
	 */
	private static final String URL_TOKEN_QQ = "qq";
	/**
	 * 微博登录的token
	 */
	private static final String URL_TOKEN_WEIBO = "weibo";

	//页面跳转的标志( 看是由哪个登陆过来的)
	public static final int LOGIN_QQ = 1;
	/**
	 * getTitle and getURLsuffix treat any value other than LOGIN_QQ as Weibo, including the
	 * default 0 when the extra is missing.
	 */
	public static final int LOGIN_WEIBO = 2;
	/**
	 * 跳转标志位 LOGIN_XXX
	 */
	public static final String LOGIN_TYPE = "LOGIN_TYPE";

	/**
	 * 登录类型(第三方)
	 */
	private int loginType;
	/**
	 *  安智币
	 */
	private static final String ANZHICURRENCY = "anzhicurrency";
	/**
	 *  用户头像
	 */
	private static final String HEADURL = "headurl";
	/**
	 *  电话
	 */
	private static final String TELEPHONE = "telphone";
	/**
	 *  邮箱
	 */
	private static final String EMAIL = "email";
	/**
	 *  账号
	 */
	private static final String LOGINNAME = "loginName";
	/**
	 *  用户nick
	 */
	private static final String NICK_NAME = "nickname";
	/**
	 *  用户登陆令牌
	 */
	private static final String USERTOKEN = "usertoken";
	/**
	 *  最后登陆时间
	 */
	private static final String LASTLOGINTIME = "lastlogintime";
	/**
	 *  登陆的登陆地址
	 */
	private static final String IPLOCATION = "iplocation";
	/**
	 *  登陆类型
	 */
	private static final String TYPE = "type";
	/**
	 *  用户登陆后的SeeionId
	 */
	private static final String SESSIONTOKEN = "sessiontoken";
	/**
	 *  货币交易的token获取地址
	 */
	private static final String CPTOKENURL = "cptokenUrl";
	/**
	 * 注册时间
	 */
	private static final String REGISTTIME = "registTime";

	/**
	 * 是否实名验证的结果
	 */
	private static final String ISREALNAMEAUTH = "realNameAuth";
	/**
	 * Comes from the "FROME_TYPE" extra and is 0 when that extra is absent; getPostData uses it to
	 * choose the serviceId.
	 */
	private int fromType;
	@Override
	public void onPageCreate(Intent intent) {
		// Both extras are read before handing over to the base page, so the overridden getters
		// already see them if the base page calls them during creation.
		loginType = intent.getIntExtra(LOGIN_TYPE, 0);
		fromType = intent.getIntExtra("FROME_TYPE", 0);
		super.onPageCreate(intent);
	}

	/**
	 * Removes every cookie from the shared CookieManager, so cookies from an earlier sign-in in
	 * the WebView are not sent again.
	 */
	@Override
	protected void clearCache() {
		//清除cookie缓存
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
		cookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
	}


	@Override
	public String getTitle() {
		return loginType == LOGIN_QQ ? "QQ登录" : "微博登录";
	}

	/**
	 * 填充请求消息体中params部分的数据
	 */
	public void creatDataJson(JSONObject reqjson) {

	}

	/**
	 * 是否需要注入sid
	 */
	private boolean iSCheckSid() {
		// Always returns false, so getMSG never adds cSid.
		return false;
	}

	/**
	 * 获取请求接口传入的消息体
	 *
	 * @return 消息体
	 */
	public JSONObject getMSG() {
		// Channel, pid and login name come from the user currently held in DataControl. "params"
		// is always an empty object because creatDataJson adds nothing. If any step throws, the
		// error is logged and the object built so far is returned.
		JSONObject json = new JSONObject();
		try {

			if (iSCheckSid()) {
				json.put("cSid", DataControl.getInstance(getApplicationContext()).getUserInfo().getSid());
			}

			json.put("cAppchannel",
					SysUtils.getc(getApplicationContext()));
			json.put("cPid", DataControl.getInstance(
					getApplicationContext()).getUserInfo().getPid());
			json.put("cLoginName", DataControl.getInstance(getApplicationContext()).getUserInfo().getLoginName());
			JSONObject reqjson = new JSONObject();
			creatDataJson(reqjson);
			json.put("params", reqjson);
			LogUtils.v("reqData:  " + json);

		} catch (Exception e) {
			LogUtils.e(e);
		}
		return json;
	}

	@Override
	public String getPostData() {
		// A fromType of 0 gives serviceId "043" and any other value gives "038". Header and device
		// go in as plain JSON, while "data" carries getMSG's text encrypted with the app secret.
		// On an exception, the envelope built up to that point is still returned.
		JSONObject json = new JSONObject();
		try {

			if(fromType == 0){
				json.put("serviceId", "043");
			}else{
				json.put("serviceId", "038");
			}
			json.put("serviceType", 1);
			json.put("header", JsonProtocol.payHeadJson(getMainActivityProxy()));
			json.put("device", JsonProtocol.getDeviceJson(getMainActivityProxy()));

			JSONObject reqData = getMSG();
			String data = SysUtils.getEncryptStr(reqData.toString(), getappSecret());
			json.put("data", data);
		} catch (Exception e) {
			LogUtils.e("" + e);
		}
		return json.toString();
	}


	@Override
	public Object getJsCallJavaInterface() {
		return new QQLoginJsCallJava();
	}

	public String getURLsuffix() {
		return loginType == LOGIN_QQ ? "open-login/qq": "open-login/weibo";
	}

	@Override
	public String getURL() {
		// For example, with appKey "k" and LOGIN_QQ the address is the web base +
		// "open-login/qq?appKey=k&token=null&type=0". Concatenating null in Java yields the text
		// "null", and getType returns 0.
		String params = "?appKey=" + getAppkey() + "&token=" + null + "&type=" + getType();
		return RequestAddressUtil.UcWebUrl(getApplicationContext()) + getURLsuffix() + params;
	}

	public int getType() {
		return 0;
	}

	/**
	 *  设置软键盘的模式为平移页面以显示输入框
	 */
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public void initIntent(Intent intent){

	}

	/**
	 * 点击取消主要相应的表头的取消按钮
	 */
	@Override
	public boolean closeIv() {
		// Sends the cancel result through callBack with -1 and the cancel message before the base
		// close handling runs.
		callBack(7, JsonUtils.creatCallJsonForlogin(null, -1, "取消登录", getApplicationContext()));
		return super.closeIv();
	}


	/**
	 * Its annotated methods are the ones the WebView script can call under the name given by
	 * getJsInterfaceName.
	 */
	class QQLoginJsCallJava implements BaseWebViewPage.JsCallJavaInterface{

		@JavascriptInterface
		public void authlogin(String result) {
			// Only code 200 leads to a login; any other code is just logged. A decryption failure
			// leaves msg empty, so nothing further happens. Malformed JSON anywhere is caught and
			// logged.
			try {
				JSONObject json = new JSONObject(result);
				String temp = "";
				String msg = "";

				int code = json.optInt("code");
				String desc = json.optString("msg");

				LogUtils.i("QQLoginJsCallJava authlogin code = " + code +"desc = " + desc);

				if (code == 200) {
					temp = json.optString("data");
					try {
						msg = Des3Util.decrypt(temp, getappSecret());
					} catch (Exception e) {
						LogUtils.e("", e);
						msg = "";
					}
					LogUtils.i("QQLoginJsCallJava authlogin msg empty = " + TextUtils.isEmpty(msg));

					if(!TextUtils.isEmpty(msg)){
						JSONObject msgJson = new JSONObject(msg);

						// Missing keys fall back to the optX defaults: empty string, 0 or false.
						UserInfo info = new UserInfo();
						info.setLoginName(msgJson.optString(LOGINNAME));
						info.setUserToken(msgJson.optString(USERTOKEN));
						info.setTel(msgJson.optString(TELEPHONE));
						info.setImage(msgJson.optString(HEADURL));
						info.setEmail(msgJson.optString(EMAIL));
						info.setAzmoney(msgJson.optInt(ANZHICURRENCY));
						info.setNickname(msgJson.optString(NICK_NAME));
						info.setPid(msgJson.optString("pid"));
						// 当前登录时间（登录成功的时间）
						info.setLoginTime(System.currentTimeMillis());
						info.setLastlongtime(msgJson.optString(LASTLOGINTIME));
						info.setLocation(msgJson.optString(IPLOCATION));
						info.setLoginTpye(msgJson.optInt(TYPE));
						info.setSid(msgJson.optString(SESSIONTOKEN));
						info.setRegistTime(msgJson.optLong(REGISTTIME));
						//是否实名验证了
						info.setRealNameAuth(msgJson.optBoolean(ISREALNAMEAUTH));
						info.setCptoken(msgJson.optString("cptoken"));
						info.setCptokenUrl(msgJson.optString("cptokenUrl"));
						info.setAccount(msgJson.optString("account"));
						info.setSessionId(msgJson.optString("sessionId"));
						info.setSessionSign(msgJson.optString("sessionSign"));
						// The user is stored in DataControl before loginResult runs, so anything
						// reading DataControl from that call on sees the new user.
						DataControl.getInstance(getApplicationContext()).setUserInfo(info);
						LoginSuccessManage.loginResult(info, OpenLoginPage.this, getMainActivityProxy(), 200, "登录成功", true,1);
						Intent intent1 = getIntent();

						// A page opened with FROM_TAG "PUSH_GIFT" forwards its GIFTINFO to
						// GiftDetailPage with FROM_TAG 3 and IS_FROM_VIP false. Note the incoming
						// tag is a string and the outgoing one an int. Otherwise every page is
						// finished.
						if(intent1 != null && "PUSH_GIFT".equals(intent1.getStringExtra("FROM_TAG"))){
							GiftbagInfo giftbagInfo = intent1.getParcelableExtra("GIFTINFO");
							Intent intent = new Intent();
							intent.putExtra("GIFTINFO",giftbagInfo);
							intent.putExtra("FROM_TAG",3);
							intent.putExtra("IS_FROM_VIP",false);
							startPage(GiftDetailPage.class, intent,true);
						}else{
							finishAllPage();
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	@Override
	public String getJsInterfaceName() {
		// Must match the object name the web page's script uses to call authlogin.
		return INTERFACE_NAME;
	}

	private final static String INTERFACE_NAME = "Android";
}
