package com.priravan.usercenter.single.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;

import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * ProgramTest whose plug-in singletons start empty in every test. Robolectric keeps the classes
 * (and so their static fields) from one test to the next while each test gets a new application
 * and data directory: without this the stores of an earlier test (DataControl, the account
 * databases) and the login state would carry over.
 */
public abstract class CleanProgramTest extends ProgramTest {

    private static final String[] SINGLETONS = {
            "control.DataControl", "control.GiftManager", "control.NotiManager", "control.UcdownLoadManage",
            "db.AnzhiExternalDB", "db.AnzhiInnerDB", "db.AnzhiPushDB", "db.TableAccount", "db.TableAdvertInfo",
            "db.TableCDNPush", "db.TableCertificateBallShow", "db.TableMessage", "db.TablePushAPI",
            "db.TableQuestion", "db.TableQuestionCategory", "db.TableRecommendAppInfo", "db.TableStrategy",
            "util.AppManager"};

    @Before
    public void resetPluginState() throws Exception {
        LoginSuccessManage.release();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("com.priravan.usercenter.single.sdk." + name);
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c
                        || Context.class.isAssignableFrom(f.getType())
                        || SQLiteOpenHelper.class.isAssignableFrom(f.getType()))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        for (Field f : MainActivityProxy.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || f.getType().isPrimitive() && Modifier.isFinal(m)) {
                continue;
            }
            f.setAccessible(true);
            if (List.class.isAssignableFrom(f.getType())) {
                ((List<?>) f.get(null)).clear();
            } else if (!Modifier.isFinal(m) && f.getName().startsWith("s") && !f.getType().isPrimitive()
                    && f.getType() != String.class) {
                f.set(null, null);
            } else if (f.getType() == boolean.class && f.getName().startsWith("s")) {
                f.setBoolean(null, false);
            }
        }
        MainActivityProxy.isStartOtherActivity = false;
    }
}
