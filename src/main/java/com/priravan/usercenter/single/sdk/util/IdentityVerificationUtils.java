/*
 * Keeps display limits and per-account display counters in one JSON object, stored encrypted with
 * Des3Util under KEY in a text file on external storage. Every getter reads and decrypts the whole
 * file. Every counter update reads the file, changes one key and rewrites the whole file, so no
 * state is cached between calls. If the file is missing, readFile first creates it with default
 * limits through initData; if it decrypts to an empty result it is deleted, so the next read
 * recreates it. When DataControl's stored config time and current time fall on different days,
 * initRealNameAuth drops the per-account counters and keeps the limits.
 */
package com.priravan.usercenter.single.sdk.util;

import android.os.Environment;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.control.DataControl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class IdentityVerificationUtils {

    /**
     * Returns the totalPopNum limit. A missing key, an unreadable file or an empty decrypt all
     * give 0, because optInt defaults to 0 and a parse failure is caught; the other getters follow
     * the same pattern.
     */
    public static int getTotalShowNum() {
        String json = readFile();
        int num = 0;
        try {
            JSONObject object = new JSONObject(json);
            num = object.optInt(TOTALPOPNUM);
        } catch (Exception e) {
            num = 0;
            e.printStackTrace();
        }
        return num;
    }

    public static int getLoginDayShowNum() {
        String json = readFile();
        int num = 0;
        try {
            JSONObject object = new JSONObject(json);
            num = object.optInt(LOGINDAYPOPNUM);
        } catch (Exception e) {
            num = 0;
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Per-account counters are stored under the key prefix followed by loginName, for example
     * loginDayPopTimes + "abc" gives "loginDayPopTimesabc"; an account that was never counted
     * reads as 0.
     */
    public static int getLoginDayShowTimes(String loginName) {
        String json = readFile();
        int num = 0;
        try {
            JSONObject object = new JSONObject(json);
            num = object.optInt(LOGINDAYPOPTIMES + loginName);
        } catch (Exception e) {
            num = 0;
            e.printStackTrace();
        }
        return num;
    }

    public static int getPayDayShowNum() {
        String json = readFile();
        int num = 0;
        try {
            JSONObject object = new JSONObject(json);
            num = object.optInt(PAYDAYPOPNUM);
        } catch (Exception e) {
            num = 0;
            e.printStackTrace();
        }
        return num;
    }

    public static int getPayDayShowTimes(String loginName) {
        String json = readFile();
        int num = 0;
        try {
            JSONObject object = new JSONObject(json);
            num = object.optInt(PAYDAYPOPTIMES + loginName);
        } catch (Exception e) {
            num = 0;
            e.printStackTrace();
        }
        return num;
    }

    public static int getTotalPopTimes(String loginName) {
        String json = readFile();
        int num = 0;
        try {
            JSONObject object = new JSONObject(json);
            num = object.optInt(TOTALPOPTIMES + loginName);
        } catch (Exception e) {
            num = 0;
            e.printStackTrace();
        }
        return num;
    }


    /**
     * optLong gives 0 when the key is absent, which is also the value initData writes.
     */
    public static long getShowStartTime() {
        String json = readFile();
        long startTime = 0;
        try {
            JSONObject object = new JSONObject(json);
            startTime = object.optLong(POPSTARTTIME);
        } catch (Exception e) {
            startTime = 0;
            e.printStackTrace();
        }
        return startTime;
    }

    public static long getShowEndTime() {
        String json = readFile();
        long startTime = 0;
        try {
            JSONObject object = new JSONObject(json);
            startTime = object.optLong(POPENDTIME);
        } catch (Exception e) {
            startTime = 0;
            e.printStackTrace();
        }
        return startTime;
    }

    /**
     * Passed to Des3Util for both encrypt and decrypt, so changing it leaves existing files
     * unreadable to this class.
     */
    private static final String KEY = "com_priravan_usercenter_sdk";
    private static final String LOGINDAYPOPTIMES = "loginDayPopTimes";
    private static final String PAYDAYPOPTIMES = "payDayPopTimes";
    private static final String LOGINDAYPOPNUM = "loginDayPopNum";
    private static final String PAYDAYPOPNUM = "payDayPopNum";
    private static final String TOTALPOPNUM = "totalPopNum";
    private static final String POPSTARTTIME = "popStartTime";
    private static final String POPENDTIME = "popEndTime";
    private static final String TOTALPOPTIMES = "totalPopTimes";
    /**
     * Appended to the external storage root, giving <root>/usercenter/RealNameAuthTimes.txt.
     */
    private static final String FILENAME = "/RealNameAuthTimes.txt";
    private static final String DIRPATH = "/usercenter";
    private static final String FILEPATH = DIRPATH + FILENAME;

    /**
     * 读取文件存在SD卡中的数据
     *
     * @return 解密后的数据
     */
    public static String readFile() {
        // The directory is created first so initData can create the file inside it.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DIRPATH);
        if (!f.exists()) {
            f.mkdirs();

        }
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILEPATH);
        if (!file.exists()) {
            // On first use this writes the default limits, so the read below finds content.
            initData();
        }
        StringBuffer sb = new StringBuffer();
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader reader = new BufferedReader(fileReader);
            // Line breaks are dropped and the stored text is read back as one string.
            while (true) {
                String s = reader.readLine();
                if (s == null) break;
                sb.append(s);
            }
            reader.close();
            fileReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A read failure leaves sb empty, and that empty string is still passed to decrypt.
        String decryptJson = Des3Util.decrypt(sb.toString(), KEY);
        // An empty result deletes the file so the next call recreates it with defaults. This call
        // still returns the empty value, which callers fail to parse and treat as 0.
        if (TextUtil.isEmpty(decryptJson)) {
            file.delete();
        }
        return decryptJson;
    }


    /**
     * 加密后写进文件中
     *
     * @param json
     */
    public static void writerFile(String json) {
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DIRPATH);
            if (!f.exists()) {
                f.mkdirs();

            }
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILEPATH);
            // In both branches the file ends up new and empty before the write.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }

            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            // The whole JSON text is encrypted and written as one string; exceptions are only
            // printed, so callers get no sign of a failed write.
            writer.write(Des3Util.encrypt(json, KEY));
            writer.close();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Increments this account's login counter. It reads the current value (0 if absent), reloads
     * the JSON and writes it back with value + 1, for example 2 becomes 3. The file is read twice
     * and rewritten in full.
     */
    public static void loginTimesAddOne(String loginName) {
        int loginDayShowTimes = getLoginDayShowTimes(loginName);
        LogUtils.e("loginDayShowTimes" + loginDayShowTimes);
        String json = readFile();
        try {
            JSONObject levelJson = new JSONObject(json);
            levelJson.remove(LOGINDAYPOPTIMES + loginName);
            levelJson.put(LOGINDAYPOPTIMES + loginName, loginDayShowTimes + 1);
            LogUtils.e("loginDayShowTimes + 1 :" + loginDayShowTimes + "1");
            writerFile(levelJson.toString());
            LogUtils.e("loginDayShowTimes + 1 :" + levelJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same read, increment and rewrite cycle for the payDayPopTimes + loginName key.
     */
    public static void payTimesAddOne(String loginName) {
        int payDayShowTimes = getPayDayShowTimes(loginName);
        String json = readFile();
        try {
            JSONObject levelJson = new JSONObject(json);
            levelJson.remove(PAYDAYPOPTIMES + loginName);
            levelJson.put(PAYDAYPOPTIMES + loginName, payDayShowTimes + 1);
            writerFile(levelJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same cycle for the totalPopTimes + loginName key.
     */
    public static void TotalPopTimesAddOne(String loginName) {
        int totalShowTimes = getTotalPopTimes(loginName);
        String json = readFile();
        try {
            JSONObject levelJson = new JSONObject(json);
            levelJson.remove(TOTALPOPTIMES + loginName);
            levelJson.put(TOTALPOPTIMES + loginName, totalShowTimes + 1);
            writerFile(levelJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rewrites the file with only the five limit keys, which drops every per-account counter. If
     * any of those keys is missing, get throws, the exception is swallowed and the file stays
     * unchanged; an empty decrypt returns early.
     */
    public static void clearRealNameAuth() {
        String json = readFile();
        if (TextUtil.isEmpty(json)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put(LOGINDAYPOPNUM, jsonObject.get(LOGINDAYPOPNUM));
            jsonObject2.put(PAYDAYPOPNUM, jsonObject.get(PAYDAYPOPNUM));
            jsonObject2.put(TOTALPOPNUM, jsonObject.get(TOTALPOPNUM));
            jsonObject2.put(POPENDTIME, jsonObject.get(POPENDTIME));
            jsonObject2.put(POPSTARTTIME, jsonObject.get(POPSTARTTIME));
            writerFile(jsonObject2.toString());
        } catch (Exception e) {
        }
    }


    /**
     * Acts only when DataControl's config time and current time fall on different days. Accounts
     * are stored as one "::"-joined string, so "a::b" clears a and b in DataControl. The file
     * counters are cleared only when a config time has been recorded, meaning it is non-zero.
     */
    public static void initRealNameAuth(ActionBarPage activity) {
        boolean isSameDate = isSameDate(activity);
        if (!isSameDate) {
            LogUtils.e("不是同一天，清除数据");
            String realNameAuthAccount = DataControl.getInstance(activity.getApplicationContext()).getRealNameAuthAccount();
            if (!TextUtils.isEmpty(realNameAuthAccount)) {
                String[] accountList = realNameAuthAccount.split("::");
                for (String account : accountList) {
                    DataControl.getInstance(activity.getApplicationContext()).clearRealNameAuth(account);
                }
            }
            if (DataControl.getInstance(activity.getApplicationContext()).getConfigSystemTime() != 0L) {
                clearRealNameAuth();
            }
        }
    }

    /**
     * Compares calendar dates formatted as yyyy-MM-dd in the default time zone. As a result, 23:59
     * and 00:01 on the next day count as different although they are two minutes apart. An unset
     * config time of 0 formats as the epoch date.
     */
    public static boolean isSameDate(ActionBarPage activity) {
        long configSystemTime = DataControl.getInstance(activity.getApplicationContext()).getConfigSystemTime();

        long systemTime = DataControl.getInstance(activity.getApplicationContext()).getCurrentSystemTime();
        LogUtils.e(configSystemTime + " " + systemTime + "  时间 ");
        Date d1 = new Date(configSystemTime);
        Date d2 = new Date(systemTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String d1s = format.format(d1);
        String d2s = format.format(d2);
        if (d1s.equals(d2s)) {
            return true;
        }
        return false;
    }

    /**
     * Same day comparison, with both times supplied by the caller.
     */
    public static boolean isSameDate(long configSystemTime, long systemTime) {
        LogUtils.e(configSystemTime + " " + systemTime + "  时间 ");
        Date d1 = new Date(configSystemTime);
        Date d2 = new Date(systemTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String d1s = format.format(d1);
        String d2s = format.format(d2);
        if (d1s.equals(d2s)) {
            return true;
        }
        return false;
    }


    /**
     * Does nothing if the file already exists, so existing counters are never reset here. Defaults
     * are a total limit of 5, per-day pay and login limits of 2, and start and end times of 0.
     */
    public static void initData() {
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DIRPATH);
            if (!f.exists()) {
                f.mkdirs();

            }
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILEPATH);
            if (file.exists()) {
                LogUtils.e("realNameAuth recode file is existed ~~~~！！！！");
                return;
            }
            JSONObject eobject = new JSONObject();
            eobject.put(TOTALPOPNUM, 5);
            eobject.put(PAYDAYPOPNUM, 2);
            eobject.put(LOGINDAYPOPNUM, 2);
            eobject.put(POPSTARTTIME, 0L);
            eobject.put(POPENDTIME, 0L);
            writerFile(eobject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the stored file; the next readFile rebuilds it with defaults.
     */
    public static void delRealNameAuthFile() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILEPATH);
        if (file.exists()) {
            file.delete();
        }
    }
}
