/*
 * Adapter for the user-center message list that fills rows from MessageInfo entries and loads more
 * rows page by page. Pending messages in mTempList are taken in batches of up to 20. Each batch's
 * content is fetched through MessageContentProtocol, and only messages that come back with a title
 * are appended to the shown list. A click opens a plain or web detail page and logs the read. In
 * checkbox mode, a click or a checkbox touch toggles a message's delete mark and reports it
 * through the registered CheckedChanged callback.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.activity.MessageDetailPage;
import com.priravan.usercenter.single.sdk.activity.WebMessageDetailPage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.TableCertificateBallShow;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.item.CertificateBallShowInfo;
import com.priravan.usercenter.single.sdk.item.MessageInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageContentProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageOperationLogProtocol;
import com.priravan.usercenter.single.sdk.util.SysUtils;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MessageAdapter extends PluginBaseAdapter<MessageInfo> implements AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener
{

	 /**
	  * Set again on every getHolder call, so it only refers to the row built most recently.
	  */
	 private ViewHolder holder;
	 
	 /**
	  * Content returned by the latest successful request; setHashMoreData reads its size to decide
	  * whether another page may exist.
	  */
	 private List<MessageInfo> messageContentList;//内容信息
	 
	
	 
	 private boolean isShowCheckBox = false;//是否显示checkxbox布局
	 
	 private CheckedChanged checkeChanged;//选中状态
	 
	 /**
	  * Messages still waiting for content; loadMoreData takes entries from its front and puts them
	  * back there when a request fails.
	  */
	 private List<MessageInfo> mTempList;//未加载到内容的数据

	
	public MessageAdapter(MainActivityProxy vActivity, List<MessageInfo> list,List<MessageInfo> list2,
			AbsListView absListView, boolean hasMore)
	{
		super(vActivity, list, absListView, hasMore);
		mTempList = list2;
		
	}
	
	public void setShowCheckBox(boolean isShowCheckBox){
		this.isShowCheckBox = isShowCheckBox;
	}
	

	@Override
	public ImageItem getHolder(int position, View convertView, ViewGroup parent)
	{
		final MessageInfo info = getInfos().get(position);

		// Reuses a recycled row only when its tag is a ViewHolder; otherwise it inflates a new one
		// and tags its root view with that holder.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder))
		{
			holder = new ViewHolder();
			holder.getRootView().setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.initDate(isShowCheckBox,info);
		return holder;
	}
	
	
	@Override
	public void setHashMoreData(boolean value) {
		// When told there is no more data, a full page of 20 in the last content response still
		// counts as "more". Example: 20 entries shows the footer and sets isLoadMoreData to true;
		// 13 entries hides it. The visibility change is posted through the activity.
		if(value == false && messageContentList !=null ){
			isLoadMoreData = messageContentList.size()==20;
			mVActivity.post(new Runnable(){
				public void run() {
					mMoreView.setVisibility(messageContentList.size()==20 ? View.VISIBLE : View.GONE);
				}
				
			});
		}else{
			super.setHashMoreData(value);
		}
	}
	
	@Override
	public int loadMoreData(List<MessageInfo> initList, int method, int code) {
		// The list size is saved first so the method can tell afterwards whether any message was
		// actually appended.
		int preSize = initList.size();
		int result = 204;
		
		if(mTempList.size()>0){
			final List<MessageInfo> noContentMessageList = new ArrayList<MessageInfo>();
			// With 20 or more pending, the first 20 are requested. If all of them were dropped for
			// lacking a title, the loop adds further pages to the batch list and requests again.
			// It stops once a row is appended, a request fails, or nothing is pending. Example: 45
			// pending with no titles runs pages of 20, then 20, then the last 5.
			if (mTempList.size()>=20){
				for (int i = 0; i < 20; i++) {
					noContentMessageList.add(mTempList.get(i));//从后台获取到的消息列表
				}
				
				mTempList.removeAll(noContentMessageList);//已取得内容的消息列表 
				result = delBadDate(noContentMessageList,initList);
				if (result == 200 && preSize == initList.size()){
					while(preSize == initList.size() && result == 200 && mTempList.size() > 0){
						if(mTempList.size()<20){
							noContentMessageList.addAll(mTempList);
							mTempList.removeAll(noContentMessageList);
							result = delBadDate(noContentMessageList,initList);
						}else{
							for(int i = 0;i < 20;i++){
								noContentMessageList.add(mTempList.get(i));
							}
							mTempList.removeAll(noContentMessageList);
							result = delBadDate(noContentMessageList,initList);
						}
					}
					// A successful request that added no rows is reported as 204, the same code as
					// an empty pending list.
					if (preSize == initList.size())
					{
						result = 204;
					}
				}	
			}else{
				// Fewer than 20 pending: the whole remainder goes out in one request.
				noContentMessageList.addAll(mTempList);
				mTempList.removeAll(noContentMessageList);	
				result = delBadDate(noContentMessageList,initList);
				if (result == 200 && preSize == initList.size()){
					result = 204;
				}
			}		
			// A failed content request puts its page back at the front of the pending list.
			if (result != 200 && !noContentMessageList.isEmpty()){
				mTempList.addAll(0, noContentMessageList);
			}
		}else{
			result = 204;
		}
		return result;
	}
	
		/**
	 * 根据消息列表的id获取内容，删除没有内容的消息
	 * @param initList
	 * @param returnAskInfo
	 */
	private int delBadDate(List<MessageInfo> initList, List<MessageInfo> returnAskInfo){
		List<MessageInfo> temp = new ArrayList<MessageInfo>();
		int result = 0;
		MessageInfo info;
		JSONArray M2 = new JSONArray();
		int initListSize = initList.size();
		// Ids are sent in list order; an entry that throws while being read is skipped rather than
		// aborting the batch.
		for (int i = 0; i < initListSize; ++i)
		{
				try
				{
					info = initList.get(i);
					M2.put(info.getId());
				}
				catch (Exception ex)
				{
					continue;
				}
		}
		
		result = getMessageContent(initList, M2);
		if(result == 200){
			for (int i = 0; i < initListSize; ++i)
			{
					try
					{
						info = initList.get(i);
						// A message whose title stayed empty after the content merge is deleted
						// from TableMessage by its id and pid, so it is not requested again.
						if(TextUtil.isEmpty(info.getTitle())){
							temp.add(info);
			 				TableMessage.getInstance(mVActivity.getApplicationContext()).remove("M2",info.getId(),info.getPid());
						}
						
					}
					catch (Exception ex)
					{
						continue;
					}
			}
			initList.removeAll(temp);
			returnAskInfo.addAll(initList);
			return result;
		}
		return result;
	}
	
	/**
	 * 根据msgId从网络获取内容并填入消息列表
	 * @param initList
	 * @param M2
	 */
	
	private int getMessageContent(List<MessageInfo> initList,
			JSONArray M2)
	{
		int result;
		// The request runs synchronously through pt.request(), so callers of loadMoreData must not
		// be on the UI thread if the protocol does network I/O on the calling thread.
		MessageContentProtocol pt = new MessageContentProtocol(mVActivity, M2);
		result = pt.request();
		if (result == 200)
		{
			messageContentList = pt.getData();
			// Matches each message to the response by id and copies title, summary, detail and
			// detail URL. Messages with no matching response entry keep an empty title and are
			// later dropped by delBadDate.
			for (int i = 0; i < initList.size(); i++)
			{
				if (messageContentList != null)
				{
					for (int j = 0; j < messageContentList.size(); j++)
					{
						if (initList.get(i).getId().equals(messageContentList.get(j).getId()))
						{
							initList.get(i).setTitle(
									messageContentList.get(j).getTitle());
							
							initList.get(i).setSummary(
									messageContentList.get(j).getSummary());
							
							initList.get(i).setDetail(
									messageContentList.get(j).getDetail());
							
							initList.get(i).setDetail_url(
									messageContentList.get(j).getDetail_url());
							LogUtils.e(initList.get(i).toString());
							break;
						}
					}
				}
			}
			
			return result;
		}else{
			
			return result;
		}
		
	}
	
	
	
	@Override
	public boolean hasMore()
	{
		// Always true, so the list keeps asking for more. The end of paging is signalled by
		// loadMoreData returning 204.
		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In checkbox mode, only pinned messages (istop == 1) still open their detail page. Any
		// other row toggles its delete mark, and notifyDataSetChanged redraws the checkboxes.
		if(isShowCheckBox){
			
			if(getInfos().get(position).getIstop() != 1){//判断是否为置顶消息
				getInfos().get(position).setIs_del(!getInfos().get(position).getIs_del());	//未置顶时点击item改变选中状态
			}else{
				startWebStrategyDetailActivity(position);//根据消息策略进入不同的详情页
				mVActivity.refreshPop();
			}
			notifyDataSetChanged();	
		}else{
			startWebStrategyDetailActivity(position);//根据消息策略进入不同的详情页
			mVActivity.refreshPop();
		}
	}

	/**
	 * 点击进入详情
	 * @param position
	 */
	private void startWebStrategyDetailActivity(final int position) {
		
		//删除点击后的消息
		CommonTaskExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
						// The id is quoted with sqlEscapeString before being put into the where
						// clause.
						String messageIdWhere = "message_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(getInfos().get(position).getId()));
						CertificateBallShowInfo certificateBallShowInfo = TableCertificateBallShow.getInstance(mVActivity.getApplicationContext()).findOne(messageIdWhere);
						if(certificateBallShowInfo != null){
							TableCertificateBallShow.getInstance(mVActivity.getApplicationContext()).remove(messageIdWhere);
							LogUtils.e("devuser  删除成功");
						}
				}
			});
		if(TextUtils.isEmpty(getInfos().get(position).getDetail_url())){//消息体为原始消息
			Intent  msgIntent = new Intent();
			msgIntent.putExtra("MessageTitle", getInfos().get(position).getTitle());
			msgIntent.putExtra("MessageStartTime", getInfos().get(position).getBegin_time());
			// The text page shows the detail when present and falls back to the summary.
			if(TextUtils.isEmpty(getInfos().get(position).getDetail())){
				msgIntent.putExtra("MessageContent", getInfos().get(position).getSummary());
			}else{
				msgIntent.putExtra("MessageContent", getInfos().get(position).getDetail());
			}	
	 		mVActivity.startPage(MessageDetailPage.class,msgIntent);
		}else{//网页消息体
			Intent  netMsgIntent = new Intent();
			String msgUrl = getInfos().get(position).getDetail_url();
			// The app key and session id are appended as query parameters. A URL that already has
			// a query gets "&appkey=…&sid=…"; one without gets "?appkey=…&sid=…".
			if (msgUrl.contains("?"))
			{
				msgUrl = msgUrl
						+ "&appkey="
						+ DataControl.getInstance(mVActivity.getApplicationContext())
								.getAppKey() + "&sid="
						+ DataControl.getInstance(mVActivity.getApplicationContext())
								.getUserInfo().getSid();
			}
			else
			{
				msgUrl = msgUrl
						+ "?appkey="
						+ DataControl.getInstance(mVActivity.getApplicationContext())
								.getAppKey() + "&sid="
						+ DataControl.getInstance(mVActivity.getApplicationContext())
								.getUserInfo().getSid();
			}
			LogUtils.e("messageUrl = " + getInfos().get(position).getDetail_url());
			netMsgIntent.putExtra("content_url", msgUrl);
			netMsgIntent.putExtra("activity_id", getInfos().get(position).getActivityId());
			mVActivity.startPage(WebMessageDetailPage.class, netMsgIntent);
		}
		// Only unread messages (is_read == 0) are marked and reported, so reopening a message
		// sends no second log.
		if(getInfos().get(position).getIs_read() == 0){//如果是未读的则记录消息已阅读
				operationReadLog(position);
		}
	
	}
	
	/**
	 * Marks the message read in memory and in TableMessage, matching the row by M2 (message id)
	 * and M1 (pid). It then reports the id through MessageOperationLogProtocol on a background
	 * task.
	 */
	private void operationReadLog(final int position){
		getInfos().get(position).setIs_read(1);
		TableMessage.getInstance(mVActivity.getApplicationContext()).set(
				getInfos().get(position),
				"M2="+DatabaseUtils.sqlEscapeString(String.valueOf(getInfos().get(position).getId()))+" AND  M1="+DatabaseUtils.sqlEscapeString(String.valueOf(getInfos().get(position).getPid())));//是否阅读了消息
		CommonTaskExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
						JSONArray readArr = new JSONArray();
						readArr.put(getInfos().get(position).getId());
						MessageOperationLogProtocol pt = new MessageOperationLogProtocol(mVActivity, readArr);
						pt.request();
				}
			});
	}
	/**
	 * 消息列表项
	 *
	 */
	class ViewHolder implements ImageItem
	{
		/**
		 * Child views are found by tag strings in the inflated item layout, not by resource ids.
		 */
		private ImageView iv_is_read;//已读标识
		private TextView tv_message_title;//消息标题
		private TextView tv_message_content;//消息内容
		private  TextView tv_message_date;//消息时间
		private TextView tv_message_sources;//消息来源
		private  View  view;
		private  CheckBox cb_is_del;
		
		public ViewHolder(){
			initView();
		}
		public View getRootView()
		{
			return view;
		}

		public void loadImages()
		{

		}
		
		public void cancelLoadImages()
		{

		}
		
		private  void initView(){
			     view = mVActivity.inflate(R.layout.azuc_message_item);//消息列表中单条数据的控件
			    
				 iv_is_read =(ImageView) view.findViewWithTag("azplg_azuc_message_item_iv_service_change");
				 tv_message_title = (TextView) view.findViewWithTag("azplg_azuc_message_item_tv_message_title");
				 tv_message_title.setCompoundDrawablePadding(12);
				 tv_message_content = (TextView) view.findViewWithTag("azplg_azuc_message_item_tv_message_content");
				 tv_message_date = (TextView) view.findViewWithTag("azplg_azuc_message_item_tv_message_date");
				 tv_message_sources = (TextView) view.findViewWithTag("azplg_azuc_message_item_tv_message_sources");
				 cb_is_del = (CheckBox) view.findViewWithTag("azplg_azuc_message_item_cb_is_del");
				 // The default checkbox button is removed and checkbox_bg is drawn as a right-hand
				 // compound drawable instead. Keeping the box non-focusable lets the row itself
				 // still receive list item clicks.
				 cb_is_del.setButtonDrawable(null);//取消背景
				 Drawable drawable = mVActivity.getDrawable(R.drawable.checkbox_bg);
				 drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				 cb_is_del.setCompoundDrawables(null,null,drawable,null);
				 cb_is_del.setBackgroundDrawable(new ColorDrawable(0x00ffffff));//设置CheckBox的背景
				 cb_is_del.setFocusable(false);
				 cb_is_del.setOnCheckedChangeListener(MessageAdapter.this);
		}
		
		/**
		 * Rebinds every field on each call, including resetting the read icon, source visibility
		 * and title drawable, so a recycled row keeps no state from its previous message.
		 */
		public void initDate(boolean isShowCheckBox,final MessageInfo info){
			iv_is_read.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.ic_service_indictor02));//是否阅读
			if(info.getIs_read() == 0){//0-未读，1-已读
				iv_is_read.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.ic_service_change01));//是否阅读
			}
			// A non-empty titleStyle must be a color string that Color.parseColor accepts; an
			// empty one falls back to the default grey.
			if(TextUtils.isEmpty(info.getTitleStyle())){
				tv_message_title.setTextColor(0xff494949);//消息主标题
			}else{
				tv_message_title.setTextColor(Color.parseColor(info.getTitleStyle()));//消息主标题
			}
			tv_message_title.setText(info.getTitle());//消息主标题
			if(TextUtils.isEmpty(info.getSummary())){
				tv_message_content.setText(info.getDetail());//消息副标题	
			}else{
				tv_message_content.setText(info.getSummary());//消息副标题	
			}
			tv_message_date.setText(SysUtils.getStringDate(info.getBegin_time()));//消息时间
			tv_message_sources.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(info.getSource())){
				tv_message_sources.setVisibility(View.VISIBLE);
				tv_message_sources.setText("来源："+info.getSource());
				}
			
			// Consumes every touch event and toggles the delete mark on ACTION_DOWN. setChecked
			// then fires onCheckedChanged, which notifies the registered callback.
			cb_is_del.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						info.setIs_del(!info.getIs_del());
						cb_is_del.setChecked(info.getIs_del());
						break;
					default:
						break;
					}
					return true;
				}
			});
			// Setting the checked state from the model also fires the listener whenever the
			// recycled box's state differs.
			cb_is_del.setChecked(info.getIs_del());
			// Pinned messages never show a checkbox, even in selection mode.
			if(isShowCheckBox){
				if(info.getIstop() != 1){
					cb_is_del.setVisibility(View.VISIBLE);
				}else{
					cb_is_del.setVisibility(View.GONE);
				}	
			}else{
				cb_is_del.setVisibility(View.GONE);
			}
			tv_message_title.setCompoundDrawables(null, null, null, null);
			// The pinned icon takes precedence; the activity icon is shown only for unpinned
			// messages whose activity-message value is 2.
			if(info.getIstop() == 1){//判断是否为置顶消息
				Drawable drawable = mVActivity.getDrawable(R.drawable.ic_top_message);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				tv_message_title.setCompoundDrawables(null,null,drawable,null);
			}else{
				if(info.getIs_activity_message() == 2){//判断是否为活动消息
					Drawable drawable = mVActivity.getDrawable(R.drawable.ic_activity_message);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					tv_message_title.setCompoundDrawables(null,null,drawable,null);
				}
			}
		}

	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 // Forwards every checkbox state change. registerCheckedChanged must be called before any
		 // row is bound, since binding can change the checked state.
		 checkeChanged.onCheckedChanged();
	}

	/**
	 * 接口回调，当选中时 由监听器中实现onCheckedChanged()方法。
	 *
	 */
	public interface CheckedChanged{
		 public void onCheckedChanged();
	}
	
	/**
	 *  向外提供方法
	 * @param checkeChanged
	 */
	  public void registerCheckedChanged(CheckedChanged checkeChanged){ 
		  // Only one listener is kept; a later registration replaces the earlier one.
		  this.checkeChanged = checkeChanged; 
		  
	  }
	  
}
