/*
 * Runs a customer-service chat page for the group id given in the intent. It loads the latest ten
 * messages into a pull-to-refresh list and keeps them current with a timer that polls for messages
 * newer than the last one shown. Network calls run on CommonTaskExecutor or the Timer thread and
 * report back through sendMessage codes handled in onHandleMessage, which is where fetched and
 * sent items are added to the shared data list and the adapter refreshed. Text goes out through
 * FeedBackSendMessageProtocol, while camera or gallery photos are added as pending rows,
 * compressed and posted with NewPostFile; isUpPic blocks a second upload while one runs. Pulling
 * the list down prepends ten messages that come before the oldest one shown.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.common.widget.RefreshListView;
import com.priravan.common.widget.SDKdialog;
import com.priravan.common.widget.WordBreakTextView;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.ChatInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedBackReplyfProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedBackSendMessageProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.JsonProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.MarketJsonProtocol;
import com.priravan.usercenter.single.sdk.net.NewPostFile;
import com.priravan.usercenter.single.sdk.util.BitmapUtils;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a pull on the list calls onPullRefresh; the views that pass this
 * to setOnClickListener are routed to onClick below.
 */
public class OnlineChatPage extends ActionBarPage implements RefreshListView.OnRefreshListener{
	
	private ImageView mIvOpenCameraGallery;
	private ImageView mIvOpenCamera;
	private ImageView mIvOpenGallery;
	
	private EditText mEtxMessageContent;
	private Button mBtnSendMessage;
	
	private RelativeLayout mLayoutChatList;
	private RelativeLayout mLayoutOpenCameraGallery;
	private RefreshListView mLvChat;
	
	/**
	 * Messages in display order, oldest first: history is inserted at index 0 and new messages are
	 * appended. ChatAdapter holds this same list object, so any change here appears after
	 * notifyDataSetChanged. The polling thread reads its last date and the pull refresh reads its
	 * first.
	 */
	private List<ChatInfo> data;
	private ChatAdapter chatAdapter;
	
	/**
	 * Key names for the upload request JSON built by getChatPicJson and getMsgJson; HEADER is also
	 * the key under which the full-size image stream is put into the upload file map.
	 */
	private final static String SERVICETYPE="serviceType";
	private final static String SERVICEID="serviceId";
	private final static String HEADER="header";
	private final static String DEVICE="device";
	private final static String PARAMS="params";
	private final static String REQDATA="data";
	public final static String UID="cUid";
	public final static String APP_CHANNEL="cAppchannel";
	public final static String PID="cPid";
	public final static String LOGIN_NAME="cLoginName";
	public final static String DATA="data";
	private final static String SID="cSid";
	
	/**
	 * Conversation id from the "GID" intent extra; it is sent with every history fetch, poll, text
	 * send and picture upload.
	 */
	private String groupId;
	
	/**
	 * Created only after the first load succeeds, so it stays null if that load fails;
	 * onPageDestory checks for null before cancelling.
	 */
	private Timer mTimer;
	
	//相册、相机请求码
	private static final int REQUESTCODE_GALLERY = 0x1;
	private static final int REQUESTCODE_CAMERA = 0x3;
	//大图上传的阈值6M
	private final static float MOST_UPLOAD_PHOTO_SIZE=6*1024*1024;
	//小图上传的阈值16K
	private final static float UPLOAD_PHOTO_SIZE_MIN=512*32;
	//大图压缩的阈值512K
	private final static float UPLOAD_PHOTO_SIZE=512*1024;
	/**
	 * File Uri handed to the camera as EXTRA_OUTPUT and turned back into a File in onPageResult,
	 * so it must be set before the camera intent starts.
	 */
	private Uri fromFile;
	
	/**
	 * A missing or empty "GID" shows a toast and calls finishPage, but the method does not return
	 * there, so super.onPageCreate still runs afterwards.
	 */
	@Override
	public void onPageCreate(Intent bundle) {
		groupId = bundle.getStringExtra("GID");
		if(TextUtils.isEmpty(groupId)){
			showToastSafe("参数不合法");
			finishPage();
		}
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView() {
		// The LoadingFrame calls load to fetch data and, on true, createLoadedView to build the
		// page, so the views are only built once data is set.
		LoadingFrame loadFrame = new LoadingFrame(getMainActivityProxy() ) {
			
			@Override
			public View createLoadedView() {
				return OnlineChatPage.this.createLoadedView();
			}
			
			@Override
			public boolean load(View loadingView) {
				// First page of history: a zero timestamp with a count of 10 and false as the last
				// flag, the same flag the pull refresh uses for older messages.
				FeedBackReplyfProtocol protocol = new FeedBackReplyfProtocol(getMainActivityProxy(), groupId, 0, 10, false);
				// Polling starts only when the request returns 200 with a non-null list, so the
				// timer task never reads a null data list.
				if(protocol.request() == 200){
					data = protocol.getData();
					if(data != null){
						loopNewMessage();
						return true;
					}
				}
				return false;
			}
		};
		loadFrame.show();
		return loadFrame;
	}
	
	/**
	 * 长轮询
	 */
	private boolean isRequesting=false;
	
	/**
	 * Schedules a repeating task whose first delay and period both equal DataControl's refresh
	 * message time; java.util.Timer runs it on its own background thread. Each tick asks for
	 * messages after the date of the last item (0 when the list is empty) with a count of 9999.
	 * isRequesting, set before the request and cleared on both outcomes, makes a tick that fires
	 * while the previous request is still running do nothing.
	 */
	private void loopNewMessage(){
		
		mTimer = new Timer();
		
		mTimer.schedule(new TimerTask() {
			
			private FeedBackReplyfProtocol protocol;

			@Override
			public void run() {
				if (!isRequesting) {
					isRequesting = true;
					protocol = new FeedBackReplyfProtocol( getMainActivityProxy(), groupId, 
							data.isEmpty() ? 0 : data.get(data.size() - 1).getDate(),9999,true);
					if (protocol.request() == 200) {
						isRequesting = false;
						// A 200 response with a null list is treated the same as a failed request;
						// neither case changes the list.
						List<ChatInfo> chatInfos = protocol.getData();
						if (chatInfos == null) {
							sendMessage(GET_NEW_CHAT_FAILED);
						} else {
							// The new items are added to the list the adapter reads when
							// GET_NEW_CHAT_SUCCESS reaches the main thread.
							sendMessage(GET_NEW_CHAT_SUCCESS, chatInfos);
						}
					} else {
						isRequesting = false;
						sendMessage(GET_NEW_CHAT_FAILED);
					}

				}
			}
		}, 
		DataControl.getInstance(getApplicationContext()).getRefreshMessageTime(), 
		DataControl.getInstance(getApplicationContext()).getRefreshMessageTime());
		
	}

	/**
	 * initView must run before initDate, because initDate styles and wires the views that initView
	 * looks up and creates.
	 */
	protected View createLoadedView() {
		View view = inflate(R.layout.chat_log_layout);
		initView(view);
		initDate();
		return view;
	}
	
	/**
	 * Applies icons and backgrounds, routes the four buttons to onClick, and attaches an adapter
	 * over the shared data list before scrolling to the last row so the newest message is in view.
	 */
	private void initDate(){
		mIvOpenCameraGallery.setImageDrawable(getDrawable(R.drawable.ic_add));
		mIvOpenCamera.setBackgroundDrawable(getDrawable(R.drawable.ic_takephoto));
		mIvOpenGallery.setBackgroundDrawable(getDrawable(R.drawable.ic_photos));
		mEtxMessageContent.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		DrawableUtil.setBtn_Blue(mBtnSendMessage, getMainActivityProxy());
		
		mIvOpenCameraGallery.setOnClickListener(this);
		mIvOpenCamera.setOnClickListener(this);
		mIvOpenGallery.setOnClickListener(this);
		mBtnSendMessage.setOnClickListener(this);
		
		chatAdapter = new ChatAdapter(data);
		chatAdapter = new ChatAdapter(data);
		mLvChat.setAdapter(chatAdapter);
		mLvChat.setSelection(chatAdapter.getCount()-1);
	}

	/**
	 * Views are found by tag strings; the chat list itself is built in code and added to the
	 * chat-list container with MATCH_PARENT in both directions.
	 */
	private void initView(View view) {
		mIvOpenCameraGallery = (ImageView) view.findViewWithTag("azplg_chat_log_layout_iv_open_camera_gallery");
		mLayoutChatList = (RelativeLayout) view.findViewWithTag("azplg_chat_log_layout_rl_chat_list");
		mEtxMessageContent = (EditText) view.findViewWithTag("azplg_chat_log_layout_et_message_content");
		mBtnSendMessage = (Button) view.findViewWithTag("azplg_chat_log_layout_btn_send_message");
		mLayoutOpenCameraGallery = (RelativeLayout) view.findViewWithTag("azplg_chat_log_layout_rl_open_camera_gallery");
		mIvOpenCamera = (ImageView) view.findViewWithTag("azplg_chat_log_layout_iv_open_camera");
		mIvOpenGallery = (ImageView) view.findViewWithTag("azplg_chat_log_layout_iv_open_gallery");
		
		//焦点变化监听
		mEtxMessageContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Calls closeInput when the message box loses focus, but only if the view's id
					// equals R.id.et_message_content.
					if (v.getId() == R.id.et_message_content) {
						closeInput();
					}
				}
			}
		});
		
		//代码创建聊天列表
		mLvChat = new RefreshListView(this);
		mLvChat.setFastScrollEnabled(false);
		mLvChat.setVerticalScrollBarEnabled(false);
		// 0xffffff has a zero alpha byte, so the divider and selector drawables are fully
		// transparent; together with zero divider height, rows sit flush and no press highlight
		// shows.
		mLvChat.setDivider(new ColorDrawable(0xffffff));
		mLvChat.setDividerHeight(0);
		mLvChat.setCacheColorHint(0);
		mLvChat.setSelector(new ColorDrawable(0xffffff));
		//设置下拉刷新监听
		mLvChat.setOnRefreshListener(this);
		
		//因该类是具体的控件，在这里添加到父控件
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayoutChatList.addView(mLvChat,params );
	}


	@Override
	public String getTitle() {
		return "客服中心";
	}
	
	/**
	 * Draws each ChatInfo as a user bubble when getFrom() is 0 and as a service bubble otherwise,
	 * reading the list passed in, which is the page's data list.
	 */
	class ChatAdapter extends BaseAdapter{
		
		private List<ChatInfo> data;
		
		public ChatAdapter(List<ChatInfo> data){
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ChatInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A freshly inflated row builds its ViewHolder once: the two message texts are
		 * WordBreakTextViews made in code and added to their containers, the rest are found by
		 * tag, and the holder is stored as the row's tag. Recycled rows reuse that holder, so
		 * every shown state is first reset to GONE and then set again for this item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ChatInfo item = getItem(position);
			
			ViewHolder holder = null;
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflate(R.layout.chat_item_layout);
				
				holder.mLayoutUser = (LinearLayout) convertView.findViewWithTag("azplg_chat_item_layout_ll_user");
				holder.mLayoutUserInner = (LinearLayout) convertView.findViewWithTag("azplg_chat_item_layout_ll_user_inner");
				holder.mLayoutAnzhiServer = (LinearLayout) convertView.findViewWithTag("azplg_chat_item_layout_ll_anzhi_server");
				holder.mLayoutAnzhiServerInner = (LinearLayout) convertView.findViewWithTag("azplg_chat_item_layout_ll_anzhi_server_inner");
				
				RelativeLayout layout = (RelativeLayout)convertView.findViewWithTag("azplg_chat_item_layout_rl_send_message");
				holder.mTxtSendMessage = new WordBreakTextView(getActivity());
				holder.mTxtSendMessage.setTextColor(0xff494949);
				holder.mTxtSendMessage.setGravity(Gravity.CENTER_VERTICAL);
				holder.mTxtSendMessage.setCalLine(100000);
				holder.mTxtSendMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(holder.mTxtSendMessage, params);
				
				holder.mTxtSendTime = (TextView) convertView.findViewWithTag("azplg_chat_item_layout_tv_send_time");
				holder.mIvUserHeader = (ImageView)convertView.findViewWithTag("azplg_chat_item_layout_iv_user_header");
				holder.mIvUserSendPic = (ImageView)convertView.findViewWithTag("azplg_chat_item_layout_iv_send_pic");
				holder.mIvUserSendFailed = (ImageView)convertView.findViewWithTag("azplg_chat_item_layout_iv_user_send_failed");
				holder.mIvServerSendPic = (ImageView)convertView.findViewWithTag("azplg_chat_item_layout_iv_server_pic");
				
				RelativeLayout layout1 = (RelativeLayout)convertView.findViewWithTag("azplg_chat_item_layout_rl_server_message");
				holder.mIvUserHeader.setImageDrawable(getDrawable(R.drawable.ic_head));
				holder.mIvUserSendFailed.setImageDrawable(getDrawable(R.drawable.img_warning));
				holder.mTxtServerMessage  = new WordBreakTextView(getActivity());
				holder.mTxtServerMessage.setTextColor(0xff494949);
				holder.mTxtServerMessage.setGravity(Gravity.CENTER_VERTICAL);
				holder.mTxtServerMessage.setCalLine(100000);
				holder.mTxtServerMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				layout1.addView(holder.mTxtServerMessage, params);
				holder.mTxtServerTime = (TextView) convertView.findViewWithTag("azplg_chat_item_layout_tv_server_time");
				holder.mIvServerHeader = (ImageView)convertView.findViewWithTag("azplg_chat_item_layout_iv_server_header");
				
				// Storing the holder on the row lets the else branch skip the tag lookups when the
				// ListView hands back a recycled row.
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Listeners are set again on every bind because rows are recycled and each listener
			// must capture this item. A picture the user is sending opens the big-picture page
			// with its local path; other pictures open it with the small and large URLs.
			holder.mIvUserSendPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(item.isSendPic()){
						Intent intent = new Intent();
						intent.putExtra("SENDPICPATH", item.getSendPicPath());
						startPage(ChatBigPicPage.class, intent);
					}
					else{
					Intent intent = new Intent();
					intent.putExtra("SMALLDRAWABLEURL", item.getMinPicUrl());
					intent.putExtra("BIGDRAWABLEURL", item.getPicUrl());
					startPage(ChatBigPicPage.class, intent);
					}
				}
			});
			
			holder.mIvServerSendPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("SMALLDRAWABLEURL", item.getMinPicUrl());
					intent.putExtra("BIGDRAWABLEURL", item.getPicUrl());
					startPage(ChatBigPicPage.class, intent);
				}
			});
			
			//初始化都是子布局
			holder.mTxtSendMessage.setVisibility(View.GONE);
			holder.mIvUserSendPic.setVisibility(View.GONE);
			holder.mIvServerSendPic.setVisibility(View.GONE);		
			holder.mTxtServerMessage.setVisibility(View.GONE);
			holder.mLayoutUser.setVisibility(View.GONE);
			holder.mLayoutAnzhiServer.setVisibility(View.GONE);
			holder.mIvUserSendFailed.setVisibility(View.GONE);
			
	
			//判断用户类型
			if(item.getFrom() == 0){
				//如果发送失败，显示错误图标，点击重新发送
                if(!item.isSendSuccess()){
                	//发送失败
                	holder.mIvUserSendFailed.setVisibility(View.VISIBLE);
                	// Tapping the warning icon opens a dialog with cancel and resend buttons.
                	// Resend treats empty content as a picture message and uploads it again from
                	// its stored local path through updateBitmap; otherwise the text is sent again
                	// on a worker thread.
                	holder.mIvUserSendFailed.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							View contentView = inflate(R.layout.dialog_send_message_failed);
				    		Button btn_send_cancle = (Button) contentView.findViewWithTag("azplg_dialog_send_message_failed_btn_send_cancle");
				    		Button btn_send_again = (Button) contentView.findViewWithTag("azplg_dialog_send_message_failed_btn_send_again");
				    		DrawableUtil.setBtn_Grey(btn_send_cancle, OnlineChatPage.this);
				    		DrawableUtil.setBtn_Blue(btn_send_again, OnlineChatPage.this);
				    		btn_send_cancle.setText("取消");
				    		btn_send_again.setText("重发");
				    		final SDKdialog dialog = new SDKdialog(OnlineChatPage.this, "温馨提示", contentView);
				    		btn_send_cancle.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				    		btn_send_again.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(item.getContent().equals("")){
										//图片发送失败
										updateBitmap(new File(item.getSendPicPath()), item);
										dialog.dismiss();
									}
									else{
										//文字发送失败
										CommonTaskExecutor.execute(new Runnable() {
											
											@Override
											public void run() {
												// SEND_MESSAGE_SUCCESS is sent with no object here,
												// which onHandleMessage handles by only redrawing,
												// so the existing row is reused and no duplicate
												// item is added; a failure shows the toast only.
												FeedBackSendMessageProtocol protocol = new FeedBackSendMessageProtocol(getMainActivityProxy(), groupId, item.getContent());
												if (protocol.request() == 200) {
													sendMessage(SEND_MESSAGE_SUCCESS);
													item.setSendSuccess(true);
													dialog.dismiss();
												}else{
													sendMessage(SEND_MESSAGE_FAILED);
													dialog.dismiss();
												}
											} 
										});
										
									}
								}
							});
				    		dialog.setDismissClose(false);
				    		dialog.setCancelable(false);
				    		dialog.show();
						}
					});
                }
                
				holder.mLayoutUser.setVisibility(View.VISIBLE);
				
				// The avatar URL comes from the logged-in user's info and is loaded with id 1,
				// which draws it as a round bitmap.
				String headerUrl= DataControl.getInstance(getApplicationContext()).getUserInfo().getImage();
				holder.loadDrawable(headerUrl,1);
				
				//如果是空的话，说明消息不是图片消息
				if("".equals(item.getPicUrl())){
					//消息类型
					holder.mTxtSendMessage.setVisibility(View.VISIBLE);
					holder.mTxtSendMessage.setText(item.getContent());
					holder.mLayoutUserInner.setBackgroundDrawable(getDrawable(R.drawable.txt_dialog_me));
				}
				else{
					//先判断有没有文字描述
					if(!"".equals(item.getContent())){
						//有文字描述
						holder.mTxtSendMessage.setVisibility(View.VISIBLE);
						holder.mTxtSendMessage.setText(item.getContent());
						holder.mLayoutUserInner.setBackgroundDrawable(getDrawable(R.drawable.txt_dialog_me));
					}
					else{
						//只有图片
						holder.mTxtSendMessage.setVisibility(View.GONE);
						holder.mLayoutUserInner.setBackgroundDrawable(getDrawable(R.drawable.pic_dialog_me));						
					}
					holder.mIvUserSendPic.setVisibility(View.VISIBLE);
					// Both branches first size the picture view from a loading placeholder. A
					// picture still held locally then decodes its file in the background; a
					// received picture loads its thumbnail URL with id 2, which sizes the user
					// picture view.
					if(item.isSendPic()){
			           
						holder.loadDrawable(drawableToBitamp(getDrawable(R.drawable.img_loading)));
						holder.loadDrawable(item.getSendPicPath());
					}
					else{
						holder.loadDrawable(drawableToBitamp(getDrawable(R.drawable.img_loading)));
						holder.loadDrawable(item.getMinPicUrl(),2);
					}
				}
				// Dates are stored in seconds, so multiplying by 1000L gives milliseconds in long
				// arithmetic; for example a date of 90 becomes 90000 ms.
				holder.mTxtSendTime.setText(SysUtils.getDateMinuteString(item.getDate()*1000L));
			}
			else{
				holder.mLayoutAnzhiServer.setVisibility(View.VISIBLE);
				
				// The service avatar is a bundled drawable, converted to a bitmap and made round
				// on every bind.
				holder.mIvServerHeader.setImageBitmap(FormDataManager.toRoundBitmap(drawableToBitamp(getDrawable(R.drawable.img_header))));
				if("".equals(item.getPicUrl())){
					//文字消息
					holder.mTxtServerMessage.setVisibility(View.VISIBLE);
					holder.mTxtServerMessage.setText(item.getContent());
					holder.mLayoutAnzhiServerInner.setBackgroundDrawable(getDrawable(R.drawable.txt_dialog_server));
				}
				else{
					//先判断有没有文字描述
					if(!"".equals(item.getContent())){
						//有文字描述
						holder.mTxtServerMessage.setVisibility(View.VISIBLE);
						holder.mTxtServerMessage.setText(item.getContent());
						holder.mLayoutAnzhiServerInner.setBackgroundDrawable(getDrawable(R.drawable.txt_dialog_server));
					}
					else{
						//只有图片
						holder.mTxtServerMessage.setVisibility(View.GONE);
						holder.mLayoutAnzhiServerInner.setBackgroundDrawable(getDrawable(R.drawable.pic_dialog_server));						
					}
					holder.mIvServerSendPic.setVisibility(View.VISIBLE);
					// Service pictures always come from a URL, so they load with id 3, which
					// writes into the service picture view.
					holder.loadDrawable(drawableToBitamp(getDrawable(R.drawable.img_loading)));
					holder.loadDrawable(item.getMinPicUrl(),3);
				}
				
				holder.mTxtServerTime.setText(SysUtils.getDateMinuteString(item.getDate()*1000L));
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's views, found once per inflated row, together with the image loaders that
	 * write into them.
	 */
	class ViewHolder{
		ImageView mIvServerHeader;
		ImageView mIvUserHeader;
		ImageView mIvUserSendPic;
		ImageView mIvServerSendPic;
		ImageView mIvUserSendFailed;
		WordBreakTextView mTxtSendMessage;
		WordBreakTextView mTxtServerMessage;
		TextView mTxtSendTime;
		TextView mTxtServerTime;
		LinearLayout mLayoutUser;
		LinearLayout mLayoutUserInner;
		LinearLayout mLayoutAnzhiServer;
		LinearLayout mLayoutAnzhiServerInner;
		
		/**
		 * 根据url 加载图片资源
		 * 
		 * @param url
		 * @param id
		 */
		private void loadDrawable(final String url,final int id) {
			// id selects the target: 1 puts a round avatar in the user header, 2 and 3 put the
			// thumbnail in the user or service picture view. A width above dip2px(81) is scaled
			// down to it, keeping the aspect ratio, and the scaled sizes go through dip2px again
			// for the layout params. Example: if dip2px(81) is 162 and the drawable is 324 by 200,
			// scale is 0.5 and dip2px receives 162 and 100. Results for a different URL are
			// ignored.
			AsyncImageLoader.getInstance(getActivity()).loadDrawable(url, new AsyncImageLoader.ImageCallback() {

		  		@Override
		  		public void onLoadedFromBackground(final Drawable drawable, final String imageUrl) {
		  			if (imageUrl.equals(url)) {
		  				// Background results are posted to the UI thread before touching views;
		  				// memory-cache results below are applied directly.
		  				post(new Runnable() {
		  					@Override
		  					public void run() {
		  						if (drawable != null) {
		  							switch (id) {
		  							case 1:
		  								// The cast requires the loader to deliver a
		  								// BitmapDrawable; any other drawable type would throw
		  								// ClassCastException here.
		  								mIvUserHeader.setImageBitmap(FormDataManager.toRoundBitmap(((BitmapDrawable) drawable).getBitmap()));
									break;
		  							case 2:
		  								int w = drawable.getIntrinsicWidth();
		  								int h = drawable.getIntrinsicHeight();
		  								float scale = 1;
		  								if(w > dip2px(81)){
		  									scale = (dip2px(81)*1.0f)/(float)w;
										}
		  								mIvUserSendPic.setLayoutParams(new LinearLayout.LayoutParams(dip2px(w*scale), dip2px(h*scale)));
		  								mIvUserSendPic.setImageDrawable(drawable);
									break;
		  							case 3:
		  								 w = drawable.getIntrinsicWidth();
		  								 h = drawable.getIntrinsicHeight();
		  								 scale = 1;
		  								if(w > dip2px(81)){
		  									scale = (dip2px(81)*1.0f)/(float)w;
										}
		  								mIvServerSendPic.setImageDrawable(drawable);
		  								mIvServerSendPic.setLayoutParams(new LinearLayout.LayoutParams(dip2px(w*scale), dip2px(h*scale)));
									break;
									default:
									break;
								}
		  						}
							}
						});
					}
		  		}

				public void onLoadedFromMemCache(Drawable drawable, String imageUrl) {
					if (imageUrl.equals(url)) {
						if (drawable != null) {
							switch (id) {
								case 1:
									mIvUserHeader.setImageBitmap(FormDataManager.toRoundBitmap(((BitmapDrawable) drawable).getBitmap()));
								break;
								case 2:
									int w = drawable.getIntrinsicWidth();
									int h = drawable.getIntrinsicHeight();
									float scale = 1;
									if(w > dip2px(81)){
										scale = (dip2px(81)*1.0f)/(float)w;
									}
									mIvUserSendPic.setLayoutParams(new LinearLayout.LayoutParams(dip2px(w*scale), dip2px(h*scale)));
									mIvUserSendPic.setImageDrawable(drawable);
									break;
		  						case 3:
		  							 w = drawable.getIntrinsicWidth();
		  							 h = drawable.getIntrinsicHeight();
		  							 scale = 1;
		  							if(w > dip2px(81)){
		  								scale = (dip2px(81)*1.0f)/(float)w;
		  							}
		  							mIvServerSendPic.setImageDrawable(drawable);
		  							mIvServerSendPic.setLayoutParams(new LinearLayout.LayoutParams(dip2px(w*scale), dip2px(h*scale)));
									break;
									default:
									break;
							}
						}
					}
				}
			}, true);
		}

		
		/**
		 * Sizes the user picture view from the bitmap's pixel size, capping the width at
		 * dip2px(81), and shows it; these sizes are used as they are, without a second dip2px.
		 * Example: 400 by 300 with dip2px(81) returning 200 gives scale 0.5 and params of 200 by
		 * 150.
		 */
		public void loadDrawable(Bitmap bitmap){
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			float scale = 1;
			if(w > dip2px(81)){
				scale = (dip2px(81)*1.0f)/(float)w;
			}
			LogUtils.e("w "+w+" h"+h+" scale "+scale);
			mIvUserSendPic.setLayoutParams(new LinearLayout.LayoutParams((int)(w*scale), (int)(h*scale)));
			mIvUserSendPic.setImageBitmap(bitmap);
		}
		
		/**
		 * Decodes a reduced image from a local file on a worker thread, then posts to the UI
		 * thread to size and show it the same way as loadDrawable(Bitmap).
		 */
		public void loadDrawable(final String path){
			CommonTaskExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					// The decode is skipped once the activity is finishing, so no work is posted
					// for a page that is going away.
					if(!getActivity().isFinishing()){
						final Bitmap bitmap = SysUtils.getSmallImage(getActivity(), path);
						post(new Runnable() {
							
							@Override
							public void run() {
								int w = bitmap.getWidth();
								int h = bitmap.getHeight();
								float scale = 1;
								if(w > dip2px(81)){
									scale = (dip2px(81)*1.0f)/(float)w;
								}
								LogUtils.e("w "+w+" h"+h+" scale "+scale);
								mIvUserSendPic.setLayoutParams(new LinearLayout.LayoutParams((int)(w*scale), (int)(h*scale)));
								mIvUserSendPic.setImageBitmap(bitmap);
							}
						});
					}
				}
			});
			
		}
	}

    /**
     * Message codes passed from worker threads to onHandleMessage; each must differ from the
     * others, since a shared value would send both results into the same case.
     */
    private final static int GET_CHAT_HISTORY_SUCCESS=0x3;
    private final static int GET_CHAT_HISTORY_FAILED=0x4;
    private final static int GET_NEW_CHAT_SUCCESS=0x5;
    private final static int GET_NEW_CHAT_FAILED=0x6;
    private final static int SEND_PIC_SUCCESS=0x7;
    private final static int SEND_PIC_FAILED=0x8;
    private final static int SEND_MESSAGE_FACE_FAILED=0x9;
    private final static int SEND_MESSAGE_SUCCESS=0x1;
    private final static int SEND_MESSAGE_FAILED=0x2;
    private final static int SEND_MESSAGE_DESC_FAILED=0x10;
	/**
	 * After the base class handles the click, this toggles the camera and gallery panel, sends the
	 * typed text, or opens the camera or gallery.
	 */
	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.iv_open_camera_gallery:
			if(mLayoutOpenCameraGallery.getVisibility() == View.VISIBLE){
				mLayoutOpenCameraGallery.setVisibility(View.GONE);
			}
			else{
				mLayoutOpenCameraGallery.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_send_message:
			mLayoutOpenCameraGallery.setVisibility(View.GONE);
			//发送信息
			closeInput();
			// The trimmed text is captured before the worker starts. The input box is cleared only
			// in onHandleMessage when an item is added, so for codes 219 and 201 the typed text
			// stays in place.
			final String message = mEtxMessageContent.getText().toString().trim();
			if(!TextUtils.isEmpty(message)){
				CommonTaskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						FeedBackSendMessageProtocol protocol = new FeedBackSendMessageProtocol(getMainActivityProxy(), groupId, message);
						int code = protocol.request();
						long time = protocol.getSysTime();
						     // On 200 the new item takes the server time from the response divided
						     // by 1000, matching the seconds stored in dates; other failure codes
						     // use the device clock. Codes 219 and 201 only show the server's
						     // description and add no item.
						     if (code == 200) {
							   sendMessage(SEND_MESSAGE_SUCCESS, new ChatInfo(1000, message, time/1000, "", "", 0));
							   }
						     else if(code ==219){
						    	 sendMessage(SEND_MESSAGE_FACE_FAILED,protocol.getCodeDesc());
							   } 
						     else if(code ==201){
						    	 sendMessage(SEND_MESSAGE_DESC_FAILED,protocol.getCodeDesc());
							   } 
						     else {
							   sendMessage(SEND_MESSAGE_FAILED, new ChatInfo(1000, message, System.currentTimeMillis()/1000, "", "", 0));
						   }
					}
				});
			}
			break;
		case R.id.iv_open_camera:
			// isUpPic stops a new photo from being taken while an upload is still running; the
			// gallery button below checks it the same way.
			if(isUpPic){
				showToastSafe("正在上传图片，请稍候");
			}
			else{
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//根据路径打开相机，然后将拍照的图片保存该路径下
				fromFile = Uri.fromFile(getSendPicFile());
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
				// 启动程序查找并启动
				getActivity().startActivityForResult(intent1, REQUESTCODE_CAMERA);
			}
			break;
		case R.id.iv_open_gallery:
			if(isUpPic){
				showToastSafe("正在上传图片，请稍候");
			}
			else{
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				getActivity().startActivityForResult(pickIntent, REQUESTCODE_GALLERY);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case SEND_MESSAGE_SUCCESS:
			//发送成功，显示到列表上
			ChatInfo chatInfo1 = (ChatInfo) msg.obj;
			// A null object comes from the resend path, where the item is already in the list and
			// only its flag changed, so a redraw is enough.
			if(chatInfo1 == null) chatAdapter.notifyDataSetChanged();
			else{
				data.add(chatInfo1);
				chatAdapter.notifyDataSetChanged();
				mLvChat.setSelection(chatAdapter.getCount()-1);
				mEtxMessageContent.setText("");
			}
			break;
		case SEND_MESSAGE_FAILED:
			showToastSafe("发送失败");
			ChatInfo chatInfo2 = (ChatInfo) msg.obj;
			// Failed new text is still appended, flagged unsent, so its row shows the warning icon
			// that offers a resend.
			if(chatInfo2 != null){
				chatInfo2.setSendSuccess(false);
				data.add(chatInfo2);
				chatAdapter.notifyDataSetChanged();
				mLvChat.setSelection(chatAdapter.getCount()-1);
				mEtxMessageContent.setText("");
			}
			break;
			case SEND_MESSAGE_FACE_FAILED:
				String msg2 = (String) msg.obj;
				showToastSafe(msg2);
				// Neither of these two server-rejection codes adds a row; the list is only
				// scrolled back to its last item.
				mLvChat.setSelection(chatAdapter.getCount()-1);
				break;
			case SEND_MESSAGE_DESC_FAILED:
				String msg3 = (String) msg.obj;
				showToastSafe(msg3);
				mLvChat.setSelection(chatAdapter.getCount()-1);
				break;
		case GET_CHAT_HISTORY_SUCCESS:
			List<ChatInfo> chatInfos = (ArrayList<ChatInfo>)msg.obj;
			// Older messages go to the front, and selecting index chatInfos.size() keeps the
			// former first row in view. Example: after 10 items are inserted, the row that was at
			// index 0 is at index 10.
			data.addAll(0, chatInfos);
			chatAdapter.notifyDataSetChanged();
			mLvChat.setSelection(chatInfos.size());
			mLvChat.completeRefresh();
			break;
		case GET_CHAT_HISTORY_FAILED:
			mLvChat.completeRefresh();
			break;
			
		case GET_NEW_CHAT_SUCCESS:
			// New messages from polling are appended after the current last item and the list
			// scrolls to the newest one.
			data.addAll((List<ChatInfo>) msg.obj);
			chatAdapter.notifyDataSetChanged();
			mLvChat.setSelection(chatAdapter.getCount()-1);
			break;
			
		case SEND_PIC_SUCCESS:
			((ChatInfo) msg.obj).setSendSuccess(true);
			chatAdapter.notifyDataSetChanged();
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mLvChat.setSelection(chatAdapter.getCount()-1);
				}
			}, 300);
			break;
		case SEND_PIC_FAILED:
			ChatInfo chatInfo = (ChatInfo) msg.obj;
			if(chatInfo != null){
				chatInfo.setSendSuccess(false);
				chatAdapter.notifyDataSetChanged();
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mLvChat.setSelection(chatAdapter.getCount()-1);
					}
				}, 300);
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onPageResult(int requestCode, int resultCode, Intent bundle) {
		super.onPageResult(requestCode, resultCode, bundle);
		if(requestCode == REQUESTCODE_CAMERA && resultCode == Activity.RESULT_OK){
			//相机
			File picFile = null;
			//文件要转换
			try {
				// new File(URI) only accepts an absolute file: URI, which Uri.fromFile produced;
				// any exception is logged and the method returns without sending.
				picFile = new File(new URI(fromFile.toString()));
			} catch (Exception e) {
				LogUtils.e(e);
				return;
			}
			sendPic(picFile);
		}
		else if(requestCode == REQUESTCODE_GALLERY && resultCode == Activity.RESULT_OK && bundle != null){
			//相册
			Uri uri = bundle.getData();
			File file = null;
			if (uri != null&&uri.toString().contains("file://")){
		        String path;
                try {
                    path = new File(new URI(uri.toString())).getPath();
                    file = new File(path);
                } catch (Exception e) {
                    LogUtils.e(e);
                    return;
                }
            }else{
			String imagePath = SysUtils.getAbsoluteImagePath(getActivity(), uri);
			file = new File(imagePath);
            }
			sendPic(file);

		}
	}
	
	/**
	 * 发送图片
	 * @param file
	 */
	private void sendPic(File file){
		// Adds a pending picture item with empty content, the current time in seconds and the
		// local path. Empty content is what the resend dialog uses to tell a picture from text.
		final ChatInfo info = new ChatInfo(1000, "", System.currentTimeMillis()/1000, 0, file.getAbsolutePath(), true, true);
		
		data.add(info);
		chatAdapter.notifyDataSetChanged();
		// Posting the selection lets the list lay out the new row before it scrolls to the end.
		post(new Runnable() {
			@Override
			public void run() {
				mLvChat.setSelection(chatAdapter.getCount()-1);
			}
		});
		
		// The upload runs in the background and later sends SEND_PIC_SUCCESS or SEND_PIC_FAILED
		// with this same info object, so onHandleMessage updates this row.
		updateBitmap(file, info);
		
		mLayoutOpenCameraGallery.setVisibility(View.GONE);
		
	}
	
	/**
	 * Draws a drawable onto a new bitmap of its intrinsic size, using ARGB_8888 unless the
	 * drawable reports itself opaque, in which case RGB_565 uses half the memory per pixel. The
	 * drawable must report a positive intrinsic width and height, since createBitmap rejects zero
	 * or negative sizes.
	 */
	private Bitmap drawableToBitamp(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        Bitmap.Config config =
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
}
	
	/**
	 * True from the start of updateBitmap until its upload reports back, fails a check or throws;
	 * the camera and gallery buttons refuse to start while it is set.
	 */
	private boolean isUpPic=false;
	
	/**
	 * Uses the first external storage directory from SysUtils, or the app cache directory when
	 * that entry is null, and creates the image_cache folder if it is missing.
	 */
	private File getSendPicFile(){
		File fCamera = null;
		final String[] directorys = SysUtils.getExternalStorageDirectory(getActivity());
		if (directorys[0] == null) {
			fCamera = new File(getActivity().getCacheDir() + "/image_cache");
			if (!fCamera.exists()) {
				fCamera.mkdirs();
			}
		} else {
			fCamera = new File(directorys[0] + "/usercenter/image_cache");
			if (!fCamera.exists()) {
				fCamera.mkdirs();
			}
		}
		// The name is chat_ followed by the current time in milliseconds, so each capture gets a
		// new file.
		File headFile = new File(fCamera.getAbsolutePath(), "chat_"+ System.currentTimeMillis());

		return headFile;
	}

	@Override
	public void onPullRefresh() {
		CommonTaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(data.isEmpty()){
					sendMessage(GET_CHAT_HISTORY_FAILED);
					return;
				}
				FeedBackReplyfProtocol protocol = new FeedBackReplyfProtocol(getMainActivityProxy(),groupId, data.get(0).getDate(),10,false);
				if(protocol.request() == 200){
					List<ChatInfo> list2 = protocol.getData();
					if(list2 == null)sendMessage(GET_CHAT_HISTORY_FAILED);
					else sendMessage(GET_CHAT_HISTORY_SUCCESS,list2);
				}
				else{
					sendMessage(GET_CHAT_HISTORY_FAILED);
				}
			}
		});
	}
	
	@Override
	public void onPageDestory() {
		if(this.mTimer!=null){
			mTimer.cancel();
		}
		super.onPageDestory();
	}

	/**
	 * Sets isUpPic on the calling thread, then on a worker rejects files over 6 MB, reads the
	 * image bounds without decoding the pixels, builds a compressed full image with 512 KB passed
	 * as the size target and a thumbnail stream with 16 KB passed, and posts the full image with
	 * the JSON request.
	 */
	private void updateBitmap(final File file,final ChatInfo chatInfo) {
		final String path=file.getPath();
		isUpPic=true;
				float standard_min = 200;
				CommonTaskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						 // Example: a 7 MB file is more than 6 × 1024 × 1024 = 6,291,456 bytes, so
						 // it is rejected before any decoding and the row is marked failed.
						 if (file == null||file.length()>MOST_UPLOAD_PHOTO_SIZE) {
							   showToastSafe("图片最大为6M，请重新选择", Toast.LENGTH_SHORT);
							   isUpPic=false;
							   sendMessage(SEND_PIC_FAILED, chatInfo);
							   showToastSafe("图片发送失败，请稍后重试");
			  					return;
			  				}
						 // Passing the size check is the point where the user is told the upload
						 // has started.
						 showToastSafe("开始上传图片", Toast.LENGTH_SHORT);
						   //计算出尺寸大小
						   BitmapFactory.Options options = new BitmapFactory.Options();
				           options.inJustDecodeBounds = true;
				           BitmapFactory.decodeFile(path, options);
				           int w = options.outWidth,h = options.outHeight;
				            //压缩图片
				            Bitmap photo = SysUtils.getimage(getActivity(),path);
							    // The thumbnail bounds keep the aspect ratio with the width capped
							    // at 200. Example: 1000 by 800 becomes 200 by 160; an image 200 or
							    // less wide keeps its size.
							    if(w>standard_min)
							    {
				   	             h=(int) (h*standard_min/w);
					             w=(int) standard_min;
								}
				            
							ByteArrayOutputStream bos= BitmapUtils.getStream(photo,(int)UPLOAD_PHOTO_SIZE);
							ByteArrayOutputStream bos_min= BitmapUtils.getStream(BitmapUtils.decodeSampledBitmapFromFile(path,w,h),(int)UPLOAD_PHOTO_SIZE_MIN);
							if (photo != null) {
								// The full bitmap is recycled once its compressed stream exists,
								// since only the stream is needed from here on.
								photo.recycle();
							}
							// If either stream is null the upload is skipped and the row is marked
							// failed.
							if (bos != null&&bos_min!=null) {
								//上传聊天图片
		                        String json=getChatPicJson();
		                        
		                        LogUtils.e("json = "+json); 
								Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
								Map<String, String> params = new HashMap<String, String>();
								params.put("reqJson", json);
								params.put("phototype", "1");
								params.put("gid", groupId);
								params.put("name", "header");
								files.put(HEADER, bos);
		                         try {
		                             // setCallback is called on the class, so it is static; it is
		                             // set before post so the result of this upload reaches this
		                             // row's ChatInfo.
		                             NewPostFile.setCallback(new NewPostFile.UploadCallback() {

										@Override
										public void uploadSuccess(int codeSC,String codeDesc) {
											if(codeSC==200)
											{
												isUpPic=false;
												
												sendMessage(SEND_PIC_SUCCESS,chatInfo);
												showToastSafe("发送成功");
											}
											else {
												isUpPic=false;
												sendMessage(SEND_PIC_FAILED, chatInfo);
												showToastSafe("图片发送失败，请稍后重试");
											}
											
										}
									});
		                             NewPostFile.post(params, files, OnlineChatPage.this);
									 LogUtils.e("发送消息...");
									 // After post returns, NewPostFile's static codeSC is checked
									 // for a re-login code; login gets the description, and both
									 // fields are reset so a later upload does not see the old
									 // code.
									 if (MarketJsonProtocol.isReLoging(NewPostFile.codeSC)) {
										login(NewPostFile.codeDesc);
										NewPostFile.codeSC = 0;
										NewPostFile.codeDesc = "";
									}
									 bos.close();
									 bos_min.close();
									 files.clear();
								} catch (Exception e) {
									// An exception is logged and clears isUpPic, so later picture
									// sends are allowed again.
									LogUtils.e(e);
									isUpPic=false;
								}
							}
							else{
								isUpPic=false;
								sendMessage(SEND_PIC_FAILED, chatInfo);
							}
					}
				});
	}

	/**
	 * Builds the reqJson envelope: a fixed service id and type, header and device objects from
	 * JsonProtocol, and the getMsgJson parameters encrypted with the app secret through SysUtils
	 * into the data field. A JSON error is logged and the fields already put are returned.
	 */
	private String getChatPicJson(){
		JSONObject json = new JSONObject();
		try {
			json.put(SERVICEID, "043");
			json.put(SERVICETYPE, 1);
			json.put(HEADER, JsonProtocol.payHeadJson(getMainActivityProxy()));
			json.put(DEVICE,JsonProtocol.getDeviceJson(getMainActivityProxy()));
				JSONObject reqData = getMsgJson();
				String data = SysUtils.getEncryptStr(reqData.toString(), getappSecret());
				json.put(REQDATA, data);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return json.toString();
	}
	/**
	 * 获取相关参数
	 * @return
	 */
	private JSONObject getMsgJson(){
		JSONObject json = new JSONObject();
		try {
			json.put(SID, DataControl.getInstance(getApplicationContext()).getUserInfo().getSid());
			json.put(APP_CHANNEL, SysUtils.getc(getApplicationContext()));
			json.put(PID, DataControl.getInstance(getApplicationContext()).getUserInfo().getPid());
			json.put(LOGIN_NAME, DataControl.getInstance(getApplicationContext()).getUserInfo().getLoginName());
			JSONObject reqjson = new JSONObject();
			reqjson.put("gid",groupId);
			json.put(PARAMS, reqjson);
		} catch (Exception e) {
			
		}
		return json;
	}

}
