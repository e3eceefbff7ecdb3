/*
 * Shows a single notice passed in through Intent extras, then sends the user onward when its
 * button is tapped. onPageCreate copies the extras into fields before calling super.onPageCreate,
 * and getContentView and onClick read those fields. The button and the close icon both call
 * subRead, which reports the notice as read with type 0 or 1 and, for a user who is not logged in,
 * also records the notice id locally. A statistics event is sent when the notice is shown and
 * another when its button is tapped.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.H5GameInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.SubReadNotice;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FlagUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONArray;

/**
 * 公告
 */
public class NoticePage extends ActionBarPage {
	/**
	 * 公告标题
	 */
	public static final String NOTICE_TITLE = "NOTICE_TITLE";
	/**
	 * 公告内容
	 */
	public static final String NOTICE_CONTENT = "NOTICE_CONTENT";
	/**
	 * 公告url
	 */
	public static final String NOTICE_URL = "NOTICE_URL";
	/**
	 * 公告时间
	 */
	public static final String NOTICE_TIME = "NOTICE_TIME";
	/**
	 * 公告id
	 */
	public static final String NOTICE_ID = "NOTICE_ID";
	public static final String NOTICE_TYPE = "NOTICE_TYPE";
	public static final String ACTION_ID = "ACTION_ID";
	public static final String IS_LOGING = "IS_LOGING";
	public static final String H5_URL = "H5_URL";
	
	public static final String H5_FLAG = "H5_FLAG";
	private String title;
	private String content;
	private String url;
	private String time;
	private long id;
	private boolean login = true;
	private int noticeType;
	private long actionID;
	private String h5Url;
	private Button btnSearch;
	private int h5flag;
	
	@Override
	public void onPageCreate(Intent bundle) {
		try{
			// An empty or missing flag leaves h5flag at 0. An exception here calls finishPage, and
			// execution then carries on with the extras below.
			h5Url = bundle.getStringExtra(H5_URL);
			String H5flag = bundle.getStringExtra(H5_FLAG);
			if(!TextUtils.isEmpty(H5flag)){
				h5flag = SysUtils.stringToint(H5flag);
			}
		}catch(Exception e){
			finishPage();
		}
		
		title = bundle.getStringExtra(NOTICE_TITLE);
		content = bundle.getStringExtra(NOTICE_CONTENT);
		url = bundle.getStringExtra(NOTICE_URL);
		time = bundle.getStringExtra(NOTICE_TIME);
		// Missing numeric extras default to 0. IS_LOGING defaults to true, so without that extra
		// subRead never stores the id locally.
		id = bundle.getLongExtra(NOTICE_ID, 0);
		noticeType = bundle.getIntExtra(NOTICE_TYPE, 0);
		actionID = bundle.getLongExtra(ACTION_ID, 0);
		login = bundle.getBooleanExtra(IS_LOGING, true);
		// Logs the show event with the notice id, which is 0 when NOTICE_ID was absent.
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.NOTIC_SHOW, id);
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView() {
		View v = inflate(R.layout.notice_ly);
		// The layout must carry each of these tags, because findViewWithTag returns null for a
		// missing tag and the next line would then fail.
		TextView tvTitle = (TextView) v.findViewWithTag("azplg_notice_ly_notice_title");//设置公告title
		tvTitle.setText(title);
		TextView tvTime = (TextView) v.findViewWithTag("azplg_notice_ly_notice_time");
		tvTime.setText(time);//设置时间
		TextView tvContent = (TextView) v.findViewWithTag("azplg_notice_ly_notice_content");
		tvContent.setText(content);
		btnSearch = (Button) v.findViewWithTag("azplg_notice_ly_btn_seach");
		btnSearch.setOnClickListener(this);
		DrawableUtil.setBtn_Blue(btnSearch,this);
		return v;
	}

	@Override
	public boolean isShowBar() {
		return false;
	}

	@Override
	public void setPageContentView(RelativeLayout container, View content) {
		// The content fills the container's width, and its height wraps to the notice text.
		container.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean hideLastPage() {
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnSearch) {
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.NOTICE_CLIK, id);
			subRead(0);
			Intent intent = new Intent();
			// Routing by noticeType: 3 opens h5Url as an H5 game, 2 opens url in ActionWebViewPage
			// together with the action id, and any other value loads url with the title "公告"
			// through loadurl. Every branch then finishes this page.
			if(noticeType == 3){
				H5GameInfo info = new H5GameInfo();
				info.setGameUrl(h5Url);
				info.setFromPath(100002);
				info.setOpenType(1);
				// A flag result of 1 selects screen orientation 1; any other result selects 0.
				if(FlagUtil.getBooleanflag(h5flag, 3,0)== 1){//游戏是否是竖屏
					info.setScreenOrientation(1);
				}else{
					info.setScreenOrientation(0);
				}
				getMainActivityProxy().startH5Game(info);
				finishPage();
				
			}else if(noticeType == 2){
				intent.putExtra("SOURCE_TYPE", 1);
				intent.putExtra("EXTRA_GET_AC_BEFORE_LOAD", true);
				intent.putExtra("EXTRA_URL",url);
				intent.putExtra("EXTRA_AID", actionID);
				startPage(ActionWebViewPage.class, intent);
				finishPage();
				 
			}else{
			loadurl(url, "公告", 2);
			finishPage();
			}
			
			
		}
	}

	@Override
	protected int getOrientation() {
		int orientan = getMainActivityProxy().getManifestOrientation();
		// A manifest orientation of 1 is passed through unchanged; every other value, including 0,
		// becomes 4.
		return orientan==1?1:4;
	}

	@Override
	public boolean closeIv() {
		// Closing with the icon reports read type 1, while the button reports 0. Returning true
		// marks the close as handled.
		subRead(1);
		finishPage();
		return true;
	}
	
	/**
	 * The read report runs on CommonTaskExecutor, so request() does not run on the calling thread.
	 * The local-id step below runs synchronously.
	 */
	private void subRead(final int typer){
		final SubReadNotice sub = new SubReadNotice(getMainActivityProxy(), id,typer);
		
		 CommonTaskExecutor.execute(new Runnable() {
				
				@Override
				public void run() {

					sub.request(); 
				}
			});
		
			// Only for logged-out users. The stored id list is a JSON array string; an empty or
			// missing string starts a new array, the id is appended, and the whole array is
			// written back. Example: a stored "[5]" with id 7 becomes "[5,7]".
			if(!login){
			 JSONArray array;
			try {
				 array = null;
				 String  json = DataControl.getInstance(getApplicationContext()).getNoticeIds();
				if(!TextUtils.isEmpty(json))
					array = new JSONArray(json);
				if(array==null)
					array = new JSONArray();
				 
				array.put(id);
				DataControl.getInstance(getApplicationContext()).putNoticeIds(array.toString());
					
			} catch (Exception e) {
				LogUtils.e(e);
			}
			}
	}
	
	
	
	/**
	 * 选择不会顶起屏幕
	 */
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	@Override
	protected Drawable getContentViewBackground() {
		return getDrawable(R.drawable.bg);
	}
}
