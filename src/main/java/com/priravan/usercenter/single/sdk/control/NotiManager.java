/*
 * Turns download-manager callbacks, push messages and message records into Android status-bar
 * notifications, and tracks which notification ids are showing. getInstance builds one instance
 * from the first PluginActivityProxy, and that instance registers itself as download and package
 * observer. Each callback skips silent downloads and routes by state to a notify method, which
 * picks a stable id, builds content and delete PendingIntents, loads and scales a large icon, and
 * hands everything to getSystemNotification. That method drives Notification.Builder by reflection
 * on API 14 and up, and uses the legacy constructor otherwise or after a reflection failure. Every
 * post goes through notify, which records the id so that cancel, cancelAll and the timestamp logic
 * of progress updates can see it; downloading and waiting posts also send START_FOREGROUND to
 * DaemonService, and refreshNotification sends STOP_FOREGROUND once no download remains.
 */
package com.priravan.usercenter.single.sdk.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.plugin.framework.PluginActivityProxy;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.item.MessageInfo;
import com.priravan.usercenter.single.sdk.item.PushShowInfo;
import com.priravan.usercenter.single.sdk.util.AzSDKParameter;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NotiManager implements AnzhiDownloadManager.DownloadObserver, AnzhiDownloadManager.PackageObserver {
	public final static String ACTION_INSTALL_APK = "cn.goapk.market.action.INSTALL";
	public static final int NOTIFICATION_CONTENT_SMALL_SIZE = 12;

	public static final int NOTIFICATION_CONTENT_SIZE = 14;
	private static NotiManager sInstance;
	private NotificationManager mNotiMgr;
	/**
	 * Maps a download's app id to its notification id, so every state of one download reuses a
	 * single notification slot; it also holds the VIP key, see refreshVIPNotification.
	 */
	private HashMap<Long, Integer> mAppNotificationIdMap;
	/**
	 * Maps a push id to its notification id, drawn from the range above the app ids.
	 */
	private HashMap<Integer, Integer> mPushNotificationIdMap;
	/**
	 * Filled by notifyInstalled with package name to the id its install-complete notification was
	 * posted under.
	 */
	private HashMap<String, Integer> mPackageNotificationIdMap;
	private Context mContext;
	private PluginActivityProxy mVActivity;

	/**
	 * Extra key under which getDeleteIntent stores the id of the dismissed notification.
	 */
	public static final String NOTIFICATION_ID = "notification_id";

	public static final String ID_CLICK_UPDATE = "ID_CLICK_UPDATE";

	public static final String ACTION_CLICK_DELETE_SINGLE_INTENT = "com.usercenter.sdk.action.DELETE_SINGLE_INTENT_CLICK";

	/**
	 * Id ranges: app ids run from 0 to ID_APP_MASK - 1 and push ids from ID_APP_MASK to
	 * ID_PUSH_MASK - 1; ID_VIP_MASK is used as a lookup key into the app map rather than as an id.
	 */
	private static final int ID_APP_MASK = 0xFFFF;
	private static final int ID_PUSH_MASK = 0x1FFFF;
	private static final int ID_VIP_MASK = 0x2FFFF;

	/**
	 * The counters are static while the maps belong to the instance; since only one instance is
	 * built, they advance together with its maps.
	 */
	private static int sAppNotificationId = 0;
	private static int sPushNotificationId = ID_APP_MASK;

	/**
	 * Ids posted through notify and not yet cancelled; paired with mNotifications, which keeps the
	 * posted object so notifyDownloading can tell a first post from an update.
	 */
	private Set<Integer> mNotificationIds;
	private SparseArray<Notification> mNotifications;

	private long downloadWhen;

	private Set<String> currentIconTask = Collections
			.synchronizedSet(new HashSet<String>());

	private Object notifyAppUpdateLock = new Object();

	/**
	 * Reassigned with a fresh Builder on every getSystemNotification call on API 14 and up.
	 */
	private Object mBuilder;
	
	private long updateWhen;

	/**
	 * Reflective handles to Notification.Builder, looked up once in the constructor; any that
	 * failed to resolve stay null, and invoking a null Method throws NullPointerException, which
	 * getSystemNotification catches to fall back to the legacy path.
	 */
	private Class classBuilder;

	private Method setSmallIcon, setLargeIcon, setTicker, setWhen,
			setOngoing, setAutoCancel, setContentText, setContentTitle,
			setProgress, setContentIntent, setDeleteIntent, getNotification,
			addAction;

	public static final String INSTALL_APKPATH_EXTRA_KEY = "install_path";

	private Constructor mConstructor;

	private NotiManager(PluginActivityProxy activity) {
		mVActivity = activity;
		mContext = activity.getApplicationContext();
		mAppNotificationIdMap = new HashMap<Long, Integer>(8);
		mPushNotificationIdMap = new HashMap<Integer, Integer>(4);
		mPackageNotificationIdMap = new HashMap<String, Integer>(8);
		mNotificationIds = Collections
				.synchronizedSet(new HashSet<Integer>(8));
		mNotifications = new SparseArray<Notification>(8);
		// Both observers are registered before the reflection lookup, so callbacks can arrive even
		// if the lookup below fails.
		AnzhiDownloadManager.getInstance(mContext).registerDownloadObserver(
				this);
		AnzhiDownloadManager.getInstance(mContext).registerPackageObserver(
				this);
		mNotiMgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Below API 14 the lookup is skipped and every handle stays null, so getSystemNotification
		// always uses the legacy constructor there.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				classBuilder = Class.forName("android.app.Notification$Builder");
				if (classBuilder != null) {
					// The two-int overload sets the icon together with a level;
					// getSystemNotification always passes level 0.
					setSmallIcon = classBuilder.getMethod("setSmallIcon",
							new Class[] { int.class, int.class });
					setLargeIcon = classBuilder.getMethod("setLargeIcon",
							new Class[] { Bitmap.class });
					setTicker = classBuilder.getMethod("setTicker",
							new Class[] { CharSequence.class });
					setWhen = classBuilder.getMethod("setWhen", new Class[] {
							long.class });
					setOngoing = classBuilder.getMethod("setOngoing",
							new Class[] { boolean.class });
					setAutoCancel = classBuilder.getMethod("setAutoCancel",
							new Class[] { boolean.class });
					setContentText = classBuilder.getMethod("setContentText",
							new Class[] { CharSequence.class });
					setContentTitle = classBuilder.getMethod("setContentTitle",
							new Class[] { CharSequence.class });
					setProgress = classBuilder.getMethod("setProgress",
							new Class[] { int.class, int.class, boolean.class });
					setContentIntent = classBuilder.getMethod(
							"setContentIntent", new Class[] { PendingIntent.class });
					setDeleteIntent = classBuilder.getMethod("setDeleteIntent",
							new Class[] { PendingIntent.class });
					getNotification = classBuilder.getMethod("getNotification");
					mConstructor = classBuilder
							.getConstructor(new Class[] { Context.class });

					if (Build.VERSION.SDK_INT >= 16) {
						addAction = classBuilder.getMethod("addAction",
								new Class[] { int.class, CharSequence.class,
										PendingIntent.class });
					}
				} else {
					LogUtils.e("classBuilder is null!");
				}

			} catch (ClassNotFoundException e) {
				LogUtils.e(e);
			} catch (NoSuchMethodException e) {
				LogUtils.e(e);
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls return it
	 * and ignore their activity argument.
	 */
	public static synchronized NotiManager getInstance(
			PluginActivityProxy activity) {
		if (sInstance == null) {
			sInstance = new NotiManager(activity);
		}
		return sInstance;
	}

	/**
	 * Null notifications are ignored, so a caller that built nothing posts nothing. The id is
	 * tracked before posting, so it stays tracked even if the system call throws, and cancel can
	 * still clear it.
	 */
	private void notify(int id, Notification notification) {
		if (notification != null) {
			mNotificationIds.add(id);
			synchronized (mNotifications) {
				mNotifications.put(id, notification);
			}

			try {
				if (mNotiMgr != null) {
					mNotiMgr.notify(id, notification);
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	/**
	 * Cancels with the system first, then drops the id from the tracking set; the stored
	 * Notification is removed only if the id was tracked, so unknown ids leave mNotifications
	 * untouched.
	 */
	public void cancel(int id) {
		LogUtils.i("Notification cancel " + id);
		if (mNotiMgr != null) {
			try {
				mNotiMgr.cancel(id);
				LogUtils.i("Notification canceled " + id);
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		if (mNotificationIds.remove(id)) {
			synchronized (mNotifications) {
				mNotifications.remove(id);
			}
		}
	}

	public void cancelAll() {
		// Nothing was posted through notify, so there is nothing to cancel.
		if (mNotificationIds == null || mNotificationIds.size() == 0) {
			return;
		}
		LogUtils.i("cancel all notification!!");
		// Holding the set's own lock blocks notify's add while the snapshot is cancelled and both
		// collections are cleared.
		synchronized (mNotificationIds) {
			Integer[] ids = new Integer[mNotificationIds.size()];
			mNotificationIds.toArray(ids);
			int length = ids.length;
			for (int i = 0; i < length; i++) {
				try {
					mNotiMgr.cancel(ids[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtils.i("cancel notification: " + ids[i]);
			}
			mNotificationIds.clear();
			mNotifications.clear();
		}
	}

	/**
	 * Returns the same id for the same app id for the life of the instance. New ids count up from
	 * 0; when the counter reaches ID_APP_MASK (65535), the call returns 0 and the counter restarts
	 * at 1, so the next new app gets 1. Ids handed out before the wrap stay in the map, so two
	 * apps can then share an id.
	 */
	private int getAppNotificationId(long appId) {
		synchronized (mAppNotificationIdMap) {
			Integer notiId = mAppNotificationIdMap.get(appId);
			if (notiId == null) {
				notiId = sAppNotificationId++;
				if (notiId >= ID_APP_MASK) {
					LogUtils.w("More than " + ID_APP_MASK
							+ " notification ID for app were dispatched. "
							+ "Is it normal?");
					sAppNotificationId = 1;
					notiId = 0;
				}
				mAppNotificationIdMap.put(appId, notiId);
			}

			return notiId.intValue();
		}
	}

	/**
	 * Works like getAppNotificationId on the push range: the first push gets 65535, and when the
	 * counter reaches ID_PUSH_MASK (131071) the call returns 65535 again and the counter restarts
	 * at 65536.
	 */
	private int getPushNotificationId(int pushId) {
		synchronized (mPushNotificationIdMap) {
			Integer notiId = mPushNotificationIdMap.get(pushId);
			if (notiId == null) {
				notiId = sPushNotificationId++;
				if (notiId >= ID_PUSH_MASK) {
					LogUtils.w("More than " + ID_PUSH_MASK
							+ " notification ID for push message were dispatched. "
							+ "Is it normal?");
					sPushNotificationId = ID_APP_MASK + 1;
					notiId = ID_APP_MASK;
				}
				mPushNotificationIdMap.put(pushId, notiId);
				LogUtils.d("assign notify id = " + notiId);
			}
			return notiId.intValue();
		}
	}

	/**
	 * The notification id doubles as request code and FLAG_UPDATE_CURRENT refreshes the extras, so
	 * reposting one push replaces its payload while different pushes keep separate PendingIntents.
	 */
	public PendingIntent getPushPendingIntent(int notiId, int pid,
			JSONObject json) {
		Intent intent = new Intent();
		intent.setClassName(mContext.getPackageName(),
				"com.priravan.sdk.middle.single.manage.AgencyActivity");
		intent.putExtra("PUSH_INFO", json.toString());
		intent.putExtra("PUSH_PID", pid);
		intent.putExtra("EXTRA_SWITCH_ACTIVITY", "ANZHI_PUSH");
		intent.putExtra("EXTRA_SWITCH", true);
		intent.putExtra("EXTRA_NOTI_ID", notiId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		return PendingIntent.getActivity(mContext, notiId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getDeleteIntent(int id) {
		Intent intent = new Intent(ACTION_CLICK_DELETE_SINGLE_INTENT);
		intent.setClassName(mContext.getApplicationContext(),
				"com.priravan.sdk.middle.single.manage.AnzhiReceiver");
		// The receiver gets the dismissed notification's id back through this extra.
		intent.putExtra(NOTIFICATION_ID, id);
		// The notification id is the request code, so each notification keeps its own delete
		// PendingIntent carrying its own id; FLAG_CANCEL_CURRENT only replaces the one for that id.
		return PendingIntent.getBroadcast(mContext, id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Requests the AppDetailActivity switch through AgencyActivity; the request code is the
	 * notification id, so each download's notification carries its own app id, name and package.
	 */
	public PendingIntent getDownloadPendingIntent(int notiId, long aid,
			String appName, String packName) {
		Intent intent = new Intent();
		intent.setClassName(mContext.getPackageName(),
				"com.priravan.sdk.middle.single.manage.AgencyActivity");
		intent.putExtra("EXTRA_APP_ID", aid);
		intent.putExtra("EXTRA_APP_NAME", appName);
		intent.putExtra("EXTRA_APP_PACKAGENAME", packName);
		intent.putExtra("EXTRA_NOTI_ID", notiId);
		intent.putExtra("EXTRA_DATA_TYPE", 1);
		intent.putExtra("EXTRA_SWITCH", true);
		intent.putExtra("EXTRA_SWITCH_ACTIVITY", "AppDetailActivity");
		intent.setAction(Intent.ACTION_MAIN);
		return PendingIntent.getActivity(mContext, notiId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Unlike the other intents, this one puts no notification-id extra; the id serves only as the
	 * request code.
	 */
	public PendingIntent getVIPIntent(int notiId, MessageInfo info) {
		Intent intent = new Intent();
		intent.setClassName(mContext.getPackageName(),
				"com.priravan.sdk.middle.single.manage.AgencyActivity");
		intent.putExtra("EXTRA_SWITCH", true);
		intent.putExtra("EXTRA_SWITCH_ACTIVITY", "VIPACTIVITY");
		intent.putExtra("MESSAGE_ID", info.getId());
		intent.putExtra("MESSAGE_PID", info.getPid());
		intent.setAction(Intent.ACTION_MAIN);
		return PendingIntent.getActivity(mContext, notiId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Builds one notification from the given parts; null or non-positive arguments are skipped, so
	 * the builder keeps its defaults. On the builder path, flags must equal FLAG_AUTO_CANCEL or
	 * FLAG_ONGOING_EVENT exactly to take effect, and a combined value sets neither. A progress
	 * below 0 means no bar; otherwise progress is shown out of 100, so 43 draws a bar 43% full.
	 */
	public Notification getSystemNotification(int tickerIcon, int smallIconId,
			Bitmap largeIcon, int progress, long when, int flags,
			CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText, PendingIntent contentIntent,
			PendingIntent deleteIntent) {

		Notification notification = null;
		if (Build.VERSION.SDK_INT >= 14) {

			try {
				// If reflection failed in the constructor, mConstructor is null and the
				// NullPointerException sends control to the legacy path below.
				mBuilder = mConstructor.newInstance(mContext);

				if (mBuilder != null) {

					if (largeIcon != null) {
						setLargeIcon.invoke(mBuilder, largeIcon);
					}
					if (smallIconId > 0) {
						setSmallIcon.invoke(mBuilder, smallIconId, 0);
					}
					if (tickerText != null) {
						setTicker.invoke(mBuilder, tickerText);
					}
					if (when > 0) {

						setWhen.invoke(mBuilder, when);
					}
					if (flags == Notification.FLAG_AUTO_CANCEL) {
						setAutoCancel.invoke(mBuilder, true);
					} else if (flags == Notification.FLAG_ONGOING_EVENT) {
						setOngoing.invoke(mBuilder, true);
					}

					if (contentTitle != null) {
						setContentTitle.invoke(mBuilder, contentTitle);
					}
					if (contentText != null) {
						setContentText.invoke(mBuilder, contentText);
					}
					if (progress >= 0) {
						setProgress.invoke(mBuilder, 100, progress, false);
					}
					if (contentIntent != null) {
						setContentIntent.invoke(mBuilder, contentIntent);
					}
					if (deleteIntent != null) {
						setDeleteIntent.invoke(mBuilder, deleteIntent);
					}

					// The raw icon fields are then overwritten; the timestamp only when positive,
					// so when=0 passed by a progress update keeps the builder's own time.
					notification = (Notification) getNotification
							.invoke(mBuilder);
					notification.icon = tickerIcon;
					notification.largeIcon = largeIcon;
					if (when > 0) {
						notification.when = when;
					}

					return notification;
				}
			} catch (IllegalArgumentException e) {
				LogUtils.e(e);
			} catch (IllegalAccessException e) {
				LogUtils.e(e);
			} catch (InvocationTargetException e) {
				LogUtils.e(e);
			} catch (InstantiationException e) {
				LogUtils.e(e);
			} catch (NullPointerException e) {
				LogUtils.e(e);
			}
		}

		// Reached below API 14 or after any caught reflection failure. Here flags are copied with
		// all their bits, and when is written even if it is 0.
		notification = new Notification(tickerIcon, tickerText, when);
		notification.flags = flags;
		if (deleteIntent != null) {
			notification.deleteIntent = deleteIntent;
		}
		notification.icon = tickerIcon;
		notification.tickerText = tickerText;
		// setLatestEventInfo supplies title, text and content intent on this path; progress,
		// smallIconId and largeIcon are not applied.
		notification.setLatestEventInfo(mContext, contentTitle, contentText,
				contentIntent);
		notification.when = when;
		return notification;
	}

	private int getDrawableId(String name) {
		return getResourceId("drawable", name);
	}

	private int getlayoutID(String name) {
		return getResourceId("layout", name);
	}

	private int getResId(String name) {
		return getResourceId("id", name);
	}

	private int getStringId(String name) {
		return getResourceId("string", name);
	}

	private int getAniId(String name) {
		return getResourceId("anim", name);
	}

	/**
	 * Looks resources up by name in the context's package at run time; returns -1 without a
	 * context and, as getIdentifier does, 0 when the name is not found.
	 */
	protected int getResourceId(String defType, String name) {
		return mContext == null ? -1 : mContext.getResources().getIdentifier(
				name, defType, mContext.getPackageName());
	}

	public void notifyAppPushInfo(PushShowInfo info, JSONObject json) {
		// The same push id always maps to one notification id, so a repeated push replaces its
		// earlier notification.
		int notiId = getPushNotificationId(info.getPushid());
		PendingIntent contentIntent = getPushPendingIntent(notiId,
				info.getPushid(), json);
		PendingIntent deleteIntent = getDeleteIntent(notiId);

		int tickerIcon = getDrawableId("anzhi_notification_downloading_default");
		int flags = Notification.FLAG_AUTO_CANCEL;
		String tickerText = info.getPushTitle();
		String contentTitle = info.getPushTitle();
		String contentText = info.getPushContent();
		Notification notification = null;
		LogUtils.d("push style " + info.getPushStyle());
		Bitmap largeIcon = null;
		// Content type 5 rewrites ticker, title and text around the push title with fixed wording,
		// and tries the web URL as the large icon.
		if (info.getContentType() == 5) {
			tickerText = info.getPushTitle() + "-礼包已发布";
			contentTitle = info.getPushTitle() + "-礼包已发布";
			contentText = "您预订的" + info.getPushTitle() + "礼包已发布";
			try {
				Drawable d = AsyncImageLoader.getInstance(mContext)
						.loadImageFromUrl(info.getWebUrl());
				if (d != null) {
					largeIcon = ((BitmapDrawable) d).getBitmap();
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}

		// Any failure above leaves largeIcon null, so the bundled default drawable is used
		// instead.
		if (largeIcon == null) {
			try {
				Drawable d = mVActivity
						.getDrawable(R.drawable.ic_notification_default);
				largeIcon = ((BitmapDrawable) d).getBitmap();

			} catch (Exception e) {
				LogUtils.e(e);
			}

		}
		int smallIcon = getDrawableId("anzhi_notification_small_icon");
		// Rescales the chosen icon to the 48dp square described at scaleBitmap before it reaches
		// any layout.
		largeIcon = Bitmap.createBitmap(largeIcon, 0, 0, largeIcon.getWidth(),
				largeIcon.getHeight(), scaleBitmap(largeIcon), true);
		// Style 1 posts a standard notification and style 2 may post an image notification; any
		// other style leaves notification null, which notify ignores.
		if (info.getPushStyle() == 1) {
			notification = getSystemNotification(tickerIcon, smallIcon,
					largeIcon, -1, System.currentTimeMillis(), flags,
					tickerText, contentTitle, contentText, contentIntent,
					deleteIntent);
		}
		if (info.getPushStyle() == 2) {

			// Custom big content views need API 16, so older systems get the standard layout.
			if (Build.VERSION.SDK_INT < 16) {
				notification = getSystemNotification(tickerIcon, smallIcon,
						largeIcon, -1, System.currentTimeMillis(), flags,
						tickerText, contentTitle, contentText, contentIntent,
						deleteIntent);
			} else {
				String bigHeighImg = info.getBigImgUrl();
				String smallHeightImg = info.getSmallImgUrl();
				Bitmap bigBmp = null;
				Bitmap smallBmp = null;
				try {
					Drawable d = AsyncImageLoader.getInstance(mContext)
							.loadImageFromUrl(bigHeighImg);
					if (d != null) {
						bigBmp = ((BitmapDrawable) d).getBitmap();
						LogUtils.e("bigBmp " + bigBmp);
					}

					Drawable d1 = AsyncImageLoader.getInstance(mContext)
							.loadImageFromUrl(smallHeightImg);
					if (d1 != null) {
						smallBmp = ((BitmapDrawable) d1).getBitmap();
						LogUtils.e("smallBmp " + smallBmp);
					}

				} catch (Exception e) {
					LogUtils.e(e);
				} catch (OutOfMemoryError e) {
					LogUtils.e(e);
				}
				// The image layout needs the big image; a missing small image still goes through
				// and leaves that view's bitmap null.
				if (bigBmp == null) {
					notification = getSystemNotification(tickerIcon, smallIcon,
							largeIcon, -1, System.currentTimeMillis(), flags,
							tickerText, contentTitle, contentText, contentIntent,
							deleteIntent);
				} else {
					notification = getImageNotification(bigBmp, smallBmp,
							contentIntent, deleteIntent);
				}
			}
		}
		notify(notiId, notification);
	}

	/**
	 * Builds a notification directly from two RemoteViews layouts, without the builder. The
	 * expanded layout holds bigImage scaled uniformly to the screen width: a 540px image on a
	 * 1080px screen is scaled by 2.0 on both axes, so its aspect ratio holds. The collapsed layout
	 * holds smallImage as given. The result is auto-cancelled, high priority, timestamped now and
	 * has no ticker.
	 */
	@TargetApi(value = 16)
	@SuppressLint("NewApi")
	private Notification getImageNotification(Bitmap bigImage,
			Bitmap smallImage, PendingIntent contentIntent,
			PendingIntent deleteIntent) {

		Notification imageNotification = new Notification();

		int blayoutId = getlayoutID("anzhi_notification_big_image");
		RemoteViews bContentView = new RemoteViews(mContext.getPackageName(),
				blayoutId);
		Matrix matrix = new Matrix();
		float s = SysUtils.getScreenWidth(mContext) * 1f / bigImage.getWidth();
		matrix.postScale(s, s);
		Bitmap bitmap = Bitmap.createBitmap(bigImage, 0, 0,
				bigImage.getWidth(), bigImage.getHeight(), matrix, true);
		bContentView.setImageViewBitmap(getResId("anzhi_big_image_id"), bitmap);
		imageNotification.bigContentView = bContentView;

		int slayout = getlayoutID("anzhi_notification_small_image");
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				slayout);
		contentView.setImageViewBitmap(getResId("anzhi_small_image_id"),
				smallImage);

		imageNotification.contentView = contentView;
		imageNotification.contentIntent = contentIntent;
		imageNotification.deleteIntent = deleteIntent;
		imageNotification.when = System.currentTimeMillis();
		imageNotification.priority = Notification.PRIORITY_HIGH;
		imageNotification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_HIGH_PRIORITY;
		int resId = getDrawableId("anzhi_notification_downloading_default");
		imageNotification.icon = resId;
		imageNotification.tickerText = null;

		return imageNotification;

	}

	/**
	 * Ignores both arguments. It only asks the download manager for downloading app ids and, when
	 * the list is null or empty, sends STOP_FOREGROUND to DaemonService, the counterpart of the
	 * START_FOREGROUND that notifyWaitingDownload and notifyDownloading send.
	 */
	protected void refreshNotification(AnzhiDownloadInfo dInfo,
			boolean showTicker) {
		List<Long> downloadingTasks = AnzhiDownloadManager.getInstance(mContext)
				.getDownloadingAppIds(true);

		if (downloadingTasks == null || downloadingTasks.size() == 0) {
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(),
					"com.priravan.sdk.middle.single.manage.DaemonService");
			intent.putExtra("EXTRA_OPT", "STOP_FOREGROUND");
			mContext.startService(intent);
		}
	}

	/**
	 * Posts the queued-download notification: ongoing, with no progress bar, and timestamped now
	 * on every call, since both branches of the check below pick the current time.
	 */
	private void notifyWaitingDownload(AnzhiDownloadInfo dInfo) {
		if (dInfo != null) {
			String ticker = mVActivity.getString(
					R.string.notification_downloading_title,
					dInfo.getAppName());
			String title = dInfo.getAppName() + "等待下载";
			String content = mVActivity.getString(R.string.notification_downloading_content);
			int notiId = getAppNotificationId(dInfo.getAid());
			long when = System.currentTimeMillis();
			if (mNotifications.get(notiId) == null) {
				when = System.currentTimeMillis();
			} else {
				when = System.currentTimeMillis();
			}
			PendingIntent contentIntent = getDownloadPendingIntent(notiId,
					dInfo.getAid(), dInfo.getAppName(), dInfo.getPackageName());
			// The large icon comes from the app's icon URL; if that fails, the bundled default
			// drawable is used, and either one is scaled to 48dp.
			String bigHeighImg = dInfo.getIconUrl();
			Bitmap bigBmp = null;
			try {
				Drawable d = AsyncImageLoader.getInstance(mContext)
						.loadImageFromUrl(bigHeighImg);
				if (d != null) {
					bigBmp = ((BitmapDrawable) d).getBitmap();
					bigBmp = Bitmap.createBitmap(bigBmp, 0, 0,
							bigBmp.getWidth(), bigBmp.getHeight(),
							scaleBitmap(bigBmp), true);
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}

			if (bigBmp == null) {
				Drawable d = mVActivity
						.getDrawable(R.drawable.ic_notification_default);
				bigBmp = ((BitmapDrawable) d).getBitmap();

				bigBmp = Bitmap.createBitmap(bigBmp, 0, 0, bigBmp.getWidth(),
						bigBmp.getHeight(), scaleBitmap(bigBmp), true);
			}

			int smallIcon = getDrawableId("anzhi_notification_small_icon");

			// The animation resource is written into notification.icon after building, while
			// smallIcon goes to the builder's setSmallIcon.
			Notification notification = getSystemNotification(
					getAniId("anzhi_stat_downloading"), smallIcon, bigBmp, -1,
					when, Notification.FLAG_ONGOING_EVENT, ticker, title,
					content, contentIntent, getDeleteIntent(notiId));

			
			// DaemonService receives START_FOREGROUND with this id and notification, and notify
			// then posts and tracks the notification under the same id.
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(),
					"com.priravan.sdk.middle.single.manage.DaemonService");
			intent.putExtra("EXTRA_OPT", "START_FOREGROUND");
			intent.putExtra("EXTRA_NOTI_ID", notiId);
			intent.putExtra("EXTRA_NOTIFICATION", notification);
			mContext.startService(intent);

			notify(notiId, notification);
		}
	}

	/**
	 * Called on creation, on state 1 and on every progress callback. Only the first two pass
	 * showTicker, so progress updates rebuild the notification without a ticker.
	 */
	private void notifyDownloading(boolean showTicker, AnzhiDownloadInfo dInfo) {
		if (dInfo != null) {
			String ticker = null;
			if (showTicker) {
				if (dInfo != null) {
					ticker = mVActivity.getString(
							R.string.notification_download_start_ticker,
							dInfo.getAppName());
				}
			}
			String title = mVActivity.getString(
					R.string.notification_downloading_title,
					dInfo.getAppName());
			String content = mVActivity.getString(R.string.notification_downloading_content);

			int notiId = getAppNotificationId(dInfo.getAid());
			// A first post gets the current time; once mNotifications holds the id, updates pass
			// 0, which getSystemNotification treats as no timestamp to set.
			long when = 0;
			if (mNotifications.get(notiId) == null) {
				when = System.currentTimeMillis();
			} else {
				when = 0;
			}
			PendingIntent contentIntent = getDownloadPendingIntent(notiId,
					dInfo.getAid(), dInfo.getAppName(), dInfo.getPackageName());
			int smallIcon = getDrawableId("anzhi_notification_small_icon");

			Notification notification;
			if (Build.VERSION.SDK_INT >= 16) {
				String bigHeighImg = dInfo.getIconUrl();
				Bitmap bigBmp = null;
				// An empty icon URL skips the fetch and goes straight to the default drawable.
				if (!StringUtils.isEmpty(dInfo.getIconUrl())) {
					try {
						Drawable d = AsyncImageLoader.getInstance(mContext)
								.loadImageFromUrl(bigHeighImg);
						if (d != null) {
							bigBmp = ((BitmapDrawable) d).getBitmap();
							bigBmp = Bitmap.createBitmap(bigBmp, 0, 0,
									bigBmp.getWidth(), bigBmp.getHeight(),
									scaleBitmap(bigBmp), true);
						}
					} catch (Exception e) {
						LogUtils.e(e);
					}
				}

				if (bigBmp == null) {
					Drawable d = mVActivity
							.getDrawable(R.drawable.ic_notification_default);
					bigBmp = ((BitmapDrawable) d).getBitmap();

					bigBmp = Bitmap.createBitmap(bigBmp, 0, 0,
							bigBmp.getWidth(), bigBmp.getHeight(),
							scaleBitmap(bigBmp), true);
				}

				// The manager's progress value is multiplied by 100 and truncated, so 0.437 gives
				// 43, shown against the maximum of 100.
				int progress = (int) (AnzhiDownloadManager.getInstance(mContext)
						.getDownloadProgress(dInfo.getAid()) * 100.0F);

				notification = getSystemNotification(
						getAniId("anzhi_stat_downloading"), smallIcon,
						bigBmp, progress, when, Notification.FLAG_ONGOING_EVENT,
						ticker, title, content, contentIntent,
						getDeleteIntent(notiId));

				
			} else {
				// Below API 16, no icon is fetched and no bar is drawn, and the time is always the
				// current one.
				Drawable d = mVActivity
						.getDrawable(R.drawable.ic_notification_default);
				Bitmap bigBmp = ((BitmapDrawable) d).getBitmap();

				bigBmp = Bitmap.createBitmap(bigBmp, 0, 0, bigBmp.getWidth(),
						bigBmp.getHeight(), scaleBitmap(bigBmp), true);
				notification = getSystemNotification(
						getAniId("anzhi_stat_downloading"), smallIcon,
						bigBmp, -1, System.currentTimeMillis(),
						Notification.FLAG_ONGOING_EVENT, ticker, title,
						content, contentIntent, getDeleteIntent(notiId));
			}
			// Every rebuild, progress ticks included, is sent to DaemonService as START_FOREGROUND
			// before it is posted.
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(),
					"com.priravan.sdk.middle.single.manage.DaemonService");
			intent.putExtra("EXTRA_OPT", "START_FOREGROUND");
			intent.putExtra("EXTRA_NOTI_ID", notiId);
			intent.putExtra("EXTRA_NOTIFICATION", notification);
			mContext.startService(intent);
			notify(notiId, notification);
		}
	}

	/**
	 * dInfo must be non-null, as it is dereferenced at once. The method first routes through
	 * notifyDownloadedNotification without a ticker, then posts the install-complete notice under
	 * the same app id, so the completion entry is replaced.
	 */
	public void notifyInstalled(AnzhiDownloadInfo dInfo) {
		if (!dInfo.isSilent()) {
			notifyDownloadedNotification(dInfo, false);
			int notiId = getAppNotificationId(dInfo.getAid());
			// If the package has no launchable activity, an empty Intent is used so that the
			// PendingIntent can still be built.
			Intent intent = mContext.getPackageManager()
					.getLaunchIntentForPackage(dInfo.getPackageName());
			if (intent == null) {
				intent = new Intent();
			}

			mPackageNotificationIdMap.put(dInfo.getPackageName(), notiId);

			String tickerText = mVActivity.getString(R.string.notification_install_complete_ticker,TextUtils.isEmpty(dInfo.getAppName()) ? ""
					: dInfo.getAppName().trim());
			String contentTitle = mVActivity.getString(R.string.notification_install_complete_title);
			String contentText = mVActivity.getString(R.string.notification_install_complete_content,
							TextUtils.isEmpty(dInfo.getAppName()) ? ""
									: dInfo.getAppName().trim());
			// Request code 0 is shared, but launch intents for different packages name different
			// components, so they still yield distinct PendingIntents.
			PendingIntent contentIntent = PendingIntent
					.getActivity(mContext, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			int smallIcon = getDrawableId("anzhi_notification_small_icon");

			// No large icon is given here, so the builder sets none and notification.largeIcon
			// ends up null.
			Notification notification = getSystemNotification(
					getDrawableId("anzhi_stat_download_complete"), smallIcon,
					null, -1, System.currentTimeMillis(),
					Notification.FLAG_AUTO_CANCEL, tickerText, contentTitle,
					contentText, contentIntent, getDeleteIntent(notiId));

			notify(notiId, notification);
		}
	}

	protected void notifyDownloadedNotification(AnzhiDownloadInfo dInfo,
			boolean showTicker) {
		if (dInfo != null) {
			// For the plugin package or the host's own package, the download's notification is
			// only cancelled; other packages get an auto-cancel completion notice under the same
			// id.
			if (dInfo.getPackageName().equals(AzSDKParameter.PLUGIN_PKG)
					|| dInfo.getPackageName()
							.equals(mContext.getPackageName())) {
				cancel(getAppNotificationId(dInfo.getAid()));
			} else {
				String titleText = mVActivity
						.getString(R.string.notification_download_complete_ticker,
								dInfo.getAppName());

				String tickerText = null;
				// A ticker appears only when the download is in state 5 and the caller asked for
				// one: onDownloadStateChanged passes true and notifyInstalled passes false.
				if (dInfo != null
						&& dInfo.getDownloadState() == 5) {
					if (showTicker)
						tickerText = mVActivity
								.getString(R.string.notification_download_complete_ticker,
										dInfo.getAppName());
				}

				int notiId = getAppNotificationId(dInfo.getAid());
				String contentText = mVActivity
						.getString(R.string.notification_download_complete_content_one);
				PendingIntent contentIntent = getDownloadPendingIntent(notiId,
						dInfo.getAid(), dInfo.getAppName(),
						dInfo.getPackageName());

				String bigHeighImg = dInfo.getIconUrl();
				Bitmap bigBmp = null;
				try {
					Drawable d = AsyncImageLoader.getInstance(mContext)
							.loadImageFromUrl(bigHeighImg);
					if (d != null) {
						bigBmp = ((BitmapDrawable) d).getBitmap();
						bigBmp = Bitmap.createBitmap(bigBmp, 0, 0,
								bigBmp.getWidth(), bigBmp.getHeight(),
								scaleBitmap(bigBmp), true);
					}
				} catch (Exception e) {
					LogUtils.e(e);
				}

				if (bigBmp == null) {
					Drawable d = mVActivity
							.getDrawable(R.drawable.ic_notification_default);
					bigBmp = ((BitmapDrawable) d).getBitmap();

					bigBmp = Bitmap.createBitmap(bigBmp, 0, 0,
							bigBmp.getWidth(), bigBmp.getHeight(),
							scaleBitmap(bigBmp), true);
				}

				int smallIcon = getDrawableId("anzhi_notification_small_icon");
				long when = System.currentTimeMillis();
				Notification notification = getSystemNotification(
						getDrawableId("anzhi_stat_download_complete"),
						smallIcon, bigBmp, -1, when,
						Notification.FLAG_AUTO_CANCEL, tickerText, titleText,
						contentText, contentIntent, getDeleteIntent(notiId));
				notify(notiId, notification);
			}
		}
	}

	protected void notifyDownloadFailedNotification(AnzhiDownloadInfo dInfo) {
		if (dInfo != null) {
			String tickerText = null;
			// State 4 gets a ticker; state 10 also reaches here from onDownloadStateChanged but
			// posts without one. The title always uses the ticker wording.
			if (dInfo.getDownloadState() == 4) {
				tickerText = mVActivity.getString(
						R.string.notification_download_failed_ticker,
						dInfo.getAppName());
			}

			int notiId = getAppNotificationId(dInfo.getAid());

			String titleText = mVActivity.getString(
					R.string.notification_download_failed_ticker,
					dInfo.getAppName());
			String contentText = mVActivity.getString(R.string.notification_download_failed_content_one);

			PendingIntent contentIntent = getDownloadPendingIntent(notiId,
					dInfo.getAid(), dInfo.getAppName(), dInfo.getPackageName());

			String bigHeighImg = dInfo.getIconUrl();
			Bitmap bigBmp = null;
			try {
				Drawable d = AsyncImageLoader.getInstance(mContext)
						.loadImageFromUrl(bigHeighImg);
				if (d != null) {
					bigBmp = ((BitmapDrawable) d).getBitmap();
					bigBmp = Bitmap.createBitmap(bigBmp, 0, 0,
							bigBmp.getWidth(), bigBmp.getHeight(),
							scaleBitmap(bigBmp), true);
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}

			if (bigBmp == null) {
				Drawable d = mVActivity
						.getDrawable(R.drawable.ic_notification_default);
				bigBmp = ((BitmapDrawable) d).getBitmap();

				bigBmp = Bitmap.createBitmap(bigBmp, 0, 0, bigBmp.getWidth(),
						bigBmp.getHeight(), scaleBitmap(bigBmp), true);
			}
			long when = System.currentTimeMillis();

			int smallIcon = getDrawableId("anzhi_notification_small_icon");

			Notification notification = getSystemNotification(
					getDrawableId("anzhi_stat_error"), smallIcon, bigBmp, -1,
					when, Notification.FLAG_AUTO_CANCEL, tickerText, titleText,
					contentText, contentIntent, getDeleteIntent(notiId));

			notify(notiId, notification);
		}
	}

	protected void refreshVIPNotification(MessageInfo info) {
		String tickerText = info.getTitle();
		String titleText = info.getTitle();
		// Keys the app map with ID_VIP_MASK as if it were an app id, so every message shares one
		// notification id from the app range and each call replaces the previous message.
		int notiId = getAppNotificationId(ID_VIP_MASK);
		String contentText = info.getSummary();
		PendingIntent contentIntent = getVIPIntent(notiId, info);

		// Always uses the bundled default drawable as the large icon; no remote image is fetched.
		Drawable d = mVActivity.getDrawable(R.drawable.ic_notification_default);
		Bitmap largeIcon = ((BitmapDrawable) d).getBitmap();

		largeIcon = Bitmap.createBitmap(largeIcon, 0, 0, largeIcon.getWidth(),
				largeIcon.getHeight(), scaleBitmap(largeIcon), true);

		int smallIcon = getDrawableId("anzhi_notification_small_icon");

		Notification notification = getSystemNotification(
				getDrawableId("anzhi_notification_downloading_default"), smallIcon,
				largeIcon, -1, System.currentTimeMillis(),
				Notification.FLAG_AUTO_CANCEL, tickerText, titleText,
				contentText, contentIntent, getDeleteIntent(notiId));
		notify(notiId, notification);
	}


	// Scales the bitmap to a 48dp square large icon.
	private Matrix scaleBitmap(Bitmap resultBitmap) {
		float density = mContext.getResources().getDisplayMetrics().density;

		Matrix m = new Matrix();

		try {
			// Width and height are scaled separately, so the result is square whatever the input
			// shape: at density 2.0, a 200x100 bitmap gets factors 0.48 and 0.96 and becomes 96x96
			// pixels. A zero side is divided by 1 instead.
			m.setScale(48 * density / (resultBitmap.getWidth() == 0 ? 1 : resultBitmap.getWidth()),
					48 * density / (resultBitmap.getHeight() != 0 ? resultBitmap .getHeight() : 1));
		} catch (Exception e) {
			LogUtils.e(e);
			// Falls back to the identity scale, so the caller still gets a usable matrix.
			m.setScale(1f, 1f);
		}

		return m;
	}

	@Override
	public void onDownloadCreated(AnzhiDownloadInfo info) {
		// Silent downloads never get notifications. A download created in state 2 shows as
		// waiting; any other state starts the downloading notification with a ticker.
		if (!(info.isSilent())) {
			if (info.getDownloadState() == 2) {
				notifyWaitingDownload(info);
			} else {
				notifyDownloading(true, info);
			}
		}
	}

	@Override
	public void onDownloadStateChanged(AnzhiDownloadInfo info, int newState) {
		if (!(info.isSilent())) {
			// States not listed post nothing. State 3 removes the download's notification, while
			// 4, 10 and 5 replace it with a failed or completed notice; each of these then calls
			// refreshNotification, so the foreground service is stopped once no download is left.
			switch (newState) {
			case 1:
				notifyDownloading(true, info);
				break;
			case 2:
				notifyWaitingDownload(info);
				break;
			case 3:
				cancel(getAppNotificationId(info.getAid()));
				refreshNotification(info, false);
				break;
			case 4:
			case 10:
				notifyDownloadFailedNotification(info);
				refreshNotification(info, false);
				break;
			case 5:
				notifyDownloadedNotification(info, true);
				refreshNotification(info, false);
				break;
			}
		}
	}

	@Override
	public void onDownloadProgressed(AnzhiDownloadInfo info, long downloadedBytes,
			long appSize) {

		// Every progress callback rebuilds and reposts the notification, icon loading included,
		// without a ticker.
		if (!(info.isSilent())) {
			notifyDownloading(false, info);
		}
	}

	@Override
	public void onDownloadDeleted(AnzhiDownloadInfo info) {
		if (!(info.isSilent())) {
			// Reuses the download's mapped id, so deleting a download removes whichever
			// notification it last showed.
			cancel(getAppNotificationId(info.getAid()));
		}
	}

	@Override
	public void onPackageAdd(PackageInfo info, boolean isReplace) {
		if (info != null) {
			// Only fresh installs are handled; replacements are ignored. The stored download must
			// match the installed version code, which is checked again after the lookup by package
			// and version.
			if (!isReplace) {
				AnzhiDownloadInfo dInfo = AnzhiDownloadManager.getInstance(mContext)
						.getDownloadInfo(info.packageName, info.versionCode);
				if (dInfo != null) {
					if (dInfo.getAppVersionCode() == info.versionCode) {
						notifyInstalled(dInfo);
					}

				}
			}
		}
	}

	@Override
	public void onPackageRemoved(String packageName, boolean isReplace) {

	}
}
