/*
 * Clears saved message records when the app version is upgraded, by emptying the message table.
 */
package com.priravan.usercenter.single.sdk.util;

import android.content.Context;

import com.priravan.usercenter.single.sdk.db.TableMessage;

/**
 * 版本升级时初始化数据信息
 */
public class VersionUpdateInitData {
	
	/**
	 * Only message data is cleared here; nothing else stored is touched.
	 */
	public static void ClearOldVersionData(Context context){
		clearMsgData(context);
	}

	private static void clearMsgData(Context context) {
		TableMessage.getInstance(context).removeAll();
	}

}
