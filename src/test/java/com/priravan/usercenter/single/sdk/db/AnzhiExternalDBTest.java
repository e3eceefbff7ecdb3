/*
 * Exercises the AnzhiExternalDB account store, with a fresh singleton for each test. Accounts are
 * written with insertUser and read back by login name or account. In each test the last account
 * inserted becomes the current one. A later insert with the same account and a login name
 * differing only in case replaces the earlier row, and lookups and removal by name ignore case.
 */
package com.priravan.usercenter.single.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.priravan.usercenter.single.sdk.item.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The account store outside the plug-in: several accounts, each with its own token and session. */
@RunWith(RobolectricTestRunner.class)
public class AnzhiExternalDBTest {

    private AnzhiExternalDB db;

    @Before
    public void freshStore() {
        // Clearing the static sInstance makes getInstance build a new store instead of returning
        // the previous test's instance.
        ReflectionHelpers.setStaticField(AnzhiExternalDB.class, "sInstance", null);
        Context app = RuntimeEnvironment.getApplication();
        db = AnzhiExternalDB.getInstance(app);
    }

    /**
     * Session id and sign are built from the name, such as "sessionId-alice", so each account's
     * values can be told apart.
     */
    private static UserInfo user(String name, String account, String token, String sid, long time) {
        UserInfo u = new UserInfo();
        u.setLoginName(name);
        u.setAccount(account);
        u.setUserToken(token);
        u.setSid(sid);
        u.setSessionId("sessionId-" + name);
        u.setSessionSign("sessionSign-" + name);
        u.setLoginTime(time);
        return u;
    }

    @Test
    public void keepsTwoAccountsWithTheirOwnTokenAndSession() {
        db.insertUser(user("alice", "acc-a", "token-alice-0001", "sid-a", 1000));
        db.insertUser(user("bob", "acc-b", "token-bob-00002", "sid-b", 2000));

        assertEquals("token-alice-0001", db.getUsertokenByloginName("alice"));
        assertEquals("token-bob-00002", db.getUsertokenByloginName("bob"));
        assertEquals("sessionId-alice", db.getsessionIdByAccount("acc-a"));
        assertEquals("sessionSign-bob", db.getsessionSignByAccount("acc-b"));
        // getCurrentSid looks the sid up by account when one is given, or by login name when the
        // account is null.
        assertEquals("sid-a", db.getCurrentSid("acc-a", null));
        assertEquals("sid-b", db.getCurrentSid(null, "bob"));
        assertEquals("bob", db.getCurrentUser().getLoginName());
        // With no arguments the sid is the current user's, that is, bob's, the last inserted.
        assertEquals("sid-b", db.getCurrentSid());
        assertNull(db.getUsertokenByloginName("carol"));
        assertNull(db.getsessionIdByAccount("acc-c"));
    }

    @Test
    public void aNewLoginReplacesTheSameNameAndBecomesCurrent() {
        db.insertUser(user("alice", "acc-a", "token-alice-0001", "sid-a", 1000));
        db.insertUser(user("bob", "acc-b", "token-bob-00002", "sid-b", 2000));
        db.insertUser(user("qquser@qq", "acc-q", "token-qq-000003", "sid-q", 2500));
        // Same account "acc-a", and a name that differs from "alice" only in case: this row
        // replaces alice's, with the new token and sid.
        db.insertUser(user("ALICE", "acc-a", "token-alice-0009", "sid-a2", 3000));

        // Two rows remain, ALICE before bob; "qquser@qq" is not among them.
        List<UserInfo> all = db.getAllUserInfo();
        assertEquals(2, all.size());
        assertEquals("ALICE", all.get(0).getLoginName());
        assertEquals("bob", all.get(1).getLoginName());
        // A lookup by "alice" finds the ALICE row, so name lookups ignore case.
        assertEquals("token-alice-0009", db.getUsertokenByloginName("alice"));
        assertEquals("ALICE", db.getCurrentUser().getLoginName());
        assertEquals("sid-a2", db.getCurrentSid());

        // "Bob" removes bob, so removal ignores case as well.
        db.removeUser("Bob");
        assertEquals(1, db.getAllUserInfo().size());
        assertNull(db.getUsertokenByloginName("bob"));
    }
}
