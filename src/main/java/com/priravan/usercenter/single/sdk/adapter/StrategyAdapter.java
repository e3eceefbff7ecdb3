/*
 * Shows game strategy articles in a paged list and opens one in a web detail page when tapped. key
 * selects which list GetStrategyProtocal fetches, and also whether click positions are shifted by
 * one. loadMoreData marks articles already stored in TableStrategy as read, and setData greys the
 * title of read ones. onItemClick stores the tapped article in that table before opening it, so
 * later loads show it as read.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.activity.WebStrategyDetailPage;
import com.priravan.usercenter.single.sdk.db.TableStrategy;
import com.priravan.usercenter.single.sdk.item.StrategyInfo;
import com.priravan.usercenter.single.sdk.market.protocol.GetStrategyProtocal;

import java.util.ArrayList;
import java.util.List;

/**
* @Description 游戏攻略Adapter
*/ 
public class StrategyAdapter extends PluginBaseAdapter<StrategyInfo> 
		implements AdapterView.OnItemClickListener {
	/**
	 * List key passed to the protocol; the value RECOMMEND_NEWS_LIST also shifts click positions.
	 */
	private String key;

    public StrategyAdapter(MainActivityProxy vActivity,
            List<StrategyInfo> data, String key, AbsListView alv) {
        super(vActivity, data, alv);
        this.key = key;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	StrategyInfo info = null;
    	// For that list the click position is one ahead of the data index, so row 1 maps to the
    	// first article.
    	if (key.equals("RECOMMEND_NEWS_LIST"))
    		info = getInfos().get(position - 1);
    	else 
    		info = getInfos().get(position);
		// Storing the article is what lets a later loadMoreData find its id and mark it read.
		if (null != info) {
			//加入数据库
			TableStrategy.getInstance(mVActivity.getApplicationContext()).add(info);
			Intent bundle = new Intent();
			bundle.putExtra("content_url", info.getUrl());
			bundle.putExtra("gameinfo", info.getAppinfo());
			mVActivity.startPage(WebStrategyDetailPage.class, bundle);
		}
    }
	
    @Override
    public ImageItem getHolder(int position, View view, ViewGroup parent) {
    	StrategyInfo info = getInfos().get(position);
    	
    	ViewHolder holder;
    	if (view != null && (view.getTag() instanceof ViewHolder)) {
            holder = (ViewHolder) view.getTag();
        }else {
            holder = new ViewHolder(info);
            holder.getRootView().setTag(holder);
        }
    	holder.setData(info, position);
    	return holder;
    }

    @Override
    public int loadMoreData(List<StrategyInfo> content, int pageNum, int pageSize) {
    	// The key and paging values go to the protocol unchanged.
    	GetStrategyProtocal protocol = new GetStrategyProtocal(mVActivity, key, pageNum, pageSize);
        int nResult = protocol.request();
        if (nResult == 200) {
            List<StrategyInfo> data = protocol.getData();
            // 标记已读过的攻略
            List<StrategyInfo> all = TableStrategy.getInstance(mVActivity.getApplicationContext()).findAll();
            // Collects the id of every stored article; each fetched article whose id is among them
            // is flagged read before being added.
            List<String> readIds = new ArrayList<String>();
            for (int i = 0; i < all.size(); i++) {
                readIds.add(all.get(i).getId());
            }
            // A null or empty page adds nothing, yet 200 is still returned.
            if (data != null && data.size() > 0) {
                for (StrategyInfo strategyInfo : data) {
                    if (readIds.contains(strategyInfo.getId())) {
                        strategyInfo.setRead(true);
                    }
                }
                content.addAll(data);
            }
        }
        return nResult;
    }

    @Override
    public boolean hasMore() {
        return true;
    }

    class ViewHolder implements ImageItem {
    	/**
    	 * Inflated once per holder; the constructor then finds each text view by its tag string.
    	 */
    	private View mRootView = mVActivity.inflate(R.layout.azuc_strategy_item);
    	private TextView mTVTitle;
    	private TextView mTVContent;
    	private TextView mTVViewNum;
    	private TextView mTVPubDate;
		public ViewHolder(StrategyInfo info) {
			mRootView.setBackgroundDrawable(mVActivity.getDrawable(R.drawable.bg_grid_item));
			mTVTitle = (TextView) mRootView.findViewWithTag("azplg_azuc_strategy_item_tv_title");
			mTVContent = (TextView) mRootView.findViewWithTag("azplg_azuc_strategy_item_tv_content");
			mTVViewNum = (TextView) mRootView.findViewWithTag("azplg_azuc_strategy_item_tv_viewnum");
			mTVPubDate = (TextView) mRootView.findViewWithTag("azplg_azuc_strategy_item_tv_pubtime");
		}
		@Override
		public View getRootView() {
			return mRootView;
		}
		public void setData(StrategyInfo info, int position) {
			// The unread colour is set first because holders are reused, so a row that showed a
			// read article does not keep that colour for an unread one.
			mTVTitle.setTextColor(0xFF494949);
			if (info.isRead()) {
				mTVTitle.setTextColor(0xFFA6A6A6);
			}
			mTVTitle.setText(info.getTitle());
			mTVContent.setText(info.getContent());
			mTVViewNum.setText("浏览：" + info.getBrowseNumber());
			mTVPubDate.setText(info.getTime());
			
		}
		/**
		 * These rows have no images, so loading and cancelling do nothing.
		 */
		@Override
		public void loadImages() {
		}
		@Override
		public void cancelLoadImages() {
		}
    }
}
