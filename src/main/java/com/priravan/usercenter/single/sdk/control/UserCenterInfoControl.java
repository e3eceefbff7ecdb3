/*
 * Builds and routes the entries of a user-center grid, where each entry is keyed by a type string.
 * getInfoArray decides which type strings appear and pads them into full rows. Each string is
 * turned into a displayable UserCenterInfo by getUcInfo, and the same string later goes to
 * openUctype when the entry is tapped. getUcInfo and openUctype both map the string to an int code
 * through getCodeByType. A new entry therefore needs a matching string, code, branch and switch
 * cases kept in step across all three methods.
 */
package com.priravan.usercenter.single.sdk.control;

import android.content.Intent;
import android.text.TextUtils;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.AccountSafePage;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.ActionListPage;
import com.priravan.usercenter.single.sdk.activity.AnzhiBBSPage;
import com.priravan.usercenter.single.sdk.activity.AnzhiWalletPage;
import com.priravan.usercenter.single.sdk.activity.FeedbackCenterPage;
import com.priravan.usercenter.single.sdk.activity.GiftPage;
import com.priravan.usercenter.single.sdk.activity.MessagePage;
import com.priravan.usercenter.single.sdk.activity.StrategyListPage;
import com.priravan.usercenter.single.sdk.activity.VipPage;
import com.priravan.usercenter.single.sdk.item.UcLayoutInfo;
import com.priravan.usercenter.single.sdk.item.UserCenterInfo;

import org.json.JSONArray;

public class UserCenterInfoControl {

	/**
	 * Type strings used as keys in the grid array. getCodeByType matches them exactly and
	 * case-sensitively with equals.
	 */
	public static String AZ_WALLET = "azWallet";
	public static String AZ_MESSAGE = "azMessage";
	public static String AZ_VIP = "azVip";
	public static String AZ_EVENT = "azEvent";
	public static String AZ_GIFTBAG = "azGiftbag";
	public static String AZ_FORUM = "azForum";
	public static String AZ_STRATEGY = "azStrategy";
	public static String AZ_SAFETY = "azSafety";
	public static String AZ_SERVICE = "azService";
	public static String AZ_UNDEFINED = "azUndefined";

	/**
	 * Internal codes used only by the switch statements. getCodeByType returns -1 for no match,
	 * and -1 hits no case in either switch.
	 */
	public static final int WALLET = 1;
	public static final int MESSAGE = 2;
	public static final int VIP = 3;
	public static final int EVENT = 4;
	public static final int GIFTBAG = 5;
	public static final int FORUM = 6;
	public static final int STRATEGY = 7;
	public static final int SAFETY = 8;
	public static final int SERVICE = 9;
	public static final int UNDEFINED = 10;

	public UserCenterInfoControl() {
	}

	/**
	 * Returns null when type is empty or context is null. Otherwise it returns a new
	 * UserCenterInfo that always carries the given type and lyinfo. Name and drawable are set only
	 * for the ten known codes, so an unrecognised string gives an item with neither set.
	 */
	public static UserCenterInfo getUcInfo(String type, ActionBarPage context,
			UcLayoutInfo lyinfo) {
		UserCenterInfo uci = null;
		if (TextUtils.isEmpty(type) || context == null) {
			return uci;
		}
		uci = new UserCenterInfo();
		uci.setType(type);
		uci.setLyInfo(lyinfo);
		switch (getCodeByType(type)) {
		case WALLET:
			uci.setName("\u5b89\u667a\u94b1\u5305");
			uci.setDrawable(context.getDrawable(R.drawable.ic_wallet));
			break;
		case MESSAGE:
			uci.setName("\u6d88\u606f");
			uci.setDrawable(context.getDrawable(R.drawable.ic_message));
			break;
		case VIP:
			uci.setName("VIP");
			uci.setDrawable(context.getDrawable(R.drawable.ic_vip));
			break;
		case EVENT:
			uci.setName("\u5b89\u667a\u6d3b\u52a8");
			uci.setDrawable(context.getDrawable(R.drawable.ic_activity));
			break;
		case GIFTBAG:
			uci.setName("\u6e38\u620f\u793c\u5305");
			uci.setDrawable(context.getDrawable(R.drawable.ic_gift));
			break;
		case FORUM:
			uci.setName("\u6e38\u620f\u8bba\u575b");
			uci.setDrawable(context.getDrawable(R.drawable.ic_forum));
			break;
		case STRATEGY:
			uci.setName("\u6e38\u620f\u653b\u7565");
			uci.setDrawable(context.getDrawable(R.drawable.ic_raiders));
			break;
		case SAFETY:
			uci.setName("\u8d26\u53f7\u5b89\u5168");
			uci.setDrawable(context.getDrawable(R.drawable.ic_safe));
			break;
		case SERVICE:
			uci.setName("\u5b89\u667a\u5ba2\u670d");
			uci.setDrawable(context.getDrawable(R.drawable.ic_call));
			break;
		// UNDEFINED is the filler entry that getInfoArray appends to pad the last row.
		case UNDEFINED:
			uci.setName("\u656c\u8bf7\u671f\u5f85");
			uci.setDrawable(context.getDrawable(R.drawable.ic_ucno));
			break;
		}
		return uci;
	}

	/**
	 * A linear chain of equals checks. A null or empty string returns -1, and so does any string
	 * matching none of the AZ_ constants.
	 */
	private static int getCodeByType(String type) {
		int typeCode = -1;
		if (TextUtils.isEmpty(type)) {
			return typeCode;
		}
		if (AZ_WALLET.equals(type)) {
			typeCode = WALLET;
		} else if (AZ_MESSAGE.equals(type)) {
			typeCode = MESSAGE;
		} else if (AZ_VIP.equals(type)) {
			typeCode = VIP;
		} else if (AZ_EVENT.equals(type)) {
			typeCode = EVENT;
		} else if (AZ_GIFTBAG.equals(type)) {
			typeCode = GIFTBAG;
		} else if (AZ_FORUM.equals(type)) {
			typeCode = FORUM;
		} else if (AZ_STRATEGY.equals(type)) {
			typeCode = STRATEGY;
		} else if (AZ_SAFETY.equals(type)) {
			typeCode = SAFETY;
		} else if (AZ_SERVICE.equals(type)) {
			typeCode = SERVICE;
		} else if (AZ_UNDEFINED.equals(type)) {
			typeCode = UNDEFINED;
		}

		return typeCode;
	}

	/**
	 * The list always starts with message, gift bag and forum, and never includes wallet, VIP,
	 * event, strategy or service.
	 */
	public static JSONArray getInfoArray(ActionBarPage mactivity) {
		JSONArray list = new JSONArray();
		list.put(AZ_MESSAGE);
		list.put(AZ_GIFTBAG);
		list.put(AZ_FORUM);
		// Safety is added only when the stored user's login type is 0; mactivity must be non-null
		// here because its application context is used to reach DataControl.
		if (DataControl.getInstance(mactivity.getApplicationContext())
				.getUserInfo().getLoginTpye() == 0)
			list.put(AZ_SAFETY);
		// pad the grid to full rows of three
		if (list.length() % 3 == 1) {
			// Worked example: with safety the length is 4, and 4 % 3 == 1, so two fillers bring it
			// to 6. Without safety the length is 3 and neither check adds anything.
			list.put(AZ_UNDEFINED);
			list.put(AZ_UNDEFINED);
		}
		// This check runs after the one above but cannot add a third filler, since that branch
		// leaves the length a multiple of 3.
		if (list.length() % 3 == 2) {
			list.put(AZ_UNDEFINED);
		}
		return list;
	}

	/**
	 * 用户中心中客户点击到的布局
	 * 
	 * @param type
	 *            布局的类型
	 * @param mactivity
	 *            当前activity的context
	 */
	public static void openUctype(String type, ActionBarPage mactivity) {
		// Every known code except UNDEFINED records a statistics event and opens a page. UNDEFINED
		// and unrecognised strings do nothing, so filler cells are inert when tapped. The wallet
		// case starts its page before recording; the other cases record first.
		switch (getCodeByType(type)) {
		case WALLET:
			mactivity.startPage(AnzhiWalletPage.class, null);
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_WALLET_USER);
			break;
		case MESSAGE:
		{
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_MSG_USER);
			// This case uses the one-argument startPage; every other case passes an Intent or
			// null.
			mactivity.startPage(MessagePage.class);
		}
			break;
		case VIP:
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_VIP_USER);
			mactivity.startPage(VipPage.class, null);
			break;
		case EVENT:
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_ACTION_USER);
			Intent actionIntent = new Intent();
			// ActionListPage receives REQUESTTYPE set to 1 and ISFROMVIP set to false.
			actionIntent.putExtra("REQUESTTYPE", 1);
			actionIntent.putExtra("ISFROMVIP", false);
			mactivity.startPage(ActionListPage.class, actionIntent);
			break;
		case GIFTBAG:
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_GIFT_USER);
			mactivity.startPage(GiftPage.class, null);
			// refresh pop
			mactivity.getMainActivityProxy().refreshPop();
			break;
		case FORUM:
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_FORUM_USER);
			Intent intent = new Intent();
			// The forum page is given an empty loadurl extra.
			intent.putExtra("loadurl", "");
			mactivity.startPage(AnzhiBBSPage.class, intent);
			break;
		case STRATEGY:
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_STRATEGY_USER);
			mactivity.startPage(StrategyListPage.class, null);
			break;
		case SAFETY:
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_SAFETY_USER);
			mactivity.startPage(AccountSafePage.class, null);
			break;
		case SERVICE:
			StatisticsManager.subStatisticsInfo(
					mactivity.getMainActivityProxy(),
					StatisticsManager.BTN_SERVICE_USER);
			Intent callIntent = new Intent();
			// FeedbackCenterPage receives COMEFROM set to usercenter.
			callIntent.putExtra("COMEFROM", "usercenter");
			mactivity.startPage(FeedbackCenterPage.class, callIntent);
			break;
		}
	}

}
