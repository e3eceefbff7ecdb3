/*
 * Draws the view's text itself instead of using TextView layout: the text is split at hard
 * newlines, each piece is cut by measured width into display lines, and each line is drawn at the
 * left padding with a fixed vertical step. The number of lines kept per hard-newline segment is
 * capped through calLine, and overflow ends in an ellipsis.
 */
package com.priravan.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordBreakTextView extends TextView {
	/**
	 * Index of the last display line kept per hard-newline segment; with the default 1, each
	 * segment yields at most two lines.
	 */
	private int calLine = 1;
	/**
	 * Usable text width, refreshed in each onDraw before splitting, so calOneLine always measures
	 * against the latest drawn width.
	 */
	private float textShowWidth;
	private float space = 0;

	public WordBreakTextView(Context context) {
		super(context);
	}

	/**
	 * A positive value replaces the font leading as the extra gap between drawn lines.
	 */
	public WordBreakTextView(Context context, float spanceMulti) {
		super(context);
		this.space = spanceMulti;
	}

	public WordBreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordBreakTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getPaint().setColor(getCurrentTextColor());
		textShowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		canvas.drawColor(getDrawingCacheBackgroundColor());
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		float fmHeight = fm.descent - fm.ascent;
		if (space > 0) {
			fm.leading = space;
		}

		float x = getPaddingLeft();
		// The first baseline sits one full font height below the top padding; each following line
		// adds leading plus that height.
		float y = fmHeight + getPaddingTop();
		String txt = getText().toString();
		if (txt == null || txt.length() == 0) {
			return;
		}
		ArrayList<String> texts = autoSplit(txt);
		for (String text : texts) {
			canvas.drawText(text, x, y, getPaint());
			y += fm.leading + fmHeight;
		}

	}

	// 先text标签中是否有手工换行
	// 再判断换行后的每行数据能否放下
	private ArrayList<String> autoSplit(String content) {
		String[] tempStr = content.toString().split("\n");
		ArrayList<String> lineTexts = new ArrayList<String>();
		for (String tmp : tempStr) {
			lineTexts.addAll(calOneLine(tmp));
		}
		return lineTexts;
	}

	// 超出calLine行后的剩余内容截断并以"..."结尾
	private List<String> calOneLine(String line) {
		int start = 0;
		int end = 0;
		float textWidth = getPaint().measureText(line);
		List<String> list;
		if (textWidth <= textShowWidth) {
			list = Arrays.asList(new String[] { line });
		} else {
			list = new ArrayList<String>((int) Math
					.ceil(textWidth / textShowWidth));
			int loopIdx = 0;
			do {
				// Example with calLine 1 and a line about 2.5 widths long: pass 0 adds a
				// full-width piece, pass 1 reaches this branch, finds text still left, and adds
				// the next piece with its last character replaced by an ellipsis.
				if (loopIdx == calLine) {
					end = (end + getPaint().breakText(line, end, line.length(),
							true, textShowWidth, null));
					if (end < line.length()) {
						list.add(line.substring(start, end - 1) + "...");
					} else {
						list.add(line.substring(start));
					}
					break;
				}
				end = (end + getPaint().breakText(line, end, line.length(),
						true, textShowWidth, null));
				if (end < line.length()) {
					list.add(line.substring(start, end));
					start = end;
				} else {
					list.add(line.substring(start, line.length()));
					break;
				}
				loopIdx++;
			} while (true);
		}
		return list;
	}

	public void setCalLine(int calLine) {
		this.calLine = calLine;
	}
}
