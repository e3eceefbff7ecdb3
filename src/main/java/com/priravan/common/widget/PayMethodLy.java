/*
 * Builds payment-method rows by inflating the same layout and filling its TextViews, which are
 * found by tag. getTwoPAyView fills the left and right name and price, while getOnePayView fills
 * only the left pair. Text is set only when every given string is non-empty.
 */
package com.priravan.common.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

public class PayMethodLy {

	/**
	 * 单独组合界面，及左右界面。
	 * @param page mainactivity
	 * @param liftName 名称
	 * @return View
	 */
	public static View getTwoPAyView(MainActivityProxy page,String liftName,String liftPrice,String rightName,String rightPrice){
		View mBootView=page.inflate(R.layout.pay_method_ly);
		// If any of the four strings is null or empty, none is set and the inflated layout keeps
		// its own text.
		if (!TextUtils.isEmpty(liftPrice)&&!TextUtils.isEmpty(liftName)&&!TextUtils.isEmpty(rightName)&&!TextUtils.isEmpty(rightPrice)){
		((TextView)mBootView.findViewWithTag("azplg_pay_method_ly_lift_name")).setText(liftName);
		((TextView)mBootView.findViewWithTag("azplg_pay_method_ly_lift_price")).setText(liftPrice);
		((TextView)mBootView.findViewWithTag("azplg_pay_method_ly_right_name")).setText(rightName);
		((TextView)mBootView.findViewWithTag("azplg_pay_method_ly_right_price")).setText(rightPrice);
		}
		return mBootView;
	}
	/**
	 * 单独左界面
	 */
	public static View getOnePayView(MainActivityProxy page,String liftName,String liftPrice){
		View mBootView=page.inflate(R.layout.pay_method_ly);
		// The right-side views of the layout are left as inflated; the two left strings must both
		// be non-empty for either to be set.
		if (!TextUtils.isEmpty(liftPrice)&&!TextUtils.isEmpty(liftName)){
			((TextView)mBootView.findViewWithTag("azplg_pay_method_ly_lift_name")).setText(liftName);
			((TextView)mBootView.findViewWithTag("azplg_pay_method_ly_lift_price")).setText(liftPrice);
		}
		return mBootView;
	}
}
