package com.priravan.usercenter.single.sdk.control;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.priravan.common.util.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store (registered on content://sms/) while a verification code is awaited.
 * On every change it reads the newest message of the inbox and, when that message is a
 * verification-code message, puts its 6-digit code into the code field.
 */
public class SmsContent extends ContentObserver {

    public static final String SMS_URI_INBOX = "content://sms/inbox";
    private static final String CODE_KEYWORD = "验证码";
    /** Six digits not part of a longer number. */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    private final Activity mActivity;
    private final EditText mCodeView;

    public SmsContent(Activity activity, Handler handler, EditText codeView) {
        super(handler);
        mActivity = activity;
        mCodeView = codeView;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (mActivity == null || mCodeView == null || mActivity.isFinishing()) {
            return;
        }
        String body = readNewestInboxBody();
        final String code = findCode(body);
        if (code == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!code.equals(mCodeView.getText().toString())) {
                    mCodeView.setText(code);
                    mCodeView.setSelection(code.length());
                }
            }
        });
    }

    /**
     * Body of the newest inbox message, or null (none, or no permission to read SMS).
     */
    private String readNewestInboxBody() {
        Cursor cursor = null;
        try {
            cursor = mActivity.getContentResolver().query(Uri.parse(SMS_URI_INBOX),
                    new String[]{"_id", "body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The first 6-digit number of a message that speaks of a verification code, or null.
     */
    static String findCode(String body) {
        if (body == null || !body.contains(CODE_KEYWORD)) {
            return null;
        }
        Matcher m = CODE_PATTERN.matcher(body);
        return m.find() ? m.group(1) : null;
    }
}
