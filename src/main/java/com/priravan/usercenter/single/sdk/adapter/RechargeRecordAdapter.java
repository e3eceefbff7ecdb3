/*
 * Shows recharge records in a paged list, one row each. getHolder reuses a ViewHolder kept in a
 * row view's tag or inflates a new one, then fills it from the record at that position.
 * loadMoreData fetches a page through RechargeRecordProtocol and appends its records to the given
 * list on success.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.RecordInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.RechargeRecordProtocol;

import java.util.List;

public class RechargeRecordAdapter extends PluginBaseAdapter<RecordInfo> implements AdapterView.OnItemClickListener {

	public RechargeRecordAdapter(MainActivityProxy vActivity,List<RecordInfo> data, AbsListView alv) {
		super(vActivity, data, alv);
	}

	@Override
	public ImageItem getHolder(int position, View view, ViewGroup parent) {
		RecordInfo info = getInfos().get(position);

		ViewHolder holder;
		// A recycled view is reused only if its tag holds this adapter's ViewHolder; otherwise a
		// new row is inflated and tags itself for later reuse.
		if (view != null && (view.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			holder.getRootView().setTag(holder);
		}
		holder.setData(info);
		return holder;
	}
	
	
	@Override
    public boolean hasMore() {
        return true;
    }
	
	@Override
    public int loadMoreData(List<RecordInfo> content, int pageNum, int pageSize) {
        // The page number is pageNum / pageSize + 1 with integer division, so pageNum 0 asks for
        // page 1, and pageNum 40 with pageSize 20 asks for page 3.
        RechargeRecordProtocol protocol = new RechargeRecordProtocol(mVActivity, pageNum/pageSize+1, pageSize);
        int nResult = protocol.request();
        if (nResult == 200) {
            List<RecordInfo> list = protocol.getData();
            // Records are added only on 200; the code is returned either way for the caller to act
            // on.
            content.addAll(list);
        }
        return nResult;
    }

	class ViewHolder implements ImageItem{
		LinearLayout llpay;
		List<TextView> nameList;
		List<TextView> priceList;
		/**
		 * Field initialisers run in order, so the layout is inflated here before the lookups below
		 * find each text view by its tag string.
		 */
		private View mRootView = mVActivity.inflate(R.layout.pay_record_item);
        TextView tvTitle = (TextView) mRootView.findViewWithTag("azplg_pay_record_item_record_name");
        TextView tvPrice = (TextView) mRootView.findViewWithTag("azplg_pay_record_item_record_num");
        TextView tvTime = (TextView) mRootView.findViewWithTag("azplg_pay_record_item_pay_time");
        TextView tvExt = (TextView) mRootView.findViewWithTag("azplg_pay_record_item_pay_ext");
        TextView recharname = (TextView) mRootView.findViewWithTag("azplg_pay_record_item_rechar_name");
        TextView recharPrice = (TextView) mRootView.findViewWithTag("azplg_pay_record_item_rechar_price");
        
        public void setData(RecordInfo dataInfo) {
           recharname.setText(dataInfo.getPaymentMethodNum());
           recharPrice.setText(dataInfo.getRecordPrice());
           tvTitle.setText(dataInfo.getRecordName());
           tvPrice.setText(dataInfo.getAzbDisplay());
           tvTime.setText("充值时间   "+dataInfo.getRecordTime());
           // Holders are reused across rows, so the extra text is hidden first and shown again
           // only for a record with a non-empty description.
           tvExt.setVisibility(View.GONE);
           if(!dataInfo.getRechargeDesc().equals("")&&!TextUtils.isEmpty(dataInfo.getRechargeDesc())){
        	   tvExt.setText(dataInfo.getRechargeDesc());
        	   tvExt.setVisibility(View.VISIBLE);
           }
        }
		@Override
		public View getRootView() {
			return mRootView;
		}
		@Override
		public void loadImages() {
			
		}
		@Override
		public void cancelLoadImages() {
			
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
