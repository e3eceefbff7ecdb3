/*
 * Lists the user's own feedback messages, each with its text, send date and a processed or pending
 * status. Tapping a row opens OnlineChatPage with the item's fid passed as the GID extra.
 * getHolder recycles holders kept in the row tag. loadMoreData fetches the page for the given
 * offset from FeedBackMineProtocol and appends it to the list on a 200 response. hasMore always
 * returns true, so paging stays on.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.widget.WordBreakTextView;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.activity.OnlineChatPage;
import com.priravan.usercenter.single.sdk.item.FeedBackInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedBackMineProtocol;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.List;

/**
 * 我的反馈意见
 */
public class FeedbackAdapter extends PluginBaseAdapter<FeedBackInfo> implements
        AdapterView.OnItemClickListener {

    public FeedbackAdapter(MainActivityProxy vActivity,
            List<FeedBackInfo> list, AbsListView listView) {
        super(vActivity, list, listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is used directly as the index into getInfos(), so rows map one to one onto the
        // list.
        FeedBackInfo fibo = getInfos().get(position);

        Intent it = new Intent();
        it.putExtra("GID", fibo.getFid());
        mVActivity.startPage(OnlineChatPage.class, it);
    }

    @Override
    public ImageItem getHolder(int position, View convertView, ViewGroup parent) {
        FeedBackInfo info = getInfos().get(position);
        ViewHolder holder = null;
        // A row is reused only if its tag is a holder of this class. Otherwise a new row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder(info);
            holder.getRootView().setTag(holder);
        }
        holder.setData(info);
        return holder;
    }

    @Override
    public int loadMoreData(List<FeedBackInfo> list, int start, int size) {
        // The offset becomes a 1-based page. For example, start 20 with size 20 gives page 2. Only
        // the page number reaches the protocol, so the page size is decided there.
        int pageNo = start / size + 1;

        FeedBackMineProtocol protocol = new FeedBackMineProtocol(mVActivity,
                pageNo);
        int ret = protocol.request();
        if (ret == 200) {
            list.addAll(protocol.getData());
        }
        return ret;
    }

    @Override
    public boolean hasMore() {
        return true;
    }

    class ViewHolder implements ImageItem {

        /**
         * Inflation happens in the field initializer, which runs before the constructor body, so
         * the lookups in the constructor find the layout already built.
         */
        private View mRootView = mVActivity
                .inflate(R.layout.my_feedback_item);
        WordBreakTextView mTVcontent;
        TextView mTVdate, mTVstate;

        public ViewHolder(FeedBackInfo info) {
            RelativeLayout ll_content = (RelativeLayout) mRootView
                    .findViewWithTag("azplg_my_feedback_item_ll_content");
            ll_content.setGravity(Gravity.CENTER_VERTICAL);
            // The content text view is built in code and added to ll_content, on a single line
            // with its text centred vertically.
            mTVcontent = new WordBreakTextView(
                    mVActivity.getApplicationContext());
            mTVcontent.setTextColor(0xff494949);
            mTVcontent.setSingleLine();
            mTVcontent.setGravity(Gravity.CENTER_VERTICAL);
            mTVcontent.setCalLine(0);
            mTVcontent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ll_content.addView(mTVcontent, params);

            mTVdate = (TextView) mRootView
                    .findViewWithTag("azplg_my_feedback_item_mTVdate");
            mTVstate = (TextView) mRootView
                    .findViewWithTag("azplg_my_feedback_item_mTVstate");


            mRootView.setBackgroundDrawable(mVActivity
                    .getDrawable(R.drawable.bg_grid_item));
        }

        @Override
        public void loadImages() {
        }

        @Override
        public void cancelLoadImages() {
        }

        @Override
        public View getRootView() {
            return mRootView;
        }

        public void setData(FeedBackInfo info) {
            mTVcontent.setText(info.getContent());
            // sendTime is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic,
            // so large values do not overflow int; for example, 1,700,000,000 becomes
            // 1,700,000,000,000.
            mTVdate.setText(SysUtils.getStringDate(info.getSendTime() * 1000L));
            // State 1 means processed and gets blue text. Every other state counts as pending and
            // gets orange.
            if (info.getState() == 1) {
                mTVstate.setTextColor(0xff1ebaff);
            } else {
                mTVstate.setTextColor(0xffff903f);
            }
            mTVstate.setText(info.getState() == 1 ? "已处理" : "待处理");
        }
    }

}
