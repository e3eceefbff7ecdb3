/*
 * Requests phone or email verification codes off the UI thread. When the server answers 200, it
 * tells every registered observer to start a countdown of length GET_CODE_TIME_OUT, tagged with a
 * what code that says which kind of code was sent. Observers live in one list per instance, so a
 * screen must register on the same FormDataManager that sends the request and unregister when it
 * goes away. Two separate helpers are also here: cropping a bitmap to a circle, and returning the
 * user to the login page with a toast.
 */
package com.priravan.usercenter.single.sdk.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.LoginPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetCodeProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.GetEmailCodeProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据管理类 分发获取验证码倒计时事件
 */
public class FormDataManager {

    private static final String TAG = "FormDataManager";
    /**
     * Guarded by synchronizing on the list itself in register and unregister; duplicates are
     * refused, so an observer gets each countdown once.
     */
    private List<AuthCodeCountDownObserver> mObservers = new ArrayList<AuthCodeCountDownObserver>();
    //手机验证码等待
    public static final int GET_TEL_CODE_WAITING = 1;
    //通过手机验证码设置密码
    public static final int SETTING_PWD_GET_TEL_CODE_WAITING = 2;
    public static final int GET_EMAIL_CODE_WAITING = 10;//邮箱验证码等待
    /**
     * These what values reach observers unchanged through startCountDown; within this class only
     * GET_TEL_CODE_WAITING and GET_EMAIL_CODE_WAITING are sent.
     */
    public static final int GET_TEL_OR_MAIL_CODE_WAITING = 122;
    private ActionBarPage mActivity;
    public static final int GET_CODE_TIME_OUT = 60;//验证码超时时间
    public static final int GET_CODE_WAITING_FOR_RESET_PWD = 20;//重置密码时的验证码等待

    /**
     * 注册验证码倒计时事件
     *
     * @param observer
     */
    public void registerAuthCodeCountDownObserver(
            AuthCodeCountDownObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer))
                mObservers.add(observer);
        }
    }

    /**
     * Crops the largest square from the bitmap and masks it to a circle, returning a new ARGB_8888
     * bitmap whose side is min(width, height); null input gives null. For a 200x300 portrait image
     * the source is the top 200x200 square (0,0,200,200); for a 300x200 landscape image clip is
     * 50, so the centred region 50..250 is used.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        LogUtils.e("toRoundBitmap :" + width + "," + height);
        if (width <= height) {
            // Half the side, so the rounded rectangle drawn below becomes a full circle; the
            // division is done on ints before widening to float.
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;

            // Shrinking height to width makes the output bitmap square.
            height = width;

            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;

        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;


            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;

            // Same squaring for the landscape case, this time shrinking width to height.
            width = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Starts from a fully transparent canvas so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this opaque colour matters, because the circle it paints acts as the
        // mask for the next draw.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source bitmap's pixels only where the circle already made the
        // destination opaque, so the corners are dropped.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 注销验证码倒计时事件
     *
     * @param observer
     */
    public void unregisterAuthCodeCountDownObserver(
            AuthCodeCountDownObserver observer) {
        // Removing an observer that was never registered does nothing.
        synchronized (mObservers) {
            if (mObservers.contains(observer))
                mObservers.remove(observer);
        }
    }

    /**
     * 发送获取手机验证码的网络请求，成功后通知倒计时，失败时提示错误信息
     *
     * @param frame
     * @param codeInfo 验证码请求信息，请求结果写回其中
     */
    @SuppressLint("NewApi")
    public void getTelAuthCode(final MainActivityProxy frame, final AuthCodeInfo codeInfo) {
        // doInBackground runs the blocking request off the UI thread; onPostExecute runs on the UI
        // thread, which is why toasts and observer callbacks happen there.
        new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                GetCodeProtocol protocol = new GetCodeProtocol(frame, codeInfo.getLoginName(), codeInfo.getTel(), codeInfo.getType());
                int code = protocol.request();
                // Written back whatever the status, so codeInfo's valid code reflects the last
                // response.
                codeInfo.setValidCode(protocol.getData());
                // The status and its description are packed into an Object[] to carry them from
                // the worker thread to onPostExecute.
                return new Object[]{code, protocol.getCodeDesc()};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                Integer code = (Integer) result[0];
                String desc = (String) result[1];
                // 200 starts the phone countdown, -1 is left silent, and any other status shows
                // the server's description as a toast.
                if (code == 200) {
                    notifyCountDown(GET_TEL_CODE_WAITING, GET_CODE_TIME_OUT);
                } else if (code != -1) {
                    frame.showToastSafe(desc);
                }

            }
        }.execute();
    }

    /**
     * 发送获取邮箱验证码的网络请求
     */
    @SuppressLint("NewApi")
    public void getEmailAuthCode(final MainActivityProxy frame, final AuthCodeInfo codeInfo) {
        new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {

                // Same flow as getTelAuthCode, but keyed by email and reported to observers as
                // GET_EMAIL_CODE_WAITING.
                GetEmailCodeProtocol protocol = new GetEmailCodeProtocol(frame, codeInfo.getEmail(), codeInfo.getType());
                int code = protocol.request();
                codeInfo.setValidCode(protocol.getData());
                return new Object[]{code, protocol.getCodeDesc()};

            }

            @Override
            protected void onPostExecute(Object[] result) {
                Integer code = (Integer) result[0];
                String desc = (String) result[1];
                if (code == 200) {
                    notifyCountDown(GET_EMAIL_CODE_WAITING, GET_CODE_TIME_OUT);
                } else if (code != -1) {
                    frame.showToastSafe(desc);
                }
            }
        }.execute();
    }

    /**
     * 通知倒计时启动
     *
     * @param codeTimeOut 倒计时时长
     */
    private void notifyCountDown(int what, int codeTimeOut) {
        // Called only from onPostExecute, so each observer runs on the UI thread and receives the
        // same what and length.
        for (AuthCodeCountDownObserver ob : mObservers) {
            ob.startCountDown(what, codeTimeOut);
        }
    }

    /**
     * 验证码获取成功后进行倒计时
     */
    public interface AuthCodeCountDownObserver {
        /**
         * what tells which request succeeded and codeTimeOut is the countdown length;
         * implementations start their own timer from these values.
         */
        public void startCountDown(int what, final int codeTimeOut);
    }


    /**
     * Shows toast, or a fixed fallback message when toast is null or empty, then opens LoginPage
     * with no arguments.
     */
    public void login(final MainActivityProxy frame, String toast) {
        if(TextUtils.isEmpty(toast)){
            frame.showToastSafe("\u767b\u5f55\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT);
        }else {
            frame.showToastSafe(toast, Toast.LENGTH_SHORT);
        }
        frame.startPage(LoginPage.class,null);
    }
}
