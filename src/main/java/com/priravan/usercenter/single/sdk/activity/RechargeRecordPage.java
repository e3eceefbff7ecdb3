/*
 * Shows consumption records on the left tab and recharge records on the right tab of the two-tab
 * pager page. Each tab is a LoadingFrame. Its load() runs a request protocol and stores the result
 * in a field, and its loaded view then builds a ListView whose adapter reads that field.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.adapter.ConsumptionRecordAdapter;
import com.priravan.usercenter.single.sdk.adapter.RechargeRecordAdapter;
import com.priravan.usercenter.single.sdk.item.RecordInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.ConsumptionRecordProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.RechargeRecordProtocol;

import java.util.List;

public class RechargeRecordPage extends PluginViewPage {

	private List<RecordInfo> consumptionList;// 消费明细
	private List<RecordInfo> recordInfoList;// 充值明细

	@Override
	protected View getLiftView() {
		LoadingFrame loadFrame = new LoadingFrame(getMainActivityProxy()) {
			@Override
			public View createLoadedView() {
				return createLoadedLeftView();
			}

			@Override
			public boolean load(View loadingView) {
				// The protocol is built with arguments 1 and 20. Only a result of 200 stores the
				// data and reports success; any other result returns false without touching
				// consumptionList.
				ConsumptionRecordProtocol consumptionRecordProtocol = new ConsumptionRecordProtocol(
						getMainActivityProxy(), 1, 20);

				switch (consumptionRecordProtocol.request()) {
				case 200:
					consumptionList = consumptionRecordProtocol
							.getData();
					return true;
				}
				return false;
			}
		};
		loadFrame.show();
		return loadFrame;
	}

	private View createLoadedLeftView() {
		// The adapter reads consumptionList, which only load() assigns. The ListView itself is
		// returned; the LinearLayout only ends up as its parent.
		LinearLayout mainView = new LinearLayout(getActivity());
		ListView listView = new ListView(getActivity());
		// Zero cache hint, a transparent selector (0xffffff has no alpha byte), zero divider
		// height, and no fading edge or scrollbar.
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0xffffff));
		listView.setDivider(getDrawable(R.drawable.divider_shape));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		ConsumptionRecordAdapter consumptionRecordAdapter = new ConsumptionRecordAdapter(
				getMainActivityProxy(), consumptionList, listView);
		listView.setAdapter(consumptionRecordAdapter);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.addView(listView, params);
		return listView;
	}

	@Override
	protected View getRightView() {
		LoadingFrame loadFrame = new LoadingFrame(getMainActivityProxy()) {
			@Override
			public View createLoadedView() {
				return createLoadedRightView();
			};

			@Override
			public boolean load(View loadingView) {
				// Same pattern as the left tab, but it fills recordInfoList for the recharge list.
				RechargeRecordProtocol rechargeRecordProtocol = new RechargeRecordProtocol(
						getMainActivityProxy(), 1, 20);

				switch (rechargeRecordProtocol.request()) {
				case 200:
					recordInfoList = rechargeRecordProtocol
							.getData();
					return true;
				}
				return false;
			};
		};
		loadFrame.show();
		return loadFrame;
	}

	private View createLoadedRightView() {
		// Mirrors createLoadedLeftView, using recordInfoList with RechargeRecordAdapter.
		LinearLayout mainView1 = new LinearLayout(getActivity());
		ListView listView1 = new ListView(getActivity());
		listView1.setCacheColorHint(0);
		listView1.setSelector(new ColorDrawable(0xffffff));
		listView1.setDivider(getDrawable(R.drawable.divider_shape));
		listView1.setDividerHeight(0);
		listView1.setFadingEdgeLength(0);
		listView1.setVerticalScrollBarEnabled(false);
		RechargeRecordAdapter rechargeRecordAdapter = new RechargeRecordAdapter(
				getMainActivityProxy(), recordInfoList, listView1);
		listView1.setAdapter(rechargeRecordAdapter);
		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainView1.addView(listView1, params1);
		return listView1;
	}

	/**
	 * Position 0, so the consumption tab is shown first.
	 */
	@Override
	protected int getInitPage() {
		return 0;
	}

	@Override
	protected String getRtxt() {
		return "充值明细";
	}

	@Override
	protected String getLtxt() {
		return "消费明细";
	}

	@Override
	public String getTitle() {
		return "充值消费记录";
	}

}
