/*
 * Lets the user send feedback with a chosen question type, a QQ number, a phone number and a
 * description. getContentView returns a LoadingFrame whose load fetches the type list with
 * FeedBackTypeProtocol and stores it in listinfo. createLoadedView then builds the form, prefills
 * the contact fields from the stored user info and binds listinfo to a collapsible list. The arrow
 * toggles that list, and picking an item sets currentInfo, which submitting requires. On submit
 * the fields are validated, FeedBacksubmitProtocol runs on CommonTaskExecutor, and a 200 response
 * opens FeedbackListPage and finishes this page.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.QuestionTypeInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedBackTypeProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedBacksubmitProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import java.util.List;

public class OnlineFeedbackPage extends ActionBarPage{

	private ListView mLvTypes;
	private LinearLayout mLyProblemType;
	private EditText mEtProblemDetail;
	private ImageView mIvArrow;
	private Button mBtnSubmit;
	private String title;
	private QuestionTypeInfo currentInfo;//当前类型
	private EditText edqq;
	private EditText edtel;
	private View contentView;
	private TextView tvName;
	private List<QuestionTypeInfo> listinfo;//问题类型列表
	private boolean cleanTel;

	@Override
	public void onPageCreate(Intent bundle) {
		// The window pans instead of resizing when the keyboard opens; getSoftInputMode below
		// returns the same mode.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (bundle != null) {
			// A missing TITLE leaves title null, and a successful submit then passes "客服中心" on to
			// FeedbackListPage.
			title = bundle.getStringExtra("TITLE");
		}
		super.onPageCreate(bundle);
		
	}
	
	@Override
	public View getContentView() {
		LoadingFrame loadFrame = new LoadingFrame(getMainActivityProxy()) {
			@Override
			public boolean load(View parentContainer) {
				// load reports success only for code 200. Any other code leaves listinfo unchanged
				// and returns false.
				boolean success = false;
				FeedBackTypeProtocol protocol = new FeedBackTypeProtocol(getMainActivityProxy());
				int code = protocol.request();
				if (code == 200) {
					listinfo = protocol.getData();
					success = true;
				}
				return success;
			}
			
			@Override
			public View createLoadedView() {
				
					// Delegates to the outer method, which reads the listinfo that load stored.
					return OnlineFeedbackPage.this.createLoadedView();
			}
		};
		loadFrame.show();
		return loadFrame;
	}
	
	private View createLoadedView() {
		contentView = inflate(R.layout.online_feedback);
		mLyProblemType = (LinearLayout) contentView.findViewWithTag("azplg_online_feedback_ll_problem_type");
		mEtProblemDetail = (EditText) contentView.findViewWithTag("azplg_online_feedback_et_problem_detail");
		edqq = (EditText) contentView.findViewWithTag("azplg_online_feedback_et_qq");
		edtel= (EditText) contentView.findViewWithTag("azplg_online_feedback_et_tel");
		// cleanTel becomes true only when a phone number is stored, so only a prefilled number
		// gets the one-time clear in the key listener. After that the listener returns false and
		// delete keys edit the field normally.
		if(!DataControl.getInstance(getApplicationContext()).getUserInfo().getTel().equals("")){
			cleanTel = true;
		}
		edtel.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 首次删除时清空预填的手机号
				if (keyCode == KeyEvent.KEYCODE_DEL && cleanTel) {
					edtel.setText("");
						cleanTel = false;
					// Returning true consumes this key event, so it is not passed on to the field.
					return true;
				}
				return false;
			}
		});
		// getTel and getMsn are both compared with equals(""), so neither may return null. getMsn
		// fills the QQ field.
		if(!DataControl.getInstance(getApplicationContext()).getUserInfo().getTel().equals(""))
			edtel.setText(DataControl.getInstance(getApplicationContext()).getUserInfo().getTel());
		if(!DataControl.getInstance(getApplicationContext()).getUserInfo().getMsn().equals(""))
			edqq.setText(DataControl.getInstance(getApplicationContext()).getUserInfo().getMsn());
		edtel.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		edqq.setBackgroundDrawable(getDrawable(R.drawable.bg_input));		
		mLyProblemType.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		mEtProblemDetail.setBackgroundDrawable(getDrawable(R.drawable.bg_input_fookb));
		mIvArrow = (ImageView) contentView.findViewWithTag("azplg_online_feedback_account_arrow");
		mIvArrow.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));
		mBtnSubmit = (Button) contentView.findViewWithTag("azplg_online_feedback_btn_submit");
		DrawableUtil.setBtn_Blue(mBtnSubmit,OnlineFeedbackPage.this);
		mIvArrow.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mLvTypes = (ListView) contentView.findViewWithTag("azplg_online_feedback_lv_typelist");
		mLvTypes.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal_feedback));
		tvName = (TextView) contentView.findViewWithTag("azplg_online_feedback_tv_problem_type");
		// The adapter keeps the listinfo reference, so the list shows whatever load stored.
		mLvTypes.setAdapter(new QuestionoAdapter(listinfo));
		mLvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listinfo directly, the same list the adapter builds its rows
				// from. After the choice, the list collapses with the same drawables as the
				// collapse branch of listViewChange.
				currentInfo = listinfo.get(position);
				tvName.setText(currentInfo.getContent());
				mLvTypes.setVisibility(View.GONE);
				mLyProblemType.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
				mIvArrow.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));
			}
		});
		return contentView;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}


	@Override
	public String getTitle() {
		return "客服中心";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (mBtnSubmit == v) {
			// The checks run in order and stop at the first failure, each showing one toast. For
			// QQ, emptiness is tested on the raw text but length on the trimmed text, so "   "
			// passes the first test and fails the second, while "1234" passes both. The phone
			// number needs at least 11 characters after trimming; for example, "13800000000"
			// passes.
			if (currentInfo==null) {
				showToastSafe("请选择问题类型");
			} else if(TextUtils.isEmpty(edqq.getText().toString())){
				showToastSafe("请输入您的QQ号");
			}
			else if(edqq.getText().toString().trim().length() <4){
				showToastSafe("请输入正确位数的QQ号");
			}else if(edtel.getText().toString().trim().length() <11){
				showToastSafe("请输入正确的手机号");
				
			}
			else if (TextUtils.isEmpty(edtel.getText().toString())) {
				showToastSafe("请输入手机号");
			} else if(TextUtils.isEmpty(mEtProblemDetail.getText().toString())){
				showToastSafe("请输入问题描述");
			} else {
				
				closeInput();//关闭键盘
			    // The button stays disabled while the request runs so a second tap cannot
			    // resubmit. After a code other than 200 or -1, the code's description is shown; after
			    // any code other than 200 the button is re-enabled on the UI thread via post.
			    mBtnSubmit.setEnabled(false);
				// The field values are read here on the calling thread; only request() runs on the
				// executor.
				final FeedBacksubmitProtocol protocol = new FeedBacksubmitProtocol(getMainActivityProxy(), currentInfo.getId(),edtel.getText().toString(),edqq.getText().toString(),mEtProblemDetail.getText().toString());
				CommonTaskExecutor.execute(new Runnable() {					
					@Override
					public void run() {
						int code = protocol.request();
						if (code == 200) {
							Intent intent = new Intent();
							// On success, title is handed to FeedbackListPage, or "客服中心" when
							// title is empty, before this page finishes.
							if(!TextUtil.isEmpty(title)){
								intent.putExtra("TITLE", title);
							}else{
								intent.putExtra("TITLE", "客服中心");
							}
							
							startPage(FeedbackListPage.class,intent);
							finishPage();
							showToastSafe("反馈成功");
						} else {
							if(code != -1) {
								showToastSafe(protocol.getCodeDesc());
							}
							post(new Runnable() {
								
								@Override
								public void run() {
									mBtnSubmit.setEnabled(true);
								}
							});
							
						}
						
					}
				});
			}
		}else if (v == mIvArrow) {
			listViewChange();
		}
	}
	
	private void listViewChange(){
		// Any visibility other than VISIBLE, including GONE and INVISIBLE, opens the list with the
		// up arrow and the bg_input_name background. Otherwise the list is hidden again with the
		// down arrow.
		if(mLvTypes.getVisibility() != View.VISIBLE){
			mLvTypes.setVisibility(View.VISIBLE);
			mLyProblemType.setBackgroundDrawable(getDrawable(R.drawable.bg_input_name));
			mIvArrow.setImageDrawable(getDrawable(R.drawable.anzhi_up_arrow));	
		}else{
			mLyProblemType.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
			mLvTypes.setVisibility(View.GONE);
			mIvArrow.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));
		}
	}

	/**
	 * Shows each QuestionTypeInfo's content in a question_type_item row. Row views are reused
	 * through a ViewHolder kept in the view's tag.
	 */
	private final class QuestionoAdapter extends BaseAdapter {
		private List<QuestionTypeInfo> list;

		public QuestionoAdapter(List<QuestionTypeInfo> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public QuestionTypeInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not question type ids; onItemClick uses the position to
			// look up the type.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view takes its holder from the tag, which skips inflate and
			// findViewWithTag.
			if (convertView == null) {
				convertView = inflate(R.layout.question_type_item);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewWithTag("azplg_question_type_item_type_content");
				convertView.setTag(holder);
			} else {
				if (convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			
			holder.content.setText(list.get(position).getContent());
			return convertView;
		}

		private final class ViewHolder {
			TextView content;
		}
	}
	
	
	@Override
	public void onPageNewIntent(Intent bundle) {
	}
	
}
