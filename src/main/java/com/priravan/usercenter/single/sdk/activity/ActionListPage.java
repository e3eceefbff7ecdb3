/*
 * Shows a list of activity entries. A LoadingFrame calls loadPage to fetch the entries and then
 * createLoadedView to build a ListView backed by ActionListAdapter. The requestType read from the
 * starting intent selects which list is requested and which title is shown, and it is passed on to
 * the adapter.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.sdk.adapter.ActionListAdapter;
import com.priravan.usercenter.single.sdk.item.ActionInfo;
import com.priravan.usercenter.single.sdk.market.protocol.GetActionListProtocol;

import java.util.List;

public class ActionListPage extends ActionBarPage
{
	private ListView mLvAction;
	private ActionListAdapter mAdapter;
	private LoadingFrame loadingFrame;
	private List<ActionInfo> actionInfos;
	private int requestType = 1;

	@Override
	public void onPageCreate(Intent bundle)
	{
		// requestType is set before super.onPageCreate runs and falls back to 1 when the extra is
		// absent.
		requestType = bundle.getIntExtra("REQUESTTYPE", 1);
		super.onPageCreate(bundle);
	}

	private boolean loadPage()
	{
		boolean res = false;
		// Requests with the fixed arguments 0 and 20. Only a 200 status stores the entries and
		// returns true; any other status returns false and leaves actionInfos unchanged.
		GetActionListProtocol protocol = new GetActionListProtocol(
				getMainActivityProxy(), 0, 20, requestType);
		int status = protocol.request();
		if (status == 200)
		{
			actionInfos = protocol.getData();
			res = true;
		}
		return res;
	}

	@Override
	public View getContentView()
	{
		loadingFrame = new LoadingFrame(getMainActivityProxy())
		{

			@Override
			public boolean load(View loadingView)
			{
				return loadPage();
			}

			@Override
			public View createLoadedView()
			{
				// Delegates to the outer method, which builds the adapter from the actionInfos
				// stored by a successful load.
				return ActionListPage.this.createLoadedView();
			}
		};
		loadingFrame.show();
		return loadingFrame;
	}

	public View createLoadedView()
	{
		mLvAction = new ListView(getActivity());
		mLvAction.setCacheColorHint(Color.TRANSPARENT);
		mLvAction.setDivider(null);
		mLvAction.setDividerHeight(0);
		mLvAction.setFadingEdgeLength(0);
		mLvAction.setVerticalScrollBarEnabled(false);

		mAdapter = new ActionListAdapter(getMainActivityProxy(), actionInfos,
				mLvAction, requestType);
		mLvAction.setAdapter(mAdapter);
		mLvAction.setOnItemClickListener(mAdapter);
		return mLvAction;
	}

	@Override
	public String getTitle()
	{
		// 请求类型2为VIP活动
		return requestType == 2 ? "安智VIP活动"
				: "安智活动";
	}

	@Override
	public void onPageNewIntent(Intent bundle)
	{

	}

	@Override
	public void onPageDestory()
	{
		super.onPageDestory();
		// mAdapter exists only once the loaded view has been built, so the null check covers a
		// page destroyed before loading finished.
		if (mAdapter != null)
		{
			mAdapter.clearAllTimer();
		}
	}

}
