/*
 * Backs a paged list of action items, each showing a live countdown. getHolder reuses the
 * ViewHolder stored in a row view's tag, binds the row's ActionInfo, and sets the clock overlay,
 * title and state label from the state code. Each newly built holder starts a one-second Timer,
 * and every tick posts updateDeadLine to the activity. updateDeadLine counts down the begin or end
 * time stored in the ActionInfo, moves the state from 1 to 2 to 3 as each time is reached, and
 * redraws. loadMoreData fetches further pages through GetActionListProtocol, onItemClick opens
 * ActionWebViewPage, and clearAllTimer cancels every timer collected in mTimers.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionWebViewPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.ActionInfo;
import com.priravan.usercenter.single.sdk.market.protocol.GetActionListProtocol;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActionListAdapter extends PluginBaseAdapter<ActionInfo> implements AdapterView.OnItemClickListener{
    
    private AsyncImageLoader mImageLoader;
    /**
     * Holds every timer started by any holder, so clearAllTimer can cancel them without tracking
     * the holders themselves.
     */
    private List<Timer> mTimers = new ArrayList<Timer>();
    /**
     * Forwarded to GetActionListProtocol with every page request; the constructor always replaces
     * the default.
     */
    private int mRequestType = 1;
    
    public ActionListAdapter(MainActivityProxy vActivity, List<ActionInfo> infos, AbsListView listView, int requestType) {
        super(vActivity, infos, listView);
        mImageLoader = AsyncImageLoader.getInstance(vActivity.getActivity());
        mRequestType = requestType;
    }

    @Override
    public ImageItem getHolder(int position, View contentView,
            ViewGroup parent) {
        ActionInfo info = getInfos().get(position);
        ViewHolder holder;
        // A row view is reused only when its tag is a ViewHolder. Otherwise a new holder is built,
        // and that holder starts its own timer.
        if(contentView == null || !(contentView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder(info);
            holder.getRootView().setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        holder.setData(info);
        // State 3 is the ended state (updateDeadLine shows "已结束" for it), so the clock overlay is
        // hidden only then.
        if(info.getStateCode()!=3) {
            holder.mIvSurface.setVisibility(View.VISIBLE);
        } else {
            holder.mIvSurface.setVisibility(View.GONE);
        }
        holder.mTvTitle.setText(info.getActionName());
        // For states 1 and 3 this overwrites the label stored on the shared info with "查看". State
        // 2 keeps whatever label the info already had.
        if(info.getStateCode() == 3 || info.getStateCode() == 1) {
            info.setState("查看");
        }
        holder.mTvState.setText(info.getState());
        return holder;
    }

    @Override
    public boolean hasMore() {
        return true;
    }

    @Override
    public int loadMoreData(List<ActionInfo> infos, int start, int pageSize) {
        // Only a result code of 200 appends the parsed page to infos. Any other code is returned
        // as is and leaves the list untouched.
        GetActionListProtocol getActionListProtocol = new GetActionListProtocol(mVActivity, start, pageSize,mRequestType);
        int code = getActionListProtocol.request();
        if (code == 200) {
            infos.addAll((Collection) getActionListProtocol.getData());
        }
        return code;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ActionInfo info = getInfos().get(position);
        if(info!=null) {
            Intent bundle = new Intent();
            bundle.putExtra("SOURCE_TYPE", 5);
            bundle.putExtra("EXTRA_URL", info.getActUrl());
            bundle.putExtra("EXTRA_AID", info.getActId());
            bundle.putExtra("EXTRA_AC", info.getAc());
            bundle.putExtra("EXTRA_TITLE", info.getActionName());
            mVActivity.startPage(ActionWebViewPage.class, bundle);
        }
    }
    
    /**
     * One holder exists per row view. When a row is recycled, setData swaps in the new ActionInfo,
     * and the holder's existing timer then counts down that item instead.
     */
    class ViewHolder implements ImageItem, AsyncImageLoader.ImageCallback{
        ViewHolder(ActionInfo info) {
            mInfo = info;
            mRootView = mVActivity.inflate(R.layout.azuc_action_item);
            mRootView.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_grid_item));
            mTvTitle = (TextView) mRootView.findViewWithTag("azplg_azuc_action_item_tv_title");
            mIvIcon = (ImageView) mRootView.findViewWithTag("azplg_azuc_action_item_iv_icon");
            mIvIcon.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_subject_thumbnail));
            mIvIcon.setImageDrawable(mVActivity.getDrawable(R.drawable.ic_app_default));
            mIvIcon.setScaleType(ImageView.ScaleType.CENTER);
            mIvSurface = (ImageView) mRootView.findViewWithTag("azplg_azuc_action_item_iv_surface");
            mIvSurface.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.ic_time));
            mTvDeadline = (TextView) mRootView.findViewWithTag("azplg_azuc_action_item_tv_deadline");
            mTvState = (TextView) mRootView.findViewWithTag("azplg_azuc_action_item_tv_state");
            setDeadLine();
        }

        public void setData(ActionInfo info) {
            mInfo = info;
            // Redraws at once without stepping time, so a recycled row shows the new item's
            // countdown immediately instead of after the next tick.
            updateDeadLine(false);
        }

        private void setDeadLine() {
            // Starts at most one timer per holder, with no initial delay and a 1000 ms period.
            if(mTimer == null) {
                mTimer = new Timer();
                mTimers.add(mTimer);
                // refresh the countdown once per second
                mTimer.schedule(new TimerTask() {
                    
                    @Override
                    public void run() {
                        updateDeadLine();
                    }
                }, 0, 1000);
            }
        }

        @Override
        public void loadImages() {
            mIvIcon.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_subject_thumbnail));
            mIvIcon.setImageDrawable(mVActivity.getDrawable(R.drawable.ic_app_default));
            mImageLoader.loadDrawable(mInfo.getImageWifiUrl(), this, true);
        }

        @Override
        public void cancelLoadImages() {
            mImageLoader.cancel(mInfo.getImageWifiUrl(), this);
        }

        @Override
        public View getRootView() {
            return mRootView;
        }

        @Override
        public void onLoadedFromBackground(final Drawable d, final String url) {
            // The URL is checked twice: here, and again on the UI thread. The holder may be
            // rebound to another item before the posted runnable runs.
            if(mInfo.getImageWifiUrl().equals(url)) {
                mVActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mInfo.getImageWifiUrl().equals(url)) {
                            return;
                        }
                        mIvIcon.setImageDrawable(null);
                        mIvIcon.setBackgroundDrawable(d);
                    }
                });
            }
        }

        @Override
        public void onLoadedFromMemCache(Drawable d, String url) {
            if(mInfo.getImageWifiUrl().equals(url)) {
                mIvIcon.setImageDrawable(null);
                mIvIcon.setBackgroundDrawable(d);
            }
        }
        private void updateDeadLine() {
            updateDeadLine(true);
        }

        /**
         * The countdown state lives in the ActionInfo, not the holder, so it survives row
         * recycling. A timer tick (step true) subtracts 1000 ms from the active begin or end time.
         * A rebind (step false) only redraws. The remaining time is that stored time minus
         * getTms().
         */
        private void updateDeadLine(final boolean step) {
            mVActivity.post(new Runnable() {
                String str = "";

                @Override
                public void run() {
                    // Transitions are checked before any text is built. State 2 becomes 3 once the
                    // end time is reached, and state 1 becomes 2 once the begin time is reached.
                    // Because the second check runs after the first, an item that reaches its
                    // begin time moves to 2 and shows its end countdown in the same run.
                    if(mInfo.getStateCode() == 2 && (mInfo.getmEndTime()-mInfo.getTms() <= 0)) {
                        LogUtils.e("endtime "+mInfo.getmEndTime());
                        mInfo.setStateCode(3);
                        mTimer = null;
                        notifyDataSetChanged();
                    }
                    if(mInfo.getStateCode() == 1 && (mInfo.getmBeginTime()-mInfo.getTms() <= 0)) {
                        mInfo.setStateCode(2);
                        mTimer = null;
                        notifyDataSetChanged();
                    }

                    if(mInfo.getStateCode() == 2) {
                        if(step) {
                            mInfo.setEndTime(mInfo.getmEndTime()-1000);
                        }
                        // Uses the absolute difference, so a slightly overshot time still yields
                        // non-negative parts for the hour, minute and second slots.
                        int[] result = SysUtils.getBeapartDate(Math.abs(mInfo.getmEndTime()-mInfo.getTms()));
                        str = String.format("距结束  <font color=\"#ff903f\">%s</font> 小时 <font color=\"#ff903f\">%s</font> 分 <font color=\"#ff903f\">%s</font> 秒", result[0], result[1], result[2]);
                    } else {
                        str = "";
                    }
                    if(mInfo.getStateCode() == 3) {
                        str = "已结束";
                    }
                    if(mInfo.getStateCode() == 1) {
                        if(step) {
                            mInfo.setBeginTime(mInfo.getmBeginTime()-1000);
                        }
                        int[] result =SysUtils.getBeapartDate(Math.abs(mInfo.getmBeginTime()-mInfo.getTms()));
                        str = String.format("距开始  <font color=\"#ff903f\">%s</font> 小时 <font color=\"#ff903f\">%s</font> 分 <font color=\"#ff903f\">%s</font> 秒", result[0], result[1], result[2]);
                    }
                    // The countdown text carries font color markup, so it is rendered through
                    // Html.fromHtml. States other than 1, 2 and 3 produce an empty string.
                    mTvDeadline.setText(Html.fromHtml(str));
                }
            });
        }

        private ActionInfo mInfo;
        private ImageView mIvIcon;
        private TextView mTvTitle;
        private TextView mTvState;
        private View mRootView;
        private Timer mTimer;
        private ImageView mIvSurface;
        private TextView mTvDeadline;
    }
    
    /**
     * Cancels every timer this adapter started and empties the list, which stops all row
     * countdowns.
     */
    public void clearAllTimer() {
        for(int i=0; i<mTimers.size(); i++) {
            Timer timer = mTimers.get(i);
            if(timer!=null) {
                timer.cancel();
            }
        }
        mTimers.clear();
    }
}
