/*
 * Shows a two-tab pager of gift bags: page 0 lists gift bags offered for this app's package,
 * falling back to popular bags from other games, and page 1 lists the user's own bags. Each page
 * is a LoadingFrame whose load calls loadPage, which fetches data into allGiftBags or myGiftBags;
 * createLoadedView then builds a list around that data. pageState, set during loading, tells the
 * all-bags view which source filled the list and whether to show the "no gift" header. The page
 * registers with GiftManager to refresh the all-bags adapter on data changes and unregisters on
 * destroy.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.widget.LoadingFrame;
import com.priravan.common.widget.MarketViewPager;
import com.priravan.common.widget.PinnedSectionListView;
import com.priravan.common.widget.ViewPageAdapter;
import com.priravan.common.ui.widget.ViewPager;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.adapter.GiftSectionAdapter;
import com.priravan.usercenter.single.sdk.adapter.MyGiftAdapter;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.GiftManager;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.item.SectionDataInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetMyGiftBagProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.GetGiftBagsProtocol;

import java.util.ArrayList;
import java.util.List;

public class GiftPage extends ActionBarPage implements ViewPager.OnPageChangeListener,GiftManager.OnGiftDataChangeListener {
	private static final int POSITION_ALL = 1;
	private static final int POSITION_MY = 2;

	private LinearLayout mContentView;
	private List<View> listViewPage;
	private ViewPageAdapter mPageAdapter;
	private MarketViewPager mViewPager;
	private LinearLayout mMainView;
	/**
	 * queryType is passed unchanged to both GetMyGiftBagProtocol and MyGiftAdapter; currentPage
	 * mirrors the highlighted tab (0 or 1) and is only updated by changeTitleTab.
	 */
	private int queryType = 1, currentPage = 0;
	private LoadingFrame loadingFrame;
	private LoadingFrame loadingFrame2;
	private List<GiftbagInfo> myGiftBags;
	private ImageView mIvError;
	private TextView mTvError;
	private TextView mTvListTitle;
	/**
	 * Stays 0 until a successful all-bags load sets PAGE_STATE_CUR or PAGE_STATE_OTHER;
	 * createLoadedView builds no adapter for any other value.
	 */
	private int pageState;
	private static final int PAGE_STATE_CUR = 1;
	private static final int PAGE_STATE_OTHER = 2;
	private ListView mLvMybag;
	private PinnedSectionListView mLvSectionAllBag;
	private TextView mTvAlltab;
	private TextView mTvMyTab;
	private GiftSectionAdapter mGiftAdapter;
	private MyGiftAdapter myGiftAdapter;
	private View divider_right_down;
	private View divider_right_up;
	private View divider_left_down;
	private View divider_left_up;
	private List<SectionDataInfo<GiftbagInfo>> allGiftBags;

	@Override
	public String getTitle() {
		return "礼包";
	}

	@Override
	public void onPageResult(int requestCode, int resultCode, Intent data) {
		super.onPageResult(requestCode, resultCode, data);
		// Request code 100 forces a reload of the all-bags page. Clearing allGiftBags first makes
		// loadPage start a fresh section list rather than add a second section to the old one.
		if (requestCode == 100) {
			if(loadingFrame!=null){
				allGiftBags = null;
				loadingFrame.reset();
				loadingFrame.show();
			}
		}
	}

	@Override
	public void onPageNewIntent(Intent bundle) {
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// Both adapters may still be null if their pages never finished loading.
		if(mGiftAdapter!=null){
			mGiftAdapter.notifyDataSetChanged();
		}
		if(myGiftAdapter!=null){
			myGiftAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
	}

	@Override
	public void onPageDocked(int position, boolean isDragging) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == mTvAlltab.getId()){
			mViewPager.selectPage(0,true);
		}
		// The My tab is ignored while already selected, whereas the All tab always calls
		// selectPage.
		if(v.getId() == mTvMyTab.getId()){
			if(currentPage == 1){
				return;
			}
			mViewPager.selectPage(1,true);
		}
	}

	@Override
	public void onPageDestory() {
		super.onPageDestory();
		// Undoes the registration made in the all-bags createLoadedView, so GiftManager stops
		// calling onGiftDateChanged on a destroyed page.
		GiftManager.getInstance().unregisterDataChangeObserver(this);
		if(mGiftAdapter!=null){
			mGiftAdapter.unregisterObserver();
		}
		
	}
	
	@Override
	public View getContentView() {
		mContentView = (LinearLayout) inflate(R.layout.viewpager_indecator_layout);
		mContentView.setBackgroundDrawable(getDrawable(R.drawable.bg1));
		mMainView = (LinearLayout) mContentView.findViewWithTag("azplg_viewpager_indecator_layout_ll_main");
		
		divider_left_up = mContentView.findViewWithTag("azplg_viewpager_indecator_layout_all_bg_up");
		divider_left_down = mContentView.findViewWithTag("azplg_viewpager_indecator_layout_all_bg_down");
		divider_right_up = mContentView.findViewWithTag("azplg_viewpager_indecator_layout_my_bg_up");
		divider_right_down = mContentView.findViewWithTag("azplg_viewpager_indecator_layout_my_bg_down");

		mTvAlltab = (TextView) mContentView.findViewWithTag("azplg_viewpager_indecator_layout_tv_left_tab");
		mTvMyTab = (TextView) mContentView.findViewWithTag("azplg_viewpager_indecator_layout_tv_right_tab");
		
		mTvAlltab.setOnClickListener(this);
		mTvMyTab.setOnClickListener(this);
		
		// Called only after the tab and divider views are found, because changeTitleTab returns
		// early while any of them is null.
		changeTitleTab(0);
		
		// Both frames must exist before listViewPage is filled, otherwise the pager would receive
		// null pages; list order fixes index 0 as all bags and index 1 as my bags.
		createAllBagView();
		createMyBagView();
		
		listViewPage = new ArrayList<View>();
		listViewPage.add(loadingFrame);
		listViewPage.add(loadingFrame2);
		mViewPager = new MarketViewPager(getActivity());
		mPageAdapter = new ViewPageAdapter(listViewPage);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Turns off repeating paging so the two pages do not wrap around.
		mViewPager.setRepeatable(false);
		mMainView.addView(mViewPager, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		return mContentView;
	}

	private void createMyBagView() {
		loadingFrame2 = new LoadingFrame(getMainActivityProxy()){

			@Override
			public boolean load(View loadingView) {
				
				return loadPage(POSITION_MY);
			}

			@Override
			public View createLoadedView() {
				StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.MY_GIFTBAG_LIST);
				mLvMybag = new ListView(getActivity());
				mLvMybag.setCacheColorHint(0);
				mLvMybag.setDivider(null);
				mLvMybag.setDividerHeight(0);
				mLvMybag.setFadingEdgeLength(0);
				mLvMybag.setVerticalScrollBarEnabled(false);
				// Runs after mLvMybag is created because initMyGiftDate attaches the adapter to it
				// and passes it to the adapter.
				initMyGiftDate();
				return mLvMybag;
			}
			
		};
		loadingFrame2.show();
	}

	protected void initMyGiftDate() {

		// Uses the list that loadPage(POSITION_MY) stored in myGiftBags; the load only succeeds
		// when that list is non-empty. The adapter also handles item clicks.
		myGiftAdapter = new MyGiftAdapter(getMainActivityProxy(),
				myGiftBags, queryType, mLvMybag);
		mLvMybag.setAdapter(myGiftAdapter);
		mLvMybag.setOnItemClickListener(myGiftAdapter);

	}

	@Override
	public void onPageSelected(int position) {
		changeTitleTab(position);
		// page index 0 shows all gift bags, page index 1 shows my gift bags
		switch (position) {
			case 0:
				break;
			case 1:
				// Every switch to the My page resets and reloads it, so the user's bags are
				// fetched again each time; returning to page 0 keeps its loaded content.
				if (loadingFrame2!=null) {
					loadingFrame2.reset();
					loadingFrame2.show();
				}
				break;
	
			default:
				break;
		}
	}

	private void changeTitleTab(int position) {
		
		// Guards calls made before getContentView has looked up the views; in that case
		// currentPage is left unchanged.
		if(mTvMyTab==null||divider_left_up==null||mTvAlltab==null||divider_right_up==null){
			return;
		}
		
		
		// The selected tab gets the 0xff1ebaff text colour and the other tab 0xff494949. Each
		// side's up and down dividers swap visibility in opposite directions.
		if(position == 0){
			currentPage = 0;
			mTvMyTab.setTextColor(0xff494949);
			mTvAlltab.setTextColor(0xff1ebaff);
			
			divider_left_up.setVisibility(View.VISIBLE);
			divider_left_down.setVisibility(View.INVISIBLE);
			
			divider_right_up.setVisibility(View.INVISIBLE);
			divider_right_down.setVisibility(View.VISIBLE);
		}else if(position == 1){
			currentPage = 1;
			mTvAlltab.setTextColor(0xff494949);
			mTvMyTab.setTextColor(0xff1ebaff);
			
			divider_left_up.setVisibility(View.INVISIBLE);
			divider_left_down.setVisibility(View.VISIBLE);
			
			divider_right_up.setVisibility(View.VISIBLE);
			divider_right_down.setVisibility(View.INVISIBLE);
		}
		
	}

	private void createAllBagView() {

		loadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadingView) {
				return loadPage(POSITION_ALL);
			}

			@SuppressWarnings("deprecation")
			@Override
			public View createLoadedView() {
				StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.ALL_GIFTBAG_LIST);
				final View v = inflate(R.layout.allgiftbag_layout);
				// The error view carries the "no gift for this game" message with its title
				// hidden. It is only added as a header in the PAGE_STATE_OTHER case, above the
				// other games' bags.
				View errorView = inflate(R.layout.no_data_view_layout);
				
				mIvError = (ImageView) errorView.findViewWithTag("azplg_no_data_view_layout_iv_error");
				mIvError.setImageDrawable(getDrawable(R.drawable.img_expression_sad));
				mTvError = (TextView) errorView.findViewWithTag("azplg_no_data_view_layout_tv_error");
				mTvListTitle = (TextView) errorView.findViewWithTag("azplg_no_data_view_layout_tv_list_title");
				mTvError.setText("当前游戏无礼包");
				mTvListTitle.setVisibility(View.GONE);
				mTvListTitle.setText("热门礼包");

				LinearLayout ll = (LinearLayout) v.findViewWithTag("ll_gift");
				mLvSectionAllBag = new PinnedSectionListView(GiftPage.this);
				mLvSectionAllBag.setShadowVisible(false);
				mLvSectionAllBag.setCacheColorHint(0);
				mLvSectionAllBag.setSelector(getDrawable(R.drawable.bg_account_list));
				mLvSectionAllBag.setDivider(getDrawable(R.drawable.divider_shape));
				mLvSectionAllBag.setDividerHeight(1);
				mLvSectionAllBag.setFadingEdgeLength(0);
				mLvSectionAllBag.setVerticalScrollBarEnabled(false);
				ll.addView(mLvSectionAllBag, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Registration happens every time this view is rebuilt; the previous adapter's own
				// observer is dropped before it is replaced.
				GiftManager.getInstance().registerDataChangeObserver(GiftPage.this);
				if(mGiftAdapter!=null){
					mGiftAdapter.unregisterObserver();
				}
				// The two cases differ only in the list tag given to the adapter and the extra
				// non-selectable header. Both register the new adapter's observer, which
				// onPageDestory later removes.
				switch (pageState) {
					case PAGE_STATE_CUR:
						mGiftAdapter = new GiftSectionAdapter(getMainActivityProxy(), allGiftBags, mLvSectionAllBag, "UC_GIFT_LIST",true);
						mGiftAdapter.registerObserver();
						mLvSectionAllBag.setAdapter(mGiftAdapter);
						mLvSectionAllBag.setOnItemClickListener(mGiftAdapter);
						break;
					case PAGE_STATE_OTHER:
						mLvSectionAllBag.addHeaderView(errorView,null,false);
						mGiftAdapter = new GiftSectionAdapter(getMainActivityProxy(), allGiftBags, mLvSectionAllBag, "UC_OTHER_GIFT_LIST",true);
						mGiftAdapter.registerObserver();
						mLvSectionAllBag.setAdapter(mGiftAdapter);
						mLvSectionAllBag.setOnItemClickListener(mGiftAdapter);
						
						break;
				}
				return v;
			}

		};

		loadingFrame.show();

	}

	/**
	 * Returns whether the page has something to show, which LoadingFrame uses to decide between
	 * the loaded view and its failure state. For POSITION_ALL it tries this app's bags first and
	 * then other games' popular bags. For POSITION_MY it succeeds only on status 200 with a
	 * non-empty list, and any other status reaches the final false.
	 */
	private boolean loadPage(int position) {
		switch (position) {
		case POSITION_ALL:

			GetGiftBagsProtocol protocol1 = new GetGiftBagsProtocol(
					getMainActivityProxy(), "UC_GIFT_LIST",
					getActivity().getPackageName(), 0,
					20, 8);
						if (protocol1.request() == 200) {

							List<GiftbagInfo> data = protocol1
									.getData();

							// 如果当前游戏无礼包，去查询其它游戏的热门礼包
							if (data != null && data.size() > 0) {
								pageState = PAGE_STATE_CUR;
								// After a successful fetch the server time is stored as the last
								// gift time and the gift bag count is reset to 0. refreshPop then
								// redraws whatever shows that count.
								DataControl.getInstance(getApplicationContext()).putLastGiftTime(protocol1.getTime());
								DataControl.getInstance(getApplicationContext()).setGiftbagNum(0);
								getMainActivityProxy().refreshPop();
								if(allGiftBags==null){
									allGiftBags = new ArrayList<SectionDataInfo<GiftbagInfo>>();
								}
								// Appends a section with id 1; allGiftBags is normally null here
								// because onPageResult clears it before a reload.
								allGiftBags.add(new SectionDataInfo<GiftbagInfo>(1, "游戏礼包", data));
								return true;
							} 
						}
						
						// The fallback runs only when the first request failed or returned an
						// empty list and no earlier sections remain. If earlier sections survive a
						// failed first request, the method returns true with the old data and an
						// unchanged pageState.
						if(allGiftBags==null || allGiftBags.size()<1){
							GetGiftBagsProtocol protocol2 = new GetGiftBagsProtocol(
									getMainActivityProxy(), "UC_OTHER_GIFT_LIST",
									getActivity().getPackageName(), 0,
									20, 8);
							if (protocol2.request() == 200) {

								List<GiftbagInfo> data = protocol2
								.getData();
								if (data != null && data.size() > 0) {
									pageState = PAGE_STATE_OTHER;
									DataControl.getInstance(getApplicationContext()).putLastGiftTime(protocol2.getTime());
									DataControl.getInstance(getApplicationContext()).setGiftbagNum(0);
									getMainActivityProxy().refreshPop();
									// Unlike the first branch, this always starts a new list,
									// holding a single section with id 2.
									allGiftBags = new ArrayList<SectionDataInfo<GiftbagInfo>>();
									allGiftBags.add(new SectionDataInfo<GiftbagInfo>(2, "热门礼包", data));
									return true;
								} 
							}
						}
						if(allGiftBags==null || allGiftBags.size()<1){
							return false;
						}
		
			return true;
		case POSITION_MY:

			GetMyGiftBagProtocol protocol = new GetMyGiftBagProtocol(
					getMainActivityProxy(), queryType, 1);
			if (protocol.request() == 200) {

				myGiftBags = protocol.getData();

				if (myGiftBags != null && myGiftBags.size() > 0) {
					return true;
				} else {
					return false;
				}
			}

			break;
		}

		return false;

	}
	
	@Override
	public void onGiftDateChanged(GiftbagInfo info) {
		// The refresh is queued with post rather than run inside the GiftManager callback. The
		// null check means changes that arrive before the all-bags list is built are ignored.
		if(mGiftAdapter!=null){
			post(new Runnable() {
				
				@Override
				public void run() {
					mGiftAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
}
