/*
 * Supplies list rows that show either city names, taken from the first column of each row of a
 * two-dimensional array, or zone names from a flat array, chosen by which constructor was used.
 * Rows are inflated through the page and cached with a ViewHolder kept as the view tag. The row
 * equal to the selected position is drawn white on a blue background, and all others black on the
 * normal input background.
 */
package com.priravan.common.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class CityAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;
	String[][] cities;
	String[] zones;
	ActionBarPage basePage;

	/**
	 * -1 highlights no row, since list positions start at 0; setSelectedPosition only stores the
	 * value, so the caller must refresh the list to repaint.
	 */
	private int selectedPosition = -1;

	int dataKind;// 1 cities -1 zones

	public int foodpoition;

	public CityAdapter(ActionBarPage basePage, String[][] cities, int position) {
		super();
		this.basePage = basePage;
		this.cities = cities;
		this.foodpoition = position;
		this.dataKind = 1;
	}

	public CityAdapter(ActionBarPage basePage, String[] zones, int position) {
		super();
		this.basePage = basePage;
		this.zones = zones;
		this.foodpoition = position;
		this.dataKind = -1;
	}

	@Override
	public int getCount() {
		// Only the array matching dataKind was set by the constructor; the other one stays null.
		if (dataKind == 1) {
			return cities.length;
		} else
			return zones.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = basePage.inflate(R.layout.azuc_city);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewWithTag("azplg_city_textview1");
			viewHolder.layout = (LinearLayout) convertView.findViewWithTag("azplg_city_colorlayout");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set color, text style and background because a recycled view still carries
		// whatever the previous row gave it.
		if (selectedPosition == position) {
			viewHolder.textView.setTextColor(Color.WHITE);
			DrawableUtil.setTextStyle_14(viewHolder.textView);
			viewHolder.layout.setBackgroundDrawable(basePage.getDrawable(R.drawable.bg_btn_blue));
		} else {
			DrawableUtil.setTextStyle_1(viewHolder.textView);
			viewHolder.textView.setTextColor(Color.BLACK);
			viewHolder.layout.setBackgroundDrawable(basePage.getDrawable(R.drawable.bg_input_normal_));
		}

		if (dataKind == 1) {
			// Each city entry is an array whose element 0 is the displayed name.
			viewHolder.textView.setText(cities[position][0]);
		}
		if (dataKind == -1) {
			viewHolder.textView.setText(zones[position]);
		}

		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public static class ViewHolder {
		public TextView textView;
		LinearLayout layout;
	}

}
