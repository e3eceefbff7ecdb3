/*
 * Handles each user action on a gift bag through one shared instance. getGiftbag compares the
 * gift's required level with the user's vip level. If the level is too high, it shows a recharge
 * prompt. Otherwise the status value picks the action: obtain a key, reserve, cancel a
 * reservation, copy the held key, or run a 淘号 request. Network requests run in an AsyncTask or on
 * the common task executor, and every dialog is built in code inside a runnable posted to the
 * page. Responses change the caller's GiftbagInfo in place, then registered listeners are notified
 * so pages can redraw that gift.
 */
package com.priravan.usercenter.single.sdk.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.SDKdialog;
import com.priravan.download.lib.AnzhiCommonTaskExecutor;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.GiftDetailPage;
import com.priravan.usercenter.single.sdk.activity.GiftPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.activity.PayRechargePage;
import com.priravan.usercenter.single.sdk.activity.VIPGiftPage;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.market.protocol.ObtainGiftBagProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.ReserveGiftProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.TaoHaoGiftProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftManager {

	/**
	 * Created lazily by getInstance. Every caller shares the listener list and the requestCount
	 * retry counter through this one instance.
	 */
	private static GiftManager sInstance;
	/**
	 * 数据变化监听者列表
	 */
	private List<OnGiftDataChangeListener> listeners = new ArrayList<GiftManager.OnGiftDataChangeListener>();

	/**
	 * 私有化构造方法
	 */
	private GiftManager() {
	}

	/**
	 * 获取GiftManager单例实例
	 *
	 * @return GiftManager实例
	 */
	public static synchronized GiftManager getInstance() {
		// The method is synchronized on the class, so two threads calling it on first use cannot
		// each build a separate instance.
		if (sInstance == null) {
			sInstance = new GiftManager();
		}
		return sInstance;
	}

	/**
	 * The page's main virtual activity is cast to MainActivityProxy and passed as context to every
	 * protocol here. A page whose main activity is another type throws ClassCastException at this
	 * cast before any request is sent.
	 */
	private MainActivityProxy getMainPluginFrame(PluginPage basePage) {
		return (MainActivityProxy) basePage.getMainPluginVirtualActivity();
	}

	/**
	 * 监控数据的变化
	 *
	 * @param ob
	 *
	 */
	public void registerDataChangeObserver(
			OnGiftDataChangeListener ob) {
		// This lock is the list itself. notifiyGiftDataChange holds the same lock while iterating,
		// so a registration from another thread waits until the current notification pass
		// finishes.
		synchronized (listeners) {
			// Null and already-present listeners are skipped, so registering the same object twice
			// still gives it one callback per change.
			if (ob != null && !listeners.contains(ob)) {
				listeners.add(ob);
			}
		}
	}

	/**
	 * 取消监听数据变化
	 *
	 * @param ob
	 */
	public void unregisterDataChangeObserver(
			OnGiftDataChangeListener ob) {
		synchronized (listeners) {
			// Removing a null or never-registered listener leaves the list unchanged.
			if (ob != null) {
				listeners.remove(ob);
			}
		}
	}

	/**
	 * 当数据有变时，需要通知监听者
	 *
	 * @param info
	 */
	private void notifiyGiftDataChange(GiftbagInfo info) {
		// Callbacks run on whichever thread calls this method. That is the executor runnables in
		// reserveGift and the 淘号 branch, or the main thread in onPostExecute and the download
		// dialog's buttons. Every listener receives the same GiftbagInfo object the page passed
		// in, already changed by the response.
		synchronized (listeners) {
			for (OnGiftDataChangeListener obs : listeners) {
				obs.onGiftDateChanged(info);
			}
		}
	}

	/**
	 * @param page
	 * @param info
	 * @param isVip 是否是vip礼包，vip礼包调用领取和淘号接口时要带from=32
	 */
	public void getGiftbag(final PluginPage page, final GiftbagInfo info,
			final boolean isVip) {

		// A null gift returns at once with no toast and no dialog, and the caller's loading dialog
		// is not touched.
		if (info != null) {
			int level = info.getGiftBagLevel();
			int vip = DataControl.getInstance(page.getApplicationContext())
					.getUserInfo().getVip();
			// Example: a gift of level 3 and a user at vip 2 goes to the recharge prompt. At vip 3
			// or above, the status value chooses the action below.
			if (vip < level) {
				int needPay = calculateNeedPay(page, level);
				showNeedPayDialog(page, needPay);
			} else {
				int state = info.getStatusValue();
				// Status value 1 obtains a key, 2 calls reserveGift with 1, 3 calls it with 0, 4
				// copies the stored activation key and 5 sends a 淘号 request. Any other value does
				// nothing.
				switch (state) {
				case 1:
					// Each branch casts the page to ActionBarPage for statistics without checking
					// first, so any page that reaches a status branch must be an ActionBarPage.
					StatisticsManager.subStatisticsInfo(
							((ActionBarPage) page).getMainActivityProxy(),
							StatisticsManager.OBTAIN_GIFTBAG);
					// The obtain request runs only when the gift's game package is installed.
					// Otherwise the download dialog is shown and no request is sent.
					if (AppManager.getInstance(page.getApplicationContext())
							.isInstalled(info.getPackageName())) {
						// isVip selects from value 32, otherwise 8. The same value later decides
						// whether the success dialog shows its second notice. The first argument
						// "1" marks a first attempt, so the task resets requestCount from the
						// reply.
						new GetGiftBagTask(page, info, true, isVip ? 32 : 8)
								.execute(String.valueOf(1), info.getGiftId()+"");
					} else {
						showDownloadDialog(page, info);
					}
					break;
				case 2:
					StatisticsManager.subStatisticsInfo(
							((ActionBarPage) page).getMainActivityProxy(),
							StatisticsManager.RESERVE_GIFTBAG);
					reserveGift(page, info, 1);
					break;
				case 3:
					StatisticsManager.subStatisticsInfo(
							((ActionBarPage) page).getMainActivityProxy(),
							StatisticsManager.CANCEL_RESERVE_GIFTBAG);
					reserveGift(page, info, 0);
					break;
				case 4:
					StatisticsManager.subStatisticsInfo(
							((ActionBarPage) page).getMainActivityProxy(),
							StatisticsManager.COPY_GIFTBAG_KEY);
					// This is the android.text ClipboardManager; setText replaces the clipboard
					// contents with the gift's stored activation key.
					ClipboardManager cm = (ClipboardManager) page.getActivity()
							.getSystemService(
									Context.CLIPBOARD_SERVICE);
					cm.setText(info.getActivationKey());
					// Copying needs no request, so the toast is the only feedback and listeners
					// are not notified.
					page.showToastSafe(
							page.getString(R.string.anzhi_giftuse),
							Toast.LENGTH_SHORT);
					break;
				case 5:
					StatisticsManager.subStatisticsInfo(
							((ActionBarPage) page).getMainActivityProxy(),
							StatisticsManager.TAOHAO_GIFTBAG);
					// Like obtaining, 淘号 needs the game installed; otherwise the same download
					// dialog is offered.
					if (AppManager.getInstance(page.getApplicationContext())
							.isInstalled(info.getPackageName())) {
						AnzhiCommonTaskExecutor.execute(new Runnable() {

							@Override
							public void run() {
								TaoHaoGiftProtocol protocol = new TaoHaoGiftProtocol(
										getMainPluginFrame(page),
										info.getGiftId(),
										isVip ? 32 : 8);
								// request() returns the response code synchronously inside this
								// runnable. Only 200 reaches the parsing below; any other code
								// closes the loading dialog and shows a failure toast.
								int code = protocol.request();
								if (code == 200) {
									String[] result = protocol.getData();
									// result[0] is the outcome flag. When it is 0, result[1] holds
									// a message to show. When it is 1, result[2] holds the key.
									// Integer.valueOf throws NumberFormatException if result[0] is
									// not numeric.
									int status = Integer.valueOf(result[0]);
									switch (status) {
									case 0:
										String state = result[1];
										page.showToastSafe(state,
												0);
										if (page instanceof ActionBarPage) {
											((ActionBarPage) page)
													.dismissLoadingDialogSafe();
										}

										break;
									case 1:
										String gameKey = result[2];
										// The key, the source value 5, the status text and status
										// value 5 are written into the caller's object before
										// listeners run. The object therefore still routes to this
										// 淘号 branch on a later getGiftbag call.
										info.setActivationKey(gameKey);
										info.setGiftFrom(5);
										info.setStatus("淘号");
										info.setStatusValue(5);
										// The loading dialog stays open here. The success dialog's
										// copy button, confirm button and dismiss listener close
										// it.
										showTaoHaoSuccessDiaolg(page, gameKey);
										notifiyGiftDataChange(info);
										break;
									}

								} else {
									if (page instanceof ActionBarPage) {
										((ActionBarPage) page)
												.dismissLoadingDialogSafe();
									}
									page.showToastSafe("淘号失败",
											0);
								}
							}
						});
					}
					else {
						showDownloadDialog(page, info);
					}
					break;

				default:
					break;

				}
			}
		}

	}

	/**
	 * Returns the shortfall in growth value times 100. Each level 1 to 5 reads its own minimum
	 * from DataControl. A level outside that range keeps a minimum of 0, giving zero or less for a
	 * non-negative growth value.
	 */
	private int calculateNeedPay(PluginPage page, int giftLevel) {
		int vipGrowthValue = DataControl.getInstance(
				page.getApplicationContext()).getUserInfo()
				.getVipGrowthValue();
		int minGrowthValue = 0;
		switch (giftLevel) {
		case 1:
			minGrowthValue = DataControl.getInstance(
					page.getApplicationContext()).getVIP1MinGrowthValue();
			break;
		case 2:
			minGrowthValue = DataControl.getInstance(
					page.getApplicationContext()).getVIP2MinGrowthValue();
			break;
		case 3:
			minGrowthValue = DataControl.getInstance(
					page.getApplicationContext()).getVIP3MinGrowthValue();
			break;
		case 4:
			minGrowthValue = DataControl.getInstance(
					page.getApplicationContext()).getVIP4MinGrowthValue();
			break;
		case 5:
			minGrowthValue = DataControl.getInstance(
					page.getApplicationContext()).getVIP5MinGrowthValue();
			break;
		}

		// Example: a level minimum of 80 and a user growth value of 30 give a shortfall of 50,
		// returned as 5000.
		int needGrowth = minGrowthValue - vipGrowthValue;
		return needGrowth * 100;
	}

	/**
	 * reserveState 1 requests a reservation and 0 cancels one. Both the request and the toasts
	 * below depend on it.
	 */
	private void reserveGift(final PluginPage page, final GiftbagInfo info,
			final int reserveState) {
		// If the game is not installed, a reservation request opens the download dialog instead. A
		// cancellation is still sent to the server either way.
		if (!AppManager.getInstance(page.getApplicationContext()).isInstalled(
				info.getPackageName())) {
			if (reserveState != 0) {
				showDownloadDialog(page, info);
			} else {
				AnzhiCommonTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// Sends the same request and handles the reply exactly as the installed
						// branch below. Only the route to this point differs.
						ReserveGiftProtocol protocol = new ReserveGiftProtocol(
								getMainPluginFrame(page), reserveState,
								info.getGiftId());
						int code = protocol.request();
						if (code == 200) {
							Object[] result = protocol.getData();
							// result[0] is the outcome and result[1] an optional refreshed
							// GiftbagInfo. When the refreshed object is present, its times,
							// status, counts and status value overwrite the caller's object before
							// any outcome is handled.
							int status = (Integer) result[0];
							GiftbagInfo data = (GiftbagInfo) result[1];
							if (data != null) {
								info.setStartime_st(data.getStartime_st());
								info.setEndtime_st(data.getEndtime_st());
								info.setStatus(data.getStatus());
								info.setRemainNumber(data.getRemainNumber());
								info.setReserveCount(data.getReserveCount());
								info.setStatusValue(data.getStatusValue());
								info.setAllNumber(data.getAllNumber());
							}
							// Status 0 shows a failure toast but still notifies listeners, because
							// the fields above may already have changed. A status other than 0 or
							// 1 updates the object without notifying or closing the loading
							// dialog.
							switch (status) {
							case 0:
								page.showToastSafe(reserveState == 1 ? "预订失败"
										: "取消预订失败", 0);
								notifiyGiftDataChange(info);
								if (page instanceof ActionBarPage)
									((ActionBarPage) page)
											.dismissLoadingDialogSafe();
								break;
							case 1:
								// A successful cancellation removes the gift id with
								// removeNewServerId and closes the loading dialog here. A
								// successful reservation stores the id with setNewServerId and
								// leaves the loading dialog for the success dialog to close.
								if (reserveState == 0) {
									page.showToastSafe("取消预订成功", 		0);
									DataControl.getInstance(
											page.getApplicationContext())
											.removeNewServerId(
													String.valueOf(info
															.getGiftId()));
									if (page instanceof ActionBarPage) {
										((ActionBarPage) page)
												.dismissLoadingDialogSafe();
									}
								} else {
									showReserveSuccessDialog(page, info);
									DataControl.getInstance(
											page.getApplicationContext())
											.setNewServerId(
													String.valueOf(info
															.getGiftId()));
								}
								notifiyGiftDataChange(info);
								break;
							}
						} else {
							// A non-200 code is treated as failure for either direction. Listeners
							// are still notified with the unchanged object so the page can
							// refresh.
							if (page instanceof ActionBarPage) {
								((ActionBarPage) page).dismissLoadingDialogSafe();
							}
							page.showToastSafe(reserveState == 1 ? "预订失败"
									: "取消预订失败", 0);
							notifiyGiftDataChange(info);
						}
					}
				});

			}
		} else {
			// Installed games go straight to the server for both reserving and cancelling.
			AnzhiCommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					ReserveGiftProtocol protocol = new ReserveGiftProtocol(
							getMainPluginFrame(page), reserveState, info.getGiftId());
					int code = protocol.request();
					if (code == 200) {
						Object[] result = protocol.getData();
						int status = (Integer) result[0];
						GiftbagInfo data = (GiftbagInfo) result[1];
						if (data != null) {
							info.setStartime_st(data.getStartime_st());
							info.setEndtime_st(data.getEndtime_st());
							info.setStatus(data.getStatus());
							info.setRemainNumber(data.getRemainNumber());
							info.setReserveCount(data.getReserveCount());
							info.setStatusValue(data.getStatusValue());
							info.setAllNumber(data.getAllNumber());
						}
						// Same outcome handling as the uninstalled branch above: 0 fails with a
						// toast and notification, and 1 succeeds in the direction given by
						// reserveState.
						switch (status) {
						case 0:
							page.showToastSafe(reserveState == 1 ? "预订失败"
									: "取消预订失败", 0);
							notifiyGiftDataChange(info);
							if (page instanceof ActionBarPage)
								((ActionBarPage) page)
										.dismissLoadingDialogSafe();
							break;
						case 1:
							// For a cancellation, the loading dialog is closed here. For a
							// reservation, showReserveSuccessDialog's buttons and dismiss listener
							// close it.
							if (reserveState == 0) {
								page.showToastSafe("取消预订成功",
										0);
								DataControl.getInstance(
										page.getApplicationContext())
										.removeNewServerId(
												String.valueOf(info
														.getGiftId()));
								if (page instanceof ActionBarPage) {
									((ActionBarPage) page).dismissLoadingDialogSafe();
								}
							}

							else {
								showReserveSuccessDialog(page, info);
								DataControl.getInstance(
										page.getApplicationContext())
										.setNewServerId(
												String.valueOf(info.getGiftId()));
							}
							notifiyGiftDataChange(info);
							break;
						}
					} else {
						if (page instanceof ActionBarPage) {
							((ActionBarPage) page).dismissLoadingDialogSafe();
						}
						page.showToastSafe(reserveState == 1 ? "预订失败"
								: "取消预订失败", 0);
						notifiyGiftDataChange(info);

					}
				}
			});
		}

	}

	/**
	 * Builds the recharge prompt: a notice with the needed amount and a cancel/upgrade button row.
	 * The whole layout is created inside the runnable posted to the page.
	 */
	private void showNeedPayDialog(final PluginPage basePage,
			final int needPay) {
		basePage.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout contentView = new LinearLayout(
						basePage.getActivity());
				contentView.setOrientation(LinearLayout.VERTICAL);

				TextView mTvNotice = new TextView(basePage.getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = basePage.dip2px(12);
				mTvNotice.setTextColor(-11974327);
				mTvNotice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// needPay comes straight from calculateNeedPay, so a shortfall of 50 appears here
				// as 5000.
				mTvNotice.setText("很抱歉您的VIP等级不足，充值"
						+ needPay + "元即可领取礼包");
				contentView.addView(mTvNotice, params);

				LinearLayout view = new LinearLayout(basePage.getActivity());
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setOrientation(LinearLayout.HORIZONTAL);

				Button mBtnCancel = new Button(basePage.getActivity());
				// Both buttons have width 0 and weight 1, so they split the row evenly. The cancel
				// button's 12dp right margin forms the gap between them.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						0, basePage.dip2px(38));
				mBtnCancel.setBackgroundDrawable(null);
				mBtnCancel.setText("取消");
				mBtnCancel.setGravity(Gravity.CENTER);
				mBtnCancel.setPadding(0, 0, 0, 0);
				DrawableUtil.setBtn_Grey(mBtnCancel, basePage);
				params1.weight = 1;
				params1.rightMargin = basePage.dip2px(12);
				view.addView(mBtnCancel, params1);

				Button mBtnUpLevel = new Button(basePage.getActivity());
				mBtnUpLevel.setGravity(Gravity.CENTER);
				mBtnUpLevel.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						0, basePage.dip2px(38));
				mBtnUpLevel.setText("立即升级");
				DrawableUtil.setBtn_Blue(mBtnUpLevel, basePage);
				params2.weight = 1;
				view.addView(mBtnUpLevel, params2);

				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params3.topMargin = basePage.dip2px(12);
				contentView.addView(view, params3);


				final SDKdialog dialog = new SDKdialog((ActionBarPage) basePage,
						"温馨提示", contentView);
				// However the dialog closes, this listener re-enables the detail page's button and
				// closes the page's loading dialog. It therefore also covers the dismiss calls
				// made by both buttons.
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (basePage instanceof GiftDetailPage)
							((GiftDetailPage) basePage).setButtonEnabled();
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
					}
				});

				// Touching outside the dialog does not close it, so the user must pick one of the
				// two buttons.
				dialog.setCanceledOnTouchOutside(false);

				mBtnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
					}
				});
				mBtnUpLevel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
						// VIPGiftPage and GiftPage open the recharge page with request code 100 so
						// they can handle its result. Any other page opens it with startPage and
						// expects no result.
						if (basePage instanceof VIPGiftPage
								|| basePage instanceof GiftPage)
							basePage.startPageForResult(PayRechargePage.class,
									100);
						else
							basePage.startPage(PayRechargePage.class);
					}
				});

				// showDialogSafe receives the dialog only after both button listeners and the
				// dismiss listener are attached.
				basePage.showDialogSafe(dialog);

			}
		});
	}

	/**
	 * Shows the reservation success notice with a single confirm button. This is the step that
	 * closes the loading dialog left open by a successful reservation.
	 */
	private void showReserveSuccessDialog(final PluginPage basePage,
			final GiftbagInfo info) {
		basePage.post(new Runnable() {

			@Override
			public void run() {

				LinearLayout contentView = new LinearLayout(
						basePage.getActivity());
				contentView.setOrientation(LinearLayout.VERTICAL);

				TextView mTvNotice = new TextView(basePage.getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = basePage.dip2px(12);

				mTvNotice.setTextColor(-11974327);
				mTvNotice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mTvNotice.setText(basePage.getString(R.string.gift_reserve_success));
				contentView.addView(mTvNotice, params);

				Button mBtnConfirm = new Button(basePage.getActivity());
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						basePage.dip2px(38));
				params1.topMargin = basePage.dip2px(12);
				mBtnConfirm.setText("确认");
				mBtnConfirm.setGravity(Gravity.CENTER);
				mBtnConfirm.setPadding(0, 0, 0, 0);
				DrawableUtil.setBtn_Blue(mBtnConfirm, basePage);
				contentView.addView(mBtnConfirm, params1);

				// The dialog constructor casts the page to ActionBarPage, so a non-ActionBarPage
				// page throws ClassCastException here.
				final SDKdialog dialog = new SDKdialog((ActionBarPage) basePage,
						"预订成功", contentView);

				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
					}
				});

				dialog.setCanceledOnTouchOutside(false);
				mBtnConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
						dialog.dismiss();
					}
				});
				// This dialog is shown with dialog.show() on the posted runnable, not with
				// showDialogSafe as the other dialogs are.
				dialog.show();

			}
		});
	}

	/**
	 * 游戏还没有下载应该弹出此窗口
	 */
	private void showDownloadDialog(final PluginPage basePage,
			final GiftbagInfo info) {
		// Offers to download or install the gift's game when the gift needs it installed. The
		// button label and the click action both use a download state and a download record read
		// once, when the dialog is built.
		basePage.post(new Runnable() {

			@Override
			public void run() {

				LinearLayout contentView = new LinearLayout(
						basePage.getActivity());
				contentView.setOrientation(LinearLayout.VERTICAL);

				TextView mTvNotice1 = new TextView(basePage.getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = basePage.dip2px(12);

				mTvNotice1.setTextColor(-11974327);
				mTvNotice1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mTvNotice1
						.setText(basePage.getString(R.string.azuc_down_message));
				contentView.addView(mTvNotice1, params);

				LinearLayout view = new LinearLayout(basePage.getActivity());
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setOrientation(LinearLayout.HORIZONTAL);

				Button mBtnCancel = new Button(basePage.getActivity());
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						basePage.dip2px(38));
				mBtnCancel.setBackgroundDrawable(null);
				mBtnCancel.setText("取消");
				mBtnCancel.setGravity(Gravity.CENTER);
				mBtnCancel.setPadding(0, 0, 0, 0);
				DrawableUtil.setBtn_Grey(mBtnCancel, basePage);
				params1.weight = 1;
				params1.rightMargin = basePage.dip2px(12);
				view.addView(mBtnCancel, params1);

				Button mBtnDown = new Button(basePage.getActivity());
				mBtnDown.setGravity(Gravity.CENTER);
				mBtnDown.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						basePage.dip2px(38));

				// getDownloadState can return null, which is why the state is kept as an Integer
				// and null-checked before it is compared with 5.
				final Integer state = AnzhiDownloadManager.getInstance(
						basePage.getActivity()).getDownloadState(info.getAid());

				final AnzhiDownloadInfo downloadInfo = AnzhiDownloadManager
						.getInstance(basePage.getActivity()).getDownloadInfo(
								info.getAid());

				// 状态5且安装包存在时可直接安装
				if (downloadInfo != null
						&& FileUtils.exists(downloadInfo.getApkPath())
						&& state != null && state == 5) {

					mBtnDown.setText("安装");
				} else {
					mBtnDown.setText("下载");
				}

				DrawableUtil.setBtn_Blue(mBtnDown, basePage);
				params2.weight = 1;
				view.addView(mBtnDown, params2);

				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params3.topMargin = basePage.dip2px(12);
				contentView.addView(view, params3);

				final SDKdialog dialog = new SDKdialog((ActionBarPage) basePage,
						"礼包领取", contentView);
				// Only the detail page gets a dismiss listener here, to re-enable its button.
				// Unlike the other dialogs, this one does not close the loading dialog when
				// dismissed.
				if (basePage instanceof GiftDetailPage)
					dialog.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							((GiftDetailPage) basePage).setButtonEnabled();
						}
					});

				dialog.setCanceledOnTouchOutside(false);

				mBtnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel notifies listeners with the unchanged object so the page can
						// restore its view of the gift.
						notifiyGiftDataChange(info);
						dialog.dismiss();
					}
				});

				mBtnDown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// These checks reuse the values captured when the dialog was built. A
						// download that finishes while the dialog is open still takes the download
						// path.
						if (downloadInfo != null
								&& FileUtils.exists(downloadInfo.getApkPath())
								&& state != null
								&& state == 5) {

							// installDownloaded is given the gift's aid and false; no listener is
							// notified on this path.
							AnzhiDownloadManager.getInstance(
									basePage.getActivity()).installDownloaded(
									info.getAid(), false);
						} else {
							// Listeners are notified before the download starts, with the gift's
							// fields unchanged.
							notifiyGiftDataChange(info);
							startDownApp(basePage, info);
						}

					}
				});

				basePage.showDialogSafe(dialog);

			}
		});
	}

	/**
	 * Copies the gift's id, size, name, package, icon, version fields and download URL into a new
	 * app info for the download manager. The download starts only when the page is an
	 * ActionBarPage; for any other page, nothing happens.
	 */
	private void startDownApp(PluginPage basePage, GiftbagInfo info) {
		if (info != null) {
			AnzhiAppInfo appInfo = new AnzhiAppInfo();
			appInfo.setAid(info.getAid());
			appInfo.setAppSize(info.getAppSize());
			appInfo.setAppName(info.getAppName());
			appInfo.setPackageName(info.getPackageName());
			appInfo.setGameIcon(info.getGiftIcon());
			appInfo.setAppVersionName(info.getAppVersionName());
			appInfo.setAppVersionCode(info.getAppVersionCode());
			appInfo.setGameDownloadUrl(info.getGameDownloadUrl());
			appInfo.setAnalysisPath("10000004");
			if (basePage instanceof ActionBarPage) {
				((ActionBarPage) basePage).startDownload(appInfo);
			}
		}
	}

	/**
	 * Shows the 淘号 key in a single-line box with copy and confirm buttons. The key is the value
	 * passed in, which the caller has also stored in the gift.
	 */
	protected void showTaoHaoSuccessDiaolg(final PluginPage basePage,
			final String gameKey) {
		basePage.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout contentView = new LinearLayout(
						basePage.getActivity());
				contentView.setOrientation(LinearLayout.VERTICAL);

				TextView mTvNotice1 = new TextView(basePage.getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = basePage.dip2px(8);

				mTvNotice1.setTextColor(-7697782);
				mTvNotice1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mTvNotice1.setText(basePage.getString(R.string.gift_taohao_notice1));
				contentView.addView(mTvNotice1, params);

				TextView mTvNotice2 = new TextView(basePage.getActivity());

				mTvNotice2.setTextColor(-5855578);
				mTvNotice2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				mTvNotice2.setText(basePage.getString(R.string.gift_taohao_notice2));
				params.topMargin = basePage.dip2px(5.3f);
				contentView.addView(mTvNotice2, params);

				LinearLayout view = new LinearLayout(basePage.getActivity());
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout textLL = new LinearLayout(basePage.getActivity());
				textLL.setGravity(Gravity.CENTER_VERTICAL);
				textLL.setOrientation(LinearLayout.HORIZONTAL);
				textLL.setBackgroundDrawable(basePage
						.getDrawable(R.drawable.bg_input_normal));

				TextView tv = new TextView(basePage.getActivity());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tv.setTextColor(-11974327);
				tv.setText("激活码:");
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				textLL.addView(tv, params1);

				TextView mTvGamekey = new TextView(basePage.getActivity());
				mTvGamekey.setTextColor(-5855578);
				mTvGamekey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// setLines, setSingleLine and the end ellipsis keep a long key on one line, cut
				// off with an ellipsis at the box's right edge.
				mTvGamekey.setLines(1);
				mTvGamekey.setEllipsize(TextUtils.TruncateAt.END);
				mTvGamekey.setSingleLine();
				mTvGamekey.setBackgroundDrawable(null);
				mTvGamekey.setText(gameKey);
				int padding = basePage.dip2px(5);
				mTvGamekey.setPadding(0, 0, padding, 0);
				mTvGamekey.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT);
				params2.weight = 1;
				params2.leftMargin = basePage.dip2px(3);
				textLL.addView(mTvGamekey, params2);

				// The key box takes all remaining width, through weight 1 and an 8dp gap, beside
				// the fixed 60dp by 38dp copy button.
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						0, basePage.dip2px(38));
				params3.weight = 1;
				params3.rightMargin = basePage.dip2px(8);
				view.addView(textLL, params3);

				Button mBtnCopy = new Button(basePage.getActivity());
				LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
						basePage.dip2px(60), basePage.dip2px(38));
				mBtnCopy.setText("复制");
				mBtnCopy.setBackgroundDrawable(null);
				mBtnCopy.setPadding(basePage.dip2px(12), 0,
						basePage.dip2px(12), 0);
				DrawableUtil.setBtn_Green(mBtnCopy, basePage);
				view.addView(mBtnCopy, params4);

				LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params5.topMargin = basePage.dip2px(8);
				contentView.addView(view, params5);

				Button mBtnConfirm = new Button(basePage.getActivity());
				LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						basePage.dip2px(38));
				params6.topMargin = basePage.dip2px(12);
				mBtnConfirm.setText("确认");
				mBtnConfirm.setPadding(0, 0, 0, 0);
				mBtnConfirm.setGravity(Gravity.CENTER);
				mBtnConfirm.setBackgroundDrawable(null);
				DrawableUtil.setBtn_Blue(mBtnConfirm, basePage);
				contentView.addView(mBtnConfirm, params6);

				// Copying closes the page's loading dialog, records a statistics event through an
				// unchecked ActionBarPage cast, puts the key on the clipboard and shows a toast.
				// The dialog stays open.
				mBtnCopy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage)
									.dismissLoadingDialogSafe();
						}
						StatisticsManager
								.subStatisticsInfo(
										((ActionBarPage) basePage)
												.getMainActivityProxy(),
										StatisticsManager.COPY_GIFTBAG_KEY_BY_TAOHAO_DIALOG);
						ClipboardManager cm = (ClipboardManager) basePage
								.getActivity().getSystemService(
										Context.CLIPBOARD_SERVICE);
						cm.setText(gameKey);
						basePage.showToastSafe(
								basePage.getString(R.string.anzhi_giftuse),
								Toast.LENGTH_SHORT);
					}
				});

				final SDKdialog dialog = new SDKdialog((ActionBarPage) basePage,
						"淘号成功", contentView);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
					}
				});

				// Confirm closes the loading dialog before dismissing; the dismiss listener then
				// repeats that call.
				mBtnConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
						dialog.dismiss();
					}
				});
				basePage.showDialogSafe(dialog);
			}
		});

	}

	/**
	 * Retries left in the current obtain loop. A first-request reply sets it from the server, and
	 * each later reply decrements it. As a field of the singleton, every GetGiftBagTask shares it.
	 */
	private int requestCount;

	/**
	 * Called after a gift's fields may have changed. This includes failed requests and a cancelled
	 * download dialog, where the object can be unchanged.
	 */
	public interface OnGiftDataChangeListener {
		public void onGiftDateChanged(GiftbagInfo info);
	}

	/**
	 * Sends the obtain request in the background. On the main thread it then applies the reply,
	 * reports failure, or schedules another attempt. It is an inner class, so it reads and writes
	 * requestCount on the singleton.
	 */
	class GetGiftBagTask extends AsyncTask<String, Void, String[]> {

		private GiftbagInfo info;
		/**
		 * flag is not read by the task itself; it is only handed on to each retry task.
		 */
		private boolean flag;
		private String codeDesc;
		private PluginPage basePage;
		private int mFrom;

		public GetGiftBagTask(PluginPage page, GiftbagInfo info, boolean flag,
				int from) {
			this.info = info;
			this.flag = flag;
			this.basePage = page;
			this.mFrom = from;

		}

		@Override
		protected String[] doInBackground(String... params) {
			// params[0] is "1" on the first attempt and "0" on retries. params[1] is the gift id
			// as text.
			int isFirstRequest = Integer.valueOf(params[0]);
			String giftId = params[1];
			ObtainGiftBagProtocol protocol = new ObtainGiftBagProtocol(
					getMainPluginFrame(basePage), giftId, isFirstRequest,
					mFrom);
			int code = protocol.request();
			String[] ss;
			// When the protocol reports that the code needs a new login, the task starts login,
			// closes the loading dialog and returns null. onPostExecute then only closes the
			// loading dialog again.
			if (basePage instanceof ActionBarPage
					&& ObtainGiftBagProtocol.isReLoging(code)) {
				if (basePage instanceof ActionBarPage) {
					((ActionBarPage) basePage).login(codeDesc);
					((ActionBarPage) basePage)
							.dismissLoadingDialogSafe();
				}
				ss = null;
			} else {
				ss = protocol.getData();
			}
			return ss;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Null comes from the re-login path, or from getData when there is no parsed reply.
			if (result == null) {
				if (basePage instanceof ActionBarPage) {
					((ActionBarPage) basePage).dismissLoadingDialogSafe();
				}

			} else {
				if (result != null && result.length > 0) {
					// result[0] is the outcome. On 0, result[2] holds a failure message. On 1,
					// result[1] holds the status text, result[2] the key and result[4] the
					// remaining count. On 2, result[2] holds a delay, result[3] a retry count and
					// result[4] the first-request flag. Any other value does nothing.
					int obtainStatus = Integer.valueOf(result[0]);
					switch (obtainStatus) {
					case 0:
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
						LogUtils.e("获取礼包失败----");
						String msg = result[2];
						showObtainFailToast(basePage, msg);
						break;
					case 1:
						// 获取礼包成功
						info.setStatus(result[1]);
						// Status value 4 sends a later getGiftbag call for this gift to the copy
						// branch.
						info.setStatusValue(4);
						// Integer.parseInt throws NumberFormatException if the remaining count is
						// not numeric, which ends this callback before the dialog or notification.
						info.setRemainNumber(Integer.parseInt(result[4]));
						info.setActivationKey(result[2]);
						showObtainSuccessDialog(basePage, info, mFrom);
						LogUtils.e("获取礼包成功----");
						notifiyGiftDataChange(info);
						break;
					case 2:
						LogUtils.e("再次请求获取礼包----");
						// 重新请求
						int isFirstRequest = Integer.valueOf(result[4]);
						// Example: a first reply with count 3 sets requestCount to 3 and retries.
						// Replies to the retries lower it to 2, 1 and then 0, so three retries run
						// before the failure toast.
						if (isFirstRequest == 1) {
							requestCount = Integer.valueOf(result[3]);
						} else {
							requestCount--;
						}
						if (requestCount == 0) {
							if (basePage instanceof ActionBarPage) {
								((ActionBarPage) basePage).dismissLoadingDialogSafe();
							}
							showObtainFailToast(basePage, "礼包领取失败，请稍后重试");
						} else {
							// The delay is read from result[2] and passed to postDelayed. If it
							// does not parse as a long, the exception is logged and 500 is used
							// instead.
							long requestDelayAgain = 0l;
							try {
								requestDelayAgain = Long.valueOf(result[2]);
							} catch (Exception e) {
								LogUtils.e(e);
								requestDelayAgain = 500;
							}
							basePage.postDelayed(new Runnable() {

								@Override
								public void run() {
									// Each retry is a new task, since an AsyncTask instance runs
									// only once. It is sent with "0", so the next reply decrements
									// the shared counter instead of resetting it.
									new GetGiftBagTask(basePage, info, flag,
											mFrom)
											.execute("0", info.getGiftId()+"");
								}
							}, requestDelayAgain);
						}
						break;
					}

				} else {
					if (basePage instanceof ActionBarPage) {
						((ActionBarPage) basePage).dismissLoadingDialogSafe();
					}
					LogUtils.e("获取礼包失败----");
					showObtainFailToast(basePage, "礼包领取失败，请稍后重试");
				}
			}

		}

	}

	/**
	 * Shows the message as a toast with duration 0, the value of Toast.LENGTH_SHORT.
	 */
	public void showObtainFailToast(PluginPage basePage, String msg) {
		basePage.showToastSafe(msg, 0);
	}

	/**
	 * Shows the obtained key with copy and confirm buttons. from decides whether the second notice
	 * line is added.
	 */
	private void showObtainSuccessDialog(final PluginPage basePage,
			final GiftbagInfo info, final int from) {
		basePage.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout contentView = new LinearLayout(
						basePage.getActivity());
				contentView.setOrientation(LinearLayout.VERTICAL);

				TextView mTvNotice1 = new TextView(basePage.getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = basePage.dip2px(8);

				mTvNotice1.setTextColor(-7697782);
				mTvNotice1.setText(basePage.getString(R.string.gift_taohao_notice1));
				contentView.addView(mTvNotice1, params);
				// Requests made with from value 32, the VIP path in getGiftbag, skip this extra
				// line; all other requests show it.
				if (from != 32) {
					TextView mTvNotice2 = new TextView(basePage.getActivity());

					mTvNotice2.setTextColor(-5855578);
					mTvNotice2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					mTvNotice2.setText("请尽快使用，否则会进入淘号");
					params.topMargin = basePage.dip2px(5.3f);
					contentView.addView(mTvNotice2, params);
				}
				LinearLayout view = new LinearLayout(basePage.getActivity());
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout textLL = new LinearLayout(basePage.getActivity());
				textLL.setGravity(Gravity.CENTER_VERTICAL);
				textLL.setOrientation(LinearLayout.HORIZONTAL);
				textLL.setBackgroundDrawable(basePage
						.getDrawable(R.drawable.bg_input_normal));

				TextView tv = new TextView(basePage.getActivity());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tv.setTextColor(-11974327);
				tv.setText("激活码:");
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				textLL.addView(tv, params1);

				TextView mTvGamekey = new TextView(basePage.getActivity());
				mTvGamekey.setTextColor(-5855578);
				mTvGamekey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mTvGamekey.setLines(1);
				mTvGamekey.setEllipsize(TextUtils.TruncateAt.END);
				mTvGamekey.setSingleLine();
				mTvGamekey.setBackgroundDrawable(null);
				mTvGamekey.setText(info.getActivationKey());
				int padding = basePage.dip2px(5);
				mTvGamekey.setPadding(0, 0, padding, 0);
				mTvGamekey.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT);
				params2.weight = 1;
				params2.leftMargin = basePage.dip2px(3);
				textLL.addView(mTvGamekey, params2);

				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						0, basePage.dip2px(38));
				params3.weight = 1;
				params3.rightMargin = basePage.dip2px(8);
				view.addView(textLL, params3);

				Button mBtnCopy = new Button(basePage.getActivity());
				LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
						basePage.dip2px(60), basePage.dip2px(38));
				mBtnCopy.setGravity(Gravity.CENTER);
				mBtnCopy.setPadding(basePage.dip2px(12), 0,
						basePage.dip2px(12), 0);
				mBtnCopy.setText("复制");
				mBtnCopy.setBackgroundDrawable(null);
				DrawableUtil.setBtn_Green(mBtnCopy, basePage);
				view.addView(mBtnCopy, params4);

				// Unlike the 淘号 dialog, this row has a fixed 38dp height and the confirm button
				// below it is 35dp high.
				LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						basePage.dip2px(38));
				params5.topMargin = basePage.dip2px(8);
				contentView.addView(view, params5);

				Button mBtnConfirm = new Button(basePage.getActivity());
				LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						basePage.dip2px(35));
				params6.topMargin = basePage.dip2px(8);
				mBtnConfirm.setText("确认");
				mBtnConfirm.setPadding(0, 0, 0, 0);
				mBtnConfirm.setGravity(Gravity.CENTER);
				mBtnConfirm.setBackgroundDrawable(null);
				DrawableUtil.setBtn_Blue(mBtnConfirm, basePage);
				contentView.addView(mBtnConfirm, params6);

				mBtnCopy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage)
									.dismissLoadingDialogSafe();
						}
						StatisticsManager
								.subStatisticsInfo(
										((ActionBarPage) basePage)
												.getMainActivityProxy(),
										StatisticsManager.COPY_GIFTBAG_KEY_BY_OBTAIN_DIALOG);
						ClipboardManager cm = (ClipboardManager) basePage
								.getActivity().getSystemService(
										Context.CLIPBOARD_SERVICE);
						// Reads the activation key when clicked; onPostExecute stored it in info
						// before this dialog was posted.
						cm.setText(info.getActivationKey());
						basePage.showToastSafe(
								basePage.getString(R.string.anzhi_giftuse),
								Toast.LENGTH_SHORT);
					}
				});

				final SDKdialog dialog = new SDKdialog((ActionBarPage) basePage,
						"领取成功", contentView);
				// Closing the dialog by any means closes the page's loading dialog, which stayed
				// open after a successful obtain.
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
					}
				});

				dialog.setCanceledOnTouchOutside(false);

				mBtnConfirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (basePage instanceof ActionBarPage) {
							((ActionBarPage) basePage).dismissLoadingDialogSafe();
						}
						dialog.dismiss();
					}
				});

				basePage.showDialogSafe(dialog);

			}
		});
	}
}
