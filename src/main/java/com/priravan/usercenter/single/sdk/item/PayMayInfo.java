/*
 * Describes one payment option in a payment list. It pairs server data (icon URL, name, numeric
 * id, type code, channel, supported amounts, discount text, password flag) with the Android views
 * that render it: row layout, icon, name, radio button, discount label and check box. It also
 * references the PaymentItem being paid. Setters store references and getters return them
 * unchanged. Unlike PaymentItem it is not Parcelable, so it cannot be put into an Intent or Bundle
 * as is.
 */
package com.priravan.usercenter.single.sdk.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;

public class PayMayInfo {
	/**
	 * 支付方式图标
	 */
	private String icon_url;
	
	/**
	 * 支付方式名称
	 */
	private String payName;
	/**
	 * 支付方式id
	 */
	private int pay_id;
	/**
	 * 支付编码
	 */
	private String payType;
	
	/**
	 * 显示图标的
	 */
	private ImageView iv_icon;
	/**
	 * 当前选项布局
	 */
	private View view;
	
	
	/**
	 * 当前支付名称View
	 */
	private TextView tv_name;
	/**
	 * 当前支付选中状态的view
	 */
	private RadioButton rb_pay;
	
	
	
    /**
     * contenView is a second View reference, separate from view; the class does not relate the
     * two.
     */
    private View contenView;
    /**
     * Holds the order being paid. The setter stores the caller's PaymentItem reference, so later
     * changes to that object show here.
     */
    private PaymentItem payItem;
    /**
     * 支付渠道  mmas  hfbas
     */
    private String payChannel ;
    /**
     * 支付金额
     */
    private JSONArray availAmount;
    
	/**
	 * Starts true, so an option counts as clickable until setAble(false) is called.
	 */
	private boolean isAble = true;
	/**
	 * 支付方式优惠
	 */
	private TextView mBenefit;
	private String payBenefit;

	/**
	 * Defaults to false until setNeedPassWord(true) is called.
	 */
	private boolean isNeedPassWord;
	
	/**
	 * 以mm支付为标准的展示view
	 */
	private CheckBox mmAli; 
	
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public String getPayName() {
		return payName;
	}
	public void setPayName(String payName) {
		this.payName = payName;
	}
	public int getPay_id() {
		return pay_id;
	}
	
	public void setPay_id(int pay_id) {
		this.pay_id = pay_id;
	}
	/**
	 * The getter and setter use the name pay_type but read and write the payType field.
	 */
	public String getPay_type() {
		return payType;
	}
	public void setPay_type(String pay_type) {
		this.payType = pay_type;
	}
	public ImageView getIv_icon() {
		return iv_icon;
	}
	public void setIv_icon(ImageView iv_icon) {
		this.iv_icon = iv_icon;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	
	public TextView getTv_name() {
		return tv_name;
	}
	public void setTv_name(TextView tv_name) {
		this.tv_name = tv_name;
	}
	public RadioButton getRb_pay() {
		return rb_pay;
	}
	public void setRb_pay(RadioButton rb_pay) {
		this.rb_pay = rb_pay;
	}
	public View getContenView() {
		return contenView;
	}
	public void setContenView(View contenView) {
		this.contenView = contenView;
	}
	public PaymentItem getPayItem() {
		return payItem;
	}
	public void setPayItem(PaymentItem payItem) {
		this.payItem = payItem;
	}
	/**
	 * 支付渠道
	 * @return
	 */
	public String getPayChannel() {
		return payChannel;
	}
	/**
	 * 设置支付渠道
	 * @param payChannel
	 */
	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}
	/**
	 * 不同支付渠道,所支持的金额
	 * @return
	 */
	public JSONArray getAvailAmount() {
		// Returns the stored JSONArray itself, so changes a caller makes to it are seen by
		// everyone else holding this object.
		return availAmount;
	}
	/**
	 * 不同支付渠道,所支持的金额
	 * @param availAmount
	 */
	public void setAvailAmount(JSONArray availAmount) {
		this.availAmount = availAmount;
	}
	
	/**
	 * 是否可点击
	 * @return
	 */
	public boolean isAble() {
		return isAble;
	}
	/**
	 * 是否可点击
	 * @param isAble
	 */
	public void setAble(boolean isAble) {
		this.isAble = isAble;
	}
	
	
	/**
	 * 支付方式上的优惠
	 * @return
	 */
	public TextView getmBenefit() {
		return mBenefit;
	}
	/**
	 * 支付方式上的优惠
	 * @param mBenefit
	 */
	public void setmBenefit(TextView mBenefit) {
		this.mBenefit = mBenefit;
	}
	
	/**
	 * 支付方式优惠
	 * @return
	 */
	public String getPayBenefit() {
		return payBenefit;
	}
	/**
	 * 支付方式优惠
	 * @param payBenefit
	 */
	public void setPayBenefit(String payBenefit) {
		this.payBenefit = payBenefit;
	}
	/**
	 * 是否需要支付密码
	 * @return
	 */
	public boolean isNeedPassWord() {
		return isNeedPassWord;
	}
	/**
	 * 是否需要支付密码
	 * @param isNeedPassWord
	 */
	public void setNeedPassWord(boolean isNeedPassWord) {
		this.isNeedPassWord = isNeedPassWord;
	}
	
	/**
	 * 返回mm和ali所在的容器
	 * @return
	 */
	public CheckBox getMmAli() {
		return mmAli;
	}
	/**
	 * 设置mm和ali所在的容器
	 * @param mmAli
	 */
	public void setMmAli(CheckBox mmAli) {
		this.mmAli = mmAli;
	}
	
	
	
}
