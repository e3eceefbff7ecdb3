/*
 * Shows the user's submitted feedback. A LoadingFrame requests FeedBackMineProtocol with 1 and
 * counts the load as done only on code 200 with non-null data. The loaded view is a ListView
 * backed by FeedbackAdapter above a button that opens OnlineFeedbackPage, and the frame's offline
 * view shows an empty state with its own button handled by this page. Every resume after the first
 * resets and reshows the frame so the list is fetched again, and opening the feedback page from
 * onClick also closes this page.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.adapter.FeedbackAdapter;
import com.priravan.usercenter.single.sdk.item.FeedBackInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedBackMineProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import java.util.List;

/**
 * 我的反馈
 * 
 */
public class FeedbackListPage extends ActionBarPage {

    private ListView mLvFeedbacks;
    private FeedbackAdapter mAdapter;
    private List<FeedBackInfo> mFeedbacks;
    private LoadingFrame loadingFrame;
    private LinearLayout contentView;
    private Button mBtnFeedback;
    /**
     * Fixed ids set on the views built in code, so onClick can tell the loaded view's button apart
     * by id.
     */
    private static final int ID_FEEDBACK_LISTVIEW = 0x100001;
    private static final int ID_FEEDBACK_BUTTON = 0x100002;
    /**
     * Cleared on the first onPageResume; later resumes reload the list.
     */
    private boolean isFirst = true;
    /**
     * From the TITLE extra; getTitle falls back to the fixed title when it is empty.
     */
    private String title;

    @Override
    public void onPageCreate(Intent bundle) {
        // A null intent leaves title unset.
        if (bundle != null) {
            title = bundle.getStringExtra("TITLE");
        }
        super.onPageCreate(bundle);
    }

    @Override
    public View getContentView() {
        loadingFrame = new LoadingFrame(getMainActivityProxy()) {
            @Override
            public boolean load(View loadingView) {
                boolean loaded = false;
                FeedBackMineProtocol protocol = new FeedBackMineProtocol(getMainActivityProxy(), 1);
                // Any other code, or 200 with null data, returns false.
                if (protocol.request() == 200) {
                    mFeedbacks = protocol.getData();
                    loaded = (mFeedbacks != null);
                }
                return loaded;
            }

            @Override
            public View createLoadedView() {
                return FeedbackListPage.this.createLoadedView();
            }

            @Override
            public View createOfflineView() {
                View v = FeedbackListPage.this.inflate(R.layout.no_feedback_content_layout);
                ((ImageView) v.findViewWithTag("azplg_no_feedback_content_layout_img_icon")).setImageDrawable(FeedbackListPage.this.getDrawable(R.drawable.img_expression_sad));
                LinearLayout mLayoutBotton = (LinearLayout) v.findViewWithTag("azplg_no_feedback_content_layout_ll_botton");
                Button mFeedback = (Button) v.findViewWithTag("azplg_no_feedback_content_layout_btn_myfeedback");
                mLayoutBotton.setVisibility(View.VISIBLE);
                mFeedback.setOnClickListener(FeedbackListPage.this);
                DrawableUtil.setBtn_Blue(mFeedback, FeedbackListPage.this);
                return v;
            }
        };
        loadingFrame.show();
        return loadingFrame;
    }

    private View createLoadedView() {
        contentView = new LinearLayout(getActivity());
        contentView.setBackgroundDrawable(getDrawable(R.drawable.bg));
        contentView.setOrientation(LinearLayout.VERTICAL);

        mLvFeedbacks = new ListView(getActivity());
        mLvFeedbacks.setCacheColorHint(0);
        mLvFeedbacks.setVerticalScrollBarEnabled(false);
        mLvFeedbacks.setId(ID_FEEDBACK_LISTVIEW);
        mLvFeedbacks.setDivider(new ColorDrawable(0xFFE1E1E1));
        // Height 0 hides the divider color set just above.
        mLvFeedbacks.setDividerHeight(0);
        // Height 0 with weight 1 lets the list take all space left after the button.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params1.weight = 1;

        mBtnFeedback = new Button(getActivity());
        mBtnFeedback.setId(ID_FEEDBACK_BUTTON);
        mBtnFeedback.setGravity(Gravity.CENTER);
        mBtnFeedback.setPadding(0, 0, 0, 0);
        mBtnFeedback.setOnClickListener(this);

        DrawableUtil.setBtn_Blue(mBtnFeedback, this);
        mBtnFeedback.setText("我要反馈");

        // 38 dp tall button with 10 dp margins on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(38));
        params.setMargins(dip2px(10), dip2px(10), dip2px(10), dip2px(10));

        contentView.addView(mLvFeedbacks, params1);
        contentView.addView(mBtnFeedback, params);

        mAdapter = new FeedbackAdapter(getMainActivityProxy(), mFeedbacks, mLvFeedbacks);
        mLvFeedbacks.setAdapter(mAdapter);
        mLvFeedbacks.setOnItemClickListener(mAdapter);

        return contentView;
    }

    @Override
    public String getTitle() {
        return !TextUtil.isEmpty(title) ? title : "客服中心";
    }

    @Override
    public void onPageNewIntent(Intent bundle) {
    }

    @Override
    public void onPageResume() {
        super.onPageResume();

        // Skips the first resume, when getContentView has already shown the frame; later resumes,
        // such as returning from another page, reset and reload the list.
        if (!isFirst) {
            if (loadingFrame != null) {
                loadingFrame.reset();
                loadingFrame.show();
            }
        }
        isFirst = false;

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case ID_FEEDBACK_BUTTON:
                startPage(OnlineFeedbackPage.class, null);
                finishPage();
                break;
            // This case has no break and falls into default, which does nothing more.
            case R.id.btn_myfeedback:
                startPage(OnlineFeedbackPage.class, null);
                finishPage();
            default:
                break;
        }
    }

    static class ViewHolder {
        TextView mTVstate, mTVcontent, mTVdate;
    }
}
