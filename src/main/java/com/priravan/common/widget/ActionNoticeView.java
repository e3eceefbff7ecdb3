/*
 * When built in code with only a Context, it sets itself up as a single-line, orange, 13dip
 * marquee that repeats without limit, and it always reports itself as focused so the marquee keeps
 * scrolling.
 */
package com.priravan.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ActionNoticeView extends TextView {
	
	/**
	 * The inflation constructors apply none of the marquee styling and leave it to the given
	 * attributes.
	 */
	public ActionNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ActionNoticeView(Context context) {
		super(context);
		setMarqueeRepeatLimit(Integer.MAX_VALUE);// 跑马灯重复次数
		setEllipsize(TextUtils.TruncateAt.MARQUEE);// 跑马灯效果
		setHorizontallyScrolling(true);// 水平滑动
		setSingleLine();
		setTextColor(0xffff903f);// 字体橙色
		setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
	}
		public ActionNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 获取焦点方法必须写为 true
	@Override
	public boolean isFocused() {
		// TextView runs a marquee only while it sees itself as focused, so returning true keeps it
		// scrolling without taking real input focus.
		return true;
	}
}
