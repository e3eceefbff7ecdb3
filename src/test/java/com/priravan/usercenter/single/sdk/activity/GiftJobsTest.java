/*
 * Drives the gift screens end to end: each test logs in, opens a page by token or intent, and
 * waits for that page's list adapter to appear by reading a private field reflectively. It then
 * presses row buttons and checks the dialogs, toasts, clipboard contents and gift fields that
 * result. The helpers below share one pattern: they poll with waitUntil and store what they find
 * in a one-element array, because an anonymous Callable can only write through effectively final
 * locals. describe flattens a section adapter into one comparable string, child reaches a single
 * gift object, and pressStatus spaces presses apart before it clicks a row's status button.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.priravan.common.widget.SDKdialog;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.LoggedInProgramTest;
import com.priravan.usercenter.single.sdk.adapter.MyGiftAdapter;
import com.priravan.usercenter.single.sdk.adapter.PluginBaseSectionAdapter;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.item.SectionDataInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Gift bags, gift detail, obtain / reserve / 淘号 / copy, VIP gift bags. */
public class GiftJobsTest extends LoggedInProgramTest {

    /** The gift page lists this game's gifts in a section; my gifts is empty before any is taken. */
    @Test
    public void giftPageListsThisGamesGiftsAndAnEmptyMyGifts() {
        openGiftPage();
        PluginBaseSectionAdapter<?, ?> all = waitForSections("mGiftAdapter");
        // The expected text is describe's format: the group name, then each gift as name, status
        // label and remaining/total count, so "新手礼包 领取 100/100" is an untaken gift with all 100
        // codes left.
        assertEquals("[游戏礼包: 新手礼包 领取 100/100, 开服预订礼包 预订 50/50]", describe(all));

        // The right tab holds the user's own gifts.
        click("azplg_viewpager_indecator_layout_tv_right_tab");
        waitUntil("my gifts loaded", new Callable<Boolean>() {
            public Boolean call() {
                return texts(top().getRootView()).contains("加载失败，点击重试");
            }
        });
        // When no gift has been taken, the retry text is shown and the page never sets its
        // my-gifts adapter field.
        assertNull(ReflectionHelpers.getField(top(), "myGiftAdapter"));
    }

    /** A gift opened while logged out asks for the login first, then shows the gift's details. */
    @Test
    public void giftDetailLoggedOutLogsInFirstThenShowsTheGift() {
        logInThroughGiftDetail(501, "新手礼包");
        waitUntil("gift details", new Callable<Boolean>() {
            public Boolean call() {
                return texts(top().getRootView()).contains("金币x1000，体力药水x5");
            }
        });
        List<String> shown = texts(top().getRootView());
        assertTrue(shown.toString(), shown.contains("新手礼包"));
        assertTrue(shown.toString(), shown.contains("游戏内设置-兑换码中输入激活码"));
        assertTrue(shown.toString(), shown.contains("领取"));
        // Only one page is left on the stack after the login, so the login page does not stay
        // beneath the gift detail.
        assertEquals(1, proxy().getPageStack().size());
    }

    /** Obtaining a gift shows and copies its code; the gift counts down and then shows under my gifts. */
    @Test
    public void obtainedGiftCodeIsCopiedAndListedUnderMyGifts() {
        openGiftPage();
        PluginBaseSectionAdapter<?, ?> all = waitForSections("mGiftAdapter");
        // The gift object is kept because a press updates this same instance in place, and the
        // later asserts read the new status and count from it.
        GiftbagInfo gift = child(all, 0, 0);
        pressStatus(all, 0);
        SDKdialog dialog = waitForDialog("领取成功");
        assertTrue(texts(dialog).contains("UC501-0001"));
        assertTrue(texts(dialog).contains("请尽快使用，否则会进入淘号"));
        clickText(dialog, "复制");
        assertEquals("UC501-0001", clipboard());
        waitForShownToast(top().getString(R.string.anzhi_giftuse));
        // After a successful take, the status value is 4 and the remaining count drops from 100 to
        // 99.
        assertEquals(4, gift.getStatusValue());
        assertEquals(99, gift.getRemainNumber());
        clickText(dialog, "确认");

        // Toasts and the clipboard are reset first, so the checks below can only pass if the
        // second press shows the toast again and writes the same code again; no new dialog is
        // awaited for an already taken gift.
        ShadowToast.reset();
        clipboardSet("");
        pressStatus(all, 0);
        waitForShownToast(top().getString(R.string.anzhi_giftuse));
        assertEquals("UC501-0001", clipboard());

        click("azplg_viewpager_indecator_layout_tv_right_tab");
        final MyGiftAdapter[] mine = new MyGiftAdapter[1];
        waitUntil("my gifts", new Callable<Boolean>() {
            public Boolean call() {
                mine[0] = ReflectionHelpers.getField(top(), "myGiftAdapter");
                return mine[0] != null;
            }
        });
        assertEquals("新手礼包", mine[0].getInfos().get(0).getGiftName());
        assertEquals("UC501-0001", mine[0].getInfos().get(0).getActivationKey());
        // Clicking the first row of my gifts opens the detail page, which loads the gift's content
        // again.
        ListView list = (ListView) mine[0].getListView();
        list.performItemClick(mine[0].getView(0, null, list), 0, 0);
        waitForPage(GiftDetailForJavaPage.class);
        waitUntil("my gift detail", new Callable<Boolean>() {
            public Boolean call() {
                return texts(top().getRootView()).contains("金币x1000，体力药水x5");
            }
        });
    }

    /** Reserving a gift counts the reservation; cancelling takes it back. */
    @Test
    public void reserveThenCancelChangesStatusAndCount() {
        openGiftPage();
        PluginBaseSectionAdapter<?, ?> all = waitForSections("mGiftAdapter");
        // This is the second gift of section 0, the reservable one; it is final because the
        // Callable below reads it.
        final GiftbagInfo gift = child(all, 0, 1);
        // Child row 1 becomes list position 2 once the section header is counted.
        pressStatus(all, 1);
        SDKdialog dialog = waitForDialog("预订成功");
        assertTrue(texts(dialog).contains(top().getString(R.string.gift_reserve_success)));
        clickText(dialog, "确认");
        // A reservation sets status value 3, switches the label to the cancel action and raises
        // the reserve count from 0 to 1.
        assertEquals(3, gift.getStatusValue());
        assertEquals("取消预订", gift.getStatus());
        assertEquals(1, gift.getReserveCount());

        pressStatus(all, 1);
        waitForShownToast("取消预订成功");
        // The cancel result is polled because the gift's fields may change after the toast has
        // already appeared; it returns to status 2 with 0 reservations.
        waitUntil("reservation cancelled", new Callable<Boolean>() {
            public Boolean call() {
                return gift.getStatusValue() == 2 && gift.getReserveCount() == 0;
            }
        });
    }

    /**
     * A gift of a game not installed offers the game's download (the download itself is the
     * download jobs' part); once the game is installed its spare code is taken.
     */
    @Test
    public void giftOfMissingGameOffersDownloadThenTakesASpareCode() {
        logIn();
        Intent intent = page("GiftDetailPage");
        // Only the gift id is put in the extra, so the page has to load the rest of the gift from
        // the server.
        GiftbagInfo info = new GiftbagInfo();
        info.setGiftId(503);
        intent.putExtra("GIFTINFO", info);
        start(intent);
        waitUntil("gift details", new Callable<Boolean>() {
            public Boolean call() {
                return texts(top().getRootView()).contains("淘号");
            }
        });
        click("azplg_azuc_gift_details_gift_state");
        SDKdialog offer = waitForDialog("礼包领取");
        assertTrue(texts(offer).contains(top().getString(R.string.azuc_down_message)));
        assertTrue(findByText(offer.getWindow().getDecorView(), "下载") != null);
        clickText(offer, "取消");

        // The game's package is installed through the shadow package manager, so the next press
        // finds the game present and takes a spare code instead of offering the download.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.priravan.demo.game";
        shadowOf(host.get().getPackageManager()).installPackage(game);
        view("azplg_azuc_gift_details_gift_state").setEnabled(true);
        click("azplg_azuc_gift_details_gift_state");
        SDKdialog taken = waitForDialog("淘号成功");
        // The dialog's texts are joined into one string because the code is checked by prefix
        // rather than as a whole text.
        assertTrue(texts(taken).toString(), texts(taken).toString().contains("TAO503-"));
        clickText(taken, "复制");
        assertTrue(clipboard().startsWith("TAO503-"));
    }

    /** VIP gifts in two sections;
 one at the user's level is taken, one above asks to recharge. */
    @Test
    public void vipGiftsListedTakenAtLevelAndAboveLevelAskToRecharge() {
        logIn();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        // The user centre is opened first and the user's VIP level is awaited as 1, because the
        // VIP gift page splits its sections by that level.
        waitUntil("user's VIP level known", new Callable<Boolean>() {
            public Boolean call() {
                return com.priravan.usercenter.single.sdk.control.DataControl.getInstance(host.get())
                        .getUserInfo().getVip() == 1;
            }
        });
        start(token("VIPACTIVITY"));
        waitForPage(VipPage.class);
        waitUntil("vip page", new Callable<Boolean>() {
            public Boolean call() {
                View v = top().getRootView().findViewWithTag("azplg_vip_vipgift_ly");
                return v != null && v.isShown();
            }
        });
        click("azplg_vip_vipgift_ly");
        waitForPage(VIPGiftPage.class);
        PluginBaseSectionAdapter<?, ?> vip = waitForSections("mGiftAdapter");
        // At level 1 the VIP1 gift falls under the takeable section and the VIP3 gift under the
        // further section.
        assertEquals("[可领礼包: VIP1专属礼包 领取 10/10, 更多礼包: VIP3专属礼包 领取 10/10]", describe(vip));

        pressStatus(vip, 0);
        SDKdialog dialog = waitForDialog("领取成功");
        assertTrue(texts(dialog).contains("UC504-0001"));
        // Unlike a game gift, a VIP gift's dialog carries no warning that the code will move to
        // 淘号.
        assertFalse(texts(dialog).contains("请尽快使用，否则会进入淘号"));
        clickText(dialog, "确认");

        // Child row 2 plus one header gives position 3, which is the VIP3 gift under the second
        // section header (positions: 0 header, 1 VIP1, 2 header, 3 VIP3).
        pressStatus(vip, 2);
        SDKdialog ask = waitForDialog("温馨提示");
        // The recharge amount is matched as any number of digits, since it depends on the level
        // gap.
        assertTrue(texts(ask).toString(), texts(ask).toString().matches(".*很抱歉您的VIP等级不足，充值\\d+元即可领取礼包.*"));
        clickText(ask, "立即升级");
        waitForPage(PayRechargePage.class);
    }

    // ---------------------------------------------------------------- helpers

    private void openGiftPage() {
        // Logs in, opens the user centre by its token, and clicks the entry that leads to the gift
        // page.
        logIn();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        click("azplg_user_ll_uc_2");
        waitForPage(GiftPage.class);
    }

    /**
     * Polls the named field on the top page until it is non-null, which happens once that page's
     * list has been built.
     */
    private PluginBaseSectionAdapter<?, ?> waitForSections(final String field) {
        final PluginBaseSectionAdapter<?, ?>[] found = new PluginBaseSectionAdapter<?, ?>[1];
        waitUntil("gift list", new Callable<Boolean>() {
            public Boolean call() {
                found[0] = ReflectionHelpers.getField(top(), field);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Casts each section unchecked to hold GiftbagInfo children; a section with no children prints
     * as the group name followed by an empty list.
     */
    @SuppressWarnings("unchecked")
    private static String describe(PluginBaseSectionAdapter<?, ?> adapter) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter.getInfos()) {
            SectionDataInfo<GiftbagInfo> s = (SectionDataInfo<GiftbagInfo>) o;
            List<String> gifts = new ArrayList<>();
            for (GiftbagInfo g : s.getChildItems()) {
                gifts.add(g.getGiftName() + " " + g.getStatus() + " " + g.getRemainNumber() + "/" + g.getAllNumber());
            }
            out.add(s.getGroupName() + ": " + String.join(", ", gifts));
        }
        return out.toString();
    }

    /**
     * Here section and child are indices into the data lists, not list-view positions as in
     * pressStatus.
     */
    @SuppressWarnings("unchecked")
    private static GiftbagInfo child(PluginBaseSectionAdapter<?, ?> adapter, int section, int child) {
        return ((SectionDataInfo<GiftbagInfo>) adapter.getInfos().get(section)).getChildItems().get(child);
    }

    /**
     * Presses the status button of the list row at that position (section headers count as rows).
     * The list ignores a press within 300 ms of the one before, as a user's double tap, so presses
     * are spaced apart.
     */
    private void pressStatus(PluginBaseSectionAdapter<?, ?> adapter, int childRow) {
        // The deadline is 400 ms, which is 100 ms beyond the 300 ms the list ignores, and it is
        // taken before every press, including the first.
        final long until = System.currentTimeMillis() + 400;
        waitUntil("a pause between presses", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() >= until;
            }
        });
        ListView list = (ListView) adapter.getListView();
        // A new row view is built with no view to reuse; adding one to childRow skips the first
        // section header, so childRow 0 means position 1.
        View row = adapter.getView(childRow + 1, null, list);
        row.findViewWithTag("azplg_gift_gift_state").performClick();
        // Idling runs the main-looper tasks the press queued, so the dialog or toast can appear
        // before the next wait starts.
        idle();
    }

    /**
     * Only the most recent dialog is checked, and only while it is showing with exactly that
     * title; an earlier dialog with the same title is not found once a newer one exists.
     */
    private SDKdialog waitForDialog(final String title) {
        final SDKdialog[] found = new SDKdialog[1];
        waitUntil("dialog " + title, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d instanceof SDKdialog && d.isShowing() && title.equals(((SDKdialog) d).dg_title.getText().toString())) {
                    found[0] = (SDKdialog) d;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * The assertion message lists every text in the dialog, so a missing button shows what was
     * there instead.
     */
    private void clickText(Dialog dialog, String text) {
        View b = findByText(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text + " in " + texts(dialog), b != null);
        b.performClick();
        idle();
    }

    /** Any toast shown since the last reset with that text (later toasts do not hide it). */
    private void waitForShownToast(final String text) {
        // showedToast looks at every toast since the last ShadowToast.reset, so a toast shown
        // before the reset still counts until the next reset.
        waitUntil("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    private void clipboardSet(String text) {
        ((android.text.ClipboardManager) host.get().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }

    private String clipboard() {
        android.text.ClipboardManager cm = (android.text.ClipboardManager) host.get()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns an empty clipboard into the text "null" instead of throwing.
        return String.valueOf(cm.getText());
    }

    private static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Walks depth first and returns the first Button whose text matches exactly; plain TextViews
     * with that text are never returned.
     */
    private static View findByText(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findByText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
