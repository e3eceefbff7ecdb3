/*
 * Builds and drives a user-center screen. getContentView inflates the layout, pairs nine grid
 * cells with UcLayoutInfo holders in a fixed order, and fills them from the entries
 * UserCenterInfoControl returns; ucList and ucLyInfos share indexes. onClick routes by view id: a
 * grid cell calls openType with its cell index, the header opens UserDetailPage, and the logout
 * button opens a dialog that is built once and reused. onPageResume updates the badges, shows the
 * cached avatar and starts two background requests. The user-info request reports back through
 * sendMessage codes that onHandleMessage applies, and the refreshHeader flag limits avatar loading
 * to one attempt per page instance.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.SDKdialog;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.control.UserCenterInfoControl;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.item.UcLayoutInfo;
import com.priravan.usercenter.single.sdk.item.UserCenterInfo;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetVIPGrowthValueProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.RefreshUserInfoProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * ucenter-sdk
 * 个人中心界面
 */
public class UserCenterPage extends ActionBarPage implements View.OnClickListener
{

    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    /**
     * Values for Message.what, sent from the background runnable in refreshUserInfo and dispatched
     * in onHandleMessage.
     */
    public static final int CODE_REFRESH_SUCCESS = 1;
    public static final int CODE_REFRESH_HEARD = 2;
    public static final int CODE_LOGOUT_SUCCESS = 3;

    /**
     * Handled in onHandleMessage like CODE_REFRESH_HEARD, except that the bitmap is only shown and
     * is not stored in the activity proxy.
     */
    private static final int UPDATA_HEARD = 500;

    /**
     * Evaluates to 51200.0f, because the int product 50 * 1024 is widened to float.
     */
    public static final float HEAD_ICON_SIZE = 50 * 1024;

    // UI
    private TextView username, tv_version, tvUcName1, tvUcName2, tvUcName3, tvUcName4, tvUcName5, tvUcName6, tvUcName7,
            tvUcName8, tvUcName9;
    private Button btn_logout;
    private Button btn_ok, btn_cancle;
    private ImageView ivTip1, ivTip2, ivTip3, ivTip4, ivTip5, ivTip6, ivTip7, ivTip8, ivTip9;
    // 余额、等级等提示
    private ImageView ivTipWallet = null;
    /**
     * Set only when some grid entry has the message or gift-bag type, and onPageResume reads both
     * to show or hide the badges.
     */
    private ImageView ivTipMsg = null, ivTipgift = null;
    private ImageView iv_head, iv_right, iv_left, ivUc1, ivUc2, ivUc3, ivUc4, ivUc5, ivUc6, ivUc7, ivUc8, ivUc9;
    /**
     * Entry i comes from element i of the info array and is shown in cell ucLyInfos.get(i), so
     * openType(i) acts on the cell the user tapped.
     */
    private List<UserCenterInfo> ucList;// 个人中心数据
    private List<UcLayoutInfo> ucLyInfos;// 个人中心视图的布局
    private LinearLayout ll_head;
    private RelativeLayout rlUc1, rlUc2, rlUc3, rlUc4, rlUc5, rlUc6, rlUc7, rlUc8, rlUc9;


    /**
     * 是否需要更新头像
     * */
    private boolean refreshHeader = true;


    /**
     * Created on the first logout click and reused afterwards, so the dialog buttons are inflated
     * and styled only once.
     */
    SDKdialog logoutdialog;

    @Override
    public View getContentView()
    {
        // 统计打开"个人信息"
        StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OPEN_USERINFO);
        // Looks up each child by its tag string, so renaming a tag in the layout breaks the
        // matching lookup here.
        View view = inflate(R.layout.azuc_user_center);

        ll_head = (LinearLayout) view.findViewWithTag("azplg_user_ll_head");
        // Picks the header background for the current orientation. onLandscape and onPortrait swap
        // it later when the orientation changes.
        if (this.isPortrait()) {
            ll_head.setBackgroundDrawable(getDrawable(R.drawable.anzhi_ucenter_title_bg));
        }
        else {
            ll_head.setBackgroundDrawable(getDrawable(R.drawable.azuc_user_bg_cross));
        }
        ll_head.setOnClickListener(this);

        ucLyInfos = new ArrayList<UcLayoutInfo>();
        rlUc1 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_1");
        ivTip1 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_1");
        // Every cell gets the red dot image here; onPageResume later decides whether the message
        // and gift badges are visible.
        ivTip1.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName1 = (TextView) view.findViewWithTag("azplg_user_tv_uc_1");
        ivUc1 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_1");
        rlUc1.setOnClickListener(this);
        rlUc2 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_2");
        ivTip2 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_2");
        ivTip2.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName2 = (TextView) view.findViewWithTag("azplg_user_tv_uc_2");
        ivUc2 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_2");
        rlUc2.setOnClickListener(this);
        rlUc3 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_3");
        ivTip3 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_3");
        ivTip3.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName3 = (TextView) view.findViewWithTag("azplg_user_tv_uc_3");
        ivUc3 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_3");
        rlUc3.setOnClickListener(this);
        rlUc4 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_4");
        ivTip4 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_4");
        ivTip4.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName4 = (TextView) view.findViewWithTag("azplg_user_tv_uc_4");
        ivUc4 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_4");
        rlUc4.setOnClickListener(this);
        rlUc5 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_5");
        ivTip5 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_5");
        ivTip5.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName5 = (TextView) view.findViewWithTag("azplg_user_tv_uc_5");
        ivUc5 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_5");
        rlUc5.setOnClickListener(this);
        rlUc6 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_6");
        ivTip6 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_6");
        ivTip6.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName6 = (TextView) view.findViewWithTag("azplg_user_tv_uc_6");
        ivUc6 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_6");
        rlUc6.setOnClickListener(this);
        rlUc7 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_7");
        ivTip7 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_7");
        ivTip7.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName7 = (TextView) view.findViewWithTag("azplg_user_tv_uc_7");
        ivUc7 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_7");
        rlUc7.setOnClickListener(this);
        rlUc8 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_8");
        ivTip8 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_8");
        ivTip8.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName8 = (TextView) view.findViewWithTag("azplg_user_tv_uc_8");
        ivUc8 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_8");
        rlUc8.setOnClickListener(this);
        rlUc9 = (RelativeLayout) view.findViewWithTag("azplg_user_ll_uc_9");
        ivTip9 = (ImageView) view.findViewWithTag("azplg_user_tip_uc_9");
        ivTip9.setImageDrawable(getDrawable(R.drawable.ic_red));
        tvUcName9 = (TextView) view.findViewWithTag("azplg_user_tv_uc_9");
        ivUc9 = (ImageView) view.findViewWithTag("azplg_user_iv_uc_9");
        rlUc9.setOnClickListener(this);
        // 勿忘序号
        ucLyInfos.add(new UcLayoutInfo(rlUc1, tvUcName1, ivUc1, ivTip1));
        ucLyInfos.add(new UcLayoutInfo(rlUc2, tvUcName2, ivUc2, ivTip2));
        ucLyInfos.add(new UcLayoutInfo(rlUc3, tvUcName3, ivUc3, ivTip3));
        ucLyInfos.add(new UcLayoutInfo(rlUc4, tvUcName4, ivUc4, ivTip4));
        ucLyInfos.add(new UcLayoutInfo(rlUc5, tvUcName5, ivUc5, ivTip5));
        ucLyInfos.add(new UcLayoutInfo(rlUc6, tvUcName6, ivUc6, ivTip6));
        ucLyInfos.add(new UcLayoutInfo(rlUc7, tvUcName7, ivUc7, ivTip7));
        ucLyInfos.add(new UcLayoutInfo(rlUc8, tvUcName8, ivUc8, ivTip8));
        ucLyInfos.add(new UcLayoutInfo(rlUc9, tvUcName9, ivUc9, ivTip9));

        // Element i of the array is turned into a UserCenterInfo for cell i, and the cell is made
        // visible with that entry's icon and name. If any step throws, the stack trace is printed
        // and the loop moves on to the next element.
        JSONArray infoArray = UserCenterInfoControl.getInfoArray(UserCenterPage.this);
        ucList = new ArrayList<UserCenterInfo>();
        if (infoArray != null && infoArray.length() > 0) {
            for (int i = 0; i < infoArray.length(); i++) {
                try {
                    ucList.add(UserCenterInfoControl.getUcInfo(infoArray.getString(i), UserCenterPage.this,
                            ucLyInfos.get(i)));
                    ucLyInfos.get(i).getLlucMian().setVisibility(View.VISIBLE);
                    ucLyInfos.get(i).getIvMain().setImageDrawable(ucList.get(i).getDrawable());
                    ucLyInfos.get(i).getTvName().setText(ucList.get(i).getName());
                    // The type string decides which cell's badge becomes ivTipMsg or ivTipgift.
                    // With two cells of the same type, the later one wins.
                    if (ucList.get(i).getType().equals(UserCenterInfoControl.AZ_MESSAGE)) {
                        ivTipMsg = ucLyInfos.get(i).getIvTip();
                    }
                    if (ucList.get(i).getType().equals(UserCenterInfoControl.AZ_GIFTBAG)) {
                        ivTipgift = ucLyInfos.get(i).getIvTip();
                    }
                    // 如果此项入口功能不存在,将颜色变为灰色
                    if (ucList.get(i).getType().equals(UserCenterInfoControl.AZ_UNDEFINED)) {
                        ucLyInfos.get(i).getTvName().setTextColor(0xFFDBDBDB);
                    }
                    else {// 功能存在
                        ucLyInfos.get(i).getLlucMian().setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        btn_logout = (Button) view.findViewWithTag("azplg_user_btn_logout");
        btn_logout.setOnClickListener(this);
        // 设置注销按钮背景
        DrawableUtil.setBtn_Blue(btn_logout, this);
        DrawableUtil.setButtonStyle_3(btn_logout);

        tv_version = (TextView) view.findViewWithTag("azplg_user_tv_version");

        // 获取版本号
        int jarVersionCode = SysUtils.getJarVersion(getApplicationContext());
        // The text reads "当前版本：V" followed by the app's version name and then the jar version code
        // in parentheses.
        tv_version.setText("当前版本：V" + SysUtils.getVersionName(getApplicationContext()) + "(" + jarVersionCode
                + ")");

        LinearLayout name = (LinearLayout) view.findViewWithTag("azplg_user_username");
        // The name label is built in code, not in the layout. It uses 16dip single-line text and
        // -2 (WRAP_CONTENT) for both width and height.
        username = new TextView(getApplicationContext());
        username.setTextColor(0xFF494949);
        username.setSingleLine();
        username.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        name.addView(username, params);

        // 设置头像
        iv_head = (ImageView) view.findViewWithTag("azplg_user_iv_head");
        iv_head.setBackgroundDrawable(getDrawable(R.drawable.ic_head));
        iv_right = (ImageView) view.findViewWithTag("azplg_user_iv_right");
        iv_right.setImageDrawable(getDrawable(R.drawable.ic_right));
        iv_left = (ImageView) view.findViewWithTag("azplg_user_iv_left");
        iv_left.setImageDrawable(getDrawable(R.drawable.ic_left));
        ImageView ivArrow = (ImageView) view.findViewWithTag("azplg_user_ic_arrow");
        ivArrow.setImageDrawable(getDrawable(R.drawable.anzhi_right_arrow));

        // Fills the name from the cached user info before any network refresh; a success message
        // later calls refreshUi again with updated data.
        refreshUi();

        return view;
    }

    @Override
    public void onLandscape()
    {
        // Mirrors the landscape choice in getContentView so rotating the screen keeps the header
        // background matched.
        ll_head.setBackgroundDrawable(getDrawable(R.drawable.azuc_user_bg_cross));
    }

    @Override
    public void onPortrait()
    {
        ll_head.setBackgroundDrawable(getDrawable(R.drawable.anzhi_ucenter_title_bg));
    }

    @Override
    public boolean isShowBar()
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {

        // The superclass handler runs first for every click, then the id switch handles this
        // page's own views.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_close:
                finishPage();
            break;

            case R.id.ll_head:
                // 统计"查看更多"
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.BTN_INFO_USER);
                startPage(UserDetailPage.class, null);
                break;
            case R.id.rl_uc_1:
                // Cells 1 to 9 map to indexes 0 to 8, matching the order in which ucLyInfos was
                // filled.
                openType(0);
            break;

            case R.id.rl_uc_2:
                openType(1);
            break;

            case R.id.rl_uc_3:
                openType(2);
            break;

            case R.id.rl_uc_4:
                openType(3);
            break;
            case R.id.rl_uc_5:
                openType(4);
            break;
            case R.id.rl_uc_6:
                openType(5);
            break;
            case R.id.rl_uc_7:
                openType(6);
            break;
            case R.id.rl_uc_8:
                openType(7);
            break;
            case R.id.rl_uc_9:
                openType(8);
            break;
            case R.id.btn_logout:

                // The dialog buttons use this page as their listener, so their clicks come back
                // here as btn_cancle and btn_sure.
                if (logoutdialog == null) {

                    View dgView = inflate(R.layout.logout_dlog);
                    btn_ok = (Button) dgView.findViewWithTag("azplg_logout_dlog_btn_sure");
                    btn_cancle = (Button) dgView.findViewWithTag("azplg_logout_dlog_btn_cancle");
                    btn_ok.setOnClickListener(this);
                    btn_cancle.setOnClickListener(this);

                    // 设置default按钮样式
                    DrawableUtil.setBtn_Grey(btn_cancle, this);
                    DrawableUtil.setBtn_Blue(btn_ok, this);

                    logoutdialog = new SDKdialog(UserCenterPage.this, "温馨提示", dgView);
                }
                logoutdialog.show();

            break;
            case R.id.btn_cancle:
                // Cancel closes the dialog and then calls showAllClose; the login state stays
                // unchanged.
                logoutdialog.dismiss();
                showAllClose();
            break;
            case R.id.btn_sure:

                // After the proxy logout, the page sets isSwitchAccount and clears the proxy's
                // cached avatar. The cleared avatar keeps getData from showing the old picture,
                // and logoutSuccess then closes this page.
                logoutdialog.dismiss();
                // 退出登录
                getMainActivityProxy().logout(true, true);

                isSwitchAccount = true;
                getMainActivityProxy().setHeaderBmp(null);

                logoutSuccess();
            break;
            default:
            break;
        }
    }

    /**
     * The bounds check makes a tap on a cell with no loaded entry do nothing. Otherwise the
     * entry's type string is logged and passed to openUctype.
     */
    private void openType(int index)
    {
        if (ucList != null && index < ucList.size()) {
            LogUtils.e("xughtype string --- " + ucList.get(index).getType());
            UserCenterInfoControl.openUctype(ucList.get(index).getType(), UserCenterPage.this);
        }
    }

    @Override
    public void onPageResume()
    {
        super.onPageResume();
        // The gift badge shows only when DataControl reports more than zero gift bags, and the
        // message badge only when the table has new messages.
        if (DataControl.getInstance(getActivity()).getGiftbagNum() > 0) {
            ivTipgift.setVisibility(View.VISIBLE);
        }
        else {
            ivTipgift.setVisibility(View.GONE);
        }
        if (TableMessage.getInstance(getApplicationContext()).queryNewMessageCount(getApplicationContext()) > 0) {
            ivTipMsg.setVisibility(View.VISIBLE);
        }
        else {
            ivTipMsg.setVisibility(View.GONE);
        }
        // 刷新浮标
        getMainActivityProxy().refreshPop();
        // Runs on every resume, so returning from another page shows the current avatar and starts
        // fresh requests.
        getData();
    }

    /**
     * 获取数据
     * */
    private void getData()
    {

        // The cached avatar appears right away, cut to a circle by toRoundBitmap, before the
        // network requests finish.
        Bitmap bmp = getMainActivityProxy().getHeaderBmp();
        if (bmp != null) {
            iv_head.setImageBitmap(FormDataManager.toRoundBitmap(bmp));
        }

        // 刷新个人信息
        refreshUserInfo();
        // 获取成长值
        getGrowthValue();

    }

    /**
     * 更新成长值
     */
    private void getGrowthValue()
    {
        // Runs the growth-value request on CommonTaskExecutor. This page ignores the result and
        // sends no message for it.
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run()
            {
                GetVIPGrowthValueProtocol mProtocol = new GetVIPGrowthValueProtocol(getMainActivityProxy());
                mProtocol.request();
            }
        });
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo()
    {

        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                // Only status code 200 counts as success; any other code sends no message and
                // requests no avatar.
                RefreshUserInfoProtocol mProtocol = new RefreshUserInfoProtocol(getMainActivityProxy());
                int code = mProtocol.request();
                if (200 == code) {
                    // Only the message code is sent; the refreshed data is read back through
                    // DataControl in onHandleMessage.
                    sendMessage(CODE_REFRESH_SUCCESS);

                    if (refreshHeader) {

                        // 刷新头像 使用异步
                        String url = mProtocol.getData().getImage();
                        AsyncImageLoader imageLoader = AsyncImageLoader.getInstance(getActivity());

                        imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback()
                                {
                                    @Override
                                    public void onLoadedFromBackground(Drawable drawable, String imageUrl)
                                    {
                                        BitmapDrawable bd = (BitmapDrawable) drawable;
                                        Bitmap bmp = bd.getBitmap();
                                        if (bmp != null) {
                                            sendMessage(CODE_REFRESH_HEARD, bmp);
                                        }
                                    }

                                    @Override
                                    public void onLoadedFromMemCache(Drawable drawable, String imageUrl)
                                    {
                                        BitmapDrawable bd = (BitmapDrawable) drawable;
                                        Bitmap bmp = bd.getBitmap();
                                        if (bmp != null) {
                                            sendMessage(CODE_REFRESH_HEARD, bmp);
                                        }
                                    }
                                });
                        // Cleared as soon as the load is requested, before it finishes. If that
                        // load yields no bitmap, this page instance does not try again.
                        refreshHeader = false;
                    }

                }
            }
        });
    }

    @Override
    public void onHandleMessage(Message msg)
    {
        // Reads msg.obj as a Bitmap for both avatar codes, matching the sendMessage(code, bmp)
        // calls in the image callbacks.
        switch (msg.what) {

            case CODE_REFRESH_SUCCESS:
                // 刷新数据
                if (DataControl.getInstance(getApplicationContext()).getUserInfo() != null) {
                    refreshUi();
                }
            break;

            case CODE_REFRESH_HEARD:
                iv_head.setImageBitmap(FormDataManager.toRoundBitmap((Bitmap) msg.obj));
                // Stores the bitmap in the proxy, where getData picks it up on the next resume
                // without another download.
                getMainActivityProxy().setHeaderBmp((Bitmap) msg.obj);
            break;

            case UPDATA_HEARD:
                iv_head.setImageBitmap(FormDataManager.toRoundBitmap((Bitmap) msg.obj));
            break;

            default:
            break;
        }
    }

    /** 注销成功 */
    private void logoutSuccess()
    {
        // Finishes the page once logout is done.
        finishPage();// 结束此页
    }

    /**
     * 刷新UI
     */
    private void refreshUi()
    {

        // Login type 1 shows the phone number; any other type shows the user name.
        UserInfo userInfo = DataControl.getInstance(getApplicationContext()).getUserInfo();
        // 登录类型为1时显示手机号
        if (userInfo.getLoGinTpye() == 1) {
            username.setText(userInfo.getTel());
        }
        else {
            username.setText(DataControl.getInstance(getApplicationContext()).getUserInfo().getUserName());
        }

    }

    @Override
    public String getTitle()
    {
        return "个人中心";
    }

    @Override
    public void onPageNewIntent(Intent intent)
    {

    }

    @Override
    public int getLaunchMode()
    {
        return 1;
    }

    @Override
    protected Drawable getContentViewBackground()
    {
        // Supplies the bg1 drawable as the content background.
        return getDrawable(R.drawable.bg1);
    }

}
