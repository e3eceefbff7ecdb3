/*
 * Supplies one row per string in the given array to an AdapterView and highlights a single
 * selected row. getView inflates rows through the page, caches their text and background views in
 * a ViewHolder stored as the row's tag, and restyles every row it returns according to
 * selectedPosition. setSelectedPosition only records the index, so the new highlight appears on
 * the rows that getView builds afterwards.
 */
package com.priravan.common.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class ProAdapter extends BaseAdapter {
	String[] province;
	LayoutInflater inflater;
	int[] images;
	ActionBarPage basePage;

	/**
	 * Row positions start at 0, so -1 leaves every row unhighlighted.
	 */
	private int selectedPosition = -1;
	int last_item;

	public static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
		public LinearLayout layout;
	}

	public ProAdapter(ActionBarPage p_basePage,
			String[] province) {
		this.basePage = p_basePage;
		this.province = province;
	}

	public int getCount() {
		return this.province.length;
	}

	/**
	 * Returns the boxed position itself, not the string shown in that row.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.basePage.inflate(R.layout.azuc_province);
			holder = new ViewHolder();

			// Views are found by tag strings set in azuc_province, so renaming a tag there makes
			// these lookups return null.
			holder.textView = (TextView) convertView.findViewWithTag("azplg_province_textview");
			holder.layout = (LinearLayout) convertView.findViewWithTag("azplg_province_colorlayout");

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the text style, colour and background, so a recycled row never keeps
		// the highlight of the row it previously showed.
		if (selectedPosition == position) {
			DrawableUtil.setTextStyle_14(holder.textView);
			holder.layout.setBackgroundDrawable(this.basePage
					.getDrawable(R.drawable.bg_btn_blue));
			holder.textView.setTextColor(Color.WHITE);
		} else {
			DrawableUtil.setTextStyle_1(holder.textView);
			holder.textView.setTextColor(Color.BLACK);
			holder.layout.setBackgroundDrawable(this.basePage
					.getDrawable(R.drawable.bg_input_normal_));
		}
		holder.textView.setText(province[position]);

		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
