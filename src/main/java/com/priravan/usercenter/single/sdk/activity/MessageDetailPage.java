/*
 * Shows one message as a vertical stack built in code: a centred title, a centred date line, and
 * the body in a WordBreakTextView. All three values come from the Intent in onPageCreate and are
 * read before super.onPageCreate runs. Every margin is given in dp and converted with dip2px.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.widget.WordBreakTextView;
import com.priravan.usercenter.single.sdk.util.SysUtils;

/**
 * Description: 消息详情页面
 *
 */
public class MessageDetailPage extends ActionBarPage {
	private String messageTitle;
	private long messageStartTime;
	private String messageContent;


	@Override
	public void onPageCreate(Intent bundle) {
		messageTitle = bundle.getStringExtra("MessageTitle");
		// A missing start time gives 0, which is passed to SysUtils.getStringDate unchanged.
		messageStartTime = bundle.getLongExtra("MessageStartTime", 0);
		messageContent = bundle.getStringExtra("MessageContent");
		super.onPageCreate(bundle);
	}

	@Override
	public String getTitle() {
		return "消息详情";
	}

	@Override
	public View getContentView() {
		LinearLayout sv = new LinearLayout(getActivity());
		sv.setOrientation(LinearLayout.VERTICAL);
		TextView mTVTitle = new TextView(getActivity());
		mTVTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		mTVTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// The colours are ARGB values with full alpha: a dark grey title, a lighter grey time and
		// a mid grey body.
		mTVTitle.setTextColor(0xff494949);
		mTVTitle.setText(messageTitle);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(dip2px(12), dip2px(10), dip2px(12), 0);
		sv.addView(mTVTitle, params);
		TextView mTVTime = new TextView(getActivity());
		mTVTime.setGravity(Gravity.CENTER_HORIZONTAL);
		mTVTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTVTime.setTextColor(0xffa6a6a6);

		// The date line is formatted from the millisecond value of the MessageStartTime extra.
		mTVTime.setText(SysUtils.getStringDate(messageStartTime));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only 2dp separates the time from the title, so the two read as one header block.
		params1.setMargins(dip2px(12), dip2px(2), dip2px(12), 0);
		sv.addView(mTVTime, params1);
		WordBreakTextView tv = new WordBreakTextView(getActivity(),
				dip2px(5));
		tv.setTextColor(0xff8a8a8a);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setCalLine(10000);
		tv.setText(messageContent);
		// The body fills the remaining width and height, with 12dp side and bottom margins and a
		// 6.8dp gap below the time.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params2.setMargins(dip2px(12), dip2px(6.8f),
				dip2px(12), dip2px(12));
		sv.addView(tv, params2);
		return sv;
	}
}
