/*
 * Backs a paged list of coupons on a coupon selection page: it builds each row, tracks which
 * coupons the user picks and the sum of their balances, and hands the selection back when
 * confirmed. The constructor seeds the selected ids from a "::"-joined string and counts locked
 * entries; onItemClick toggles selection, keeping cerPrice, ids and the confirm button in step;
 * getHolder binds rows through ViewHolder.setData, which also drops the selection of locked
 * coupons. Each holder runs a one-second Timer that advances its item's sysTime and refreshes the
 * unlock countdown; all timers collect in mTimers and keep running until cancelTimer is called.
 * closeAndSavePage joins ids back with "::" and returns them with cerPrice as result 4096.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.widget.SDKdialog;
import com.priravan.common.widget.WordBreakTextView;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.CertificateListPage;
import com.priravan.usercenter.single.sdk.activity.CertificatePage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.CertificateBean;
import com.priravan.usercenter.single.sdk.item.CertificateInfo;
import com.priravan.usercenter.single.sdk.item.UnlockSuccessBean;
import com.priravan.usercenter.single.sdk.javaprotocol.GetCertifiInfoProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.OpenLockCertificateProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CertificateAdapter extends PluginBaseAdapter<CertificateInfo> implements
		OnItemClickListener, OnClickListener {

	/**
	 * Result intent, built only in closeAndSavePage.
	 */
	private Intent reIntent;
	private List<CertificateInfo> mList;
	private CertificateListPage mActivity;
	private int serchType;//请求类型
	/**
	 * Kept in selection order; closeAndSavePage writes the ids in this order.
	 */
	private List<Long> ids;//已选礼券ID
	/**
	 * Running sum of the balances of selected coupons: onItemClick adds or subtracts a balance on
	 * each toggle, and setData subtracts one when a selected coupon turns out to be locked.
	 */
	private int cerPrice;//现金卷金额
	private int price;//实付款
	/**
	 * Counted up by seachLockCount for each batch of items and counted down once per coupon id
	 * matched after a successful unlock.
	 */
	private int lockCount = 0;
	/**
	 * Every holder's timer is added here so cancelTimer can stop them all at once.
	 */
	private List<Timer> mTimers = new ArrayList<Timer>();

	public CertificateAdapter(MainActivityProxy mPluginActivityProxy,CertificateListPage actionBarActivity,
			int serchType,List<CertificateInfo> ableList,ListView llistview, int price,String cerArray, int cerPrice) {
		super(mPluginActivityProxy,ableList, llistview);
		mList = ableList;
		this.serchType = serchType;
		mActivity = actionBarActivity;
		this.price = price;
		// For example cerArray "12::34" gives ids [12, 34]; a part that isn't a number makes
		// Long.valueOf throw. cerPrice is only taken over when cerArray is non-empty, otherwise it
		// stays 0.
		if (!TextUtils.isEmpty(cerArray)) {
			ids = new ArrayList<Long>();
			String[] idsArray = cerArray.split("::");
			for (String id : idsArray) {
				ids.add(Long.valueOf(id));
			}
			this.cerPrice = cerPrice;
			// The confirm button starts open only when the preselected coupons are worth more than
			// zero.
			if (cerPrice > 0) {
				actionBarActivity.openSureBtn();
			}
		} else {
			ids = new ArrayList<Long>();
		}
		seachLockCount(mList);
	}

	/**
	 * Adds to lockCount without resetting it, so each batch must be passed only once: the
	 * constructor passes the initial list and loadMoreData passes each new page.
	 */
	private void seachLockCount(List<CertificateInfo> mList) {
		for (CertificateInfo certificateInfo : mList) {
			if (certificateInfo.getState() == 4) {
				lockCount++;
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		CertificateInfo info = getInfos().get(position);
		if (info != null) {
			// Items whose source is not 1 cannot be selected; tapping one opens the detail page
			// with its fields as extras. One statistics event is always sent, plus a second one
			// when serchType is 2, 3 or 4.
			if (info.getSource() != 1) {
				Intent bundle = new Intent();
				bundle.putExtra("NAME", info.getName());
				bundle.putExtra("TIME", SysUtils.getDateMinuteString(info.getUseEndTime()));
				bundle.putExtra("EXPLAIN", info.getExplain());
				bundle.putExtra("VALUE", String.valueOf(info.getFaceValue()));
				bundle.putExtra("RANGE", info.getUsableRange());
				bundle.putExtra("pay_type", serchType);
				mVActivity.startPage(CertificatePage.class, bundle);
				StatisticsManager.subStatisticsInfo(mVActivity, StatisticsManager.BTN_CER_DETAILS_ABLE,  info.getState(), String.valueOf(info.getId()));
				if (serchType == 2) {
					StatisticsManager.subStatisticsInfo(mVActivity, StatisticsManager.BTN_CER_DETAILS_PAY_UNABLE, info.getId());
				} else if (serchType == 3) {
					StatisticsManager.subStatisticsInfo(mVActivity, StatisticsManager.BTN_CER_DETAILS_ABLE, info.getId());
				} else if (serchType == 4) {
					StatisticsManager.subStatisticsInfo(mVActivity, StatisticsManager.BTN_CER_DETAILS_UNABLE, info.getId());
				}
			} else {
				// Selectable items: locked ones (state 4) are refused. For users with vip > 0,
				// adding a coupon is refused once cerPrice already covers price, but deselecting
				// is still allowed because the check needs the tapped item to be unselected.
				if (info.getState() == 4) {
					mActivity.showToastSafe("请先解锁该礼券，再进行选择");
				} else if (cerPrice >= price && !info.getIsSel() && DataControl.getInstance(mActivity.getApplicationContext()).getUserInfo().getVip() > 0) {
					mActivity.showToastSafe("抵用金额已经大于订单金额");
				} else {
					// With vip 0 only one coupon can be selected: every other selected coupon is
					// cleared first and its balance subtracted. Example: A (balance 5) is selected
					// and B (balance 8) is tapped; A is cleared, cerPrice goes 5 → 0, then B is
					// selected, giving 8. Tapping B again brings it back to 0.
					if (DataControl.getInstance(mActivity.getApplicationContext()).getUserInfo().getVip() == 0) {
						for (CertificateInfo cerinfo : getInfos()) {
							if (cerinfo.getId() != info.getId() && cerinfo.getIsSel()) {
								cerinfo.setIsSel(false);
								cerPrice = cerPrice - cerinfo.getBalance();
								removeCerId(cerinfo.getId());
							}
						}
						
						if (info.getIsSel()) {
							info.setIsSel(false);
							cerPrice = cerPrice - info.getBalance();
							removeCerId(info.getId());
						} else {
							info.setIsSel(true);
							cerPrice = cerPrice + info.getBalance();
							addCerid(info.getId());
						}
					} else {
						if (info.getIsSel()) {
							info.setIsSel(false);
							cerPrice = cerPrice - info.getBalance();
							removeCerId(info.getId());
						} else {
							info.setIsSel(true);
							cerPrice = cerPrice + info.getBalance();
							addCerid(info.getId());
						}
					}
					
					// The confirm button follows the running sum, so clearing the last selection
					// closes it.
					if (cerPrice > 0) {
						mActivity.openSureBtn();
					} else {
						mActivity.closeSureBtn();
					}
					// Redraws the rows so their checkboxes pick up the new getIsSel values via
					// setData.
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Does not check for duplicates; onItemClick only calls it for an item that was unselected.
	 */
	private void addCerid(long id) {
		if (ids == null) {
			ids = new ArrayList<Long>();
		}
		ids.add(Long.valueOf(id));
	}

	/**
	 * Removes the entries equal to id by index; each Long in the list is unboxed for the
	 * comparison.
	 */
	private void removeCerId(long id) {
		if (ids != null && ids.size() > 0) {
			for (int i = 0; i < ids.size(); i++) {
				if (id == ids.get(i)) {
					ids.remove(i);
				}
			}
		}
	}

	@Override
	public ImageItem getHolder(int position, View convertView,
			ViewGroup parent) {
		CertificateInfo info = getInfos().get(position);
		ViewHolder holder;
		// A recycled view is reused only if its tag is one of this adapter's holders; otherwise a
		// new row is inflated and tagged.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder =  (ViewHolder) convertView.getTag();
		} else {
			// Checkbox visibility is set from the item the holder is created for and set again in
			// setData for each bound item.
			holder = new ViewHolder(info);
			convertView = holder.getRootView();
			convertView.setTag(holder);
		}
		holder.setData(info,getInfos(),convertView,position);
		return holder;
	}

	/**
	 * One list row. It keeps the item it currently shows in mInfo, and setData swaps that item
	 * when the row is recycled, so the holder's timer always ticks for whichever item is bound at
	 * that moment.
	 */
	class ViewHolder implements ImageItem,AsyncImageLoader.ImageCallback{
		private LinearLayout ll_range, ll_lock;
		private RelativeLayout rl_lock;
		private WordBreakTextView wtvRange,name;
		private LinearLayout llContent;
		private TextView value,explain,time,countDown,unlock;
		private ImageView ivCause,icon, tv_splitLine;
		private CheckBox checkBox;
		private View mRootView;
		private CertificateInfo mInfo;
		public Timer mTimer;
		private Button btn_unlock_cancle, btn_unlock_continue;
		private List<CertificateInfo> infos;
		private SDKdialog dialog;

		@TargetApi(11)
		public ViewHolder(CertificateInfo info) {
			mRootView = mVActivity.inflate(R.layout.certificateitem);
			checkBox = (CheckBox) mRootView.findViewWithTag("azplg_certificateitem_chk_is_checked");
			// The checkbox is disabled and not focusable, so it only mirrors getIsSel and does not
			// take focus away from the row's item click, which does the actual toggling.
			checkBox.setBackgroundDrawable(new ColorDrawable(0));
			checkBox.setEnabled(false);
			checkBox.setFocusable(false);
			checkBox.setFocusableInTouchMode(false);
			ll_range = (LinearLayout) mRootView.findViewWithTag("azplg_certificateitem_ll_rang");
			rl_lock = (RelativeLayout) mRootView.findViewWithTag("azplg_certificateitem_rl_lock");
			ll_lock = (LinearLayout) mRootView.findViewWithTag("azplg_certificateitem_ll_lock");
			ll_lock.setBackgroundColor(0x28a49684);
			tv_splitLine = (ImageView) mRootView.findViewWithTag("azplg_certificateitem_tv_splitLine");
			// On API 11 and above the divider uses the dashed drawable drawn with a software
			// layer; older versions get a solid colour instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				tv_splitLine.setImageDrawable(mVActivity.getDrawable(R.drawable.dash_line));
				tv_splitLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} else {
				tv_splitLine.setBackgroundColor(0xffc6beb3);
			}
			llContent = (LinearLayout) mRootView.findViewWithTag("azplg_certificateitem_ll_content");;
			// These text views are created in code rather than taken from the layout, limited to
			// one line with an ellipsis, and added to their containers.
			wtvRange = new WordBreakTextView(mVActivity.getActivity());
			wtvRange.setCalLine(0);
			wtvRange.setMaxLines(1);
			wtvRange.setEllipsize(TruncateAt.END);
			wtvRange.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			ll_range.addView(wtvRange,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ivCause = (ImageView) mRootView.findViewWithTag("azplg_certificateitem_iv_cause");
			icon = (ImageView) mRootView.findViewWithTag("azplg_certificateitem_tv_icon");
			value = (TextView) mRootView.findViewWithTag("azplg_certificateitem_tv_value");
			RelativeLayout myLayoutName = (RelativeLayout) mRootView.findViewWithTag("azplg_certificateitem_rl_name");
			name = new WordBreakTextView(mVActivity.getActivity());
			name.setCalLine(0);
			name.setMaxLines(1);
			name.setEllipsize(TruncateAt.END);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			myLayoutName.addView(name, params);
			explain = (TextView) mRootView.findViewWithTag("azplg_certificateitem_tv_explain");
			time = (TextView) mRootView.findViewWithTag("azplg_certificateitem_tv_time");
			countDown = (TextView) mRootView.findViewWithTag("azplg_certificateitem_tv_count_down");
			unlock = (TextView) mRootView.findViewWithTag("azplg_certificateitem_tv_open_lock");
			// The timer starts before any setData, while mInfo is still null, so early ticks
			// change nothing.
			setDeadLine();
			if (info.getSource() == 1) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			checkBox.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.checkboxmul_bg));
		}

		/**
		 * Creates at most one timer per holder, with a 0 ms delay and a 1000 ms period. Each tick
		 * adds 1000 to the bound item's sysTime on the UI thread, then asks for a countdown
		 * refresh, so the countdowns move forward without any new server data.
		 */
		private void setDeadLine() {
			if (mTimer == null) {
				mTimer = new Timer();
				mTimers.add(mTimer);
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mVActivity.post(new Runnable() {
							@Override
							public void run() {
								if (mInfo != null) {
									mInfo.setSysTime(mInfo.getSysTime() + 1000);
								}
							}
						});
						updateDeadLine();
					}
				}, 0, 1000);
			}
		}

		/**
		 * Once artificialTime has been reached, the unlock text is highlighted, the item is marked
		 * as lockable and a click opens the unlock dialog; the text then counts down to
		 * automaticTime and shows 0 minutes 0 seconds after that. Before then it counts down to
		 * artificialTime. The hours, minutes and seconds come from getBeapartDate's result[0..2],
		 * and the hours part is left out when it is 0.
		 */
		private void updateDeadLine() {
			mVActivity.post(new Runnable() {
				@Override
				public void run() {
					if (mInfo != null) {
						if (mInfo.getArtificialTime() - mInfo.getSysTime() <= 0) {
							if (unlock == null) {
								return;
							}
							unlock.setTextColor(0xffff903f);
							mInfo.setCanLock(true);
							// This replaces the toast listener that setData sets for locked items,
							// so once the manual unlock time has passed the next refresh makes the
							// unlock text open the dialog.
							unlock.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
										initUnlockDialogView();
									}
							});
								if (mInfo != null && mInfo.getAutomaticTime() - mInfo.getSysTime() <= 0) {
									final String countDownText = String.format("距自动解锁:<font color=\"#ff903f\">%s</font>分<font color=\"#ff903f\">%s</font>秒", 0, 0);
									countDown.setText(Html.fromHtml(countDownText));
									return;
								}
								int[] result = SysUtils.getBeapartDate(mInfo.getAutomaticTime() - mInfo.getSysTime());
								final String countDownText;
								if (result[0] == 0) {
									countDownText = String.format("距自动解锁:<font color=\"#ff903f\">%s</font>分<font color=\"#ff903f\">%s</font>秒", result[1], result[2]);
								} else {
									countDownText = String.format("距自动解锁 :<font color=\"#ff903f\">%s</font>小时<font color=\"#ff903f\">%s</font>分<font color=\"#ff903f\">%s</font>秒", result[0], result[1], result[2]);
								}
							countDown.setText(Html.fromHtml(countDownText));
						} else {
							int[] result = SysUtils.getBeapartDate(mInfo.getArtificialTime() - mInfo.getSysTime());
							String countDownText;
							if (result[0] == 0) {
								countDownText = String.format("距手动解锁:<font color=\"#ff903f\">%s</font>分<font color=\"#ff903f\">%s</font>秒", result[1], result[2]);
							} else {
								countDownText = String.format("距手动解锁 :<font color=\"#ff903f\">%s</font>小时<font color=\"#ff903f\">%s</font>分<font color=\"#ff903f\">%s</font>秒", result[0], result[1], result[2]);
							}
							countDown.setText(Html.fromHtml(countDownText));
						}

					}
				}
			});
		}

		/**
		 * Builds and shows a new confirmation dialog on each call, replacing the dialog field. The
		 * continue button runs OpenLockCertificateProtocol off the UI thread and posts the result
		 * back. The dialog only closes after an HTTP 200 with status 1; any other outcome leaves
		 * it open with no message.
		 */
		private void initUnlockDialogView() {
			View contentView =  mVActivity.inflate(R.layout.unlock_certificate_layout);
			btn_unlock_cancle = (Button) contentView.findViewWithTag("azplg_unlock_certificate_layout_btn_unlock_cancle");
			btn_unlock_continue = (Button) contentView.findViewWithTag("azplg_unlock_certificate_layout_btn_unlock_continue");
			DrawableUtil.setBtn_Blue(btn_unlock_cancle, mVActivity.getCurrentPage());
			DrawableUtil.setBtn_Green(btn_unlock_continue, mVActivity.getCurrentPage());
			btn_unlock_cancle.setText("取消");
			btn_unlock_continue.setText("解锁");
			btn_unlock_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_unlock_continue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInfo != null) {
						CommonTaskExecutor.execute(new Runnable() {
							
							@Override
							public void run() {
								final OpenLockCertificateProtocol protocol = new OpenLockCertificateProtocol(mVActivity, mInfo.getOrderId());
								if (protocol.request() == 200) {
									mVActivity.post(new Runnable() {
										@Override
										public void run() {
											UnlockSuccessBean data = protocol.getData();
											int status = data.getStatus();
										    if (status == 1) {
										    	// couponIds is comma-separated, for example "7,9"
										    	// gives [7, 9]. Every matching item in the row's
										    	// infos list is set to state 1 (usable), and
										    	// lockCount drops once per match.
										    	String[] ids = data.getCouponIds().split(",");
												Long[] id = new Long[ids.length];
										    	for (int i = 0; i < ids.length; i++) {
										    		id[i] = Long.valueOf(ids[i]);
										    	}
										    	for (CertificateInfo info : infos) {
										    		for (int j = 0; j < id.length; j++) {
											    		if (info.getId() == id[j]) {
											    			info.setState(1);
											    			lockCount = lockCount - 1;
											    		}
										    		}
												}
												notifyDataSetChanged();
												dialog.dismiss();
										    } 
										}
									});
									
								}
							}
						});
						
					}
					
				}
			});
			
			// The button listeners read the dialog field only when clicked, which is after it is
			// assigned here.
			dialog = new SDKdialog(mActivity,"温馨提示",contentView);
			dialog.setDismissClose(false);
			dialog.setCanceledOnTouchOutside(false);
			// Any exception from show is swallowed, so the dialog may simply not appear.
			try {
				dialog.show();
			} catch (Exception e) {
				
			} 
		}

		/**
		 * Only ever sets isSel to true from ids; clearing it is left to onItemClick and to the
		 * locked case below. Styling then depends on state, and priorityCode and the start time
		 * can override it afterwards.
		 */
		public void setData(CertificateInfo info, List<CertificateInfo> infos, View convertView, int position) {
			if (ids != null && ids.size() > 0) {
				for (long id : ids) {
					if (info.getId() == id) {
						info.setIsSel(true);
					}
				}
			}
			this.infos = infos;
			mInfo = info;
			// Set again for each bound item because holders are reused across items with different
			// sources.
			checkBox.setVisibility(info.getSource() == 1 ? View.VISIBLE : View.GONE);
			updateDeadLine();
			// Hidden by default and shown only for state 4, so a recycled row never keeps another
			// item's lock panel.
			rl_lock.setVisibility(View.GONE);
			if (info.getState() != 1) { //不可用
					ivCause.setVisibility(View.VISIBLE);
					wtvRange.setTextColor(0xff7e8390);
					value.setTextColor(0xff7e8390);
					name.setTextColor(0xff7e8390);
					wtvRange.setTextColor(0xff7e8390);
					explain.setTextColor(0xff7e8390);
					time.setTextColor(0xff7e8390);
					countDown.setTextColor(0xff7e8390);
					checkBox.setChecked(info.getIsSel());
					if(info.isCanLock())  {
						unlock.setTextColor(0xffff903f);
					} else {
						unlock.setTextColor(0xff7e8390);
					}
					llContent.setBackgroundDrawable(
							mVActivity.getDrawable(R.drawable.bg_ticket_unable));
					icon.setImageDrawable(
							mVActivity.getDrawable(R.drawable.bg_tickte_rbm));
					switch (info.getState()) {
						case 2:
							ivCause.setImageDrawable(
									mVActivity.getDrawable(R.drawable.ic_used));
							break;
						case 3:
							ivCause.setImageDrawable(
									mVActivity.getDrawable(R.drawable.ic_guoqi));
							break;
						// A locked coupon cannot stay selected: if it was selected its balance is
						// subtracted and the button closes when the sum drops to 0 or below.
						// Example: cerPrice 10 with only this coupon (balance 10) selected becomes
						// 0 and closes the button. Its id is also removed from ids.
						case 4:
							ivCause.setImageDrawable(
									mVActivity.getDrawable(R.drawable.ic_ticket_locking));
							rl_lock.setVisibility(View.VISIBLE);
							if (mInfo.getIsSel()) {
								cerPrice = cerPrice - info.getBalance();
								if (cerPrice <= 0) {
									mActivity.closeSureBtn();
								}
							}
							mInfo.setIsSel(false);
							checkBox.setChecked(false);
							removeCerId(mInfo.getId());
							unlock.setClickable(true);
							unlock.setText("立即解锁");
							unlock.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mVActivity.showToastSafe("该礼券已被锁定，倒计时结束后可手动解锁", 0);
								}
							});
							break;
					}
			} else {
				checkBox.setChecked(info.getIsSel());
				ivCause.setVisibility(View.GONE);
				wtvRange.setTextColor(0xffffffff);
				value.setTextColor(0xffffffff);
				name.setTextColor(0xffffffff);
				wtvRange.setTextColor(0xffffffff);
				explain.setTextColor(0xffffffff);
				time.setTextColor(0xffffffff);
				// Usable rows cycle through three colours by position: 0 is orange, 1 green, 2
				// blue, 3 orange again, and so on.
				switch (position % 3) {
					case 0:
						llContent.setBackgroundDrawable(
								mVActivity.getDrawable(R.drawable.bg_ticket_orange));
						icon.setImageDrawable(
								mVActivity.getDrawable(R.drawable.ic_orange));
						break;
					case 1:
						llContent.setBackgroundDrawable(
								mVActivity.getDrawable(R.drawable.bg_ticket_green));
						icon.setImageDrawable(
								mVActivity.getDrawable(R.drawable.ic_green));
						break;
					case 2:
						llContent.setBackgroundDrawable(
								mVActivity.getDrawable(R.drawable.bg_ticket_blue));
						icon.setImageDrawable(
								mVActivity.getDrawable(R.drawable.ic_blue));
						break;
	
				}
			}
			// A non-zero priorityCode overrides the state styling with the greyed-out look and
			// replaces the time text with getPriority.
			if (!(mInfo.getPriorityCode() == 0)) {
				ivCause.setVisibility(View.VISIBLE);
				wtvRange.setTextColor(0xff7e8390);
				value.setTextColor(0xff7e8390);
				name.setTextColor(0xff7e8390);
				wtvRange.setTextColor(0xff7e8390);
				explain.setTextColor(0xff7e8390);
				time.setTextColor(0xfff05c00);
				countDown.setTextColor(0xff7e8390);
				llContent.setBackgroundDrawable(
						mVActivity.getDrawable(R.drawable.bg_ticket_unable));
				icon.setImageDrawable(
						mVActivity.getDrawable(R.drawable.bg_tickte_rbm));
				ivCause.setImageDrawable(
						mVActivity.getDrawable(R.drawable.ic_tiaojianxianzhi));
				time.setText(info.getPriority());
			} else if(info.getUseStartTime() > info.getSysTime()) {
				switch (position % 3) {
					case 0:
						time.setTextColor(0xffc35018);
						break;
					case 1:
						time.setTextColor(0xff158b08);
						break;
					case 2:
						time.setTextColor(0xff026bc1);
						break;
				}
				time.setText(new StringBuilder(
						SysUtils.getDateString(info.getUseStartTime())).append("可用").toString());
			} else {
				time.setText(new StringBuilder(
						SysUtils.getDateString(info.getUseEndTime())).append("过期").toString());
			}
			name.setText(info.getName());
			value.setText(String.valueOf(info.getFaceValue()));
			wtvRange.setText("适用：" + info.getUsableRange());
			explain.setVisibility(View.VISIBLE);
			// The explanation text is always set but hidden, keeping its space, when
			// fullMinusAmount is 0.
			if (info.getFullMinusAmount() == 0) {
				explain.setVisibility(View.INVISIBLE);
			} 
			explain.setText("使用说明：" + info.getExplain());
		}

		@Override
		public View getRootView() {
			return mRootView;
		}

		/**
		 * The image-callback and image-loading methods are all empty, so rows load no images.
		 */
		@Override
		public void onLoadedFromMemCache(Drawable d, String url) {

		}

		@Override
		public void onLoadedFromBackground(Drawable d, String url) {

		}

		@Override
		public void loadImages() {
		}

		@Override
		public void cancelLoadImages() {

		}
	}

	@Override
	public int loadMoreData(List<CertificateInfo> list, int itemcount, int perpagecount) {
		// The page number comes from the items already loaded: 20 items at 10 per page request
		// page 3. Data is added and locked items counted only on a 200 response; the code is
		// returned either way.
		GetCertifiInfoProtocol protocol = new GetCertifiInfoProtocol(mVActivity, serchType, 
				itemcount / perpagecount + 1,
				perpagecount,price);
		int code = protocol.request();
		if (code == 200) {
			CertificateBean bean = new CertificateBean();
			bean = protocol.getData();
			List<CertificateInfo> data = bean.getCertificateList();
			list.addAll(data);
			seachLockCount(data);
		}
		return code;
	}
	
	/**
	 * This adapter itself never signals that the data has run out.
	 */
	@Override
	public boolean hasMore() {
		return true;
	}
	
	/**
	 * Each holder's timer runs until cancelled here; the list is not cleared, and cancelling a
	 * timer twice does no harm.
	 */
	public void cancelTimer() {
		if (mTimers.size() > 0) {
			for (Timer timer : mTimers) {
				timer.cancel();
			}
		}
	}

	/**
	 * Only the confirm button (cer_sure) is handled.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cer_sure:
			closeAndSavePage();
			break;

		default:
			break;
		}
	}

	/**
	 * Joins ids with "::", the same format the constructor parses: [12, 34] gives "12::34", and an
	 * empty list gives "". The string and cerPrice are returned with result code 4096 and the page
	 * is closed.
	 */
	public void closeAndSavePage() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if (i == ids.size() - 1) {
				sb.append(ids.get(i));
			} else {
				sb.append(String.valueOf(ids.get(i)) + "::");
			}
		}
		reIntent = new Intent();
		reIntent.putExtra("CER_ID", sb.toString());
		reIntent.putExtra("CER_PRICE", cerPrice);
		mActivity.setResultCode(4096, reIntent);
		mActivity.finishPage();
	}
	
}
