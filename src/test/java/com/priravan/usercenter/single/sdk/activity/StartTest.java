/*
 * Checks that a bare host start with no stored account first shows AutoLoginActivity, LoginPage or
 * RegisterPage, then settles on RegisterPage with LoginPage at the bottom of the page stack.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.priravan.usercenter.single.sdk.ProgramTest;

import org.junit.Test;

public class StartTest extends ProgramTest {

    @Test
    public void hostStartOpensAutoLoginThenLoginWithNoStoredAccount() {
        start(new Intent());
        assertTrue(top() instanceof AutoLoginActivity || top() instanceof LoginPage || top() instanceof RegisterPage);
        waitForPage(RegisterPage.class);
        assertEquals(LoginPage.class, proxy().getPageStack().get(0).getClass());
    }
}
