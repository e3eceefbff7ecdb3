package com.priravan.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.common.util.StringUtils;

/**
 * 主题activity基类，对主题相关的函数进行了重载
 */
public abstract class ThemeBasedActivity extends BaseActivity {

    public static final int TOAST_TIME_INTEVAL = 2000;

    /**
     * Static, so one duplicate-toast window is shared by every activity of this type, not kept per
     * instance.
     */
    private static long mLastToastTime = 0;
    private static String mLastToastStr = null;

    public abstract Resources getThemeResources();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 在ui线程和非ui线程都能调用
     * time 2000
     * 如果短时间内提示了重复的信息，则忽略显示
     */
    @Override
    public void showToastSafe(final int resId, final int duration) {
        // On the UI thread the toast shows at once; any other thread hands it to post().
        if (Process.myTid() == getUIThreadId()) {
            showToast(this, getThemeString(resId), duration);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showToast(ThemeBasedActivity.this, getThemeString(resId), duration);
                }
            });
        }
    }

    /**
     * 在ui线程和非ui线程都能调用
    * time 2000
    * 如果短时间内提示了重复的信息，则忽略显示
    */
    @Override
    public void showToastSafe(final CharSequence text, final int duration) {
        if (Process.myTid() == getUIThreadId()) {
            showToast(this, text, duration);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    showToast(ThemeBasedActivity.this, text, duration);
                }
            });
        }
    }

    /**
     * 在ui线程和非ui线程都能调用
    * time 2000
    * 如果短时间内提示了重复的信息，则忽略显示
    */
    @Override
    public void showToastSafe(final int resId, final int duration, final Object... formatArgs) {
        // The string is formatted on the calling thread before posting, so the format arguments
        // are read now. The resId-only variant reads its string when the runnable runs.
        final CharSequence cs = getThemeString(resId, formatArgs);

        if (Process.myTid() == getUIThreadId()) {
            showToast(this, cs, duration);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    showToast(ThemeBasedActivity.this, cs, duration);
                }
            });
        }
    }

    /**
     * showToast
    * time 2000
    * 如果短时间内提示了重复的信息，则忽略显示
    */
    private void showToast(Context cxt, CharSequence hintStr, int duration) {
        // Null or empty text never shows a toast and never resets the window.
        if (! TextUtils.isEmpty(hintStr)) {
            long currentTime = System.currentTimeMillis();
            // A toast is skipped only when it repeats the last shown text within 2000 ms. For
            // example, the same text at 0 ms and again at 1500 ms shows once, but again at 2500 ms
            // it shows. Different text always shows at once.
            if ((currentTime - mLastToastTime) > TOAST_TIME_INTEVAL
                    || StringUtils.Compare(mLastToastStr, hintStr.toString()) != 0) {
                mLastToastTime = currentTime;

                Toast toast = Toast.makeText(cxt, hintStr, duration);
                toast.show();
                mLastToastTime = currentTime;
                mLastToastStr = hintStr.toString();
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp(像素无关) 的单位 转成为 px(像素)
     */
    @Override
    public int dip2px(float dpValue) {
        return dip2px(this, dpValue);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    @Override
    public int px2dip(float pxValue) {
        return px2dip(this, pxValue);
    }

    /**
     * A return of 0 means the theme has no such resource, and every getTheme method then falls
     * back to the activity's own resources.
     */
    public abstract int getThemeResourcesId(int id, String defType);

    public String getThemeString(int id) {
        int themeId = getThemeResourcesId(id, "string");
        return (themeId != 0) ? getThemeResources().getString(themeId) : getString(id);
    }

    public String getThemeString(int id, Object... formatArgs) {
        int themeId = getThemeResourcesId(id, "string");
        return (themeId != 0) ? getThemeResources().getString(themeId, formatArgs)
                : getString(id, formatArgs);
    }

    public Drawable getThemeDrawable(int id) {
        int themeId = getThemeResourcesId(id, "drawable");
        return (themeId != 0) ? getThemeResources().getDrawable(themeId) : getResDrawable(id);
    }

    public int getThemeColor(int id) {
        int themeId = getThemeResourcesId(id, "color");
        return (themeId != 0) ? getThemeResources().getColor(themeId) : getColor(id);
    }

    public ColorStateList getThemeColorStateList(int id) {
        // Color state lists are looked up under the "color" type, the same as plain colors.
        int themeId = getThemeResourcesId(id, "color");
        return (themeId != 0) ? getThemeResources().getColorStateList(themeId) : getResources()
                .getColorStateList(id);
    }

    public int getThemeDimensionPixel(int id) {
        int themeId = getThemeResourcesId(id, "dimen");
        return (themeId != 0) ? getThemeResources().getDimensionPixelSize(themeId)
                : getDimensionPixel(id);
    }
}
