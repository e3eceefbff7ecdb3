/*
 * Drives a two-tab registration screen where the user signs up either with a user name and
 * password or with a phone number, SMS code and password. getContentView builds both forms, places
 * them as pages of a horizontal pager, and starts a background fetch of a suggested user name.
 * That result, the SMS-code countdown and registration errors all come back as messages to
 * onHandleMessage. TEL_NAME_TAG records the active tab and is kept in step by tab clicks, pager
 * swipes and switchTabHost. Both submit buttons end in registerByTel, which runs RegisterProtocol
 * on a worker thread. On success it hands the response to LoginSuccessManage, then opens a gift
 * page, trims the page stack or closes all pages.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.HorizontalInnerViewPager;
import com.priravan.common.widget.ScrollViewExtend;
import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.control.SmsContent;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.RandomAccountProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.RegisterProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 注册页
 */
public class RegisterPage extends ActionBarPage implements ViewPager.OnPageChangeListener,View.OnClickListener,FormDataManager.AuthCodeCountDownObserver,View.OnFocusChangeListener{

    /**
     * Tab headers; switchTabHost colours the active one blue and the other grey.
     */
    private TextView tv_register_by_name;
    private TextView tv_register_by_tel;
    /**
     * Underline pieces of the two tabs: the name tab shows left-up and right-down, the phone tab
     * shows the opposite pair.
     */
    private View divider_left_up;
    private View divider_left_down;
    private View divider_right_up;
    private View divider_right_down;
    /**
     * Receives the pager; its height is fixed when the pager is added and set again in
     * onConfigurationChanged.
     */
    private LinearLayout rl_content;
    /**
     * 手机获取验证码
     */
    private Button btn_tel_getcode;
    /**
     * Eye icons that flip each password field between the two input types set in onClick.
     */
    private ImageView iv_show_password;
    private ImageView iv_show_password_name;
    private Button btn_register_by_name;
    private TextView mTxtUserAgreementTel;
    private TextView mTxtUserAgreement;
    private ImageView iv_register_back;
    private Button btn_register_by_tel;
    private EditText et_username;
    private EditText et_password;
    private EditText et_password_name;

    private EditText et_tel_code;

    /**
     * Error labels of the two forms; onPageSelected hides the label of the form being left.
     */
    private TextView tv_error_tel_info;
    private TextView tv_error_name_info;
    /**
     * Created in initRegisterByTel; it requests the SMS code and reports the countdown start
     * through startCountDown.
     */
    private FormDataManager mFormDataManager;
    /**
     * Holds the phone number and type of the last code request; its valid code is sent along with
     * a phone registration.
     */
    private AuthCodeInfo mCodeInfo;
    private HorizontalInnerViewPager mPager;
    private PagerAdapter mAdapter; 
    /**
     * 用户名注册还是手机注册的标志; 
     * TEL_NAME_TAG = 0 代表用户名注册，反之手机注册
     */
    private int TEL_NAME_TAG = 0;
    
    /**
     * Values for TEL_NAME_TAG that match the pager positions: the name form is page 0 and the
     * phone form page 1.
     */
    private int TAG_TEL=1;
    private int TAG_NAME=0;
    /**
     * 注册失败次数 达到5次时跳转到失败页
     */
    private int registerFailTime = 0;
    /**
     * 手机注册时是否获取了验证码
     */
    private boolean isgetCode;
    /**
     * Natural height of the name form, measured once at build time and used as the pager height in
     * portrait.
     */
    private int measuredHeight;
    /**
     * Scroll wrappers that are the actual pager pages, each holding one inflated form.
     */
    private ScrollViewExtend sv_name;
    private ScrollViewExtend sv_tel;
    private View register_by_tel;
    private View register_by_name;
    
    /**
     * 手机短信观察者
     */
    private SmsContent smsContent;
    
    /**
     * Read from the FROME_TYPE extra; it is passed to RegisterProtocol, and a value of 1 changes
     * which pages are closed after a successful registration.
     */
    private int fromType;
    @Override
    public View getContentView() {
        // The order matters: initView starts the random-name fetch whose handler writes into the
        // name form, both forms must exist before addViewPager wraps them, and switchTabHost
        // touches both et_username and et_tel.
        getMainActivityProxy().setHeaderBmp(null);
        // A fresh content view starts with no code requested, so the phone check treats the code
        // button as never pressed.
        isgetCode = false;
        View contentView = inflate(R.layout.azuc_register_window);
        initView(contentView);
        initRegisterByName();
        initRegisterByTel();
        addViewPager();
        switchTabHost();
        return contentView;
    }

    @Override
    protected Drawable getContentViewBackground() {
    	return getDrawable(R.drawable.bg);
    }
    
    @Override
    public void onPageCreate(Intent bundle) {
    	super.onPageCreate(bundle);
    	// Falls back to 0 when the extra is absent.
    	fromType = bundle.getIntExtra("FROME_TYPE", 0);
    }
    
    /**
     * 加载手机注册界面
     */
    private void initRegisterByTel() {
        // The page registers itself as the countdown observer here and unregisters in
        // onPageDestory.
        mCodeInfo = new AuthCodeInfo();
        mFormDataManager = new FormDataManager();
        mFormDataManager.registerAuthCodeCountDownObserver(this);

        register_by_tel = inflate(R.layout.register_by_tel);
        sv_tel = new ScrollViewExtend(getApplicationContext());
        // -1, -1 is MATCH_PARENT in both directions, so the form fills its scroll wrapper.
        sv_tel.addView(register_by_tel, -1, -1);
        et_tel = (EditText) register_by_tel.findViewWithTag("azplg_register_by_tel_et_tel");
        mTxtUserAgreementTel = (TextView) register_by_tel.findViewWithTag("azplg_register_by_tel_tv_user_agreement_tel");
        // The underline flag is set on the paint so the agreement text reads as a link; a click
        // opens the agreement URL from DataControl in onClick.
        mTxtUserAgreementTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtUserAgreementTel.setText("《安智用户协议》");

        mTxtUserAgreementTel.setOnClickListener(this);
        et_tel.setOnFocusChangeListener(this);
        et_tel.setOnEditorActionListener(this);
        et_tel_code = (EditText) register_by_tel.findViewWithTag("azplg_register_by_tel_et_tel_code");
        et_tel_code.setOnEditorActionListener(this); 
        et_tel_code.setOnFocusChangeListener(this);
        et_password = (EditText) register_by_tel.findViewWithTag("azplg_register_by_tel_et_password");
        et_password.setOnEditorActionListener(this);
        et_password.setOnFocusChangeListener(this);

           /**
             * 设置输入内容可见
             */
        et_password.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Keeps the phone-form password limited to characters accepted by CheckManage.checkpwd and
        // picks its typeface.
        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field uses monospace; with text, monospace stays only while
                // isShowPW_Tel is true, the same rule the eye toggle applies.
                if (s != null && s.length() == 0) {
                    et_password.setTypeface(Typeface.MONOSPACE);// monospace
                } else {
                    if (isShowPW_Tel) {
                    	et_password.setTypeface(Typeface.MONOSPACE);// monospace
                    } else {
                    	et_password.setTypeface(Typeface.DEFAULT);
                    }
                }
                
                int index = -1;
                if (s != null && s.length() > 0) {
                    String st = s.toString();
                    StringBuilder buffer = new StringBuilder();
                    // Filters one character at a time. Example: if '#' is rejected, typing "ab#1"
                    // leaves "ab1".
                    for (char i : st.toCharArray()) {
                        boolean b = CheckManage.checkpwd(i);
                        if (b) {
                            buffer.append(i);
                        }
                    }
                    String afterst = buffer.toString();
                    if(afterst == null || afterst.length() == 0){
                        // Every character was rejected; clearing the text re-enters this watcher
                        // with an empty string, which skips the filter.
                        et_password.setText("");
                    }

                    // setText re-enters afterTextChanged; the filtered text then passes unchanged,
                    // so the length comparison stops a second rewrite.
                    if (afterst != null && afterst.length() > 0 && afterst.length() != s.length()) {
                        et_password.setText(afterst);
                    }
                }

                // Reads the field again because setText may have replaced it, then moves the
                // cursor after the last character.
                String afterst = et_password.getText().toString();
                if (!TextUtils.isEmpty(afterst)) {
                    index = afterst.length();
                    et_password.setSelection(index);
                }
            }
        });
        btn_tel_getcode = (Button) register_by_tel.findViewWithTag("azplg_register_by_tel_btn_tel_getcode");
        iv_show_password = (ImageView) register_by_tel.findViewWithTag("azplg_register_by_tel_iv_show_password");
        // This closed-eye image is replaced a few steps later by the open-eye image when the
        // toggle state is reset.
        Drawable drawable = getDrawable(R.drawable.ic_closeeye);
        iv_show_password.setImageDrawable(drawable);
        iv_show_password.setOnClickListener(this);
        tv_error_tel_info = (TextView) register_by_tel.findViewWithTag("azplg_register_by_tel_tv_error_tel_info");

        // Resets the toggle so the first eye click takes the branch that sets isShowPW_Tel to
        // true.
        isShowPW_Tel = false;
        iv_show_password.setImageDrawable(getDrawable(R.drawable.ic_eye));

        RelativeLayout rl_username = (RelativeLayout) register_by_tel.findViewWithTag("azplg_register_by_tel_rl_username");
        RelativeLayout rl_tel_code = (RelativeLayout) register_by_tel.findViewWithTag("azplg_register_by_tel_rl_tel_code");
        RelativeLayout rl_password = (RelativeLayout) register_by_tel.findViewWithTag("azplg_register_by_tel_rl_password");
        rl_username.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
        rl_tel_code.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
        rl_password.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

        DrawableUtil.setBtn_Green(btn_tel_getcode,this);
        btn_tel_getcode.setOnClickListener(this);
        btn_register_by_tel = (Button) register_by_tel.findViewWithTag("azplg_register_by_tel_btn_register_by_tel");
        DrawableUtil.setBtn_Blue(btn_register_by_tel,this);
        btn_register_by_tel.setOnClickListener(this);
    }

    /**
     * 加载用户名注册页面
     */
    private void initRegisterByName() {
        register_by_name = inflate(R.layout.register_by_name);
        sv_name = new ScrollViewExtend(getApplicationContext());
        sv_name.addView(register_by_name, -1,-1);
        et_username = (EditText) register_by_name.findViewWithTag("azplg_register_by_name_et_username");
        et_username.setOnEditorActionListener(this);
        et_username.setOnFocusChangeListener(this);
        et_password_name = (EditText) register_by_name.findViewWithTag("azplg_register_by_name_et_password_name");
        et_password_name.setOnEditorActionListener(this);
        et_password_name.setOnFocusChangeListener(this);
        /**
         * 设置输入内容可见
         */
        et_password_name.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Same filtering and typeface rules as the phone-form watcher, applied to the name-form
        // password with isShowPW_Name.
        et_password_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() == 0) {
                    et_password_name.setTypeface(Typeface.MONOSPACE);// monospace
                } else {
                    if (isShowPW_Name) {
                    	et_password_name.setTypeface(Typeface.MONOSPACE);// monospace
                    } else {
                    	et_password_name.setTypeface(Typeface.DEFAULT);
                    }
                }
                int index = -1;
                if (s != null && s.length() > 0) {
                    String st = s.toString();
                    StringBuilder buffer = new StringBuilder();
                    for (char i : st.toCharArray()) {
                        boolean b = CheckManage.checkpwd(i);
                        if (b) {
                            buffer.append(i);
                        }
                    }
                    String afterst = buffer.toString();
                    if(afterst == null || afterst.length() == 0){
                        et_password_name.setText("");
                    }
                    
                    if (afterst != null && afterst.length() > 0 && afterst.length() != s.length()) {
                        et_password_name.setText(afterst);
                    }
                }

                // Cursor goes to the end after typing or after any rewrite above.
                String nameAfterText = et_password_name.getText().toString();
                if (!TextUtils.isEmpty(nameAfterText)) {
                    index = nameAfterText.length();
                    et_password_name.setSelection(index);
                }
            }
        });
        iv_show_password_name = (ImageView) register_by_name.findViewWithTag("azplg_register_by_name_iv_show_password_name");
        // Reset here so the first eye click sets isShowPW_Name to true.
        isShowPW_Name = false;
        iv_show_password_name.setImageDrawable(getDrawable(R.drawable.ic_eye));
        mTxtUserAgreement = (TextView) register_by_name.findViewWithTag("azplg_register_by_name_tv_user_agreement");
        mTxtUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtUserAgreement.setText("《安智用户协议》");
        mTxtUserAgreement.setOnClickListener(this);

        iv_show_password_name.setOnClickListener(this);
        tv_error_name_info = (TextView) register_by_name.findViewWithTag("azplg_register_by_name_tv_error_name_info");
        btn_register_by_name = (Button) register_by_name.findViewWithTag("azplg_register_by_name_btn_register_by_name");
        DrawableUtil.setBtn_Blue(btn_register_by_name,this);
        btn_register_by_name.setOnClickListener(this);

        // The QQ and Weibo icons open OpenLoginPage with LOGIN_TYPE 1 and 2 respectively.
        ImageView iv_qq_login = (ImageView) register_by_name.findViewWithTag("azplg_register_by_name_iv_qq_login");
        ImageView iv_weibo_login = (ImageView) register_by_name.findViewWithTag("azplg_register_by_name_iv_weibo_login");
        iv_qq_login.setOnClickListener(this);
        iv_qq_login.setImageDrawable(getDrawable(R.drawable.bg_qq_login));
        iv_weibo_login.setOnClickListener(this);
        iv_weibo_login.setImageDrawable(getDrawable(R.drawable.bg_weibo_login));
        RelativeLayout rl_username = (RelativeLayout) register_by_name.findViewWithTag("azplg_register_by_name_rl_username");
        RelativeLayout rl_password = (RelativeLayout) register_by_name.findViewWithTag("azplg_register_by_name_rl_password");
        rl_username.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
        rl_password.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
        // measure(0, 0) passes unspecified size specs, so the form reports the height it wants;
        // that value becomes the portrait pager height.
        register_by_name.measure(0, 0);
		measuredHeight = register_by_name.getMeasuredHeight();
    }

    /**
     * Pager pages in position order, filled once in addViewPager.
     */
    private List<View> mViews = new ArrayList<View>();
    private EditText et_tel;
    private void addViewPager(){
        // Name form first, so position 0 matches TAG_NAME and position 1 matches TAG_TEL.
        mViews.add(sv_name);
        mViews.add(sv_tel);
        
        // The phone form starts hidden because page 0 is shown first; onPageSelected and
        // onPageScrollStateChanged change this later.
        register_by_tel.setVisibility(View.GONE);
        
        mPager = new HorizontalInnerViewPager(getActivity());
        mPager.setOnPageChangeListener(this);
        mAdapter = new PagerAdapter(){

            // Adds the stored view and returns it as the page key, which isViewFromObject matches
            // by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                // Removes the same stored view; the list keeps it, so it can be added again when
                // the page comes back.
                container.removeView(mViews.get(position));
            }
            
        };
        mPager.setAdapter(mAdapter);
        // Portrait uses the measured name-form height, landscape a fixed 200 dp converted to
        // pixels.
        if(isPortrait()){
        	rl_content.addView(mPager, ViewGroup.LayoutParams.MATCH_PARENT,measuredHeight);
        } else{
        	rl_content.addView(mPager, ViewGroup.LayoutParams.MATCH_PARENT,SysUtils.dip2px(getActivity(), 200.0F));
        }
        
    }

    /**
     * 初始化注册界面控件
     * @param contentView
     */
    private void initView(View contentView) {
        tv_register_by_name = (TextView) contentView.findViewWithTag("azplg_azuc_register_window_tv_register_by_name");
        tv_register_by_tel = (TextView) contentView.findViewWithTag("azplg_azuc_register_window_tv_register_by_tel");
        iv_register_back = (ImageView) contentView.findViewWithTag("azplg_azuc_register_window_iv_register_back");
        TextView tv_login_title = (TextView) contentView.findViewWithTag("azplg_azuc_register_window_tv_login_title");
        divider_left_up = contentView.findViewWithTag("azplg_azuc_register_window_divider_left_up");
        divider_left_down = contentView.findViewWithTag("azplg_azuc_register_window_divider_left_down");
        divider_right_up = contentView.findViewWithTag("azplg_azuc_register_window_divider_right_up");
        divider_right_down = contentView.findViewWithTag("azplg_azuc_register_window_divider_right_down");
        rl_content = (LinearLayout) contentView.findViewWithTag("azplg_azuc_register_window_rl_content");
        // The loading dialog stays until onHandleMessage gets either random-account message, which
        // dismisses it.
        showLoadingDialogSafe(true);
        initRandomAccount();
        iv_register_back.setImageDrawable(getDrawable(R.drawable.ic_back));
        DrawableUtil.setTextStyle_4(tv_login_title);
        tv_register_by_name.setOnClickListener(this);
        tv_register_by_tel.setOnClickListener(this);
        iv_register_back.setOnClickListener(this);
    }
    
    /**
     * 切换注册身份
     */
    public void switchTabHost() {
        // Only colours, underline visibility and focusability change here; the pager page is set
        // by the caller. Blue marks the selected tab, grey the other.
        if( TEL_NAME_TAG  == TAG_NAME ){
        	tv_register_by_name.setTextColor(Color.rgb(30, 186, 255));
            divider_left_up.setBackgroundColor(Color.rgb(30, 186, 255));
            tv_register_by_tel.setTextColor(0xFFA6A6A6);
            divider_right_up.setBackgroundColor(0xFFECECEC);
            divider_left_up.setVisibility(View.VISIBLE);
            divider_right_up.setVisibility(View.GONE);
            divider_right_down.setVisibility(View.VISIBLE);
            divider_left_down.setVisibility(View.GONE);
            et_username.setFocusable(true);
            et_username.setFocusableInTouchMode(true);
        } else {
        	// Opening the phone tab reports OPEN_REGISTER, at most once per page instance.
        	subtel();
        	tv_register_by_name.setTextColor(0xFFA6A6A6);
        	divider_left_up.setBackgroundColor(0xFFECECEC);
        	tv_register_by_tel.setTextColor(Color.rgb(30, 186, 255));
        	divider_right_up.setBackgroundColor(Color.rgb(30, 186, 255));
        	divider_left_up.setVisibility(View.GONE);
        	divider_right_up.setVisibility(View.VISIBLE);
        	divider_right_down.setVisibility(View.GONE);
        	divider_left_down.setVisibility(View.VISIBLE);
        	et_tel.setFocusable(true);
        	et_tel.setFocusableInTouchMode(true);
        }
    }
    
    /**
     * Set by subtel so the statistics event is sent only the first time the phone tab is shown.
     */
    boolean startTel = false;
    private void subtel(){
    	if(!startTel){
    		startTel = true;
    		StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OPEN_REGISTER);
    	}
    }
    
    /**
     * No title; isShowBar also returns false, so no action bar is shown.
     */
    @Override
    public String getTitle() {
        return null;
    }


    /**
     * New intents are ignored; fromType keeps the value read in onPageCreate.
     */
    @Override
    public void onPageNewIntent(Intent bundle) {
    }
    
    @Override
    public void onPageSelected(int position) {
    	LogUtils.e("onPageSelected "+position);
    	
    	// Hides the soft keyboard before the forms swap visibility.
    	closeInput();
    	
    	// Once the swipe settles only the selected form stays visible and the other form's error
    	// label is hidden.
    	if(  position == 0 ){
    		TEL_NAME_TAG = TAG_NAME;
    		tv_error_tel_info.setVisibility(View.GONE);
    		
    		register_by_tel.setVisibility(View.GONE);
    		register_by_name.setVisibility(View.VISIBLE);
    		
    	}else{
    		TEL_NAME_TAG = TAG_TEL;
    		tv_error_name_info.setVisibility(View.GONE);
    		register_by_tel.setVisibility(View.VISIBLE);
    		register_by_name.setVisibility(View.GONE);
    	}
    	
    	switchTabHost();
    }
    
    @Override
    public boolean isShowBar() {
        return false;
    }


    @Override
    public void setPageContentView(RelativeLayout rl, View content) {
        // -1, -2 are MATCH_PARENT width and WRAP_CONTENT height.
        rl.addView(content, -1, -2);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on view id, although the views were looked up by tag.
        switch (v.getId()) {
            case R.id.iv_qq_login:
                Intent bundle = new Intent();
                bundle.putExtra("LOGIN_TYPE", 1);
                getMainActivityProxy().startPage(OpenLoginPage.class, bundle);
                break;
            case R.id.iv_weibo_login:
                Intent weiboBundle = new Intent();
                weiboBundle.putExtra("LOGIN_TYPE", 2);
                getMainActivityProxy().startPage(OpenLoginPage.class, weiboBundle);
                break;
            case R.id.iv_register_back:
                // 回退关闭注册界面
            	finishPage();
                break;
            case R.id.tv_register_by_name:
                // 切换用户名注册和电话注册的标识
            	TEL_NAME_TAG = TAG_NAME;
                switchTabHost();
                // The tag and tab colours are set first, then the pager scrolls; onPageSelected,
                // if it fires, sets the same state again.
                mPager.setCurrentItem(0,true);
                break;
            case R.id.tv_register_by_tel:
                // 切换用户名注册和电话注册的标识
            	TEL_NAME_TAG = TAG_TEL;
                switchTabHost();
                mPager.setCurrentItem(1,true);
                break;
            case R.id.iv_show_password_name:
                // Flips isShowPW_Name and the input type together. Going to false restores the
                // text type with the visible-password variation and picks DEFAULT for non-empty
                // text or MONOSPACE for empty text; going to true sets 0x00000081 with MONOSPACE.
                if (isShowPW_Name) {
                	isShowPW_Name = false;
                    et_password_name.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (et_password_name.getText().length() > 0) {
                        et_password_name.setTypeface(Typeface.DEFAULT);
                    } else {
                        et_password_name.setTypeface(Typeface.MONOSPACE);
                    }
                    iv_show_password_name.setImageDrawable(getDrawable(R.drawable.ic_eye));
                } else {
                	isShowPW_Name = true;
                    et_password_name.setInputType(0x00000081);
                    et_password_name.setTypeface(Typeface.MONOSPACE);
                    iv_show_password_name.setImageDrawable(getDrawable(R.drawable.ic_closeeye));
                }
                
                // The cursor is put back at the end after the type change.
                String st = et_password_name.getText().toString();
                if (!TextUtils.isEmpty(st)) {
                    et_password_name.setSelection(st.length());
                }
                break;
            case R.id.btn_register_by_name:
                // 用户名注册事件
                String loginName = et_username.getText().toString().trim();
                String pwd = et_password_name.getText().toString().trim();
                String erMsg = CheckManage.checkNameRgSt(loginName, pwd, this);
                if (TextUtils.isEmpty(erMsg)){
                	registerByName(loginName, pwd);
                } else {
                	tv_error_name_info.setText(erMsg);
                	tv_error_name_info.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_user_agreement:
                loadurl(DataControl.getInstance(getApplicationContext()).getUserAgree(), "用户协议", 2);
                break;
            
            case R.id.btn_tel_getcode:
                // 获取验证码事件
            	isgetCode = true;
                String telNum = et_tel.getText().toString().trim();
                if (CheckManage.checkTel(telNum, this)){
                	// An observer from an earlier request is unregistered first, so only one
                	// SmsContent watches the SMS provider and writes into et_tel_code.
                	if (smsContent != null) {
                		getActivity().getContentResolver().unregisterContentObserver(smsContent);
                	}
                	smsContent = new SmsContent(getActivity(), new Handler(), et_tel_code);
                    getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true, smsContent);
                    mCodeInfo.setTel(telNum);
                    mCodeInfo.setType("0");//短信的类型0为注册
                    // The countdown is started by FormDataManager through startCountDown, not
                    // here.
                    mFormDataManager.getTelAuthCode(getMainActivityProxy(), mCodeInfo);
                }
                break;
            case R.id.iv_show_password:
                // Same toggle as the name form, applied to the phone password field and
                // isShowPW_Tel.
                if (isShowPW_Tel) {
                	isShowPW_Tel = false;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (et_password.getText().length() > 0) {
                    	et_password.setTypeface(Typeface.DEFAULT);
                    } else {
                    	et_password.setTypeface(Typeface.MONOSPACE);
                    }
                    iv_show_password.setImageDrawable(getDrawable(R.drawable.ic_eye));
                } else {
                	isShowPW_Tel = true;
                    // 设置密码密文显示
                    et_password.setInputType(0x00000081);
                    et_password.setTypeface(Typeface.MONOSPACE);
                    iv_show_password.setImageDrawable(getDrawable(R.drawable.ic_closeeye));
                }
                
                
                String passwordText = et_password.getText().toString();
                if (!TextUtils.isEmpty(passwordText)) {
                    int index = passwordText.length();
                    et_password.setSelection(index);
                }
                break;
            case R.id.btn_register_by_tel:
                // 电话号码注册事件
                String tel = et_tel.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                String code = et_tel_code.getText().toString().trim();
                
                // isgetCode lets the check tell whether the code button was pressed on this page.
                String errMsg = CheckManage.checkTelRgSt(tel, password, code, this,isgetCode);
                if ( TextUtils.isEmpty(errMsg) ){
                	// Type "1" is a phone registration: no login name, and the valid code kept
                	// from the code request goes along with the typed code.
                	registerByTel(null, password, "1", tel, mCodeInfo.getValidCode(), code);
                } else {
                	tv_error_tel_info.setText(errMsg);
                	tv_error_tel_info.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_user_agreement_tel:
                loadurl(DataControl.getInstance(getApplicationContext()).getUserAgree(), "用户协议", 2);
                break;
            default:
                break;
        }

    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    /**
     * 用户名注册
     * @param loginName
     * @param pwd
     */
    private void registerByName(String loginName, String pwd) {
        // Name registration reuses registerByTel with type "0" and empty phone, valid-code and
        // code values.
        registerByTel(loginName, pwd, "0", "", "", "");
    }

    /**
     * 提交注册请求
     */
    @SuppressLint("NewApi")
    private void registerByTel(final String loginName, final String pwd,final String type,final String tel,final String validcode, final String code) {
        // Both submit buttons stop taking clicks until the task ends, so a second tap cannot start
        // a parallel request; they are re-enabled after either outcome.
        btn_register_by_name.setClickable(false);
        btn_register_by_tel.setClickable(false);
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RegisterProtocol protocol = new RegisterProtocol(getMainActivityProxy() ,pwd, type, loginName, tel, validcode, code,fromType);
                // request() returns its result synchronously on this worker thread, so the page
                // waits without blocking the UI thread.
                int resultCode = protocol.request();
                
                if (resultCode == 200) {
                	// Success clears the failure count.
                	registerFailTime = 0;
                    showToastSafe(getString(R.string.anzhi_user_reg_success), Toast.LENGTH_SHORT);
                    showToastSafe(getString(R.string.anzhi_normal_reg_tip2), Toast.LENGTH_LONG);
                    LoginSuccessManage.loginResult(protocol.getData(), RegisterPage.this, getMainActivityProxy(), 200, "登录成功", false, 2);
                	//跳转至推广礼包领取页面
                	
                	Intent intent1 = getIntent();
                	// A PUSH_GIFT entry opens the gift detail page, passing the GIFTINFO
                	// parcelable through with FROM_TAG 3 and IS_FROM_VIP false.
                	if (intent1 != null && "PUSH_GIFT".equals(intent1.getStringExtra("FROM_TAG"))) {
                		GiftbagInfo giftbagInfo = (GiftbagInfo) intent1.getParcelableExtra("GIFTINFO");
                		Intent intent = new Intent();
                		intent.putExtra("GIFTINFO", giftbagInfo);
                		intent.putExtra("FROM_TAG", 3);
                		intent.putExtra("IS_FROM_VIP", false);
                		startPage(GiftDetailPage.class, intent, true);
                	} else if (fromType == 1) {
            			// With fromType 1 every page in the stack except WebH5GameActivity
            			// instances is finished; the stack is copied to an array first so the loop
            			// does not walk the live stack while finishPage may change it.
            			Stack<PluginPage> stack = getMainActivityProxy().getPageStack();
            			
					    if( stack != null &&  stack.size() > 0 ){
					    	PluginPage[] pages = new PluginPage[stack.size()];
					    	stack.toArray(pages);
					    	for (int i = 0; i < pages.length; i++) {
					    		if(!(pages[i] instanceof WebH5GameActivity)){
					    			pages[i].finishPage();
					    		}
							}
					    }
                	} else{
	            		// Any other entry closes every page.
	            		finishAllPage();
                	}
                } else if ( resultCode != -1){
                	registerFailTime++;
                	// Example: the fifth failed attempt makes registerFailTime 5 and opens
                	// LoginOrRegisterFailPage; the toast and error label still follow, and later
                	// failures open it again since the count is only cleared on success.
                	if( registerFailTime >= 5 ){
                		startPage(LoginOrRegisterFailPage.class, null, true);
                	}
                	String desc = protocol.getCodeDesc();
                	// Falls back to a local message when the server gives no description.
                	if(TextUtils.isEmpty(desc)){
                		desc = getString(R.string.anzhi_register_fail_2);
                	}
                	showToastSafe(desc, Toast.LENGTH_SHORT);
                	// The error goes to the label of whichever tab is active when the response
                	// arrives.
                	if( TEL_NAME_TAG == TAG_NAME ){
                    	sendMessage(RegisterPage.NAME_REG_FAIL, desc);
                    	
                	}else{
                    	sendMessage(RegisterPage.TEL_REG_FAIL, desc);
                    	
                	}
                }
                btn_register_by_name.setClickable(true);
                btn_register_by_tel.setClickable(true);
            }
        });
    }

    /**
     * No close button on this page.
     */
    @Override
    public boolean isShowClose() {
        return false;
    }
    
    /**
     * 获取随机用户名
     */
    private void initRandomAccount() {
        // Network call on a worker thread; the outcome returns through sendMessage to
        // onHandleMessage.
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RandomAccountProtocol protocol = new RandomAccountProtocol(getMainActivityProxy());
                int code = protocol.request();
                String desc = protocol.getCodeDesc();
                if (code == 200) {
                    // The name is also kept in mCacheLoginName.
                    mCacheLoginName = protocol.getData();
                    sendMessage(RegisterPage.RANDOM_ACCOUNT_SUCCESS, mCacheLoginName);
                } else {
                	sendMessage(RegisterPage.RANDOM_ACCOUNT_FAIL, desc);
                }
            }
        });

    }
    
    /**
     * 生成随机密码
     * 
     * @return
     */
    private String createPwd() {
        // Appends random digits 0 to 9 until six characters exist; building a string keeps leading
        // zeros, so "007341" is a possible result.
        final int MEPV_LEN = 6;
        String res = "";
        SecureRandom rd = new SecureRandom();
        while (res.length() < MEPV_LEN) {
            res += rd.nextInt(10);
        }
        return res;
    }

    /**
     * Message codes for onHandleMessage; code 1 is taken by the SMS countdown, so these must not
     * reuse it.
     */
    private static final int RANDOM_ACCOUNT_SUCCESS = 16;
    
    
    /**
     * 获取随机用户名失败handler标识
     */
    private static final int RANDOM_ACCOUNT_FAIL = 17;
    
    /**
     * 用户名注册失败预留handler标识
     */
    private static final int NAME_REG_FAIL = 18;
    
    /**
     * 电话号码注册失败预留handler标识
     */
    private static final int TEL_REG_FAIL = 19;
    
    /**
     * Last random user name received from the server.
     */
    private String mCacheLoginName;
    /**
     * These defaults are overwritten with false in the form setup methods before any click can
     * read them.
     */
    private boolean isShowPW_Tel = true;
    private boolean isShowPW_Name = true;

    @Override
    public void startCountDown(int what,int codeTimeOut) {
        sendMessage(what,codeTimeOut);
    }
    
    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
        	case RANDOM_ACCOUNT_FAIL: //获取随机用户名失败
	        	dismissLoadingDialogSafe();
	            String desc = (String) msg.obj;
	            if (TextUtils.isEmpty(desc)) {
	            	desc = getString(R.string.anzhi_username_failed);
	            }
	            showToastSafe(desc);
	        	tv_error_name_info.setText(desc);
	        	tv_error_name_info.setVisibility(View.VISIBLE);
	        	break;
	        	
	        case RANDOM_ACCOUNT_SUCCESS://获取随机用户名成功
	        	
	            dismissLoadingDialogSafe();
	            String response = msg.obj.toString();
	            // A name containing '@' or an empty one leaves the form untouched; otherwise it is
	            // filled in, the cursor moved to its end, and a six-digit password generated.
	            if (response.contains("@") || TextUtils.isEmpty(response)) {
	            } else {
	                 et_username.setText(response);
	                 Editable text = et_username.getText();
	                 Selection.setSelection(text, response.length());
	                 
	                 // The password field gets the visible-password text type and the eye toggle
	                 // is reset before the generated password is written.
	                 isShowPW_Name = false;
	                 et_password_name.setInputType(InputType.TYPE_CLASS_TEXT
	                         | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	                 iv_show_password_name.setImageDrawable(getDrawable(R.drawable.ic_eye));
	                 // Writing the text runs the name-password watcher, which passes the digits
	                 // through CheckManage.checkpwd like typed input.
	                 et_password_name.setText(createPwd());
	                 btn_register_by_name.setEnabled(true);
	            }
	            break;
	            
	        case RegisterPage.NAME_REG_FAIL:
	        	desc = (String) msg.obj;
	        	tv_error_name_info.setText(desc);
            	tv_error_name_info.setVisibility(View.VISIBLE);
	        	break;
	        
	        case RegisterPage.TEL_REG_FAIL:
	        	desc = (String) msg.obj;
	        	tv_error_tel_info.setText(desc);
            	tv_error_tel_info.setVisibility(View.VISIBLE);
	        	break;
        	
        	// Countdown step: a non-zero value disables the code button and phone field, shows the
        	// remaining seconds and posts the next value one second later; 0 restores them.
        	// Example: 60 is shown, 59 a second later, and so on down to 0.
        	case 1:
                Integer time = (Integer) msg.obj;
                if (time != null) {
                    if (time == 0) {
                        btn_tel_getcode.setText(getString(R.string.anzhi_get_authcode_txt));
                        btn_tel_getcode.setEnabled(true);
                        btn_tel_getcode.setFocusable(true);
                        et_tel.setEnabled(true);
                        et_tel.setFocusable(true);
                        et_tel.setFocusableInTouchMode(true);
                        
                    } else {
                    	LogUtils.e("time = "+time);
                        btn_tel_getcode.setEnabled(false);
                        btn_tel_getcode.setFocusable(false);
                        et_tel.setEnabled(false);
                        et_tel.setFocusable(false);
                        btn_tel_getcode.setText(getString(R.string.anzhi_get_authcode_waiting_txt, String.valueOf(time)));
                        // Decrements first, so the posted value is one below the value just shown.
                        Integer temp = --time;
                        postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                sendMessage(1, temp);
                            }
                        }, 1 * 1000);
                    }
                }
		        break;
        }
    }

    @Override
    public void onPageDestory() {
    	// A manager is created if none exists so the unregister call below has an object to run
    	// on.
    	if( mFormDataManager == null ){
    		mFormDataManager = new FormDataManager();
    	}
        mFormDataManager.unregisterAuthCodeCountDownObserver(this);
        // Releases the SMS observer registered by the code button.
        if (smsContent != null) {
            getActivity().getContentResolver().unregisterContentObserver(smsContent);
        }
        
        super.onPageDestory();
    }
    
    @Override
    protected int getOrientation() {
    	// Returns 1 when the host's manifest orientation is 1 and 4 for any other value.
    	int manifestOrientation = getMainActivityProxy().getManifestOrientation();
    	if( manifestOrientation != 1 ){
    		return 4;
    	}
    	return 1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// The pager is removed and added again so its fixed height follows the new orientation:
    	// 200 dp in landscape, the measured name-form height otherwise.
    	rl_content.removeView(mPager);
    	
    	if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		rl_content.addView(mPager, ViewGroup.LayoutParams.MATCH_PARENT,SysUtils.dip2px(getActivity(), 200.0F));
    	}else{
    		 rl_content.addView(mPager, ViewGroup.LayoutParams.MATCH_PARENT,measuredHeight);
    	}
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Records the field with setCurrentEditText on both focus gain and focus loss, since
        // hasFocus is not checked.
        switch (v.getId()) {
        case R.id.et_tel:
            setCurrentEditText(et_tel);
            break;
        case R.id.et_username:
            setCurrentEditText(et_username);
            break;
        case R.id.et_password_name:
            setCurrentEditText(et_password_name);
            break;
        case R.id.et_tel_code:
            setCurrentEditText(et_tel_code);
            break;
        case R.id.et_password:
            setCurrentEditText(et_password);
            break;
        default:
            break;
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    	
    	LogUtils.e("onPageScrollStateChanged "+state);
    	
    	// Both forms are made visible while dragging so the neighbouring page is not blank during
    	// the swipe.
    	if(state == ViewPager.SCROLL_STATE_DRAGGING ){
    		register_by_name.setVisibility(View.VISIBLE);
    		register_by_tel.setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * No per-frame work; page selection and drag start are handled by the other listener methods.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
}
