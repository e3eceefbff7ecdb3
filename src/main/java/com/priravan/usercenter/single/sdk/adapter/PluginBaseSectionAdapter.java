/*
 * Flattens a list of sections, each with child rows, into one row sequence for a pinned-header
 * list, where each section gives a header row followed by its children. findPosition turns a row
 * index into a section and an offset (0 for the header, 1 and up for children). It caches that
 * answer in mLastPositionInfo, which getItemCount clears, so getItem, getHolder,
 * getCountentViewType, onItemClick and the SectionIndexer methods share one lookup. Subclasses
 * supply per-section child counts, holders, items, click handlers and page fetching through
 * loadMoreSectionData. onLoadMoreData merges each fetched page into the sections through a
 * runnable posted to the activity.
 */
package com.priravan.usercenter.single.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.PinnedSectionListView;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.SectionDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组的列表Adapter基类
 */
public abstract class PluginBaseSectionAdapter<T extends SectionDataInfo<E>, E> extends
        PluginBaseAdapter<T> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer,
        AdapterView.OnItemClickListener {

    /** 分组头部View */
    public final static int TYPE_SECTION = 2;

    /**
     * Last row resolved by findPosition. A position of -1 means nothing is cached, and a section
     * of -1 means the row lay past the last section.
     */
    private PositionInfo mLastPositionInfo = new PositionInfo(-1, -1, -1);

    /**
     * @param vActivity 视图执行对象
     * @param data 数据源
     * @param alv 列表的AbsListView
     */
    public PluginBaseSectionAdapter(MainActivityProxy vActivity, List<T> data,
            AbsListView alv) {
        super(vActivity, data, alv);
    }

    public PluginBaseSectionAdapter(MainActivityProxy vActivity, List<T> data,
            AbsListView alv, boolean hasMoreData) {
        super(vActivity, data, alv, hasMoreData);
        // Load-more starts enabled only when the caller reports more data and the first data already holds at least 20 child rows
        // in total, the same page threshold onLoadMoreData uses. The section headers are not
        // counted.
        int sectionCount = getInfos().size();
        int contentTotalSize = 0;
        for (int i = 0; i < sectionCount; i++) {
            contentTotalSize += getInfos().get(i).getChildItems().size();
        }
        // hasMore() returns true in this class, so unless a subclass overrides it the choice rests
        // on the total and hasMoreData; with 19 children load-more stays off even when the caller
        // has more.
        if (contentTotalSize >= 20 && hasMoreData && hasMore()) {
            isLoadMoreData = true;
        }else {
            isLoadMoreData = false;
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section header rows stay pinned while the list scrolls.
        return viewType == TYPE_SECTION;
    }

    @Override
    public Object[] getSections() {
        // Each section's data object is its own section entry, so section index i is index i of
        // getInfos().
        return getInfos().toArray();
    }

    @Override
    public int getItemTypeCount() {
        // One extra view type for header rows, added to the content types of the base adapter.
        return super.getItemTypeCount() + 1;
    }

    @Override
    public int getItemCount() {
        // Each section takes one header row plus its child rows. For example, sections with 2 and
        // 3 children give 7 rows.
        // The list reads the count again after every data change, so the cached position is dropped here.
        mLastPositionInfo.position = -1;
        int count = 0;
        Object[] sections = getSections();
        if (sections == null) {
            count = 0;
        } else {
            int sectionCount = sections.length;
            for (int i = 0; i < sectionCount; i++) {
                count += getItemCount(i) + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        findPosition(position);

        // An offset of 0 returns the section object itself, while a child row asks the subclass
        // for item offset - 1, the zero-based child index.
        if (mLastPositionInfo.section >= 0) {
            if (mLastPositionInfo.offset == 0) {
                Object[] sections = getSections();
                item = sections[mLastPositionInfo.section];
            } else {
                item = getItem(position, mLastPositionInfo.section,
                        mLastPositionInfo.offset - 1);
            }
        } else {
            // Rows past the last section fall back to indexing the section list directly by
            // position.
            item = getInfos().get(position);
        }
        return item;
    }

    @Override
    public ImageItem getHolder(int position, View view, ViewGroup parent) {
        ImageItem holder = null;
        findPosition(position);
        // For row 4 with sections of 2 and 3 children this resolves to section 1, child index 0,
        // so getItemHolderForSection is called.
        if (getCountentViewType(position) == TYPE_SECTION) {
            holder = getSectionHolder(position, mLastPositionInfo.section,
                    view);
        } else {
            holder = getItemHolderForSection(position,
                    mLastPositionInfo.section, mLastPositionInfo.offset - 1,
                    view);
        }
        return holder;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        LogUtils.e("position " + position);
        if (getListView() instanceof ListView) {
            // The click position counts the ListView's header views, which the adapter rows do not
            // include, so they are subtracted first; with one header view, click position 1 is row
            // 0, the first section header.
            position -= ((ListView) getListView()).getHeaderViewsCount();
        }
        findPosition(position);
        if (getCountentViewType(position) == TYPE_SECTION) {
            onSectionItemClick(position, mLastPositionInfo.section);
        } else {
            onContentItemClick(position, mLastPositionInfo.section,
                    mLastPositionInfo.offset - 1);
        }
    }
    @Override
    public final int loadMoreData(List<T> content, int pageNum, int pageSize) {
        // Paging here goes through onLoadMoreData and loadMoreSectionData; this hook is final, so
        // subclasses cannot replace it.
        return 0;
    }
    @Override
    public int onLoadMoreData(int pageNum, int pageSize) {
        final List<T> list = new ArrayList<T>();
        // The subclass fills list with the fetched sections and returns a result code, where 200
        // is success.
        int nResult = loadMoreSectionData(list, pageNum, pageSize);
        if (nResult == 200) {
            int tempListSize = 0;
            for (T tempInfo : list) {
                List<E> tempList=tempInfo.getChildItems();
                tempListSize+=tempList.size();
            }
            
            
            // A page with fewer than 20 child rows in total is taken as the last; for example 5
            // sections of 3 children give 15 and stop further loads.
            if (tempListSize < 20) {
                setHashMoreData(false);
            }
            final int newSectionSize = list.size();
            // Data and view changes are posted to the activity, not made on the loading thread.
            mVActivity.post(new Runnable() {
                public void run() {
                    int sectionLenght=getSections().length;
                    // A page may continue the group the list currently ends with: when the first
                    // fetched section has the same group id as the last section, its children are
                    // appended there instead of adding a second header for that group.
                    if (newSectionSize == 1) {
                        if(getInfos().get(sectionLenght-1).getmGroupId()==list.get(0).getmGroupId()){
                            getInfos().get(sectionLenght-1).getChildItems().addAll(list.get(0).getChildItems());
                        }else{
                            getInfos().add(list.get(0));
                        }
                    } else if (newSectionSize > 1) {//首组可能与当前最后一组合并，其余都是新增加的Section
                        if(getInfos().get(sectionLenght-1).getmGroupId()==list.get(0).getmGroupId()){
                            getInfos().get(sectionLenght-1).getChildItems().addAll(list.get(0).getChildItems());
                        }else{
                            getInfos().add(list.get(0));
                        }
                        for(int i=1;i<list.size();i++){
                            getInfos().add(list.get(i));
                        }
                    }
                    notifyDataSetChanged();
                    setLoadingViewVisible(true);
                    setLoadFailedViewVisible(false);
                }
            });
            return 200;
        } else if (isServerError(nResult)) {
            isLoading = false;
            mVActivity.post(new Runnable() {
                public void run() {
                    setLoadingViewVisible(false);
                    setLoadFailedViewVisible(true);
                }
            });
        } else {
            // Any other result ends paging: no more data is requested and the loading view is
            // hidden.
            isLoading = false;
            setHashMoreData(false);
            mVActivity.post(new Runnable() {
                public void run() {
                    setLoadingViewVisible(false);
                }
            });
        }
        // 200 is returned for every outcome; the outcome shows only through the flags and views
        // set above.
        return 200;
    }
    
    

    @Override
    public boolean hasMore() {
        // The constructor's load-more decision reads this value.
        return true;
    }

    @Override
    public int getCountentViewType(int position) {
        findPosition(position);
        // Offset 0 marks a header row; children, and rows past the last section whose offset is
        // -1, use the base adapter's type.
        return (mLastPositionInfo.offset == 0) ? TYPE_SECTION : super
                .getCountentViewType(position);
    }

    @Override
    public int getPositionForSection(int section) {
        int count = 0;
        Object[] sections = getSections();
        int sectionCount = sections.length;
        // Out-of-range sections give -1. Otherwise the result sums header plus children of every
        // earlier section, so section 2 after sections of 2 and 3 children starts at row 7.
        if (section < 0 || section >= sectionCount) {
            count = -1;
        } else {
            for (int i = 0; i < section; i++) {
                count += getItemCount(i) + 1;
            }
        }
        return count;
    }

    @Override
    public int getSectionForPosition(int position) {
        findPosition(position);
        // Gives -1 for rows past the last section.
        return mLastPositionInfo.section;
    }

    /**
     * 列表Item位置 position = offset + 对应条目的实际位置
     * 
     * @param position
     */
    private void findPosition(int position) {
        // getHolder and onItemClick call findPosition and then getCountentViewType for the same
        // row, so the second lookup reuses the cached answer.
        if (position == mLastPositionInfo.position) {
            return;
        }
        Object[] sections = getSections();
        int sectionCount = sections.length;
        int offset = position;
        // Walks the sections, consuming one row per header and then its children. Row 4 with
        // sections of 2 and 3 children leaves 1 after section 0 and stops in section 1 at offset
        // 1, its first child.
        for (int i = 0; i < sectionCount; i++) {
            if (offset == 0) {
                mLastPositionInfo.set(position, i, 0);
                return;
            }
            // 去掉section头部占据的位置
            offset--;
            int itemCount = getItemCount(i);
            if (offset < itemCount) {
                //子条目偏移从1开始，0表示section头部
                mLastPositionInfo.set(position, i, offset + 1);
                return;
            }
            offset -= itemCount;
        }

        // Rows beyond the total get section and offset -1.
        mLastPositionInfo.set(position, -1, -1);
    }

    /**
     * Mutable result of findPosition, updated in place on each new lookup.
     */
    static class PositionInfo {
        private int position;
        private int section;
        private int offset;

        PositionInfo(int position, int section, int offset) {
            this.position = position;
            this.section = section;
            this.offset = offset;
        }

        void set(int position, int section, int offset) {
            this.position = position;
            this.section = section;
            this.offset = offset;
        }
    }

    public abstract ImageItem getSectionHolder(int position, int section,
            View v);

    /**
     * 获取section当前子条目数量
     * 
     * @param section
     * @return
     */
    public abstract int getItemCount(int section);

    /**
     * itemPosition is the zero-based child index within the section.
     */
    public abstract ImageItem getItemHolderForSection(int position,
            int section, int itemPosition, View v);

    /**
     * 获取Section里面的子条目
     * 
     * @param section
     * @param itemPosition
     * @return
     */
    public abstract SectionDataInfo<E> getItem(int position, int section,
            int itemPosition);

    public abstract void onSectionItemClick(int position, int section);

    /**
     * itemPositon is zero-based, the same index given to getItemHolderForSection.
     */
    public abstract void onContentItemClick(int position, int section,
            int itemPositon);
    
    
    /**
     * Fills data with the sections of one page and returns a result code; onLoadMoreData treats
     * 200 as success and sends other codes through isServerError.
     */
    public abstract int loadMoreSectionData(List<T> data, int pageNum,int pageSize);

}
