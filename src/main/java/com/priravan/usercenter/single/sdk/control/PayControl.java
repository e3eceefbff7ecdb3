/*
 * Maps payment-type strings to integer channel, type and icon codes, and starts a payment for a
 * channel. getPayChannel turns a channelNum into the code that pay branches on. getPayType turns a
 * pay tool name into the CODE_* values that getIcon and checklastPay compare against. pay reads
 * channelNum and pluginMsg from a JSON object, handles a few channels itself, then hands the code
 * and message to the main activity proxy's pay method. The token, WX_PREPAY_ID and mmpaied are
 * static, so their values persist across calls and instances.
 */
package com.priravan.usercenter.single.sdk.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.PayMayInfo;
import com.zwxpay.android.h5_library.manager.WebViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayControl {
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAIL = 2;
	public static final int PAY_CANCLE = 3;
	public static final int PAY_WAITTING = 4;
	public static final int PAY_CARD = 4;
	public static final int CODE_ALI_SDK = 1000;
	public static final int CODE_WEIXPAY = 1001;
	public static final int CODE_BANK = 1002;
	public static final int CODE_CARD = 1003;
	public final static int CODE_MQPAY =1004;
	public static final int PAY_ANZHI_CANCLE =5;
	public static final String PAY_CHANNEL_ALI = "ZFB";
	public static final String PAY_CHANNEL_BANK_NEW = "ONLINE_BANK_NEW";
	public static final String PAY_CHANNEL_WINX = "WXPAY";
	public static final String PAY_CHANNEL_CARD = "CARD";
	public static final String PAY_CHANNEL_MQPAY = "MQPAY";
	public static final int PAY_UNKNOW = -1;
	public static final String TYPE_ALI_SDK = "ZFB_SDK_NEW";
	public static final String TYPE_BANK_NEW = "ONLINE_BANK_NEW";
	public static final String TYPE_CARD = "CARD";
	public static final String MQPAY = "MQPAY";
	public static final String WINX_PAY = "WXPAY";
	public static final String YOOYEPAY = "YOOYE";
	
	public static String Ali_PAGENAME="com.eg.android.AlipayGphone";
	public static String WX_PREPAY_ID="";
	public static String WX_PREPAY_ID_REG="";
	/**
	 * Starts as an empty string rather than null, so getToKen returns "" until setToKen is called.
	 */
	private static String ToKen="";
	
	public static final int PAY_ALI_SDK = 1;
	public static final int PAY_UNIONPAY_SDK = 2;
	public static final int PAY_WEIXIN_SDK = 3;
	public static final int PAY_MQPAY = 5;
	public static final int PAY_YOOYE = 6;
	public static final int PAY_ALI_MM_CODE = 6;
	public final static int PAY_MM_ALI = 7;
	public static final String MMALI = "ZFB_MM";
	public static final String TYPE_ALI_SDK_V2 = "ZFB_STD_V2";
	public static final int PAY_ALI_V2 = 8;
	public static final String TYPE_WXPAY_ZWX = "WXPAY_ZWX";
	public static final int PAY_WXPAY_ZWX = 9;
	public static final String TYPE_WXPAY_HEEPAY = "WXPAY_HEEPAY";
	public static final int PAY_WXPAY_HEEPAY = 10;
	
	/**
	 * pay resets this to false on every call and sets it to true only after the ZFB_MM call URL
	 * has been passed to startActivity.
	 */
	public static boolean mmpaied = false;
	
	/**
	 * Holds the same seven labels that getDefaultCardValue builds as a list.
	 */
	public final String[] CARD_VALUE = new String[] {"10元", "20元", "30元", "50元","100元", "300元", "500元"
	};
	
	public static String getToKen(){
	    return ToKen;
	}
	
	public static void setToKen(String token){
	    ToKen=token;
	}
	
	
	/*
	 * 0:未安装可用支付插件
	 * 1:已安装可用支付插件
	 */
	public static int getIsScheme(Context f){
		Intent testIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("anzhipaysdk://"+f.getPackageName()));
		PackageManager packageManager = f.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(testIntent,0);
		if(resolveInfo!=null && resolveInfo.size()!=0){
			return 1;
		}
		return 0;
	}
	
	/**
	 * Pay tool names that IsPayBuySDK treats as needing an SDK; CARD is not among them.
	 */
	public static final String[] PAYBYSDK = new String[] { "ZFB","ONLINE_BANK_NEW","WXPAY","MQPAY" };
	
	/**
	 * Matching is exact and case-sensitive; null, empty or unrecognised input returns PAY_UNKNOW
	 * (-1). For example "WXPAY_ZWX" gives 9, which pay handles with a WebView, and "CARD" gives 4.
	 */
	public static int getPayChannel(String strPay) {
		int iPay = PAY_UNKNOW;
		if (!TextUtils.isEmpty(strPay)) {
			if (TYPE_ALI_SDK.equals(strPay)) {
				iPay = PAY_ALI_SDK;
			} else if (TYPE_BANK_NEW.equals(strPay)) {
				iPay = PAY_UNIONPAY_SDK;
			} else if (WINX_PAY.equals(strPay)) {
				iPay = PAY_WEIXIN_SDK;
			} else if (TYPE_CARD.equals(strPay)) {
				iPay = PAY_CARD;
			} else if(MQPAY.equals(strPay)){
				iPay = PAY_MQPAY;
			}else if(YOOYEPAY.equals(strPay)){
			    iPay = PAY_YOOYE;
			}else if(MMALI.equals(strPay)){
				iPay = PAY_MM_ALI;
			}else if(TYPE_ALI_SDK_V2.equals(strPay)){
				iPay = PAY_ALI_V2;
			}else if(TYPE_WXPAY_ZWX.equals(strPay)){
				iPay = PAY_WXPAY_ZWX;
			}else if(TYPE_WXPAY_HEEPAY.equals(strPay)){
				iPay = PAY_WXPAY_HEEPAY;
			}
		}
		return iPay;
	}
	
	/**
	 * Only ZFB, ONLINE_BANK_NEW and WXPAY map to CODE_* values (1000, 1002, 1001); any other
	 * non-empty name gives 0, and null or empty gives -1.
	 */
	public static int getPayType(String strPay) {
		if (!TextUtils.isEmpty(strPay)) {
			if (PAY_CHANNEL_ALI.equals(strPay)) {
				return CODE_ALI_SDK;
			} else if (PAY_CHANNEL_BANK_NEW.equals(strPay)) {
				return CODE_BANK;
			} else if (PAY_CHANNEL_WINX.equals(strPay)) {
				return CODE_WEIXPAY;
			}
			return 0;
		}
		return -1;
	}

	/**
	 * 列表中是否存在需要调用支付SDK的支付方式
	 */
	public static boolean IsPayBuySDK(String pay) {
		boolean result = false;
		// Scans the list linearly; a null argument matches nothing and gives false, because equals
		// is called on the array element.
		for (String paybysdk: PAYBYSDK) {
			if (paybysdk.equals(pay)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Builds a new mutable list on every call, so callers may change it without affecting later
	 * calls.
	 */
	public static List<String> getDefaultCardValue(){
		List<String> list = new ArrayList<String>();
		list.add("10元");
		list.add("20元");
		list.add("30元");
		list.add("50元");
		list.add("100元");
		list.add("300元");
		list.add("500元");
		return list;
	}
	
	public static Drawable getIcon(String strPay, ActionBarPage f) {
		Drawable dwicon;
		// Goes through getPayType, so CARD, MQPAY or any unrecognised name (code 0 or -1) gets the
		// generic bg_pay_un icon.
		int icon = getPayType(strPay);
		switch (icon) {
		case PayControl.CODE_ALI_SDK:
			dwicon = f.getDrawable(R.drawable.bg_pay_ali);
			break;
		case PayControl.CODE_WEIXPAY:
			dwicon = f.getDrawable(R.drawable.bg_pay_weixin);
			break;
		case PayControl.CODE_BANK:
			dwicon = f.getDrawable(R.drawable.bg_pay_yinlian);
			break;
		default:
			dwicon = f.getDrawable(R.drawable.bg_pay_un);
			break;
		}
		return dwicon;
	}
	
	/**
	 * 检查最后一次支付方式是否存在于当前列表中
	 * @param lastPayID
	 * @param listPayWay
	 */
	public static boolean checklastPay(int lastPayID,List<PayMayInfo> listPayWay) {
		// lastPayID must be in getPayType's code space. An unknown type in the list yields 0, so a
		// lastPayID of 0 matches it. listPayWay must not be null.
		boolean finded = false;
		for (PayMayInfo info: listPayWay) {
			if (lastPayID == getPayType(info.getPay_type())) {
				finded = true;
				break;
			}
		}
		return finded;
	}
	/**
	 * 根据渠道号发起支付
	 * @param plugjson
	 * @param f
	 */
	
	public static void pay(JSONObject plugjson,final ActionBarPage f){
	    
	    // Cleared first, so a failed or non-ZFB_MM payment always leaves it false.
	    mmpaied = false;
	    
		String pluginMsg = plugjson.optString("pluginMsg");
		int x= PayControl.getPayChannel(plugjson.optString("channelNum"));
		
		// Channel 9 (WXPAY_ZWX) stores prepay_id in the static WX_PREPAY_ID and opens prepay_url
		// in a WebViewManager. JSON errors are only logged, and execution continues to the checks
		// and the proxy call below.
		if(x==9){
            try {
            
            JSONObject js= new JSONObject(pluginMsg);
            String prepay_url = js.optString("prepay_url");
            PayControl.WX_PREPAY_ID = js.optString("prepay_id");
            
            WebViewManager webViewManager = new WebViewManager(f.getActivity(), true);
            webViewManager.showWeiXinView(prepay_url);
            
            } catch (Exception e) {
                LogUtils.e(e);
            }
	    }
	    // Channel 7 (ZFB_MM) opens callUrl with a VIEW intent and returns before the proxy call.
	    // If parsing or startActivity throws, the exception is logged and execution falls through
	    // to the code below.
	    if(x==7){
	    	try { 
	    		
	    		String cu = new JSONObject(pluginMsg).optString("callUrl");
	    		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(cu));
	    		f.getActivity().startActivity(i);
	    		
	    		mmpaied = true;
				
				return;
			} catch (Exception e) {
				LogUtils.e(e);
			}
	    }

		// Channel 3 (WXPAY) stops without calling the proxy when CheckManage.checkWeixin returns
		// false.
		if(x==3){
			if(!CheckManage.checkWeixin(f)){
				return;
			}
		}
		// Channel 5 (MQPAY) shows a toast and stops when CheckManage.checkQQ returns false.
		if(x==5){
			if(!CheckManage.checkQQ(f)){
				f.showToastSafe("您尚未安装QQ，请安装后重试");
				return;
			}
		}
		
		// The target is looked up by the name "pay" with parameter types int and String, so the
		// type array and the value array must stay in the same order and length.
		f.getMainActivityProxy().invoke("pay", 
				new Class[] { int.class,String.class}, 
				new Object[] { x,pluginMsg}, f.getActivity());
	}
	/**
	 * 获取公告
	 * @param notice
	 */
	public static String getNotice(String notice){
		// Joins every array element with a fixed run of spaces, e.g. ["a","b"] gives "a", the
		// spaces, then "b". Null or empty input, or an empty array, returns null. Invalid JSON is
		// logged and returns null.
		String newnotice = null;
		try {
			if(!TextUtils.isEmpty(notice)){
			JSONArray array = new JSONArray(notice);
			for (int i = 0; i < array.length(); i++) {
				if (i == 0)
				newnotice = array.optString(i);
				else
				newnotice = newnotice + "                           "
				+ array.optString(i);
			}
			}
			} catch (Exception e) {
			LogUtils.e(e);
			return null;
			}
		return newnotice;
	}

	/**
	 * Null or empty input returns null rather than an empty array. An unrecognised tool code
	 * returns an empty array.
	 */
	public static JSONArray getPayChannels(String payToolCode) {
		JSONArray array = null;
		if (TextUtils.isEmpty(payToolCode)) {
			return array;
		} else {
			array = new JSONArray();
			if(MainActivityProxy.getJarVersionCode() != 3701 && 
					MainActivityProxy.getJarVersionCode() != 3702 &&
					MainActivityProxy.getJarVersionCode() != 3703){
					
				// With jar version 3700, "ZFB" gives [ZFB_MM, ZFB_STD_V2]. With any version other
				// than 3700 to 3703, "ZFB" gives an empty array.
				if(MainActivityProxy.getJarVersionCode() == 3700){
					if ("ZFB".equals(payToolCode)) {
						array.put(PayControl.MMALI);
						array.put(PayControl.TYPE_ALI_SDK_V2);
					} else if ("WXPAY".equals(payToolCode)) {
						array.put(PayControl.PAY_CHANNEL_WINX);
						array.put(PayControl.TYPE_WXPAY_ZWX);
					} else if ("ONLINE_BANK_NEW".equals(payToolCode)) {
						array.put(PayControl.TYPE_BANK_NEW);
					} else if ("CARD".equals(payToolCode)) {
						array.put(PayControl.TYPE_CARD);
					} else if ("MQPAY".equals(payToolCode)) {
						array.put(PayControl.MQPAY);
					}
				}else{
					if ("ZFB".equals(payToolCode)) {
						// 其他版本不提供支付宝渠道
					} else if ("WXPAY".equals(payToolCode)) {
						array.put(PayControl.PAY_CHANNEL_WINX);
						array.put(PayControl.TYPE_WXPAY_ZWX);
					} else if ("ONLINE_BANK_NEW".equals(payToolCode)) {
						array.put(PayControl.TYPE_BANK_NEW);
					} else if ("CARD".equals(payToolCode)) {
						array.put(PayControl.TYPE_CARD);
					} else if ("MQPAY".equals(payToolCode)) {
						array.put(PayControl.MQPAY);
					}
				}
				return array;
			}
			// Only jar versions 3701, 3702 and 3703 reach this point. For them "ZFB" gives only
			// ZFB_STD_V2, and "WXPAY" also adds WXPAY_HEEPAY.
			if ("ZFB".equals(payToolCode)) {
			    array.put(PayControl.TYPE_ALI_SDK_V2);
			} else if ("WXPAY".equals(payToolCode)) {
			    array.put(PayControl.PAY_CHANNEL_WINX);
			    array.put(PayControl.TYPE_WXPAY_ZWX);
			    array.put(PayControl.TYPE_WXPAY_HEEPAY);
			} else if ("ONLINE_BANK_NEW".equals(payToolCode)) {
			    array.put(PayControl.TYPE_BANK_NEW);
			} else if ("CARD".equals(payToolCode)) {
			    array.put(PayControl.TYPE_CARD);
			} else if ("MQPAY".equals(payToolCode)) {
			    array.put(PayControl.MQPAY);
			}
		}
		return array;
	}

}
