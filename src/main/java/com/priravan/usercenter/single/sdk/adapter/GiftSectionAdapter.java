/*
 * Feeds a sectioned list of gift bags, where each section is a group marked by a group id (0, 1 or
 * any other) and holds child gift items. Section headers get a coloured bubble picked by group id,
 * and item rows are drawn by ViewHolder, which binds gift data, loads icons in the background and
 * wires the status button to GiftManager. loadMoreSectionData chooses what to fetch from the group
 * id of the last section and appends new sections to the caller's list. It returns 200 when
 * something was added and 204 otherwise. The currentTime field debounces row taps and button taps,
 * and mGiftInfo and mGiftIsVip keep the last button-tapped gift so that onPackageAdd can request
 * it again once its package is installed.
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
import com.priravan.usercenter.single.sdk.market.protocol.GetAllGiftBagsVIPListProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.GetGiftBagsProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.List;

public class GiftSectionAdapter extends
        PluginBaseSectionAdapter<SectionDataInfo<GiftbagInfo>, GiftbagInfo> implements AnzhiDownloadManager.PackageObserver {

    /**
     * Singleton loader for the host activity; every ViewHolder's loadImages goes through it.
     */
    private AsyncImageLoader mImageLoader;

    /**
     * List key that onContentItemClick compares, though both of its branches read the item the
     * same way.
     */
    private String key;

    public GiftSectionAdapter(MainActivityProxy vActivity,
                              List<SectionDataInfo<GiftbagInfo>> list, AbsListView listView,
                              String key, boolean hasMore) {
        super(vActivity, list, listView, hasMore);
        this.mImageLoader = AsyncImageLoader.getInstance(vActivity.getActivity());
        this.key = key;
    }

    /**
     * onPackageAdd only receives install events after this call; unregisterObserver must follow so
     * the download manager stops calling back into this adapter.
     */
    public void registerObserver() {
        AnzhiDownloadManager.getInstance(mVActivity.getActivity())
                .registerPackageObserver(this);
    }

    public void unregisterObserver() {
        AnzhiDownloadManager.getInstance(mVActivity.getActivity())
                .unregisterPackageObserver(this);
    }

    /**
     * Adds nothing to SectionHolder; its own type lets getSectionHolder tell header views from
     * ViewHolder item views by their tag when a row view is recycled.
     */
    class SectionViewHolder extends SectionHolder {
        public SectionViewHolder(ActionBarPage activity) {
            super(activity);
        }
    }

    @Override
    public void onContentItemClick(int position, int section, int child) {
        // The first tap only records the time and goes on; later taps within 500 ms of the last
        // accepted tap are dropped, and a dropped tap does not move currentTime. Example: a tap at
        // t=1000 is accepted, t=1400 is dropped (400 < 500), and t=1600 is accepted because it is
        // measured from 1000.
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
        } else {
            long offsetTime = System.currentTimeMillis() - currentTime;
            if (offsetTime < 500)
                return;
        }
        currentTime = System.currentTimeMillis();
        GiftbagInfo info;
        if (key.equals("UC_OTHER_GIFT_LIST")) {
            info = getInfos().get(section).getChildItems().get(child);
        } else {
            info = getInfos().get(section).getChildItems().get(child);
        }
        if (info != null) {
            StatisticsManager.subStatisticsInfo(mVActivity,
                    StatisticsManager.GIFTBAG_DETAIL_ALL);
            Intent intent = new Intent();
            intent.putExtra("FROM_TAG", 1);
            // Any nonzero gift level counts as VIP here, while the button path in ViewHolder uses
            // group id 0 instead.
            intent.putExtra("IS_FROM_VIP", (info.getGiftBagLevel() == 0) ? false
                    : true);
            intent.putExtra("GIFTINFO", info);
            mVActivity.startPage(GiftDetailPage.class, intent);
        }
    }

    @Override
    public void onSectionItemClick(int position, int section) {
        // Header taps are only logged.
        LogUtils.e("position " + position + " , section " + section);
    }

    @Override
    public ImageItem getSectionHolder(int position, int section, View v) {
        SectionViewHolder holder = null;
        // A recycled view is reused only when its tag is a header holder; otherwise a new holder
        // is created and tagged on its root view.
        if (v != null && v.getTag() instanceof SectionViewHolder) {
            holder = (SectionViewHolder) v.getTag();
        } else {
            holder = new SectionViewHolder(
                    mVActivity.getCurrentPage());
            holder.getRootView().setTag(holder);
        }
        // Group 0 gives a red bubble, 1 purple and any other id green; every branch overwrites the
        // initial value.
        int groupId = getInfos().get(section).getmGroupId();
        int dec = R.drawable.bubble_green;
        LogUtils.e("heguowen getSectionHolder " + section);
        if (groupId == 0) {
            dec = R.drawable.bubble_red_normal;
        } else if (groupId == 1) {
            dec = R.drawable.bubble_purple;
        } else {
            dec = R.drawable.bubble_green;
        }
        holder.initData(getInfos().get(section).getGroupName(), section, dec);
        return holder;
    }
    

    @Override
    public ImageItem getItemHolderForSection(int position, int section,
                                             int child, View v) {
        ViewHolder holder = null;
        // Same recycling rule as for headers, keyed on the ViewHolder type.
        if (v != null && v.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) v.getTag();
        } else {
            holder = new ViewHolder();
            holder.getRootView().setTag(holder);
        }
        holder.setData(getInfos().get(section).getChildItems().get(child),
                section);
        return holder;
    }

    @Override
    public SectionDataInfo<GiftbagInfo> getItem(int position, int section, int child) {
        // Returns the whole section for any child index.
        return getInfos().get(section);
    }

    @Override
    public int loadMoreSectionData(final List<SectionDataInfo<GiftbagInfo>> tempInfos, int startIndex, int pageSize) {
        // The last section decides both which feed is paged (its group id) and the server offset
        // (its current child count).
        List<SectionDataInfo<GiftbagInfo>> list = getInfos();
        SectionDataInfo<GiftbagInfo> section = list.get(list.size() - 1);
        int DataType = section.getmGroupId();
        int startOffset = section.getChildItems().size();
        boolean isVipOk = false;
        // The VIP feed is paged first, and a full page returns at once. A short or failed VIP page
        // is topped up with regular gifts as a new group 1 section. Example: if 7 VIP gifts come
        // back, the regular request asks for 13 from offset 0; if VIP fails, it asks for 20.
        if (DataType == 0) {
            int limitCount = 0;
            final GetAllGiftBagsVIPListProtocol vipGiftProtocol = new GetAllGiftBagsVIPListProtocol(mVActivity, mVActivity.getActivity().getPackageName(), startOffset, pageSize);
            if (vipGiftProtocol.request() == 200) {
                final List<GiftbagInfo> giftList = vipGiftProtocol.getData();
                if (giftList != null && giftList.size() > 0) {
                    isVipOk = true;
                    limitCount = giftList.size();
                    tempInfos.add(new SectionDataInfo<GiftbagInfo>(DataType, "VIP礼包", giftList));
                    if (giftList.size() >= pageSize) {
                        return 200;
                    }
                }
            }
            // The regular gift list fills up the rest of a batch of 20
            GetGiftBagsProtocol otherGiftProtocol = new GetGiftBagsProtocol(mVActivity, "UC_GIFT_LIST", mVActivity.getActivity().getPackageName(), 0, 20 - limitCount, 8);
            if (otherGiftProtocol.request() == 200) {
                final List<GiftbagInfo> giftList = otherGiftProtocol.getData();
                if (giftList != null && giftList.size() > 0) {
                    tempInfos.add(new SectionDataInfo<GiftbagInfo>(DataType + 1, "游戏礼包", giftList));
                    return 200;
                }
            } else {
                // In the VIP case the result is 200 if either request added a section, and 204
                // only when both gave nothing.
                if (isVipOk) {
                    return 200;
                }
            }
            if (isVipOk) {
                return 200;
            }
        } else if (DataType == 1) {
            // Group 1 continues the regular feed from its own child count.
            GetGiftBagsProtocol otherGiftProtocol = new GetGiftBagsProtocol(mVActivity, "UC_GIFT_LIST", mVActivity.getActivity().getPackageName(), startOffset, pageSize, 8);
            if (otherGiftProtocol.request() == 200) {
                final List<GiftbagInfo> giftList = otherGiftProtocol.getData();
                if (giftList != null && giftList.size() > 0) {
                    tempInfos.add(new SectionDataInfo<GiftbagInfo>(DataType, "游戏礼包", giftList));
                    return 200;
                }
            }
        } else {
            // Any other group pages the other-gift list, and the new section is always tagged
            // group 2.
            GetGiftBagsProtocol mProtocol = new GetGiftBagsProtocol(mVActivity, "UC_OTHER_GIFT_LIST", mVActivity.getActivity().getPackageName(), startOffset, pageSize, 8);
            if (mProtocol.request() == 200) {
                final List<GiftbagInfo> giftList = mProtocol.getData();
                if (giftList != null && giftList.size() > 0) {
                    tempInfos.add(new SectionDataInfo<GiftbagInfo>(2, "热门礼包", giftList));
                    return 200;
                }
            }
        }
        // Every path that reaches this point has added nothing to tempInfos.
        return 204;
    }

    @Override
    public int getItemCount(int section) {
        return getInfos().get(section).getChildItems().size();
    }

    /**
     * One inflated gift row; its child views are found by tag strings inside the layout.
     */
    class ViewHolder implements ImageItem, AsyncImageLoader.ImageCallback {


        private View mRootView;

        private ImageView mIvGiftIcon;//礼包图标

        private TextView mTvGiftName;//礼包名字

        private TextView mTvDeadline;//截至日期

        private ProgressBar mProgress;//进度条

        private TextView mTvGiftNum;

        private TextView mTvReserveNum;//预订人数

        private LinearLayout mLayoutProgressBar;

        private Button mBtnStatus;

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
         * Gift currently bound to this row; loadImages and the click listener read it, and every
         * setData call replaces it.
         */
        private GiftbagInfo mInfo;

        public void setData(final GiftbagInfo info, final int section) {
            mInfo = info;
            Drawable defaultDrawable = mVActivity.getDrawable(R.drawable.ic_app_default);
            // Resets the icon to the default first so a recycled row does not keep the previous
            // gift's picture while the new one loads.
            mIvGiftIcon.setBackgroundDrawable(defaultDrawable);
            mTvGiftName.setText(mInfo.getGiftName());
            mTvDeadline.setText("截止时间：" + mInfo.getEndtime_st());
            // Status 2 or 3 shows the start time and the reservation count in place of the
            // progress bar. Other statuses show remaining/total, and the float cast keeps the
            // ratio from truncating to 0. Example: 30 of 120 left gives 0.25 × 100 = 25.
            if (info.getStatusValue() == 2
                    || info.getStatusValue() == 3) {
                mTvDeadline.setText("发放时间：" + mInfo.getStartime_st());
                mLayoutProgressBar.setVisibility(View.GONE);
                mTvReserveNum.setVisibility(View.VISIBLE);
                mTvReserveNum.setText(Html.fromHtml(String.format("当前已有<font color=\"#ff3f4e\">%s</font>人预订", mInfo.getReserveCount())));
            } else {
                mLayoutProgressBar.setVisibility(View.VISIBLE);
                mTvReserveNum.setVisibility(View.GONE);
                mProgress.setProgress(Math.round((float) mInfo
                        .getRemainNumber() / mInfo.getAllNumber() * 100));
                mTvGiftNum.setText(Html
                        .fromHtml(String.format("剩余：<font color=\"#1ebaff\">%s</font>/<font color=\"#a6a6a6\">%s</font>", mInfo
                                .getRemainNumber(), mInfo.getAllNumber())));
            }

            // Status 5 gets the orange button style and all others the blue one.
            if (mInfo.getStatusValue() == 5) {
                mBtnStatus.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_btn_taohao));
                mBtnStatus.setTextColor(mVActivity.getColorStateList(R.drawable.status_btn_orange));
            } else {
                mBtnStatus.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_btn_reserve));
                mBtnStatus.setTextColor(mVActivity.getColorStateList(R.drawable.status_btn_blue));
            }


            // The icon URL is kept as the view tag so that image callbacks can ignore results
            // meant for a gift this row no longer shows.
            mIvGiftIcon.setTag(info.getGiftIcon());
            // Status 2 shows a fixed reserve label; any other status shows the server-supplied
            // status text.
            if (info.getStatusValue() == 2) {
                mBtnStatus.setText("预订礼包");
            } else {
                mBtnStatus.setText(info.getStatus());
            }
            // Re-enabled on every bind because a recycled row may have been disabled for status 0
            // further down.
            mBtnStatus.setEnabled(true);

            // A new listener is set on each bind and captures this bind's info and section.
            mBtnStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same debounce as row taps, but with a 300 ms window; both share currentTime,
                    // so a button tap also delays a following row tap.
                    if (currentTime == 0) {
                        currentTime = System.currentTimeMillis();
                    } else {
                        long offsetTime = System.currentTimeMillis() - currentTime;
                        if (offsetTime < 300)
                            return;
                    }

                    // Stored before the status check so onPackageAdd can retry this gift with the
                    // VIP flag of the group it was tapped in.
                    mGiftInfo = mInfo;
                    mGiftIsVip = getInfos().get(section).getmGroupId() == 0;
                    currentTime = System.currentTimeMillis();

                    // Status 0 only shows a toast and makes no request.
                    if (info.getStatusValue() == 0) {
                        mVActivity.showToastSafe("礼包发放完毕");
                    } else {
                        // 如果不是领取，展示对话框
                        if (info.getStatusValue() != 4 && mVActivity.getCurrentPage() instanceof ActionBarPage) {
                            if (AppManager.getInstance(mVActivity.getApplicationContext()).isInstalled(info.getPackageName())) {

                                mVActivity.getCurrentPage().showLoadingDialogSafe(false);
                            }
                        }
                        // VIP is decided by group id 0, the same rule used for mGiftIsVip.
                        boolean isVipGift = false;
                        if (getInfos().get(section).getmGroupId() == 0) {
                            isVipGift = true;
                        }
                        GiftManager.getInstance().getGiftbag(mVActivity.getCurrentPage(), mInfo, isVipGift);
                    }
                }
            });

            // Status 0 leaves the button disabled until a later bind re-enables it.
            if (info.getStatusValue() == 0) {
                mBtnStatus.setEnabled(false);
            }
        }


        @Override
        public void loadImages() {
            // Uses mInfo, so it must run after setData has bound a gift.
            mImageLoader.loadDrawable(mInfo.getGiftIcon(), this);
        }

        /**
         * Nothing is cancelled; stale results are filtered by the tag check in the callbacks.
         */
        @Override
        public void cancelLoadImages() {
        }

        @Override
        public void onLoadedFromBackground(final Drawable drawable, final String imageUrl) {
            // The tag is checked on the loader's thread and again inside the posted task, because
            // the row may be rebound to another gift before the task runs.
            if (mIvGiftIcon.getTag() != null && mIvGiftIcon.getTag().equals(imageUrl)) {

                mVActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null && imageUrl.equals(mIvGiftIcon.getTag())) {
                            // Bounds are fixed at 48 dp square, converted to pixels for the
                            // current screen.
                            drawable.setBounds(0, 0,
                                    SysUtils.dip2px(mVActivity.getApplicationContext(), 48),
                                    SysUtils.dip2px(mVActivity.getApplicationContext(), 48));
                            mIvGiftIcon.setBackgroundDrawable(drawable);
                        }

                    }
                });


            }
        }

        @Override
        public void onLoadedFromMemCache(Drawable drawable, String imageUrl) {
            // Cached drawables are applied directly, with no post, after the same tag and null
            // checks.
            if (mIvGiftIcon.getTag() != null && mIvGiftIcon.getTag().equals(imageUrl)) {
                if (drawable != null) {
                    drawable.setBounds(0, 0,
                            SysUtils.dip2px(mVActivity.getApplicationContext(), 48),
                            SysUtils.dip2px(mVActivity.getApplicationContext(), 48));
                    mIvGiftIcon.setBackgroundDrawable(drawable);
                }

            }
        }

    }

    /**
     * Time of the last accepted tap on a row or status button; 0 means no tap yet.
     */
    private long currentTime;
    /**
     * Last gift whose status button was tapped; it is replaced on each tap and is not cleared
     * after a retry.
     */
    private GiftbagInfo mGiftInfo;
    private boolean mGiftIsVip;

    /**
     * Retries the last tapped gift when its package is installed. The request here uses the VIP
     * flag of the group the gift was tapped in.
     */
    @Override
    public void onPackageAdd(PackageInfo paramPackageInfo, boolean replaceing) {
        // Matching is by package name only, and because mGiftInfo stays set, a later reinstall of
        // the same package requests the gift again.
        if (paramPackageInfo != null && mGiftInfo != null) {
            if (paramPackageInfo.packageName.equals(mGiftInfo.getPackageName())) {
                GiftManager.getInstance().getGiftbag(mVActivity.getCurrentPage(), mGiftInfo, mGiftIsVip);
            }
        }
    }

    /**
     * Removals are ignored.
     */
    @Override
    public void onPackageRemoved(String paramPackageInfo, boolean replaceing) {
    }

}
