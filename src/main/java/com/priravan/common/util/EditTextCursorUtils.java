/*
 * Swaps an EditText's cursor drawable by writing the resource id into TextView's
 * mCursorDrawableRes field through ReflectUtils.
 */
package com.priravan.common.util;

import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText光标设置工具
 */
public class EditTextCursorUtils {
	/**
	 * 设置EditText的光标图片为另一份<br/>
	 * @param et EditText对象
	 * @param drawableRes 光标图片资源id
	 */
	public static void setCursorDrawable(EditText et, int drawableRes) {
		// Below API 13 the call does nothing.
		if (Build.VERSION.SDK_INT >= 13) {
			ReflectUtils.setValue(int.class, TextView.class, "mCursorDrawableRes", et, drawableRes, true);
		}
	}
}
