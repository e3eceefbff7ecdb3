/*
 * Lists strategy articles inside a LoadingFrame. loadPage fetches the SOFT_ARNF_LIST feed and, if
 * that request fails or returns nothing, falls back to RECOMMEND_NEWS_LIST; pageState records
 * which feed succeeded. Items whose ids appear in the TableStrategy store are marked read after
 * loading, and again on every resume so articles opened since then show as read. createLoadedView
 * builds the adapter for the chosen feed and adds a sad-face header in the fallback case.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.adapter.StrategyAdapter;
import com.priravan.usercenter.single.sdk.db.TableStrategy;
import com.priravan.usercenter.single.sdk.item.StrategyInfo;
import com.priravan.usercenter.single.sdk.market.protocol.GetStrategyProtocal;

import java.util.ArrayList;
import java.util.List;

public class StrategyListPage extends ActionBarPage {

	private ListView mLvStrategy;

	private List<StrategyInfo> strategyInfos;

	private StrategyAdapter mAdapter;

	/**
	 * pageState holds one of these two values after a successful load, and stays 0 otherwise.
	 */
	private static final int PAGE_STATE_MY = 1;
	private static final int PAGE_STATE_OTHER = 2;

	private int pageState;

	private ImageView mIvError;

	@Override
	public View getContentView() {
		// The frame's load, loaded-view and content checks all delegate to this page's own
		// methods.
		LoadingFrame loadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadingView) {

				return loadPage();
			}

			@Override
			public View createLoadedView() {
				return StrategyListPage.this.createLoadedView();
			}

			@Override
			public boolean hasContent() {
				return StrategyListPage.this.hasContent();
			}


		};

		loadingFrame.show();

		return loadingFrame;
	}

	
	@Override
	public void onPageResume() {
		// Re-marks items as read from the stored ids so entries opened in a detail page show as
		// read on return, then refreshes the adapter.
		if (strategyInfos != null && strategyInfos.size() > 0) {
			List<StrategyInfo> list = TableStrategy.getInstance(getApplicationContext()).findAll();
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				ids.add(list.get(i).getId());
			}
			for (StrategyInfo strategyInfo : strategyInfos) {
				if (ids.contains(strategyInfo.getId())) {
					strategyInfo.setRead(true);
				}
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		super.onPageResume();
	}	
	
	
	
	private boolean loadPage() {
		// Both feeds are requested with the same arguments 0 and 20.
		GetStrategyProtocal protocal = new GetStrategyProtocal(getMainActivityProxy(),
				"SOFT_ARNF_LIST", 0, 20);

		int code = protocal.request();

		LogUtils.e("PAGE_STATE_MY" + code);
		if (code == 200) {
			List<StrategyInfo> data = protocal.getData();

			List<StrategyInfo> list = TableStrategy.getInstance(getApplicationContext()).findAll();
			List<String> ids = new ArrayList<String>();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ids.add(list.get(i).getId());
				}
			}

			if (data != null && data.size() > 0) {
				for (StrategyInfo strategyInfo : data) {
					if (ids.contains(strategyInfo.getId())) {
						strategyInfo.setRead(true);
					}
				}
			}
			strategyInfos = data;

			// An empty first feed counts as failure and drops through to the fallback feed.
			if (strategyInfos != null && strategyInfos.size() > 0) {
				LogUtils.e("PAGE_STATE_MY200");
				pageState = PAGE_STATE_MY;
				return true;
			}
		}
		
		// Fallback feed, tried after a non-200 reply or an empty list from the first one.
		protocal = new GetStrategyProtocal(getMainActivityProxy(),
				"RECOMMEND_NEWS_LIST", 0, 20);
		
		if (protocal.request() == 200) {
			List<StrategyInfo> data = protocal.getData();

			List<StrategyInfo> list = TableStrategy.getInstance(getApplicationContext()).findAll();
			List<String> ids = new ArrayList<String>();
			if (list!=null) {
				for (int i = 0; i < list.size(); i++) {
					ids.add(list.get(i).getId());
				}
			}
			
			if (data != null) {
				for (StrategyInfo strategyInfo : data) {
					if (ids.contains(strategyInfo.getId())) {
						strategyInfo.setRead(true);
					}
				}
			}
			strategyInfos = data;

			if (strategyInfos != null && strategyInfos.size() > 0) {
				pageState = PAGE_STATE_OTHER;
				return true;
			}
		}
		
		// False when neither feed produced any items.
		return false;
	}


	

	/**
	 * Content exists only when at least one item was loaded, whichever feed it came from.
	 */
	private boolean hasContent() {
		return strategyInfos != null && strategyInfos.size() >= 1;
	}



	private View createLoadedView() {
		View loadedView = inflate(R.layout.strategy_list);
		View vError = inflate(R.layout.no_data_view_layout);
		mIvError = (ImageView) vError.findViewWithTag("azplg_no_data_view_layout_iv_error");
		mIvError.setImageDrawable(getDrawable(R.drawable.img_expression_sad));

		mLvStrategy = (ListView) loadedView.findViewWithTag("azplg_strategy_list_lv_stratgy");
		
		// With pageState still 0, the list is returned with no adapter.
		switch (pageState) {
		case PAGE_STATE_MY:
			mAdapter = new StrategyAdapter(getMainActivityProxy(), strategyInfos,
					"SOFT_ARNF_LIST", mLvStrategy);
			mLvStrategy.setAdapter(mAdapter);
			mLvStrategy.setOnItemClickListener(mAdapter);
			break;

		case PAGE_STATE_OTHER:
			// The sad-face view is added as a non-selectable header to signal that the page's own
			// list was empty.
			mLvStrategy.addHeaderView(vError, null, false);
			mAdapter = new StrategyAdapter(getMainActivityProxy(), strategyInfos,
					"RECOMMEND_NEWS_LIST", mLvStrategy);
			mLvStrategy.setAdapter(mAdapter);
			mLvStrategy.setOnItemClickListener(mAdapter);
			break;

		default:
			break;		
		}

		return loadedView;
	}

	@Override
	public String getTitle() {
		return "游戏攻略";
	}

	@Override
	public void onPageNewIntent(Intent intent) {

	}

}
