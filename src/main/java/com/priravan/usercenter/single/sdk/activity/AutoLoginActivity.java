/*
 * Shows a splash page that restores the last saved account and tries to log it in automatically in
 * the background. onPageCreate starts one worker task. That task copies the bundled city database
 * if it is missing, loads the stored user into DataControl and shows its login name. It then waits
 * two seconds, hides the switch-account button and asks the server whether the session is still
 * online. Worker results reach the UI thread through sendMessage and onHandleMessage, where a
 * failure opens LoginPage and turns auto-login off. The volatile isCut flag is set when the user
 * taps switch account, and it makes both the worker and the handler skip any further navigation.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.db.AnzhiExternalDB;
import com.priravan.usercenter.single.sdk.db.TableAccount;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.CheckUserOnlineProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class AutoLoginActivity extends ActionBarPage
{
	/**
	 * Message codes for onHandleMessage; the success code is handled as a no-op there because a
	 * successful check finishes the page directly on the worker.
	 */
	private static final int KEY_LOGIN_SUCCESS = 0;
	private static final int KEY_LOGIN_FAIL = 1;
	private static final int KEY_DISS_CUT = 2;
	private RelativeLayout mLayoutnow;// 登录当前
	
	private TextView tv_Account;// 安智账户
	
	private TextView tv_cutAccount;// 切换帐号

	private DataControl mDataControl;
	/**
	 * Volatile because onClick writes it on the UI thread while the worker thread reads it between
	 * its steps.
	 */
	private volatile boolean isCut = false;
	private List<UserInfo> userInfos;
	
	// SD卡路径
	public static final String SD_FEIL_PATH = "usercenter";
	
    public static final String CITY_DB_NAME = "anChina_Province_city_zone";
    
    
    public static final String OLD_DB_NAME ="ucenter";
	
    /**
     * Login name for the account label; the worker writes it and the posted Runnable reads it on
     * the UI thread.
     */
    String name =null; 
    
	@Override
	public void onPageCreate(Intent bundle) {
		super.onPageCreate(bundle);
		mDataControl = DataControl.getInstance(getApplicationContext());
		// File copying, database reads and the network request all run off the UI thread, so the
		// splash stays responsive.
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				checkCityDBFile();
				getLocalUserData();

				// 等待后隐藏切换帐号按钮
				try {
					// Keeps the switch-account button visible for two seconds, giving the user a
					// window to tap it before the online check starts.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMessage(KEY_DISS_CUT);
				checkUserOnlineState();
			}
		});
	}
	
	@Override
	protected int getOrientation() {
		// Only an exact portrait manifest orientation is kept; any other value, landscape
		// included, becomes sensor-driven.
		int orie = getMainActivityProxy().getManifestOrientation();

		return (orie == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}
	
    private void checkCityDBFile() {
        // Copies the bundled city database out of the raw resource only when the file is not there
        // yet. It lives in the app's own data directory (/data/data/<package> on a device).
        String filePath = getActivity().getApplicationInfo().dataDir + "/" + CITY_DB_NAME;
        File file = new File(filePath);
        if (file != null && !file.exists()) {
            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                inStream = getRaw(R.raw.city_db);
                fs = new FileOutputStream(file);
                // Copies in 32-byte chunks until read returns -1, writing only the bytes actually
                // read.
                byte[] buffer = new byte[32];
                int size;
                while ((size = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, size);
                }
                fs.close();
            } catch (Exception e) {
                LogUtils.e(e);
                // Removes a partly written file so the exists() check retries the copy next time
                // instead of keeping a truncated database.
                file.delete();
            } finally {
                try {
                    if (inStream != null) inStream.close();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                try {
                    if (fs != null) fs.close();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
    }	

	@Override
	public void onHandleMessage(android.os.Message msg) {
		switch (msg.what) {
		case KEY_LOGIN_SUCCESS:
			break;
		case KEY_LOGIN_FAIL:
			// Once the user has switched account, onClick has already opened LoginPage, so a late
			// failure must not open it a second time.
			if (!isCut) {
				getMainActivityProxy().startPage(LoginPage.class, null);
				DataControl.getInstance(getActivity()).setAutoLogin(false);
				finishPage();
			}
			break;
		case KEY_DISS_CUT:
			tv_cutAccount.setVisibility(View.GONE);
			break;
		}
	};
	
	
	/**
	 * Checks run in order: an empty sid fails, then disabled auto-login fails, and only then is
	 * the server asked; a 200 code completes the login and closes the page.
	 */
	private void checkUserOnlineState() {
		if (!isCut) {
			if (TextUtils.isEmpty(DataControl.getInstance(getApplicationContext()).getUserInfo().getSid())) {
				sendMessage(KEY_LOGIN_FAIL);
				return;
			}
			if (!DataControl.getInstance(getApplicationContext()).getIsAutoLogin()) {
				sendMessage(KEY_LOGIN_FAIL);
				return;
			}
			
			CheckUserOnlineProtocol protocol = new CheckUserOnlineProtocol(getMainActivityProxy(), "2");
			int code = protocol.request();
			// Checked again because request() blocks, and the user may tap switch account while it
			// is waiting.
			if (!isCut) {
				if (200 == code) {
					LoginSuccessManage.loginResult(protocol.getData(), AutoLoginActivity.this, getMainActivityProxy(), protocol.getCode(), protocol.getCodeDesc(), true,1);
					finishPage();
				} else {
					sendMessage(KEY_LOGIN_FAIL);
				}
			}
		}
	}
	
	
	@Override
	public boolean isShowClose() {
		return false;
	}
	private void getLocalUserData() {
		// On first login the user and its current sid come from AnzhiExternalDB. Otherwise the
		// first TableAccount entry is used, and it borrows the external sid only when both login
		// names match.
		if (mDataControl.isFirstLogin()) {
			AnzhiExternalDB mUserTable = AnzhiExternalDB.getInstance(getApplicationContext());
			UserInfo info = mUserTable.getCurrentUser();
			if (info != null) {
				String sid = mUserTable.getCurrentSid();
				name = info.getLoginName();
				info.setSid(sid);
				DataControl.getInstance(getApplicationContext()).setUserInfo(info);
			}
		} else {
			if (TableAccount.getInstance(getApplicationContext()).getCurrentUserInfo() != null) {
				userInfos = TableAccount.getInstance(getApplicationContext()).getUserinfo();
				if (userInfos != null && userInfos.size() > 0) {
					UserInfo extInfo = AnzhiExternalDB.getInstance(getApplicationContext()).getCurrentUser();
					if(extInfo!=null&&extInfo.getLoginName().equals(userInfos.get(0).getLoginName())){
						userInfos.get(0).setSid(AnzhiExternalDB.getInstance(getApplicationContext()).getCurrentSid());
					}
					DataControl.getInstance(getApplicationContext()).setUserInfo(userInfos.get(0));
				}
			 // Read back from DataControl, so it reflects the user just set, or the one already
			 // stored if the account list was empty.
			 name =DataControl.getInstance(getApplicationContext()).getUserInfo().getLoginName();
			}
		}
		
		if(!TextUtils.isEmpty(name)){
			
			// Drops the trailing three characters "@qq": "abc@weibo@qq" becomes "abc@weibo" and
			// "x@qq@qq" becomes "x@qq".
			if (name.endsWith("@weibo@qq")) {
				name = name.substring(0, name.length() - 3);
			}else if (name.endsWith("@qq@qq")) {
				name = name.substring(0, name.length() - 3);
			}
			
			// Posted because this runs on the worker thread and views may only be touched on the
			// UI thread.
			post(new Runnable() {

				@Override
				public void run() {
					tv_Account.setVisibility(View.VISIBLE);
					tv_Account.setText("安智账号：" + name);
				}
			});
		
		}
		
	}
	
	/**
	 * Uses the "usercenter" folder on external storage when it is mounted, and falls back to the
	 * app's internal files directory otherwise.
	 */
	public static String getDbPath(Context context) {
		String dbPath = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SD_FEIL_PATH;
		} else {
			dbPath = context.getFilesDir().getAbsolutePath();
    	}
		return dbPath;
	}
	
	@Override
	public View getContentView() {
		View conView = inflate(R.layout.logo_layout);
		// Views are found by tag rather than by resource id.
		mLayoutnow = (RelativeLayout) conView.findViewWithTag("azplg_logo_rl_login_now");
		mBar = (ProgressBar) conView.findViewWithTag("azplg_logo_progressbar_login");
		tv_Account = (TextView) conView.findViewWithTag("azplg_logo_tv_account");
		tv_cutAccount = (TextView) conView.findViewWithTag("azplg_logo_cut_account");
		mLayoutnow.setBackgroundDrawable(getDrawable(R.drawable.bg));
		tv_cutAccount.setOnClickListener(this);
		mBar.setIndeterminateDrawable(getDrawable(R.drawable.login_progressbar));
		return conView;
	}
	@Override
	public void setPageContentView(RelativeLayout rl, View content) {
		// Content fills the container's width but only takes its own height.
		rl.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	@Override
	public boolean isShowBar() {
		return false;
	}
	@Override
	public String getTitle() {
		return null;
	}
	private ProgressBar mBar;

	@Override
	protected Drawable getContentViewBackground() {
		return getDrawable(R.drawable.bg);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Matches the clicked view by comparing ids with the switch-account label.
		if (v.getId()== tv_cutAccount.getId()) {
			// Marks isCut before logging out so the pending auto-login result is ignored.
			isCut = true;
			getMainActivityProxy().logout(true, false);
			getMainActivityProxy().startPage(LoginPage.class, null);
			DataControl.getInstance(getActivity()).setAutoLogin(false);
			finishPage();
		}
	}
}
