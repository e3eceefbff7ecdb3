/*
 * Maps UserInfo objects to the azuc_user table in the inner database and adds account operations
 * on top. The row with state 1 is the current user. insertUserInfo sets every state to 0, removes
 * stored rows with the same login name ignoring case, and then adds the new user as current.
 * getCurrentUserInfo reads that row and replaces its sid with one from AnzhiExternalDB when that
 * value is not empty. Updates and deletes match on name through a quoted, escaped string literal.
 */
package com.priravan.usercenter.single.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.item.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息保持的数据库操作
 */
public class TableAccount extends AbstractTable<UserInfo> {

    private static final String TABLE_NAME = "azuc_user";
    public static final String NAME = "name";
    public static final String UID = "uid";
    public static final String SID = "sid";
    public static final String LOGINTIME = "logintime";
    public static final String USERTOKEN = "usertoken";
    public static final String STATE = "state";
    public static final String ACCOUNT = "account";
    private Column[] mColumns = {Column.makeText(NAME).setHasIndex(true), Column.makeText(UID),
            Column.makeText(SID), Column.makeInteger(LOGINTIME), Column.makeText(USERTOKEN),
            Column.makeInteger(STATE), Column.makeText(ACCOUNT)};
    private static TableAccount mAccount;
    private Context mContext;

    public TableAccount(AbstractDBHelper dbHelper, Context context) {
        super(dbHelper);
        mContext = context;
    }

    /**
     * Lazy and unsynchronized, unlike TableAdvertInfo.getInstance; the singleton is bound to the
     * AnzhiInnerDB helper.
     */
    public static TableAccount getInstance(Context mContext) {
        if (mAccount == null) {
            AnzhiInnerDB db = AnzhiInnerDB.getInstance(mContext);
            mAccount = new TableAccount(db, mContext);
        }
        return mAccount;
    }

    /**
     * Each field is read only if its column is in the cursor, so a narrower query leaves the
     * missing fields at their UserInfo defaults.
     */
    @Override
    public UserInfo getData(Cursor cur) {

        UserInfo info = new UserInfo();
        int column = cur.getColumnIndex(NAME);
        if (column != -1) {
            info.setLoginName(cur.getString(column));
        }
        column = cur.getColumnIndex(ACCOUNT);
        if (column != -1) {
            info.setAccount(cur.getString(column));
        }
        column = cur.getColumnIndex(SID);
        if (column != -1) {
            info.setSid(cur.getString(column));
        }

        column = cur.getColumnIndex(USERTOKEN);
        if (column != -1) {
            info.setUserToken(cur.getString(column));
        }

        column = cur.getColumnIndex(LOGINTIME);
        if (column != -1) {
            info.setLoginTime(cur.getLong(column));
        }

        column = cur.getColumnIndex(STATE);
        if (column != -1) {
            info.setState(cur.getInt(column));
        }

        return info;
    }

    @Override
    protected ContentValues getContentValues(UserInfo data) {
        ContentValues values = new ContentValues();
        values.put(NAME, data.getLoginName());
        values.put(SID, data.getSid());
        values.put(LOGINTIME, data.getLoginTime());
        values.put(USERTOKEN, data.getUserToken());
        values.put(STATE, data.getState());
        values.put(ACCOUNT, data.getAccount());
        return values;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any upgrade ending at version 4 or later. On an upgrade from 4 to 5 the column
        // already exists, so the ALTER fails and the catch logs it instead of stopping the
        // upgrade.
        if (newVersion > oldVersion && newVersion >= 4) {
            try {
                db.execSQL("alter table azuc_user add account TEXT");
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    @Override
    protected int getCreateVersion() {
        return 1;
    }

    /**
     * 获取当前用户信息
     *
     * @return 当前用户的信息
     */
    public UserInfo getCurrentUserInfo() {
        // State 1 marks the current user; insertUserInfo keeps at most one such row by clearing
        // the others first.
        String where = STATE + "=1";
        UserInfo info = findOne(where);
        if (info != null) {
            // The external database's sid is found by account and login name; an empty or null
            // result keeps the sid stored here.
            String sid = AnzhiExternalDB.getInstance(mContext).getCurrentSid(info.getAccount(), info.getLoginName());

            if (!TextUtils.isEmpty(sid)) {
                info.setSid(sid);
            }
        }
        return info;
    }

    /**
     * 删除某个用户的登录密码
     *
     * @param info
     */
    public void delPwd(UserInfo info) {
        // Quotes are escaped, so O'Neil becomes name='O''Neil'. The token is cleared on the object
        // before it is written back.
        String where = NAME + "='" + escapeSql(info.getLoginName()) + "'";
        info.setUserToken("");
        set(info, where);
    }

    /**
     * 删除这个用户名
     *
     * @param loginName
     */
    public void delUserInfo(String loginName) {
        String where = NAME + "='" + escapeSql(loginName) + "'";
        remove(where);
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote. A null input stays null, and the callers' concatenation then
        // produces the literal text 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    public List<UserInfo> getallUserinfo() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        // Rows come back newest login first. Accounts whose login name ends in "@qq" or "@weibo"
        // are left out; names a, b@qq, c give [a, c]. An empty list is returned, never null.
        if (find(null, null, null, LOGINTIME + " desc") != null) {
            List<UserInfo> alllist = find(null, null, null, LOGINTIME + " desc");
            if (alllist == null || alllist.size() == 0) {
                return list;
            } else {
                for (UserInfo info : alllist) {
                    if (!info.getLoginName().endsWith("@qq") && !info.getLoginName().endsWith("@weibo")) {
                        list.add(info);
                    }
                }
                return list;
            }
        } else {
            return list;
        }
    }

    /**
     * Same ordering as getallUserinfo but without filtering; an empty list is returned instead of
     * null.
     */
    public List<UserInfo> getUserinfo() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        if (find(null, null, null, LOGINTIME + " desc") != null) {
            List<UserInfo> alllist = find(null, null, null, LOGINTIME + " desc");
            if (alllist == null || alllist.size() == 0) {
                return list;
            } else {
                return alllist;
            }
        } else {
            return list;
        }
    }

    /**
     * 注册或者登录成功后 需要将此用户插入到含有多帐号的 一 对 多 数据库中
     *
     * @param mContext
     * @param mInfo
     */
    public void insertUserInfo(Context mContext, UserInfo mInfo) {
        // Null arguments make this a no-op. The new user is marked current before the other flags
        // are cleared.
        if (mContext == null || mInfo == null) return;
        mInfo.setState(1);
        String where = STATE + "=1";
        set(where, new String[]{STATE}, 0);//将之前所有的置为0

        // Read after the flags are cleared. A stored "Tom" matches a new "tom" and is deleted by
        // its own exact name, then "tom" is added with state 1.
        List<UserInfo> list = findAll();
        if (list == null || list.size() == 0) {
            add(mInfo);
        } else {
            for (UserInfo info : list) {
                if (info.getLoginName().equalsIgnoreCase(mInfo.getLoginName())) {//说明数据库中已经含有此用户 就删除
                    delUserInfo(info.getLoginName());
                }
            }
            add(mInfo);
        }
    }

}
