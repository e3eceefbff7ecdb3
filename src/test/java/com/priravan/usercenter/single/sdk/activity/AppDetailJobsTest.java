/*
 * Opens AppDetailPage through the host token with an AnzhiAppInfo carrying an id or a package name
 * and a request type. It then checks the APP_DETAIL request that was sent, the rendered texts, the
 * star row and the screenshot pager. open() treats the page's mProgressBar field becoming non-null
 * as the sign that the detail has loaded.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priravan.common.widget.MarketViewPager;
import com.priravan.common.widget.StarProgress;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.DownloadProgramTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The app detail page by id and by package, its rating and its screenshots page. */
public class AppDetailJobsTest extends DownloadProgramTest {

    private AppDetailPage open(long aid, String pkg, int type) {
        AnzhiAppInfo app = new AnzhiAppInfo();
        app.setAid(aid);
        app.setPackageName(pkg);
        Intent intent = token("AppDetailActivity");
        intent.putExtra(AppDetailPage.EXTRA_APPINFO, app);
        intent.putExtra(AppDetailPage.EXTRA_DATA_TYPE, type);
        start(intent);
        waitForPage(AppDetailPage.class);
        final AppDetailPage page = (AppDetailPage) top();
        waitUntil("detail loaded", () -> ReflectionHelpers.getField(page, "mProgressBar") != null);
        return page;
    }


    /**
     * Returns the drawable resource the i-th star ImageView was created from, so it can be
     * compared with R.drawable constants.
     */
    private static int star(StarProgress bar, int i) {
        return shadowOf(((ImageView) bar.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailByIdShowsTheAppItsRatingAndScreenshots() {
        open(1002, "com.priravan.demo.game", AppDetailPage.TYPE_ID_REQUEST);
        // Exactly one APP_DETAIL request must carry the id 1002.
        assertEquals(1, requests("APP_DETAIL", "\"ID\":1002").size());
        assertEquals("演示游戏二", text("azplg_appdetail_info_tv_name"));
        assertEquals("版本：1.2.0", text("azplg_appdetail_info_tv_version"));
        assertEquals("语言：中文", text("azplg_appdetail_info_tv_language"));
        assertEquals("可下载安装的第二个演示游戏。", text("azplg_appdetail_info_tv_appdesc"));
        // Rating 5 of 10: two full stars, a half star, two empty ones.
        StarProgress stars = (StarProgress) ((ViewGroup) view("azplg_appdetail_info_ll_rating")).getChildAt(0);
        // Only indexes 1 to 3 are checked: a full star at 1, a half star at 2 and an empty star at
        // 3.
        assertEquals(R.drawable.ic_star_on_little, star(stars, 1));
        assertEquals(R.drawable.ic_star_half_little, star(stars, 2));
        assertEquals(R.drawable.ic_star_off_little, star(stars, 3));

        ViewGroup thumbs = (ViewGroup) ((ViewGroup) view("azplg_appdetail_info_relative_screen")).getChildAt(0);
        assertEquals(2, thumbs.getChildCount());
        // Clicking the second thumbnail opens the screenshots pager at selection 1 of 2.
        thumbs.getChildAt(1).performClick();
        waitForPage(ScreenShotPage.class);
        MarketViewPager pager = ReflectionHelpers.getField(top(), "viewPager");
        assertEquals(1, pager.getSelection());
        assertEquals(2, ((com.priravan.common.widget.ViewPageAdapter) pager.getAdapter()).getCount());
    }

    @Test
    public void detailByPackageAsksForThePackage() {
        // With aid 0 and the package type, the request must name the package instead.
        open(0, "com.priravan.demo.game", AppDetailPage.TYPE_PACKAGE_REQUEST);
        assertEquals(1, requests("APP_DETAIL", "\"PACKAGE_NAME\":\"com.priravan.demo.game\"").size());
        assertEquals("演示游戏二", text("azplg_appdetail_info_tv_name"));
    }
}
