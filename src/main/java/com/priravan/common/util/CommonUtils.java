/*
 * Detects double clicks from one static timestamp shared by every caller.
 */
package com.priravan.common.util;

/**
 * 常用功能
 */
public class CommonUtils {
	private static long previousClickTime = -1;

	/**
	 * 判断是否是双击事件<br/>
	 * @param milliSecond 毫秒值
	 * @return true是双击事件，否则false
	 */
	public static boolean isDoubleClick(int milliSecond) {
		// A true result leaves the timestamp unchanged, so the window counts from the last call
		// that returned false.
		if (previousClickTime >= 0 && (System.currentTimeMillis() - previousClickTime) <= milliSecond) {
			return true;
		} else {
			previousClickTime = System.currentTimeMillis();
			return false;
		}
	}
}
