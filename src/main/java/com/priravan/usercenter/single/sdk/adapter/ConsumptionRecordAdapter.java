/*
 * Shows consumption records in a list. Each row gives the item name, its price, its time, and up
 * to three payment methods with their amounts. getHolder reuses a ViewHolder kept in the
 * convertView tag, or inflates a new one, and then binds the record. loadMoreData turns the start
 * offset into a page number, requests that page from ConsumptionRecordProtocol and appends the
 * results to the given list on a 200 response. hasMore always returns true, so paging stays on.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.widget.PayMethodLy;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.RecordInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.ConsumptionRecordProtocol;

import java.util.List;

/**
 * 消費記錄適配器
 */
public class ConsumptionRecordAdapter extends PluginBaseAdapter<RecordInfo>
        implements AdapterView.OnItemClickListener {

    /**
     * 構造器
     */
    public ConsumptionRecordAdapter(MainActivityProxy vActivity, List<RecordInfo> list, AbsListView listView) {
        super(vActivity, list, listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public ImageItem getHolder(int position, View convertView, ViewGroup parent) {
        // position indexes getInfos() directly, so it must lie within the list bounds.
        RecordInfo info = getInfos().get(position);

        ViewHolder holder = null;
        // A convertView is reused only when its tag holds a holder of this class. Otherwise a new
        // row is inflated and tagged so that later calls can recycle it.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.getRootView().setTag(holder);
        }
        // 显示最新的情况
        holder.setData(info);
        return holder;
    }

    /**
     * 列表视图的更新显示信息
     */
    class ViewHolder implements ImageItem {

        List<TextView> nameList;
        List<TextView> priceList;
        TextView tvTitle, tvExt, tvPrice, tvTime;
        LinearLayout llpay;

        public ViewHolder() {
            // Row widgets are found by tag strings, so these tags must match those in the inflated
            // layout.
            mRootView = mVActivity
                    .inflate(R.layout.cousume_record_item);
            tvTitle = (TextView) mRootView
                    .findViewWithTag("azplg_cousume_record_item_record_name");
            tvPrice = (TextView) mRootView
                    .findViewWithTag("azplg_cousume_record_item_record_num");
            tvTime = (TextView) mRootView
                    .findViewWithTag("azplg_cousume_record_item_consume_time");
            llpay = (LinearLayout) mRootView
                    .findViewWithTag("azplg_cousume_record_item_ll_main");
        }

        private View mRootView;

        /**
         * 图片显示
         */
        @Override
        public void loadImages() {
        }

        /**
         * 停止图片显示
         */
        @Override
        public void cancelLoadImages() {
        }

        /**
         * 获取RootView
         */
        @Override
        public View getRootView() {
            return mRootView;
        }

        /**
         * 设置需要显示的数据
         * 
         * @param info
         */
        public void setData(RecordInfo info) {
            tvTitle.setText(info.getConsumptionName());
            tvPrice.setText(info.getConsumptionPrice());
            tvTime.setText("消费时间 : " + info.getConsumptionTime());

            // getConsumptionmun() is read at the same indexes as getConsumptionpayType(), so it
            // needs at least as many entries as are shown, up to three.
            int isize = info.getConsumptionpayType().size();
            // The container is cleared first because a recycled row still holds the payment views
            // of the record it last showed.
            llpay.removeAllViews();
            // One method uses a single view and two use a paired view. More than two show the
            // first two paired plus the third alone, so a fourth or later method is not shown.
            // Zero methods add nothing.
            if (isize == 1) {
                llpay.addView(PayMethodLy
                        .getOnePayView(mVActivity, info
                                .getConsumptionpayType().get(0), info
                                .getConsumptionmun().get(0)));
            } else if (isize == 2) {

                llpay.addView(PayMethodLy
                        .getTwoPAyView(mVActivity, info
                                .getConsumptionpayType().get(0), info
                                .getConsumptionmun().get(0), info
                                .getConsumptionpayType().get(1), info
                                .getConsumptionmun().get(1)));
            } else if (isize > 2) {

                llpay.addView(PayMethodLy
                        .getTwoPAyView(mVActivity, info
                                .getConsumptionpayType().get(0), info
                                .getConsumptionmun().get(0), info
                                .getConsumptionpayType().get(1), info
                                .getConsumptionmun().get(1)));
                llpay.addView(PayMethodLy
                        .getOnePayView(mVActivity, info
                                .getConsumptionpayType().get(2), info
                                .getConsumptionmun().get(2)));

            }

        }

    }

    @Override
    public boolean hasMore() {
        return true;
    }

    @Override
    public int loadMoreData(List<RecordInfo> list, int start, int size) {
        // Offsets map to 1-based pages. For example, start 40 with size 20 gives page 3, so start
        // is expected to be a multiple of size.
        int pageNo = start / size + 1;

        ConsumptionRecordProtocol protocol = new ConsumptionRecordProtocol(
                mVActivity, pageNo, size);
        int ret = protocol.request();
        if (ret == 200) {
            // Rows are appended only on success. The response code is returned either way for the
            // caller to act on.
            list.addAll(protocol.getData());
        }
        return ret;
    }
}
