package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.AutoLoginActivity;
import com.priravan.usercenter.single.sdk.item.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Account store kept outside the plug-in's own database (az_ucdb), in a database file of its
 * own that the games on the device share: the accounts that logged in, with their token, sid,
 * session id and session sign, and which of them is the current user. LoginSuccessManage writes it after every login; the login
 * pages read it to offer saved accounts and JsonProtocol takes the session values from it.
 * One row per login name (compared without case); the newest login comes first.
 */
public class AnzhiExternalDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "anzhi_external_user.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "ext_user";
    private static final String LOGIN_NAME = "login_name";
    private static final String ACCOUNT = "account";
    private static final String SID = "sid";
    private static final String PID = "pid";
    private static final String USERTOKEN = "usertoken";
    private static final String SESSION_ID = "session_id";
    private static final String SESSION_SIGN = "session_sign";
    private static final String TEL = "tel";
    private static final String LOGIN_TYPE = "login_type";
    private static final String LOGIN_TIME = "login_time";
    private static final String IS_CURRENT = "is_current";

    private static final String[] USER_COLUMNS = {LOGIN_NAME, ACCOUNT, SID, PID, USERTOKEN,
            SESSION_ID, SESSION_SIGN, TEL, LOGIN_TYPE, LOGIN_TIME};
    private static final String ORDER_NEWEST = LOGIN_TIME + " desc";

    private static AnzhiExternalDB sInstance;

    private AnzhiExternalDB(Context context) {
        super(context, dbFile(context), null, DB_VERSION);
    }

    /** The file in the folder the games on the device share (AutoLoginActivity.getDbPath), made when missing. */
    private static String dbFile(Context context) {
        File dir = new File(AutoLoginActivity.getDbPath(context));
        dir.mkdirs();
        return new File(dir, DB_NAME).getAbsolutePath();
    }

    public static synchronized AnzhiExternalDB getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new AnzhiExternalDB(app != null ? app : context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LOGIN_NAME + " TEXT COLLATE NOCASE UNIQUE, "
                + ACCOUNT + " TEXT, "
                + SID + " TEXT, "
                + PID + " TEXT, "
                + USERTOKEN + " TEXT, "
                + SESSION_ID + " TEXT, "
                + SESSION_SIGN + " TEXT, "
                + TEL + " TEXT, "
                + LOGIN_TYPE + " INTEGER, "
                + LOGIN_TIME + " INTEGER, "
                + IS_CURRENT + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Stores the account that has just logged in and makes it the current user. A row with the
     * same login name (any case) is replaced.
     */
    public synchronized void insertUser(UserInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLoginName())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LOGIN_NAME, info.getLoginName());
        values.put(ACCOUNT, info.getAccount());
        values.put(SID, info.getSid());
        values.put(PID, info.getPid());
        values.put(USERTOKEN, info.getUserToken());
        values.put(SESSION_ID, info.getSessionId());
        values.put(SESSION_SIGN, info.getSessionSign());
        values.put(TEL, info.getTel());
        values.put(LOGIN_TYPE, info.getLoGinTpye());
        values.put(LOGIN_TIME, info.getLoginTime() > 0 ? info.getLoginTime() : System.currentTimeMillis());
        values.put(IS_CURRENT, 1);

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            ContentValues notCurrent = new ContentValues();
            notCurrent.put(IS_CURRENT, 0);
            db.update(TABLE, notCurrent, IS_CURRENT + "=?", new String[]{"1"});
            db.delete(TABLE, LOGIN_NAME + "=?", new String[]{info.getLoginName()});
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes the saved account with this login name (any case).
     */
    public synchronized void removeUser(String loginName) {
        if (TextUtils.isEmpty(loginName)) {
            return;
        }
        try {
            getWritableDatabase().delete(TABLE, LOGIN_NAME + "=?", new String[]{loginName});
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Saved accounts, newest login first, without the QQ and Weibo accounts (names ending in
     * "@qq" or "@weibo"), which cannot log in with a password. Empty when there is none.
     */
    public synchronized List<UserInfo> getAllUserInfo() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, USER_COLUMNS, null, null, null, null,
                    ORDER_NEWEST);
            while (cursor.moveToNext()) {
                UserInfo info = readUser(cursor);
                String name = info.getLoginName();
                if (name != null && !name.endsWith("@qq") && !name.endsWith("@weibo")) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The current user, or null when none has logged in.
     */
    public synchronized UserInfo getCurrentUser() {
        return findUser(IS_CURRENT + "=?", new String[]{"1"});
    }

    /**
     * The sid of the current user, or "" when none has logged in.
     */
    public synchronized String getCurrentSid() {
        UserInfo info = getCurrentUser();
        return info == null || info.getSid() == null ? "" : info.getSid();
    }

    /**
     * The latest sid stored for the user with this account or this login name, or "" when the
     * store has no such user.
     */
    public synchronized String getCurrentSid(String account, String loginName) {
        UserInfo info = null;
        if (!TextUtils.isEmpty(account)) {
            info = findUser(ACCOUNT + "=?", new String[]{account});
        }
        if (info == null && !TextUtils.isEmpty(loginName)) {
            info = findUser(LOGIN_NAME + "=?", new String[]{loginName});
        }
        return info == null || info.getSid() == null ? "" : info.getSid();
    }

    /**
     * The user token saved for this login name, or null.
     */
    public synchronized String getUsertokenByloginName(String loginName) {
        if (TextUtils.isEmpty(loginName)) {
            return null;
        }
        UserInfo info = findUser(LOGIN_NAME + "=?", new String[]{loginName});
        return info == null ? null : info.getUserToken();
    }

    /**
     * The session id saved for this account, or null.
     */
    public synchronized String getsessionIdByAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        UserInfo info = findUser(ACCOUNT + "=?", new String[]{account});
        return info == null ? null : info.getSessionId();
    }

    /**
     * The session sign saved for this account, or null.
     */
    public synchronized String getsessionSignByAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        UserInfo info = findUser(ACCOUNT + "=?", new String[]{account});
        return info == null ? null : info.getSessionSign();
    }

    /**
     * The newest row matching the selection, or null.
     */
    private UserInfo findUser(String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, USER_COLUMNS, selection, args, null, null,
                    ORDER_NEWEST, "1");
            if (cursor.moveToFirst()) {
                return readUser(cursor);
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

    private UserInfo readUser(Cursor cursor) {
        UserInfo info = new UserInfo();
        info.setLoginName(cursor.getString(cursor.getColumnIndex(LOGIN_NAME)));
        info.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
        info.setSid(cursor.getString(cursor.getColumnIndex(SID)));
        info.setPid(cursor.getString(cursor.getColumnIndex(PID)));
        info.setUserToken(cursor.getString(cursor.getColumnIndex(USERTOKEN)));
        info.setSessionId(cursor.getString(cursor.getColumnIndex(SESSION_ID)));
        info.setSessionSign(cursor.getString(cursor.getColumnIndex(SESSION_SIGN)));
        info.setTel(cursor.getString(cursor.getColumnIndex(TEL)));
        info.setLoGinTpye(cursor.getInt(cursor.getColumnIndex(LOGIN_TYPE)));
        info.setLoginTime(cursor.getLong(cursor.getColumnIndex(LOGIN_TIME)));
        return info;
    }
}
