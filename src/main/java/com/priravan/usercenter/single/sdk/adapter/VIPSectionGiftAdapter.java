/*
 * Binds a sectioned list of gift bags to reusable list rows and handles taps on them. Each section
 * carries a group id (0 or 1) and its child gifts, and row holders are reused through the view
 * tag. Button taps and row taps share one last-click timestamp for debouncing. loadMoreSectionData
 * pages through GetVIPGiftBagsProtocol, continuing the last section's group and topping up group 0
 * pages from group 1. The gift whose button was last accepted is kept in mGiftInfo, so that after
 * registerObserver, installing that gift's package requests the gift again.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.GiftDetailPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.GiftManager;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.holder.SectionHolder;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.item.SectionDataInfo;
import com.priravan.usercenter.single.sdk.market.protocol.GetVIPGiftBagsProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;

import java.util.List;

/**
 * VIP专享礼包的适配器
 */
public class VIPSectionGiftAdapter extends PluginBaseSectionAdapter<SectionDataInfo<GiftbagInfo>, GiftbagInfo> implements AnzhiDownloadManager.PackageObserver {

    private AsyncImageLoader mImageLoader;
    /**
     * Shared by the button and row handlers: a tap within 300 ms (button) or 500 ms (row) of the
     * last accepted tap is ignored.
     */
    private long currentTime;// 上次点击的时间，用于防止快速重复点击
    /**
     * Gift of the last accepted button tap; onPackageAdd compares a newly installed package name
     * with this gift's package.
     */
    private GiftbagInfo mGiftInfo;

    public VIPSectionGiftAdapter(MainActivityProxy vActivity, List<SectionDataInfo<GiftbagInfo>> infos, AbsListView listView, boolean enableLoadMore) {
        super(vActivity, infos, listView, enableLoadMore);
        mImageLoader = AsyncImageLoader.getInstance(vActivity.getActivity());
    }

    /**
     * Subscribes this adapter to the download manager's package events so onPackageAdd can fire;
     * pair with unregisterObserver to detach it.
     */
    public void registerObserver(){
        AnzhiDownloadManager.getInstance(mVActivity.getActivity()).registerPackageObserver(this);
    }
    
    public void unregisterObserver(){
        AnzhiDownloadManager.getInstance(mVActivity.getActivity()).unregisterPackageObserver(this);
    }

    class SectionViewHolder extends SectionHolder {

        public SectionViewHolder(ActionBarPage activity) {
            super(activity);
        }

    }

    /**
     * Holder for one gift row: ImageItem lets the list fetch its root view and trigger icon
     * loading, and ImageCallback receives the loaded icon.
     */
    class ViewHolder implements ImageItem, AsyncImageLoader.ImageCallback {

        private View mRootView;
        private ImageView mIvGiftIcon;
        private TextView mTvGiftName;
        private TextView mTvDeadline;
        private TextView mTvGiftNum;
        private TextView mTvReserveNum;
        private ProgressBar mProgress;
        private Button mBtnStatus;
        private GiftbagInfo mInfo;

        private LinearLayout mLayoutProgressBar;

        /**
         * Child views are found by tag strings in the inflated layout, so those tags must match
         * the layout.
         */
        public ViewHolder() {
            mRootView = mVActivity.inflate(R.layout.azuc_gift_item);
            mIvGiftIcon = (ImageView) mRootView.findViewWithTag("azplg_gift_iv_icon");
            mTvGiftName = (TextView) mRootView.findViewWithTag("azplg_gift_tv_giftname");
            mTvDeadline = (TextView) mRootView.findViewWithTag("azplg_gift_tv_deadline");
            mProgress = (ProgressBar) mRootView.findViewWithTag("azplg_gift_gift_bar");
            mProgress.setProgressDrawable(mVActivity.getDrawable(R.drawable.my_progress_bar));
            mTvGiftNum = (TextView) mRootView.findViewWithTag("azplg_gift_gift_num");
            mTvReserveNum = (TextView) mRootView.findViewWithTag("azplg_gift_tv_reserve_count");
            mLayoutProgressBar = (LinearLayout) mRootView.findViewWithTag("azplg_gift_ll_progressbar");
            mBtnStatus = (Button) mRootView.findViewWithTag("azplg_gift_gift_state");
        }

        @Override
        public View getRootView() {
            return mRootView;
        }

        /**
         * Holders are recycled, so every field is rebound here, and the icon is reset to the
         * default so a reused row does not keep the previous gift's image.
         */
        public void setData(GiftbagInfo info) {
            mInfo = info;
            Drawable defaultDrawable = mVActivity.getDrawable(R.drawable.ic_app_default);
            mIvGiftIcon.setBackgroundDrawable(defaultDrawable);
            mTvGiftName.setText(mInfo.getGiftName());
            mTvDeadline.setText("截止时间：" + mInfo.getEndtime_st());
            // Statuses 2 and 3 show the release time and reservation count instead of the progress
            // bar; 8 and 0 are the values of View.GONE and View.VISIBLE.
            if (info.getStatusValue() == 2 || info.getStatusValue() == 3) {// 预订
                mTvDeadline.setText("发放时间：" + mInfo.getStartime_st());
                mLayoutProgressBar.setVisibility(8);
                mTvReserveNum.setVisibility(0);
                mTvReserveNum.setText(Html.fromHtml(String.format("当前已有<font color=\"#ff3f4e\">%s</font>人预订", mInfo.getReserveCount())));
            } else {
                mLayoutProgressBar.setVisibility(View.VISIBLE);
                mTvReserveNum.setVisibility(View.GONE);
                // Remaining as a percentage of the total, e.g. 37 left of 120 gives 30.83, rounded
                // to 31; a total of 0 gives NaN (rounds to 0) or infinity (rounds to
                // Integer.MAX_VALUE).
                mProgress.setProgress(Math.round((float) mInfo.getRemainNumber() / mInfo.getAllNumber() * 100));
                mTvGiftNum.setText(Html.fromHtml(String.format("剩余：<font color=\"#1ebaff\">%s</font>/<font color=\"#a6a6a6\">%s</font>", mInfo.getRemainNumber(), mInfo.getAllNumber())));
            }
            // Status 5 gets the orange button style; every other status gets blue.
            if (mInfo.getStatusValue() == 5) {
                mBtnStatus.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_btn_taohao));
                mBtnStatus.setTextColor(mVActivity.getColorStateList(R.drawable.status_btn_orange));
            } else {
                mBtnStatus.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_btn_reserve));
                mBtnStatus.setTextColor(mVActivity.getColorStateList(R.drawable.status_btn_blue));
            }
            // The icon URL is stored as the tag so that late image callbacks for a gift this row
            // no longer shows can be recognized and dropped.
            mIvGiftIcon.setTag(info.getGiftIcon());
            // Status 2 gets a fixed reserve label; every other status shows the server's status
            // text.
            if (info.getStatusValue() == 2) {
                mBtnStatus.setText("预订礼包");
            } else {
                mBtnStatus.setText(info.getStatus());
            }
            // A recycled row may have been disabled by an earlier status-0 gift, so enable it
            // first; status 0 disables it again at the end.
            mBtnStatus.setEnabled(true);
            mBtnStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first tap only records the time and goes on; later taps within 300 ms of
                    // the last accepted one return early, and only accepted taps move the
                    // timestamp.
                    if (currentTime == 0) {
                        currentTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - currentTime < 300) {
                            return;
                        }
                    }
                    // Remembered so that a later install of this gift's package can retry the
                    // request in onPackageAdd.
                    mGiftInfo = mInfo;
                    currentTime = System.currentTimeMillis();
                    if (info.getStatusValue() == 0) {// 礼包已发放完毕
                        mVActivity.showToastSafe("礼包发放完毕");
                    } else {
                        // The loading dialog appears only if the status is not 4, the current page
                        // is an ActionBarPage, and the gift's package is already installed.
                        if(info.getStatusValue() != 4 && 
                                (mVActivity.getCurrentPage() instanceof ActionBarPage) && 
                                AppManager.getInstance(mVActivity.getApplicationContext()).isInstalled(info.getPackageName())){
                            mVActivity.getCurrentPage().showLoadingDialogSafe(false);
                        }
                        // The gift request is made for every non-zero status, whether or not the
                        // dialog was shown.
                        GiftManager.getInstance().getGiftbag(mVActivity.getCurrentPage(), mInfo, true);
                    }
                }
            });
            if (info.getStatusValue() == 0) {
                mBtnStatus.setEnabled(false);
            }
        }

        @Override
        public void loadImages() {
            // Requests the current gift's icon; the result arrives through onLoadedFromMemCache or
            // onLoadedFromBackground.
            mImageLoader.loadDrawable(mInfo.getGiftIcon(), this);
        }

        @Override
        public void cancelLoadImages() {
        }

        @Override
        public void onLoadedFromBackground(Drawable drawable, String imageUrl) {
            // The tag is checked before posting and again inside the runnable, because the row can
            // be rebound to another gift before the posted work runs.
            if (mIvGiftIcon.getTag() != null && mIvGiftIcon.getTag().equals(imageUrl)) {
                mVActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null && imageUrl != null && imageUrl.equals(mIvGiftIcon.getTag())) {
                            mIvGiftIcon.setBackgroundDrawable(drawable);
                        }
                    }

                });
            }
        }

        @Override
        public void onLoadedFromMemCache(Drawable drawable, String imageUrl) {
            // A cache hit is applied at once without posting, only if the tag still matches and
            // the drawable is non-null.
            if (mIvGiftIcon.getTag() != null && mIvGiftIcon.getTag().equals(imageUrl)) {
                if (drawable != null) {
                    mIvGiftIcon.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    @Override
    public void onContentItemClick(int position, int section, int id) {
        // Same debounce as the button, but with a 500 ms window.
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - currentTime < 500) {
                return;
            }
        }
        currentTime = System.currentTimeMillis();
        // id is the child index within the given section.
        GiftbagInfo giftInfo = (GiftbagInfo) getInfos().get(section).getChildItems().get(id);
        if (giftInfo != null) {
            // Records a detail-view statistic, then opens GiftDetailPage with FROM_TAG 1,
            // IS_FROM_VIP true and the gift itself.
            StatisticsManager.subStatisticsInfo(mVActivity, StatisticsManager.GIFTBAG_DETAIL_ALL);
            Intent bundle = new Intent();
            bundle.putExtra("FROM_TAG", 1);
            bundle.putExtra("IS_FROM_VIP", true);
            bundle.putExtra("GIFTINFO", giftInfo);
            mVActivity.startPage(GiftDetailPage.class, bundle);
        }
    }

    @Override
    public void onSectionItemClick(int position, int id) {
        // Section header clicks are only logged.
        LogUtils.e("position " + position + " , section " + id);
    }

    @Override
    public ImageItem getSectionHolder(int position, int section, View currentView) {
        SectionViewHolder view = null;
        if (currentView != null && currentView.getTag() instanceof SectionViewHolder) {
            view = (SectionViewHolder) currentView.getTag();
        } else {
            view = new SectionViewHolder(mVActivity.getCurrentPage());
            view.getRootView().setTag(view);
        }
        // Group 0 headers get the orange bubble; any other group gets the blue one.
        int icon = getInfos().get(section).getmGroupId() == 0 ? R.drawable.bubble_orange
                : R.drawable.bubble_blue_normal;
        view.initData(getInfos().get(section).getGroupName(), section, icon);
        return view;
    }

    @Override
    public ImageItem getItemHolderForSection(int position, int section, int id, View currentView) {
        ViewHolder view = null;
        // Reuses the holder stored on a recycled view; otherwise creates one and tags its root
        // view with it.
        if (currentView != null && currentView.getTag() instanceof ViewHolder) {
            view = (ViewHolder) currentView.getTag();
        } else {
            view = new ViewHolder();
            view.getRootView().setTag(view);
        }
        view.setData((GiftbagInfo) getInfos().get(section).getChildItems().get(id));
        return view;
    }

    @Override
    public SectionDataInfo<GiftbagInfo> getItem(int position, int section, int id) {
        // Returns the whole section, not the child at id.
        return getInfos().get(section);
    }

    @Override
    public int loadMoreSectionData(List<SectionDataInfo<GiftbagInfo>> infos, int pages, int pageSize) {
        List<SectionDataInfo<GiftbagInfo>> thisInfos = getInfos();
        // Assumes at least one section exists; an empty list throws IndexOutOfBoundsException.
        SectionDataInfo<GiftbagInfo> sectionData = thisInfos.get(thisInfos.size() - 1);
        int sectionID = sectionData.getmGroupId();
        int size = sectionData.getChildItems().size();
        List<GiftbagInfo> dataList = null;
        GetVIPGiftBagsProtocol protocol = null;
        //如果加载的是VIP专享礼包的数据
        if (sectionID == 0) {
            int vipSize = 0;
            boolean bHasData = false;
            //VIP专享的数据
            protocol = new GetVIPGiftBagsProtocol(mVActivity, mVActivity.getActivity().getPackageName(), size, pageSize, 1);
            int status = protocol.request();
            if (status == 200) {
                dataList = protocol.getData();
                if (dataList != null && dataList.size() > 0) {
                    bHasData = true;
                    vipSize = dataList.size();
                    infos.add(new SectionDataInfo<GiftbagInfo>(0, "可领礼包", dataList));
                    // A full page of group 0 items ends the load without asking for group 1.
                    if (dataList.size() >= pageSize) {
                        return 200;
                    }
                }
            }
            //更多礼包的数据
            protocol = new GetVIPGiftBagsProtocol(mVActivity, mVActivity.getActivity().getPackageName(), 0, pageSize - vipSize, 2);
            status = protocol.request();
            if (status == 200) {
                dataList = protocol.getData();
                if (dataList != null && dataList.size() > 0) {
                    infos.add(new SectionDataInfo<GiftbagInfo>(1, "更多礼包", dataList));
                    return 200;
                }
            }
            // Group 0 items alone still count as success when group 1 returns nothing.
            if (bHasData) {
                return 200;
            }
            return 204;
        } else if (sectionID == 1) {
            //更多礼包的数据
            protocol = new GetVIPGiftBagsProtocol(mVActivity, mVActivity.getActivity().getPackageName(), size, pageSize, 2);
            int status = protocol.request();
            if (status == 200) {
                dataList = protocol.getData();
                if (dataList != null && dataList.size() > 0) {
                    infos.add(new SectionDataInfo<GiftbagInfo>(1, "更多礼包", dataList));
                    return 200;
                }
            }
            return 204;
        }
        // Any other group id makes no request and reports 204.
        return 204;
    }

    @Override
    public int getItemCount(int section) {
        return getInfos().get(section).getChildItems().size();
    }

    @Override
    public void onPackageAdd(PackageInfo pkgInfo, boolean bSuccess) {
        // When the installed package matches the remembered gift, the gift request is repeated;
        // bSuccess is not checked.
        if (pkgInfo != null && mGiftInfo != null && pkgInfo.packageName.equals(mGiftInfo.getPackageName())) {
            GiftManager.getInstance().getGiftbag(mVActivity.getCurrentPage(), mGiftInfo, true);
        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean bSuccess) {

    }
}
