/*
 * Tests the logged-in user centre: logging out, the grid and where its entries lead, profile edits
 * that survive reopening, nickname and QQ rules, avatar pick and crop, and the VIP page for a VIP
 * and for a new account. Each test first reaches a logged-in state through loggedInThenOpen
 * (demo_user on LoginPage) or registeredThenOpen (a fresh account). It then destroys the host and
 * starts a new one with a page token, so the token's page opens on its own. Dialog steps go
 * through dialogView, which also asserts that a dialog is showing. The back() helper finishes the
 * top page instead of pressing back.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.TableMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Log out, user centre grid, profile, nickname and QQ, avatar, VIP centre. */
public class UserCenterJobsTest extends ProgramTest {

    /**
     * The application context used for DataControl and TableMessage checks, which also run after
     * the host is destroyed.
     */
    private Context app() {
        return host.get().getApplicationContext();
    }

    /**
     * Logs demo_user in on LoginPage, then the host opens the given token (the floating icon's
     * way); withTips waits first for the gift count and the messages the login fetches.
     */
    private void loggedInThenOpen(String token, final boolean withTips) {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        waitUntil("login", new Callable<Boolean>() {
            public Boolean call() {
                // && binds tighter than ||, so the wait is: logged in and callback 0 seen, and
                // then either no tips are wanted or the gift count and the new-message count are
                // both above zero.
                return proxy().getLoginState() && lastReceived("callbackSdk 0") != null
                        && (!withTips || DataControl.getInstance(app()).getGiftbagNum() > 0
                        && TableMessage.getInstance(app()).queryNewMessageCount(app()) > 0);
            }
        });
        // The logged-in host is torn down before the token start, so the token's page is opened by
        // a new host on its own.
        host.pause().stop().destroy();
        start(token(token));
    }

    /** A new account registered on the start page (not a VIP), then the host opens the token. */
    private void registeredThenOpen(String token) {
        // A bare start with no stored account ends on RegisterPage; the generated name is
        // registered unchanged, which gives an account that is not a VIP.
        start(new Intent());
        waitForPage(RegisterPage.class);
        waitUntil("random name", new Callable<Boolean>() {
            public Boolean call() {
                return text("azplg_register_by_name_et_username").length() > 0;
            }
        });
        click("azplg_register_by_name_btn_register_by_name");
        waitUntil("registered", new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getLoginState() && lastReceived("callbackSdk 0") != null;
            }
        });
        host.pause().stop().destroy();
        start(token(token));
    }

    /**
     * Unlike the base class version, this fails at once when no dialog is showing or the tag is
     * missing.
     */
    private View dialogView(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("dialog showing", d != null && d.isShowing());
        View v = d.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no " + tag + " in the dialog", v);
        return v;
    }

    private void clickInDialog(String tag) {
        dialogView(tag).performClick();
        idle();
    }

    /**
     * Finishes the top page directly, then idles so the page below is back on top.
     */
    private void back() {
        top().finishPage();
        idle();
    }

    /**
     * A depth-first search for the first TextView whose text is exactly the given string,
     * returning null when none matches; used to press the crop page's confirm button by its label.
     */
    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void userCentreGrid() {
        loggedInThenOpen("ANZHI_UCENTER", true);
        assertTrue(top() instanceof UserCenterPage);
        // The first four slots are features and the next two are placeholders; a seventh slot
        // exists but is not visible.
        String[] names = {"消息", "游戏礼包", "游戏论坛", "账号安全", "敬请期待", "敬请期待"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text("azplg_user_tv_uc_" + (i + 1)));
            assertEquals(View.VISIBLE, view("azplg_user_ll_uc_" + (i + 1)).getVisibility());
        }
        assertFalse(view("azplg_user_ll_uc_7").getVisibility() == View.VISIBLE);
        // The tips on slots 1 and 2 (messages and gifts) are visible because withTips waited for
        // new messages and a gift count.
        assertEquals(View.VISIBLE, view("azplg_user_tip_uc_1").getVisibility());
        assertEquals(View.VISIBLE, view("azplg_user_tip_uc_2").getVisibility());

        Class<?>[] opens = {MessagePage.class, GiftPage.class, AnzhiBBSPage.class, AccountSafePage.class};
        for (int i = 0; i < opens.length; i++) {
            click("azplg_user_ll_uc_" + (i + 1));
            assertEquals(opens[i], top().getClass());
            back();
            assertTrue(top() instanceof UserCenterPage);
        }
        // A placeholder slot opens nothing, so the user centre stays on top.
        click("azplg_user_ll_uc_5");
        assertTrue(top() instanceof UserCenterPage);
        click("azplg_user_ll_head");
        assertTrue(top() instanceof UserDetailPage);
    }

    @Test
    public void logOutFromTheUserCentre() {
        // A one-element array lets the anonymous observer record the logout callback.
        final boolean[] told = {false};
        loggedInThenOpen("ANZHI_UCENTER", false);
        proxy().registerLoginStateObserver(new MainActivityProxy.OnLoginStateObserver() {
            public void onLoginSuccess(int type) {
            }

            public void onLogoutSuccess() {
                told[0] = true;
            }
        });
        click("azplg_user_btn_logout");
        // Confirming the dialog logs out: the observer is told, the login flags are cleared, the
        // sid is set to "", the host gets callback 1 and the user centre closes.
        clickInDialog("azplg_logout_dlog_btn_sure");
        assertTrue(told[0]);
        assertFalse(proxy().getLoginState());
        assertFalse(DataControl.getInstance(app()).getIsLogin());
        assertEquals("", DataControl.getInstance(app()).getUserInfo().getSid());
        assertNotNull(lastReceived("callbackSdk 1"));
        assertFalse(top() instanceof UserCenterPage);
        host.pause().stop().destroy();

        // After logout the same token leads to LoginPage, with the last account's name filled in.
        start(token("ANZHI_UCENTER"));
        assertTrue(top() instanceof LoginPage);
        assertEquals("demo_user", text("azplg_azuc_login_ed_name"));
    }

    @Test
    public void profileShownEditedAndShownBack() {
        loggedInThenOpen("ANZHI_UCENTER", false);
        click("azplg_user_ll_head");
        // The sex value arrives from the server, so the test waits for it before reading the other
        // fields.
        waitForText("azplg_detail_txt_sex", "男");
        assertEquals("演示用户", text("azplg_detail_txt_nick"));
        // The phone number is shown masked.
        assertEquals("138*****000", text("azplg_detail_txt_tel"));

        click("azplg_detail_ll_sex");
        clickInDialog("azplg_sex_btn_woman");
        waitForToast("修改成功");

        click("azplg_detail_ll_birthday");
        // The first tap on birthday shows this warning toast and also opens the picker dialog.
        assertEquals("生日添加后不可修改，请认真填写", ShadowToast.getTextOfLatestToast());
        ((DatePicker) dialogView("azplg_birth_datepicker_dp")).updateDate(1990, 5, 5);
        clickInDialog("azplg_birth_btn_ok");
        // DatePicker months are zero-based, so month 5 is June and the text reads 1990-06-05; the
        // star sign shown for that date is 双子座.
        waitForText("azplg_detail_txt_birthday", "1990-06-05");
        assertEquals("双子座", text("azplg_detail_txt_star"));
        // Once a birthday is set it is locked, and tapping it only shows the toast.
        click("azplg_detail_ll_birthday");
        assertEquals("生日与星座不可修改，如需修改请联系客服", ShadowToast.getTextOfLatestToast());

        click("azplg_detail_ll_area");
        // the city database lists 上海市 ninth; its one city's districts stand in for cities,
        // 浦东新区 eleventh
        ListView provinces = (ListView) dialogView("azplg_province_city_listView");
        // The province list has 34 entries; the city sub-list becomes visible only after a
        // province is picked, and both clicks use zero-based positions.
        assertEquals(34, provinces.getAdapter().getCount());
        provinces.performItemClick(null, 8, 8);
        ListView cities = (ListView) dialogView("azplg_province_city_subListView");
        assertEquals(View.VISIBLE, cities.getVisibility());
        cities.performItemClick(null, 10, 10);
        clickInDialog("azplg_province_city_btn_ok");
        waitForText("azplg_detail_txt_area", "上海市 浦东新区");

        // Leaving and reopening the detail page shows the area, sex and birthday as the server
        // stored them, and the birthday stays locked.
        back();
        click("azplg_user_ll_head");
        waitForText("azplg_detail_txt_area", "上海市 浦东新区");
        assertEquals("女", text("azplg_detail_txt_sex"));
        assertEquals("1990-06-05", text("azplg_detail_txt_birthday"));
        click("azplg_detail_ll_birthday");
        assertEquals("生日与星座不可修改，如需修改请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nicknameAndQq() {
        loggedInThenOpen("ANZHI_UCENTER", false);
        click("azplg_user_ll_head");
        waitForText("azplg_detail_txt_nick", "演示用户");

        click("azplg_detail_ll_nick");
        assertTrue(top() instanceof UpdateNickPage);
        // Three refusals come first, each leaving UpdateNickPage open: an empty nickname, nine CJK
        // characters refused with the 1–16 message, and a space and "!" refused as disallowed
        // characters.
        type("azplg_nickqq_edit_nick", "");
        click("azplg_nickqq_btn_ok");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type("azplg_nickqq_edit_nick", "一二三四五六七八九");
        click("azplg_nickqq_btn_ok");
        assertEquals("昵称为1-16位字符", ShadowToast.getTextOfLatestToast());
        type("azplg_nickqq_edit_nick", "new nick!");
        click("azplg_nickqq_btn_ok");
        assertEquals("昵称只能包含中文、字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof UpdateNickPage);
        type("azplg_nickqq_edit_nick", "新昵称_1");
        click("azplg_nickqq_btn_ok");
        waitForPage(UserDetailPage.class);
        waitForText("azplg_detail_txt_nick", "新昵称_1");

        // QQ is edited on the same UpdateNickPage; an empty QQ gets its own toast.
        click("azplg_detail_ll_qq");
        assertTrue(top() instanceof UpdateNickPage);
        click("azplg_nickqq_btn_ok");
        assertEquals("请输入QQ号", ShadowToast.getTextOfLatestToast());
        type("azplg_nickqq_edit_qq", "123456789");
        click("azplg_nickqq_btn_ok");
        waitForPage(UserDetailPage.class);
        waitForText("azplg_detail_txt_qq", "123456789");

        // Reopening the detail page shows the QQ and nickname kept from the server.
        back();
        click("azplg_user_ll_head");
        waitForText("azplg_detail_txt_qq", "123456789");
        assertEquals("新昵称_1", text("azplg_detail_txt_nick"));
    }

    @Test
    public void avatarCroppedAndUploaded() throws Exception {
        loggedInThenOpen("ANZHI_UCENTER", false);
        click("azplg_user_ll_head");
        waitForText("azplg_detail_txt_nick", "演示用户");
        click("azplg_detail_ll_header");
        clickInDialog("azplg_detail_btn_open_pic");
        // Choosing the gallery starts an ACTION_PICK activity for a result, which the test answers
        // itself.
        Intent pick = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 300×300 PNG is written to the app's files directory and returned as the picked file's
        // URI.
        File picture = new File(app().getFilesDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the result, then idling, lets the page open CorpBitmapPage with that picture.
        shadowOf(host.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        waitForPage(CorpBitmapPage.class);
        PluginPage crop = top();
        // Confirming the crop uploads the avatar; on success the detail page is back on top and
        // the proxy holds the header bitmap.
        findByText(crop.getRootView(), "确认").performClick();
        idle();
        waitForToast("头像上传成功");
        assertTrue(top() instanceof UserDetailPage);
        assertNotNull(proxy().getHeaderBmp());
    }

    @Test
    public void vipCentre() {
        loggedInThenOpen("VIPACTIVITY", false);
        // demo_user's VIP page shows the VIP2 privileges and the 350 growth points still missing;
        // the activity row opens ActionListPage.
        waitForText("azplg_vip_vipwelfare_tv", "VIP2专属特权");
        assertEquals("距离成为VIP2还差350成长值", text("azplg_vip_vip_degree"));
        click("azplg_vip_vipactivity_ly");
        assertTrue(top() instanceof ActionListPage);
    }

    @Test
    public void vipPrivilegeRefusedToANonVip() {
        // A new account gets the non-VIP layout; its task flag reads unfinished, and both
        // privilege rows only toast, leaving VipPage on top.
        registeredThenOpen("VIPACTIVITY");
        waitUntil("non-VIP page", new Callable<Boolean>() {
            public Boolean call() {
                return top().getRootView().findViewWithTag("azplg_novip_vipactivity_ly") != null;
            }
        });
        assertEquals("未完成", text("azplg_novip_finish_flag"));
        click("azplg_novip_vipactivity_ly");
        assertEquals("成为VIP后可享受该特权", ShadowToast.getTextOfLatestToast());
        click("azplg_novip_vipgift_ly");
        assertEquals("成为VIP后可享受该特权", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof VipPage);
    }
}
