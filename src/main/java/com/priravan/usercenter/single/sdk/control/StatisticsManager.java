/*
 * Holds event codes for usage statistics and sends them in the background. Each code is a public
 * two-element int array. A caller passes one, with optional extra values, to an overload of
 * subStatisticsInfo. That overload builds a NewStatisticsProtocol on the calling thread and queues
 * only its request() on UnimportantTaskExecutor, so the caller does not wait for it to run. No two
 * constants hold the same pair. The arrays are shared instances, so changing an element changes it
 * for every caller.
 */
package com.priravan.usercenter.single.sdk.control;

import com.priravan.common.async.UnimportantTaskExecutor;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.javaprotocol.NewStatisticsProtocol;

/**
 * Constants are not grouped strictly by first value: pairs starting with 108 and 116 appear in
 * more than one place, so search by value before adding a pair to keep every pair unique.
 */
public class StatisticsManager {

	// 打开SDK更新
	public static int[] OPEN_SDK_UPDATE = new int[] { 100, 100 };

	// 立即更新SDK
	public static int[] BTN_UPDATE_CLICK = new int[] { 100, 101 };

	// 打开登录界面
	public static int[] OPEN_LOGIN = new int[] { 101, 100 };

	// 忘记密码按钮
	public static int[] BTN_FORGETPWD_CLIK = new int[] { 101, 101 };

	// 打开注册界面
	public static int[] OPEN_REGISTER = new int[] { 102, 100 };

	// 打开绑定邮箱、手机
	public static int[] OPEN_BIND_TELANDEMAIL = new int[] { 103, 100 };
	// 关闭绑定邮箱、手机
	public static int[] BTN_CLOSE_BIND_TELANDEMAIL = new int[] { 103, 101 };
	// 打开绑定手机
	public static int[] OPEN_BIND_TEL = new int[] { 104, 100 };
	// 关闭绑定手机
	public static int[] BTN_CLOSE_BIND_TEL = new int[] { 104, 101 };

	// 打开用户中心
	public static int[] OPEN_USERINFO = new int[] { 105, 100 };

	// 我的信息
	public static int[] BTN_INFO_USER = new int[] { 105, 101 };
	// 我的钱包
	public static int[] BTN_WALLET_USER = new int[] { 105, 102 };
	// 我的消息
	public static int[] BTN_MSG_USER = new int[] { 105, 103 };
	// VIP特权
	public static int[] BTN_VIP_USER = new int[] { 105, 104 };
	// 最新活动
	public static int[] BTN_ACTION_USER = new int[] { 105, 105 };
	// 礼包礼券
	public static int[] BTN_GIFT_USER = new int[] { 105, 106 };
	// 游戏论坛
	public static int[] BTN_FORUM_USER = new int[] { 105, 107 };
	// 编辑点评
	public static int[] BTN_STRATEGY_USER = new int[] { 105, 108 };
	// 安全中心
	public static int[] BTN_SAFETY_USER = new int[] { 105, 109 };
	// 客服中心
	public static int[] BTN_SERVICE_USER = new int[] { 105, 110 };

	// 点击通行证详情说明按钮
	public static int[] BTN_CER_EXPLAIN = new int[] { 106, 101 };

	// 通过已绑定手机验证
	public static int[] BTN_CER_DETAILS_ABLE = new int[] { 106, 102 };

	// 通过未绑定手机验证
	public static int[] BTN_CER_DETAILS_UNABLE = new int[] { 106, 103 };

	// 不可以使用该验证方式
	public static int[] BTN_CER_DETAILS_PAY_UNABLE = new int[] { 106, 104 };

	// 充值按钮
	public static int[] BTN_REG_PAY = new int[] { 107, 101 };

	// 充值更多方式
	public static int[] BTN_REG_MORETYPE_PAY = new int[] { 107, 102 };

	// VIP赚安智币
	public static int[] VIP_GETAZB = new int[] { 108, 101 };
	// VIP完善资料
	public static int[] VIP_WANSHAN = new int[] { 108, 102 };
	// VIP充值返利
	public static int[] VIP_RECHARGE_REBATE = new int[] { 108, 103 };
	// 观看活动详情
	public static int[] VIP_ACTION = new int[] { 108, 104 };
	// VIP联系客服
	public static int[] VIP_SERVICE = new int[] { 108, 105 };
	// VIP点击下载VIP礼包
	public static int[] VIP_GIFT = new int[] { 108, 108 };
	// 打开动态
	public static int[] OPENT_ACTION = new int[] { 110, 100 };
	// 点击返回按钮
	public static int[] BACK_ACTION = new int[] { 110, 101 };
	// 点击x按钮
	public static int[] X_ACTION = new int[] { 110, 102 };
	// 点击标题栏返回
	public static int[] BAR_BACK_ACTION = new int[] { 110, 103 };

	/**
	 * These two use their own first values, 118 and 119, while BIND_TEL and BIND_MAIL below share
	 * 108 with the VIP entries above.
	 */
	public static int[] BIND_TEL_WEB = new int[] { 118, 100 };
	public static int[] BIND_MAIL_WEB = new int[] { 119, 100 };
	// 绑定优化
	public static int[] BIND_TEL = new int[] { 108, 109 };
	/**
	 * This continues the 108 series after VIP_GIFT's 108,108 and BIND_TEL's 108,109; no constant
	 * here uses 108,106 or 108,107.
	 */
	public static int[] BIND_MAIL = new int[] { 108, 110 };

	// 打开支付密码设置界面
	public static int[] OPEN_PAYPWD = { 120, 100 };

	// 打开支付密码管理
	public static int[] OPEN_PAYPWD_MANAGE = { 121, 100 };

	// 打来首次支付密码关闭
	public static int[] OPEN_CLOSE_PAYPWD = { 121, 101 };

	// 修改支付密码
	public static int[] CHANGE_PAYPWD = { 121, 102 };

	// 找回支付密码
	public static int[] FIND_PAYPWD = { 121, 103 };

	// 修改密码
	public static int[] CHANGE_PWD = { 121, 104 };

	/**
	 * 意见反馈
	 */
	public static int[] MY_FEEDBACK = { 122, 100 };

	/**
	 * 在线反馈
	 */
	public static int[] ONLINE_FEEDBACK = { 122, 101 };

	// 打开全部的礼包换号
	public static int[] ALL_GIFTBAG_LIST = { 123, 100 };

	// 打开我的的礼包换号
	public static int[] MY_GIFTBAG_LIST = { 124, 100 };

	// 领取礼包
	public static int[] OBTAIN_GIFTBAG = { 116, 101 };

	// 在淘号弹出框领取礼包
	public static int[] TAOHAO_GIFTBAG = { 116, 102 };

	// 预约礼包 [116] [103]
	public static int[] RESERVE_GIFTBAG = { 116, 103 };

	// 取消预约礼包 [116] [104]
	public static int[] CANCEL_RESERVE_GIFTBAG = { 116, 104 };

	// 进入全部换号礼包详情 [115] [100]
	public static int[] GIFTBAG_DETAIL_ALL = { 115, 100 };

	// 进入我的换号礼包详情 [115] [101]
	public static int[] GIFTBAG_DETAIL_MY = { 115, 101 };

	// 进入推荐换号礼包详情 [115] [102]
	public static int[] GIFTBAG_DETAIL_PUSH = { 115, 102 };

	// 复制礼包码 [116][100]
	public static int[] COPY_GIFTBAG_KEY = { 116, 100 };

	// 领取成功弹出框中复制礼包码
	public static int[] COPY_GIFTBAG_KEY_BY_OBTAIN_DIALOG = { 125, 100 };

	// 礼包淘号弹出框中复制礼包码
	public static int[] COPY_GIFTBAG_KEY_BY_TAOHAO_DIALOG = { 126, 100 };

	// 支付点击立即支付
	public static int[] PAY_NOW_PAY = { 127, 100 };

	// 点击更多支付方式
	public static int[] PAY_MORE_PAY = { 127, 101 };

	// 文字链显示
	public static int[] TEXT_LINK_SHOW = { 128, 100 };

	// 文字链点击
	public static int[] TEXT_LINK_CLIK = { 128, 101 };

	// 公告显示
	public static int[] NOTIC_SHOW = { 129, 100 };

	// 公告点击
	public static int[] NOTICE_CLIK = { 129, 101 };

	// 游戏内广告展示1
	public static int[] OUT_GAMEAD_SHOW1 = { 130, 100 };
	// 游戏内广告展示2
	public static int[] OUT_GAMEAD_SHOW2 = { 130, 101 };
	// 游戏内广告点击
	public static int[] OUT_GAME_AD_CLIK = { 130, 102 };
	// 游戏内论坛点击
	public static int[] OUT_GAME_BBS = { 130, 103 };
	// 游戏内点击退出按钮
	public static int[] OUT_GAME_OUT = { 130, 104 };

	// 点击我的cer
	public static int[] MYCERTIFICATECLICK = { 131, 100 };

	// 点击礼券
	public static int[] GIFTBALLCLICK = { 131, 101 };

	// 礼券曝光
	public static int[] GIFTBALLSHOW = { 132, 100 };
	
	// H5注册
	public static int[] H5REG = { 400, 100 };

	// 关闭实名登记界面
	public static int[] READ_CLOSE = { 133, 101 };
	// 关闭实名登记界面(CP发起)
	public static int[] READ_CLOSE_CP = { 134, 101 };

	/**
	 * Sends only the event pair. The protocol is built here, so any work its constructor does runs
	 * on the caller's thread.
	 */
	public static void subStatisticsInfo(MainActivityProxy mFrame, final int[] indos) {
		final NewStatisticsProtocol protocol = new NewStatisticsProtocol(mFrame, indos);

		// The anonymous Runnable captures the final protocol, and the executor decides when
		// request() runs, so this method returns before any result exists.
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				protocol.request();
			}
		});
	}

	/**
	 * Same as the form above, with a certificate id also passed to the protocol.
	 */
	public static void subStatisticsInfo(MainActivityProxy mFrame, final int[] indos, long certificateId) {
		final NewStatisticsProtocol protocol = new NewStatisticsProtocol(mFrame, indos, certificateId);

		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				protocol.request();
			}
		});
	}

	/**
	 * Also passes a time string along with the certificate id.
	 */
	public static void subStatisticsInfo(MainActivityProxy mFrame, final int[] indos, long certificateId, String time) {
		final NewStatisticsProtocol protocol = new NewStatisticsProtocol(mFrame, indos, certificateId, time);

		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				protocol.request();
			}
		});
	}

	/**
	 * Passes an int source with the event pair.
	 */
	public static void subStatisticsInfo(MainActivityProxy mFrame, final int[] indos, final int source) {
		final NewStatisticsProtocol protocol = new NewStatisticsProtocol(mFrame, indos, source);

		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				protocol.request();
			}
		});
	}

	/**
	 * Passes both a source and an action id; the tag overload below calls this with source 0.
	 */
	public static void subStatisticsInfo(MainActivityProxy mFrame, final int[] indos, final int source, final String actionId) {
		final NewStatisticsProtocol protocol = new NewStatisticsProtocol(mFrame, indos, source, actionId);

		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				protocol.request();
			}
		});
	}

	/**
	 * Delegates with source 0, e.g. subStatisticsInfo(frame, NOTIC_SHOW, "x") becomes
	 * subStatisticsInfo(frame, NOTIC_SHOW, 0, "x"), so the tag is sent as the action id.
	 */
	public static void subStatisticsInfo(MainActivityProxy mFrame, final int[] indos, String tag) {
		subStatisticsInfo(mFrame, indos, 0, tag);
	}

	/**
	 * Takes four string extras, t, s, tag and gameID, and passes them to the protocol in that
	 * order.
	 */
	public static void subStatisticsInfo(MainActivityProxy mFrame, final int[] indos,
			final String t, final String s, final String tag, final String gameID) {
		final NewStatisticsProtocol protocol = new NewStatisticsProtocol(mFrame, indos, t, s, tag, gameID);

		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				protocol.request();
			}
		});
	}
}
