/*
 * Runs the work that follows a successful login. It saves login state and the account locally,
 * returns a login JSON to the caller, and then hands slow network work to a background executor.
 * That work either opens a real-name verification page or fetches an online notice, and it also
 * queries gift counts, ads and phone-binding data. A "welcome back" toast is posted to the UI
 * thread, and a repeating Timer pulls message IDs and text links, syncing them into the local
 * message and coupon-ball tables. Static fields (the current user, the timer, the toast views and
 * two first-show flags) carry state between these paths, and release() cancels the timer and
 * resets the flags so the next login starts fresh.
 */
package com.priravan.usercenter.single.sdk.control;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.db.AnzhiExternalDB;
import com.priravan.usercenter.single.sdk.db.TableAccount;
import com.priravan.usercenter.single.sdk.db.TableAdvertInfo;
import com.priravan.usercenter.single.sdk.db.TableCertificateBallShow;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.item.CertificateBallShowInfo;
import com.priravan.usercenter.single.sdk.item.MessageInfo;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetCerNumProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.GetOnlineNoticeIDProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.GetnoticeContentAfterSign;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageContentProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageIdsListProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.GetAdInfoProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.GetNewGiftNumProtocol;
import com.priravan.usercenter.single.sdk.net.NewHttpEngine;
import com.priravan.usercenter.single.sdk.util.AzSDKParameter;
import com.priravan.usercenter.single.sdk.util.CRequest;
import com.priravan.usercenter.single.sdk.util.IdentityVerificationUtils;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.VersionUpdateInitData;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so every login and every timer tick shares the same fields; concurrent
 * logins overwrite each other's user, toast views and timer.
 */
public class LoginSuccessManage {
    /**
     * Guards creating and cancelling mTimer, so that loginResult and release never leave two
     * repeating timers alive.
     */
    private static Object mLock = new Object();

    public static final String KEY_ISFRIST_LOGIN = "KEY_ISFRIST_LOGIN";
    /**
     * Written by loginResult on the caller's thread and read by startOtherActvity on the executor
     * thread; it holds the most recent login's user.
     */
    private static UserInfo mUserInfo;
    /**
     * The single repeating message/text-link poller; each login cancels the previous one before
     * scheduling a new one.
     */
    private static Timer mTimer;
    /**
     * Toast views are re-inflated by initLoginToast on every login, so these fields always point
     * at the latest inflated layout.
     */
    private static View toastView;
    private static TextView tv_toastName;
    private static TextView tv_toastTime;
    private static LinearLayout ll_last_login_info;
    /**
     * Stays true until showGiftBall finds a visible coupon row in the database; while true, every
     * message pull re-queries the table. release() sets it back to true.
     */
    private static boolean isFirstShow = true;
    /**
     * Reset to true at the start of every reqMessageIDS, so the gift ball is shown at most once
     * per pull from incoming messages, however many coupon messages arrive.
     */
    private static boolean isFirstMessageShow = true;

    /**
     * 登陆成功处理方法
     */
    public static void loginResult(final UserInfo info, final ActionBarPage activity,
                                   final MainActivityProxy frame, int code,
                                   String code_desc, final boolean isloginOperator, int loginType) {
        // When activity is null, all local state updates are skipped, but frame.notifiLoginSuccess
        // at the end still runs, so frame must never be null.
        if (activity != null) {
            // Old-version data is cleared only on the first login after an update, and only when
            // the plugin version code is 4200.
            if (DataControl.getInstance(activity.getApplicationContext()).isFirstUpdata()) {
                if (AzSDKParameter.sPluginVersionCode == 4200) {
                    VersionUpdateInitData.ClearOldVersionData(activity.getApplicationContext());
                }
            }
            // The first-update flag is cleared unconditionally after the check, so the cleanup can
            // run at most once.
            DataControl.getInstance(activity.getApplicationContext()).setFirstUpdata(false);
            frame.setisSubed(false);
            mUserInfo = info;
            activity.getMainActivityProxy().setHeaderBmp(null);
            // Resetting the text-link shown state lets the next reqTextLink request a link again.
            TextLink.setShowState(false);
            // 设置自动操作状态
            DataControl.getInstance(activity.getApplicationContext()).setAutoLogin(true);
            // 记录登录状态
            DataControl.getInstance(activity.getApplicationContext()).setIsLogin(true);
            // 记录登录状态
            activity.setLoginState(true);
            // 已经不是第一次登录了
            DataControl.getInstance(activity.getApplicationContext()).setNotFristLogin();

            // 记录用户账号和密码
            TableAccount.getInstance(frame.getApplicationContext()).insertUserInfo(
                    activity.getApplicationContext(), info);

            //缓存中保存当前用户信息
            AnzhiExternalDB.getInstance(frame.getApplicationContext()).insertUser(info);

            // 返回用户中心参数
            activity.callBack(0,
                    JsonUtils.creatCallJsonForlogin(info, code, code_desc,
                            frame.getApplicationContext()));
            //登录成功后再去查询礼包条数，礼券条数，弹出实名认证页面（开启实名认证后才弹）
            CommonTaskExecutor.execute(new Runnable() {
                // Runs on a background executor, so the blocking protocol requests and the
                // 2-second sleep in startOtherActvity stay off the UI thread.
                @Override
                public void run() {
                    // The auth/notice step runs first and may sleep for two seconds, so the gift
                    // counts, ads and phone data requests below wait behind it, one after another
                    // on this thread.
                    if (DataControl.getInstance(activity.getApplicationContext()).getNeedRealNameAuth()) {
                        // 弹出实名认证页面
                        IdentityVerificationUtils.initRealNameAuth(activity);
                    }
                    //弹出实名认证或在线公告
                    startOtherActvity(activity, isloginOperator);
                    //查询礼包礼券条数
                    getTipInfo(activity);
                    //请求广告
                    getAdInfo(frame);
                    //请求绑定手机界面所需要的后台数据
                    NewHttpEngine httpEngine = new NewHttpEngine(activity.getApplicationContext());
                    // Fetches the backend data that the phone-binding screen needs, using frame as
                    // its target.
                    httpEngine.getTel(frame);
                }
            });

            // The toast is posted only while the host activity is alive; the timer and executor
            // work below run either way.
            if (!activity.getActivity().isFinishing()) {
                // 登录成功提醒
                activity.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inflates a fresh toast layout, which reassigns the static view fields
                        // that the lines below write into.
                        initLoginToast(activity);
                        // 当用户的上次信息不为空和null,再显示登录提示
                        if (!TextUtils.isEmpty(info.getLastlongtime())
                                && !TextUtils.isEmpty(info.getLocation())) {
                            String loginName = info.getUserName();
                            // Login type 1 greets the user by phone number; every other type uses
                            // the user name.
                            if (info.getLoGinTpye() == 1) {
                                loginName = info.getTel();
                            }
                            // The name is wrapped in a font tag and rendered through
                            // Html.fromHtml, so markup inside the name would be interpreted, not
                            // shown as text.
                            tv_toastName.setText(Html.fromHtml("<font color='#1ebaff'> "
                                    + loginName + "</font>,欢迎您回来"));
                            tv_toastTime.setText(Html
                                    .fromHtml("上次登录时间:<font color='#1ebaff'> "
                                            + info.getLastlongtime() + "</font>  登录地点:<font color='#1ebaff'> "
                                            + info.getLocation() + "</font>"));
                            // The 1 passed below is a showToastSafe argument whose meaning is
                            // defined by ActionBarPage.
                            if (null != toastView) {
                                activity.showToastSafe(toastView, 1);
                            }
                        }
                    }
                });
            }

            // Cancelling under the lock first ensures that a re-login replaces the poller instead
            // of adding a second one.
            synchronized (mLock) {
                if (null != mTimer) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                // The first run comes 100 ms after scheduling, and later runs follow at the
                // interval DataControl returns; for example, 60000 gives a pull every 60 s.
                // Timer.schedule throws if that period is zero or negative.
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the Timer's own thread: message IDs are pulled first, then the
                        // text link, one after the other on each tick.
                        reqMessageIDS(frame);
                        // 请求文字链
                        reqTextLink(frame);
                    }
                }, 100L, DataControl.getInstance(
                        frame.getApplicationContext()).getMessageIdsIntervalTime());
            }

        }
        // 通知登录成功刷新
        frame.notifiLoginSuccess(loginType);
    }


    /**
     * 显示悬浮球
     */
    private static void showGiftBall(MainActivityProxy frame) {
        //要显示的礼券浮球从数据库中做查询
        List<CertificateBallShowInfo> certificateBallShowInfo = TableCertificateBallShow.getInstance(
                frame.getApplicationContext()).find("is_show_off='0'" + " AND p_id=" + sqlLiteral(DataControl.getInstance(frame.getApplicationContext()).getUserInfo().getPid()), null, null, null);
        // Any non-deleted, not-shown-off coupon row for the current pid shows the ball once and
        // clears isFirstShow, so later pulls stop reading the table. If no row matches, the flag
        // stays true and the next tick queries again.
        if (certificateBallShowInfo != null && certificateBallShowInfo.size() > 0 && frame.getGiftBall() != null) {
            LogUtils.e("heguowen 读库展示");
            frame.getGiftBall().showBall();
            isFirstShow = false;
        } else {
            LogUtils.e("heguowen query no data or is show off!!");
        }
    }

    /**
     * 请求文字链
     */
    private static void reqTextLink(MainActivityProxy frame) {
        // Nothing is requested when there is no text-link view or a link is already marked as
        // shown.
        if (frame.getTextLink() != null) {
            if (!TextLink.isShowState()) {
                GetOnlineNoticeIDProtocol mGetOnlineNoticeIDProtocol = new GetOnlineNoticeIDProtocol(
                        frame, GetOnlineNoticeIDProtocol.CODE_TXTE_LINK);
                final int mGetOnlineNoticeIDCode = mGetOnlineNoticeIDProtocol
                        .request();
                // A 200 response takes only the first feedbackList entry's contentId. A missing
                // feedbackList makes optString return "", which the JSONArray constructor rejects,
                // so that case ends in the catch block.
                if (mGetOnlineNoticeIDCode == 200) {
                    JSONObject json = mGetOnlineNoticeIDProtocol.getData();
                    try {
                        JSONArray mFeedBackList = new JSONArray(json.optString("feedbackList"));
                        if(null==mFeedBackList ||mFeedBackList.length()==0){
                            return;
                        }
                            JSONObject mFeedbackobj = new JSONObject(mFeedBackList.getString(0));
                        // optLong returns 0 when contentId is absent, so showLink can be called
                        // with 0.
                        long mContentId = mFeedbackobj.optLong("contentId");
                        frame.showLink(mContentId);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                // Code 201 means the text link should be hidden; any other code, apart from 200,
                // leaves it as it is.
                if (mGetOnlineNoticeIDCode == 201) {
                    if (frame.getTextLink() != null) {
                        frame.getTextLink().hideTextLink();
                    }
                }
            }
        }
    }


    /**
     * 通知中心查询
     */
    private static void getTipInfo(ActionBarPage activity) {

        //查询礼包条数
        GetNewGiftNumProtocol mGetNewGiftNumProtocol = new GetNewGiftNumProtocol(activity.getMainActivityProxy());
        // The return codes of both count requests are discarded here; each request blocks the
        // calling background thread until it finishes.
        mGetNewGiftNumProtocol.request();
        //查询礼券条数
        GetCerNumProtocol mGetCerNumProtocol = new GetCerNumProtocol(activity.getMainActivityProxy());
        mGetCerNumProtocol.request();
    }

    /**
     * 请求广告接口
     */
    public static void getAdInfo(MainActivityProxy frame) {
        //清空旧的广告数据
        TableAdvertInfo.getInstance(frame.getApplicationContext()).removeAll();
        // The old ads were removed before this request, so a failed request leaves the ad table
        // empty instead of stale.
        GetAdInfoProtocol mGetAdInfoProtocol = new GetAdInfoProtocol(frame);
        mGetAdInfoProtocol.request();
    }


    /**
     * 请求消息列表ID
     */
    public static synchronized void reqMessageIDS(MainActivityProxy frame) {
        // The method is synchronized on the class, so timer ticks never overlap one another here;
        // the per-pull ball flag is re-armed on each call.
        isFirstMessageShow = true;
        LogUtils.e("heguowen 拉消息id");
        MessageIdsListProtocol mMessageIdsListProtocol = new MessageIdsListProtocol(frame);
        // Only code 200 processes the list; any other code skips straight to the new-message
        // refresh, the top-message cleanup and the first-show check below.
        int code = mMessageIdsListProtocol.request();
        if (code == 200) {
            // One try wraps the whole loop, so an exception on any message (for example, an empty
            // content list at get(0)) stops processing the rest of this pull.
            try {
                List<MessageInfo> mMessageInfoList = mMessageIdsListProtocol.getData();
                // A null list returns at once, which also skips refreshPop, cancelTopMessage and
                // showGiftBall for this tick.
                if (null == mMessageInfoList) {
                    return;
                }
                LogUtils.e("data size = " + mMessageInfoList.size());
                for (MessageInfo mMessageInfo : mMessageInfoList) {
                    // Messages flagged deleted go to the else branch: they are removed from the
                    // message table by M2 id and pid, and from the coupon-ball table by id.
                    if (!mMessageInfo.getIs_del()) {
                        // Show type 3 is sent only as a notification: its content is fetched with
                        // a one-element id array, title and summary are copied from the first
                        // result, and then continue skips the table write.
                        if (mMessageInfo.getShow_type() == 3) {
                            JSONArray mMessageIDArray = new JSONArray();
                            int mMessageIDCode = -1;
                            mMessageIDArray.put(mMessageInfo.getId());
                            MessageContentProtocol mMessageContentProtocol = new MessageContentProtocol(frame, mMessageIDArray);
                            mMessageIDCode = mMessageContentProtocol.request();
                            if (mMessageIDCode == 200) {
                                List<MessageInfo> MessageInfoList = mMessageContentProtocol.getData();
                                mMessageInfo.setTitle(MessageInfoList.get(0).getTitle());
                                mMessageInfo.setSummary(MessageInfoList.get(0).getSummary());
                                // 生成新消息通知
                                NotiManager.getInstance(frame).refreshVIPNotification(mMessageInfo);
                            }
                            // 此类消息只做通知，不写入消息表
                            continue;
                        } else if (mMessageInfo.getShow_type() == 4 && mMessageInfo.getEnd_time() > mMessageIdsListProtocol.getSysTime() && 0 == mMessageInfo.getIs_read()) {
                            LogUtils.e("heguowen 需要显示礼券悬浮窗");
                            //需要显示因为时间在，有效期以内，并且消息没有被点击过
                            CertificateBallShowInfo callShowInfo = TableCertificateBallShow.getInstance(frame.getApplicationContext()).findOne("message_id=" + sqlLiteral(mMessageInfo.getId()) + " AND  p_id=" + sqlLiteral(mMessageInfo.getPid()));
                            // A row already marked as shown off means the user dismissed this
                            // coupon, so nothing is shown for it.
                            if (callShowInfo != null && callShowInfo.isShowOff()) {
                                LogUtils.e("messageId = " + mMessageInfo.getId() + " is show off");
                            } else {
                                //查询礼券数据表中没有该礼券的信息，将此礼券添加到数据库中
                                if (callShowInfo == null) {
                                    // A new coupon row is stored with its shown-off flag false,
                                    // which is the is_show_off='0' state that showGiftBall later
                                    // queries.
                                    TableCertificateBallShow.getInstance(frame.getApplicationContext()).add(new CertificateBallShowInfo(mMessageInfo.getId(), mMessageInfo.getPid(), false));
                                }
                                // The ball is shown only for the first qualifying coupon in this
                                // pull; isFirstMessageShow blocks the rest.
                                if (frame.getGiftBall() != null && isFirstMessageShow) {
                                    LogUtils.e("heguowen 读消息展示");
                                    frame.getGiftBall().showBall();
                                    isFirstMessageShow = false;
                                }
                            }
                        } else if (mMessageInfo.getShow_type() == 4 && mMessageInfo.getIs_read() == 1) {
                            LogUtils.e("heguowen 收到已读礼券消息 查表");
                            //查看数据表如果已经存在，就把已经存在的这条数据给删掉,不需要再显示出来
                            CertificateBallShowInfo meCExist = TableCertificateBallShow.getInstance(frame.getApplicationContext()).findOne("message_id=" + sqlLiteral(mMessageInfo.getId()));
                            if (meCExist != null) {
                                LogUtils.e("heguowen 消息已读 需要删除表中数据 ");
                                TableCertificateBallShow.getInstance(frame.getApplicationContext()).removeById(mMessageInfo.getId());
                            }
                        }

                        //判断是否存在已知ID，存在更新，不存在添加
                        MessageInfo exist = TableMessage.getInstance(frame.getApplicationContext()).findOne("M2=" + sqlLiteral(mMessageInfo.getId()) + " AND  M1=" + sqlLiteral(mMessageInfo.getPid()));
                        if (exist != null) {
                            exist.setIstop(mMessageInfo.getIstop());
                            //更新数据库中已读和未读状态
                            exist.setIs_read(mMessageInfo.getIs_read());
                            TableMessage.getInstance(frame.getApplicationContext()).set(exist, "M2=" + sqlLiteral(mMessageInfo.getId()) + " AND  M1=" + sqlLiteral(mMessageInfo.getPid()));
                        } else {
                            // The same lookup is repeated just before the insert, and the message
                            // is added only if it still finds no row.
                            if (TableMessage.getInstance(frame.getApplicationContext()).findOne(
                                    "M2="
                                            + sqlLiteral(mMessageInfo.getId()) + " AND  M1="
                                            + sqlLiteral(mMessageInfo.getPid())) == null) {
                                LogUtils.e("添加 消息id为： " + mMessageInfo.getId());
                                TableMessage.getInstance(frame.getApplicationContext()).add(mMessageInfo);
                            }

                        }
                    } else {
                        //系统自动删除
                        TableMessage.getInstance(frame.getApplicationContext()).remove("M2", mMessageInfo.getId(), mMessageInfo.getPid());
                        //删除礼券数据表中是否存在被删除消息的id,如果存在就给删除了，不走MessageInfo后面的逻辑
                        TableCertificateBallShow.getInstance(frame.getApplicationContext()).removeById(mMessageInfo.getId());
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

        // 把新消息拉下来后，需要做刷新推送列表操作
        if (TableMessage.getInstance(frame.getApplicationContext()).queryNewMessageCount(frame.getApplicationContext()) > 0) {
            frame.refreshPop();
        }
        // 处理置顶定时任务
        TableMessage.getInstance(frame.getApplicationContext()).cancelTopMessage(frame.getApplicationContext(),
                mMessageIdsListProtocol.getSysTime());
        // 首次时从数据库读取并显示礼券悬浮球
        if (isFirstShow) {
            showGiftBall(frame);
        }
    }


    /**
     * sqlEscapeString wraps the text in single quotes and doubles any embedded quote; a null value
     * becomes the literal 'null' via String.valueOf. All the where clauses in this class are built
     * with it.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Views are found by tag rather than by id; each must exist in the inflated layout for the
     * field assignments and the background call to work.
     */
    private static void initLoginToast(ActionBarPage activity) {
        // 登录成功Toast提示
        toastView = activity.inflate(R.layout.azuc_last_login);

        tv_toastName = (TextView) toastView
                .findViewWithTag("azplg_azuc_last_login_tv_name");
        tv_toastTime = (TextView) toastView
                .findViewWithTag("azplg_azuc_last_login_tv_time");
        ll_last_login_info = (LinearLayout) toastView
                .findViewWithTag("azplg_azuc_last_login_ll_last_login_info");
        ll_last_login_info.setBackgroundDrawable(activity.getDrawable(R.drawable.bg));
    }


    /**
     * 需要时弹出实名认证页面，否则请求在线公告
     */

    private static void startOtherActvity(final ActionBarPage activity, final boolean isloginOperator) {
        // When the static isStartOtherActivity flag is set, this method does nothing at all:
        // neither the auth page nor the notice opens.
        if (!MainActivityProxy.isStartOtherActivity) {
            boolean needShowAuth = getNeedShowAuth(activity);
            // The auth page is chosen only for a known user who is not yet real-name verified and
            // whose pop limits allow it; every other case falls through to the online notice.
            if (mUserInfo != null && !mUserInfo.isRealNameAuth() && needShowAuth
            ) {
                LogUtils.e("需要弹实名认证");
                Activity mGameActivity = activity.getMainActivityProxy().getGameActivity();
                // With no live game activity, the auth branch does nothing, and no notice is
                // requested in its place either.
                if (mGameActivity != null && !mGameActivity.isFinishing()) {
                    // Blocks the executor thread for two seconds before launching, which also
                    // delays the count, ad and phone requests queued after this call.
                    SystemClock.sleep(2000);
                    // The verification page is opened through AgencyActivity in the host package
                    // by class name; the two switch extras tell it which page to show.
                    Intent intent = new Intent();
                    intent.setClassName(activity.getApplicationContext().getPackageName(),
                            "com.priravan.sdk.middle.single.manage.AgencyActivity");
                    intent.putExtra("EXTRA_SWITCH", true);
                    intent.putExtra("EXTRA_SWITCH_ACTIVITY", "IDENTITY_VERIFICATION_PAGE");
                    activity.getMainActivityProxy().getGameActivity().startActivity(intent);
                    // The counters bumped here are the same ones getNeedShowAuth compares against.
                    // Scope 0 counts through IdentityVerificationUtils and other scopes through
                    // DataControl; popTimeType 1 counts login days, and all other types count
                    // total pops.
                    int scope = DataControl.getInstance(activity.getApplicationContext()).getScope();
                    int popTimeType = DataControl.getInstance(activity.getApplicationContext()).getPopTimeType();
                    if (scope == 0) {
                        if (popTimeType != 1) {
                            //记录弹窗次数
                            IdentityVerificationUtils.TotalPopTimesAddOne(DataControl.getInstance(activity.getApplicationContext()).getUserInfo().getAccount());
                        } else {
                            //记录登录天数
                            IdentityVerificationUtils.loginTimesAddOne(DataControl.getInstance(activity.getApplicationContext()).getUserInfo().getAccount());
                        }
                    } else {
                        if (popTimeType != 1) {
                            // 拿到总弹窗次数并+1
                            int popNumber = DataControl.getInstance(activity.getApplicationContext()).getTotalPopTimes(
                                    DataControl.getInstance(activity.getApplicationContext()).getUserInfo().getAccount());

                            DataControl.getInstance(activity.getApplicationContext()).setTotalPopTimes(
                                    DataControl.getInstance(activity.getApplicationContext()).getUserInfo().getAccount(),
                                    popNumber + 1);

                        } else {
                            // 记录登录天数
                            // 拿到总登录天数并加1
                            int loginDays = DataControl.getInstance(activity.getApplicationContext()).getLoginDayShowTimes(
                                    DataControl.getInstance(activity.getApplicationContext()).getUserInfo().getAccount());
                            // The pre-increment stores the value plus one, the same as popNumber +
                            // 1 in the branch above.
                            DataControl.getInstance(activity.getApplicationContext()).setLoginDayShowTimes(
                                    DataControl.getInstance(activity.getApplicationContext()).getUserInfo().getAccount(),
                                    ++loginDays);
                        }

                    }

                    // The stored value is treated as a "::"-separated list. With "a::b" stored,
                    // account "b" matches "::a::b::" and is not saved again, while "ab" does not
                    // match and is saved.
                    String uid = DataControl.getInstance(activity.getApplicationContext()).getRealNameAuthAccount();
                    String account = DataControl.getInstance(activity.getApplicationContext()).getUserInfo().getAccount();
                    // 尚未记录时保存该账号
                    if (!("::" + uid + "::").contains("::" + account + "::")) {
                        DataControl.getInstance(activity.getApplicationContext()).setRealNameAuthAccount(account);
                    }
                }
            } else {
                //请求在线公告id
                getOnlineNoticeId(activity, isloginOperator);
            }
        }
    }

    /**
     * Starts from true, and each failed check switches it off. A false needRealNameAuth always
     * gives false, whatever the scope or pop type.
     */
    private static boolean getNeedShowAuth(ActionBarPage activity) {
        boolean needShowAuth = true;
        int scope = DataControl.getInstance(activity.getApplicationContext()).getScope();
        int popTimeType = DataControl.getInstance(activity.getApplicationContext()).getPopTimeType();
        boolean needRealNameAuth = DataControl.getInstance(activity.getApplicationContext()).getNeedRealNameAuth();
        if (needRealNameAuth) {
            // Scope 0 takes its limits and window from IdentityVerificationUtils; every other
            // scope takes them from DataControl, with the same three popTimeType cases.
            if (scope == 0) {
                if (popTimeType == 0) {
                    LogUtils.e("需要弹实名认证1");
                    //获取配置表中配置信息
                    int totalShowNum = IdentityVerificationUtils.getTotalShowNum();
                    //获取已弹窗次数
                    int totalPopTimes = IdentityVerificationUtils.getTotalPopTimes(DataControl.getInstance(activity.getApplicationContext()).
                            getUserInfo().getAccount());
                    //如果弹窗次数小于配置表中次数，则显示，反之不显示
                    if (totalShowNum <= totalPopTimes) {
                        needShowAuth = false;
                    }
                    //当前时间不在起始时间与截止时间之间时不显示实名认证
                    if (!(DataControl.getInstance(activity.getApplicationContext()).getCurrentSystemTime() > IdentityVerificationUtils.getShowStartTime() &&
                            DataControl.getInstance(activity.getApplicationContext()).getCurrentSystemTime() < IdentityVerificationUtils.getShowEndTime())) {
                        needShowAuth = false;
                    }
                } else if (popTimeType == 1) {
                    LogUtils.e("需要弹实名认证2");
                    //获取配置表中配置信息
                    int loginDayShowNum = IdentityVerificationUtils.getLoginDayShowNum();
                    //获取登录天数
                    int loginDayShowTimes = IdentityVerificationUtils.getLoginDayShowTimes(DataControl.getInstance(activity.getApplicationContext()).
                            getUserInfo().getAccount());
                    if (loginDayShowNum <= loginDayShowTimes) {
                        needShowAuth = false;
                    }
                } else {
                    //配置无时间要求
                    int totalShowNum = IdentityVerificationUtils.getTotalShowNum();
                    //获取已弹窗次数
                    int totalPopTimes = IdentityVerificationUtils.getTotalPopTimes(DataControl.getInstance(activity.getApplicationContext()).
                            getUserInfo().getAccount());
                    if (totalShowNum <= totalPopTimes) {
                        needShowAuth = false;
                    }
                }
            } else {
                // popTimeType 0 applies both the count cap and the window, read from DataControl.
                if (popTimeType == 0) {
                    LogUtils.e("需要弹实名认证3");
                    //获取配置表中配置信息
                    int totalPopNum = DataControl.getInstance(activity.getApplicationContext()).getTotalPopNum();
                    //获取已弹窗次数
                    int totalPopTimes = DataControl.getInstance(activity.getApplicationContext()).getTotalPopTimes(DataControl.getInstance(activity.getApplicationContext()).
                            getUserInfo().getAccount());
                    //如果弹窗次数小于配置表中次数，则显示，反之不显示
                    if (totalPopNum <= totalPopTimes) {
                        needShowAuth = false;
                    }
                    //当前时间不在起始时间与截止时间之间时不显示实名认证
                    if (!(DataControl.getInstance(activity.getApplicationContext()).
                            getPopStartTime() < DataControl.getInstance(activity.getApplicationContext()).getCurrentSystemTime() &&
                            DataControl.getInstance(activity.getApplicationContext()).getCurrentSystemTime() < DataControl.getInstance(activity.getApplicationContext()).getPopEndTime())) {
                        needShowAuth = false;
                    }
                } else if (popTimeType == 1) {
                    LogUtils.e("需要弹实名认证4");
                    //获取配置表中配置信息
                    int loginDayShowNum = DataControl.getInstance(activity.getApplicationContext()).getLoginDayShowNum();
                    //获取登录天数
                    int loginDayShowTimes = DataControl.getInstance(activity.getApplicationContext()).getLoginDayShowTimes(DataControl.getInstance(activity.getApplicationContext()).
                            getUserInfo().getAccount());
                    if (loginDayShowNum <= loginDayShowTimes) {
                        needShowAuth = false;
                    }
                } else {
                    //配置无时间要求
                    int totalPopNum = DataControl.getInstance(activity.getApplicationContext()).getTotalPopNum();
                    //获取已弹窗次数
                    int totalPopTimes = DataControl.getInstance(activity.getApplicationContext()).getTotalPopTimes(DataControl.getInstance(activity.getApplicationContext()).
                            getUserInfo().getAccount());
                    if (totalPopNum <= totalPopTimes) {
                        needShowAuth = false;
                    }
                }
            }
        } else {
            LogUtils.e("配置接口返回空");
            needShowAuth = false;
        }
        return needShowAuth;
    }

    /**
     * 获取在线公告id
     */
    private static void getOnlineNoticeId(final ActionBarPage activity, final boolean isloginOperator) {
        // Uses the notice code of the same protocol that reqTextLink uses with its text-link code.
        GetOnlineNoticeIDProtocol getOnlineNoticeIDProtocol = new GetOnlineNoticeIDProtocol(activity.getMainActivityProxy(), GetOnlineNoticeIDProtocol.CODE_NOTICE);
        int getOnlineNoticeIDCode = getOnlineNoticeIDProtocol.request();
        // The content id stays 0 when feedbackList is empty or fails to parse, and the notice
        // content is still requested with 0.
        long mContentId = 0;
        if (getOnlineNoticeIDCode == 200) {
            try {
                JSONObject data = getOnlineNoticeIDProtocol.getData();
                JSONArray mFeedBackList = new JSONArray(data.optString("feedbackList"));
                if (null != mFeedBackList && mFeedBackList.length() != 0) {
                    JSONObject mFeedbackobj = new JSONObject(mFeedBackList.getString(0));
                    mContentId = mFeedbackobj.optLong("contentId");
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            getOnlineNoticeInfo(activity, mContentId, isloginOperator);
        } else {
            // A non-200 response skips the notice and opens the bind window directly, provided the
            // game activity is alive.
            Activity mGameActivity = activity.getMainActivityProxy().getGameActivity();
            if (mGameActivity != null && !mGameActivity.isFinishing()) {
                activity.startLoingBindWindow(0, isloginOperator);
            }
        }
    }

    /**
     * 获取公告信息，处理后跳转到公告
     */
    private static void getOnlineNoticeInfo(ActionBarPage activity, long mContentId, final boolean isloginOperator) {
        // Any non-200 result, or any exception while building the intent, leads to the bind window
        // or to nothing, never to the notice page.
        GetnoticeContentAfterSign mGetnoticeContentAfterSign = new GetnoticeContentAfterSign(activity.getMainActivityProxy(), mContentId);
        int noticeInfoCode = mGetnoticeContentAfterSign.request();
        if (noticeInfoCode == 200) {
            try {
                JSONObject json = mGetnoticeContentAfterSign.getData();
                int contentType = json.optInt("contentType");
                String publishDate = json.optString("formatDate");
                String title = json.optString("title");
                String content = json.optString("summary");
                String gegUrl = json.optString("url");
                long id = json.optLong("id");
                long actionId = json.optLong("activityId");

                Intent mIntent = new Intent();
                //如果服务器发来的是h5的公告则传回调并取出flag
                if (contentType == 3) {

                    String css = json.optString("ext1");
                    JSONObject jResult = new JSONObject(css);
                    String h5CallBackUrl = jResult.optString("h5CallBackUrl");
                    //取出h5flag字段
                    String requestUrl = h5CallBackUrl;
                    Map<String, String> urlRequest = CRequest.URLRequest(requestUrl);
                    // urlRequest.get returns null when the callback URL has no flag parameter, and
                    // null is what goes into H5_FLAG.
                    String h5FlagVaule = urlRequest.get("flag");
                    mIntent.putExtra("H5_URL", h5CallBackUrl);
                    mIntent.putExtra("H5_FLAG", h5FlagVaule);
                }
                mIntent.putExtra("NOTICE_CONTENT", content);
                mIntent.putExtra("NOTICE_TIME", publishDate);
                mIntent.putExtra("NOTICE_TITLE", title);
                mIntent.putExtra("NOTICE_URL", gegUrl);
                mIntent.putExtra("NOTICE_ID", id);
                mIntent.putExtra("NOTICE_TYPE", contentType);
                mIntent.putExtra("ACTION_ID", actionId);
                mIntent.setClassName(activity.getApplicationContext().getPackageName(),
                        "com.priravan.sdk.middle.single.manage.AgencyActivity");
                mIntent.putExtra("EXTRA_SWITCH", true);
                mIntent.putExtra("EXTRA_SWITCH_ACTIVITY", "ANZHI_JAVA_NOTICE");
                Activity mGameActivity = activity.getMainActivityProxy().getGameActivity();
                if (mGameActivity != null && !mGameActivity.isFinishing()) {
                    // The flag is checked again here, because it may have been set since
                    // startOtherActvity checked it; if so, the bind window opens instead of the
                    // notice.
                    if (MainActivityProxy.isStartOtherActivity) {
                        activity.startLoingBindWindow(0, isloginOperator);
                    } else {
                        activity.getActivity().startActivity(mIntent);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        } else {
            Activity mGameActivity = activity.getMainActivityProxy().getGameActivity();
            if (mGameActivity != null && !mGameActivity.isFinishing()) {
                activity.startLoingBindWindow(0, isloginOperator);
            }
        }
    }

    /**
     * 释放时调用
     */
    public static void release() {
        // The flags are reset only when a timer exists, so calling release before any login leaves
        // them untouched. Timer.cancel stops later runs but lets a run already in progress finish.
        synchronized (mLock) {
            if (null != mTimer) {
                isFirstShow = true;
                isFirstMessageShow = true;
                mTimer.cancel();
                mTimer = null;
            }
        }
    }
}
