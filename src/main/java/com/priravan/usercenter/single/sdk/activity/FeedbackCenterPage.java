/*
 * Shows a help page of question categories and their questions. getContentView wraps loading in a
 * LoadingFrame. Its load step first reads categories and questions from the local tables through
 * feedbackLocal, takes the first category's version number, and asks FeedbackQuestionsProtocol for
 * newer data: a 200 replaces the local list, while a 201 keeps it. createLoadedView then builds
 * the question list for the first category, the page dots and the paged category strip, all
 * reading the shared mCategories and viewSize. Tapping a category recolors the titles and swaps
 * the adapter's list, and tapping a question passes its content URL to loadurl.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.common.widget.MarketViewPager;
import com.priravan.common.widget.ViewPageAdapter;
import com.priravan.common.ui.widget.ViewPager;
import com.priravan.common.widget.WordBreakTextView;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.db.TableQuestion;
import com.priravan.usercenter.single.sdk.db.TableQuestionCategory;
import com.priravan.usercenter.single.sdk.item.QuestionCategory;
import com.priravan.usercenter.single.sdk.item.QuestionItem;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedbackQuestionsProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心
 * 
 */
public class FeedbackCenterPage extends ActionBarPage implements ViewPager.OnPageChangeListener {
    /**
     * Number of category views per pager page; initIndicotor and initQuestionCategory split
     * mCategories into pages of this size.
     */
    private static final int PAGESIZE = 4;
    /**
     * Index in indictors of the dot currently drawn as selected; it is -1 until onPageSelected
     * first runs, so no earlier dot is reset then.
     */
    private int lastPosition = -1;//上次选中点位置

    private LinearLayout mLayQuestions;
    private RelativeLayout mLayIndicotor;
    private List<ImageView> indictors;
    private ViewPageAdapter mAdapter;
    /**
     * Number of pager pages, computed in initIndicotor and reused by initQuestionCategory, so
     * initIndicotor has to run first.
     */
    private int viewSize;
    private MarketViewPager viewPagerone;
    private List<View> mCategoryViews;
    private List<QuestionCategory> mCategories;
    private Button mBtnFeedback;
    private Button mBtnMyfeedBack;
    public static final String COMEFROM = "COMEFROM";

    private QuestionAdapter questionAdapter;
    /**
     * Every category item view in category order across all pages; its index matches the index in
     * mCategories, which onClickBatching relies on to find the clicked category.
     */
    private List<View> listHead;
    private RelativeLayout mRootView;
    /**
     * Version sent to the server; it stays "0" when no categories are stored locally.
     */
    private String verNO = "0";
    /**
     * Read from the COMEFROM extra; createLoadedView compares it with "login" to hide both
     * feedback buttons.
     */
    private String comeFrom;

    @Override
    public void onPageCreate(Intent bundle) {
        comeFrom = bundle.getStringExtra(COMEFROM);
        super.onPageCreate(bundle);
    }

    @Override
    public View getContentView() {
        LoadingFrame loadFrame = new LoadingFrame(getMainActivityProxy()) {
            @Override
            public boolean load(View loadingView) {
                // Returns true for server codes 200 and 201 and false for any other code.
                boolean loaded = false;
                mCategories = feedbackLocal();
                if (null != mCategories && mCategories.size() > 0) {
                    verNO = mCategories.get(0).getVerNO();
                }
                FeedbackQuestionsProtocol protocol = new FeedbackQuestionsProtocol(getMainActivityProxy(), verNO);
                int code = protocol.request();
                // 200 means the server sent a new list, which replaces the local one; 201 keeps
                // the categories read by feedbackLocal.
                if (code == 200) {
                    mCategories = protocol.getData();
                    loaded = true;
                } else if (code == 201) {
                    loaded = true;
                }
                return loaded;
            }

            @Override
            public View createLoadedView() {
                return FeedbackCenterPage.this.createLoadedView();
            }
        };
        loadFrame.show();
        return loadFrame;
    }

    private View createLoadedView() {

        View contentView = this.inflate(R.layout.feedback_center);
        contentView.setBackgroundDrawable(this.getDrawable(R.drawable.bg));
        mBtnFeedback = (Button) contentView.findViewWithTag("azplg_feedback_center_btn_feedback");
        mBtnMyfeedBack = (Button) contentView.findViewWithTag("azplg_feedback_center_btn_myfeedback");
        // Coming from login hides both buttons; they still get listeners and styles below.
        if (comeFrom.equals("login")) {
            mBtnFeedback.setVisibility(View.GONE);
            mBtnMyfeedBack.setVisibility(View.GONE);
        }
        mBtnFeedback.setOnClickListener(this);
        mBtnMyfeedBack.setOnClickListener(this);
        DrawableUtil.setBtn_Green(mBtnMyfeedBack, this);
        DrawableUtil.setBtn_Blue(mBtnFeedback, this);

        mLayQuestions = (LinearLayout) contentView.findViewWithTag("azplg_feedback_center_ll_questions");
        mLayIndicotor = (RelativeLayout) contentView.findViewWithTag("azplg_feedback_center_rl_indicator");

        ListView listview=(ListView) contentView.findViewWithTag("azplg_feedback_center_list_com");
        // The list starts on the first category's questions. If there are no categories,
        // questionAdapter is never created; if the first has no child items, the list starts empty.
        if (null != mCategories && mCategories.size() > 0) {
            if (null != mCategories.get(0).getmChildItems()) {
                questionAdapter = new QuestionAdapter(mCategories.get(0).getmChildItems());
                listview.setOnItemClickListener(questionAdapter);
                listview.setAdapter(questionAdapter);
                } else {
                questionAdapter = new QuestionAdapter(new ArrayList<QuestionItem>());
                listview.setOnItemClickListener(questionAdapter);
                listview.setAdapter(questionAdapter);
                }
               }

        initIndicotor();
        initQuestionCategory();
        return contentView;
    }

    /**
     * Computes viewSize as categories divided by PAGESIZE, rounded up: 5 categories give 5/4+1 = 2
     * pages, and 8 give 8/4 = 2. Dots are added only when there is more than one page, so with a
     * single page indictors stays null and onPageSelected does nothing.
     */
    private void initIndicotor() {
        viewSize = (mCategories.size() % 4 == 0) ? mCategories.size() / PAGESIZE
                : mCategories.size() / PAGESIZE + 1;
        if (viewSize > 1) {
            indictors = new ArrayList<ImageView>();
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 5 dp gap to the right of each dot.
            param.rightMargin = SysUtils.dip2px(getActivity(), 5);
            for (int i = 0; i < viewSize; i++) {
                ImageView item = new ImageView(getActivity());
                // Every dot starts with the unselected image; onPageSelected switches one of them
                // to ic_service_indictor01.
                item.setImageDrawable(getDrawable(R.drawable.ic_service_indictor02));
                indictors.add(item);
                ll.addView(item, param);
            }
            mLayIndicotor.addView(ll);
        } else {
            return;
        }
    }

    private void initQuestionCategory() {
        // Without categories no pager is built and listHead stays null, so onClickBatching ignores
        // category clicks.
        if (null == mCategories || mCategories.size() == 0) {

            return;
        }

        listHead = new ArrayList<View>();
        viewPagerone = new MarketViewPager(getActivity());
        viewPagerone.setRepeatable(false);
        mCategoryViews = new ArrayList<View>();

        // Each pass builds one horizontal page holding categories i*4 up to i*4+3, capped at the
        // list size; with 6 categories, page 1 holds indices 4 and 5.
        for (int i = 0; i < viewSize; i++) {
            LinearLayout pageView = new LinearLayout(getActivity());
            pageView.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Equal weight spreads the items of a page evenly across its width.
            lp.weight = 1;

            int jmax = (i * 4 + 4);
            if (jmax > mCategories.size()) {
                jmax = mCategories.size();
            }
            for (int j = i * PAGESIZE; j < jmax; j++) {

                View v = inflate(R.layout.quest_category_item);
                
                final QuestionCategory category = mCategories.get(j);
                final ImageView image = ((ImageView) v.findViewWithTag("azplg_quest_category_item_iv_questicon"));
                // Placeholder icon shown until the category's icon URL finishes loading.
                image.setBackgroundDrawable(getDrawable(R.drawable.ic_feedback_question));
                AsyncImageLoader.getInstance(getActivity()).loadDrawable(
                        category.getmIconUrl(), new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void onLoadedFromBackground(final Drawable drawable, String imageUrl) {
                                // The URL check ignores callbacks for a different image; a result
                                // from the background is handed to post before the view is
                                // touched, while a memory-cache hit is applied directly.
                                if (imageUrl.equals(category.getmIconUrl())) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            image.setBackgroundDrawable(drawable);
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onLoadedFromMemCache(Drawable drawable, String imageUrl) {

                                if (imageUrl.equals(category.getmIconUrl())) {
                                    image.setBackgroundDrawable(drawable);
                                }
                            }
                        });
                // The title view and item view are stored on the category object itself.
                mCategories.get(j).setTitle(
                        ((TextView) v.findViewWithTag("azplg_quest_category_item_tv_questname")));
                mCategories.get(j).setViewMain(v);

                mCategories.get(j).getTitle().setText(mCategories.get(j).getmTitle());
                mCategories.get(j).getViewMain().setOnClickListener(this);
                // Category 0 is first set to the normal gray.
                if (j == 0) {
                    ((TextView) v.findViewWithTag("azplg_quest_category_item_tv_questname"))
                            .setTextColor(0xff494949);
                }

                // The item view's own listener leads to onClick, which falls through to
                // onClickBatching.
                v.setOnClickListener(this);
                listHead.add(v);
                pageView.addView(v, lp);
            }
            ((TextView) listHead.get(0).findViewWithTag("azplg_quest_category_item_tv_questname"))
                    .setTextColor(0xff40b8f5);
            // The call just above recolors listHead.get(0) blue on every page pass, so category 0
            // starts highlighted.
            mCategoryViews.add(pageView);

        }
        // The pager goes into the questions layout with one view per page; its page changes reach
        // onPageSelected.
        mLayQuestions.addView(viewPagerone);
        mAdapter = new ViewPageAdapter(mCategoryViews);
        viewPagerone.setAdapter(mAdapter);
        viewPagerone.setOnPageChangeListener(this);

    }

    @Override
    public String getTitle() {
        return "客服中心";
    }

    @Override
    public void onPageNewIntent(Intent bundle) {
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    /**
     * The two button ids open their pages; any other view, including category items, goes to
     * onClickBatching.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_myfeedback:
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.MY_FEEDBACK);
                Intent intent = new Intent();
                // FeedbackListPage shows this TITLE extra as its title.
                intent.putExtra("TITLE", "客服中心");
                startPage(FeedbackListPage.class, intent);
                break;
            case R.id.btn_feedback:
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.ONLINE_FEEDBACK);
                startPage(OnlineFeedbackPage.class, null);
                break;
            default:
                onClickBatching(v);
                break;
        }
    }

    /**
     * Finds the clicked view's index in listHead, which equals its index in mCategories, resets
     * every title to gray, highlights the clicked one and swaps that category's questions into
     * questionAdapter. Views that are not in listHead change nothing.
     */
    private void onClickBatching(View v) {
        if (null == listHead || listHead.size() == 0) {
            return;
        }
        for (int i = 0; i < listHead.size(); i++) {
            if (v == listHead.get(i)) {
                for (View tv : listHead) {
                    ((TextView) tv.findViewWithTag("azplg_quest_category_item_tv_questname"))
                            .setTextColor(0xff494949);
                }
                ((TextView) v.findViewWithTag("azplg_quest_category_item_tv_questname"))
                        .setTextColor(0xff40b8f5);
                // A null child list is accepted here, because getCount returns 0 for it.
                questionAdapter.changeList(mCategories.get(i).getmChildItems());
                questionAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void onHandleMessage(final Message msg) {
        super.onHandleMessage(msg);

    }

    /**
     * Builds categories from the local category table and attaches each stored question to the
     * category at its qid index. Questions are attached only when the category list is non-empty,
     * and the list is returned as findAll gave it.
     */
    public List<QuestionCategory> feedbackLocal() {
        List<QuestionCategory> list = new ArrayList<QuestionCategory>();
        TableQuestion TQuestion = TableQuestion.getInstance(this.getApplicationContext());
        TableQuestionCategory TCategory = TableQuestionCategory.getInstance(this.getApplicationContext());
        list = TCategory.findAll();
        List<QuestionItem> listItem = TQuestion.findAll();
        if (null != list && list.size() > 0) {
            // A question's qid is the position of its category in the stored list.
            for (QuestionItem item : listItem) {
                QuestionCategory category = list.get((int) item.getQid());
                if (category.getmChildItems() == null) {
                    category.setmChildItems(new ArrayList<QuestionItem>());
                }
                category.getmChildItems().add(item);
            }
        }

        return list;
    }

    @Override
    public void onPageDocked(int position, boolean isDragging) {

    }

    @Override
    public void onPageSelected(int position) {
        // indictors is null when there is one page or none, so nothing changes then. Moving from
        // page 0 to page 1 resets dot 0 to unselected and marks dot 1.
        if (null != indictors) {
            if (lastPosition != -1) {
                indictors.get(lastPosition).setImageDrawable(
                        getDrawable(R.drawable.ic_service_indictor02));
            }
            ImageView indictor = indictors.get(position);
            indictor.setImageDrawable(getDrawable(R.drawable.ic_service_indictor01));
            lastPosition = position;
        }
    }

    /**
     * Backs the question list and handles its row clicks; changeList replaces the shown list when
     * a category is chosen.
     */
    class QuestionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public QuestionAdapter(List<QuestionItem> items) {
            this.items = items;
        }

        private List<QuestionItem> items;

        public int getCount() {
            return null == items ? 0 : items.size();
        }

        public QuestionItem getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            WordBreakTextView content;
        }

        /**
         * Builds a row once by adding a single-line WordBreakTextView to the inflated layout and
         * caching it in a ViewHolder tag; recycled rows only get new text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (null == convertView) {
                convertView = inflate(R.layout.question_item);
                convertView.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                ((ImageView) convertView.findViewWithTag("azplg_question_item_iv_arrow"))
                        .setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
                holder = new ViewHolder();
                RelativeLayout layout = (RelativeLayout) convertView.findViewWithTag("azplg_question_item_ll_question_title");
                layout.setGravity(Gravity.CENTER_VERTICAL);
                holder.content = new WordBreakTextView(getActivity());
                holder.content.setTextColor(0xff494949);
                holder.content.setSingleLine();
                holder.content.setGravity(Gravity.CENTER_VERTICAL);
                holder.content.setCalLine(0);
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // 8 px bottom margin under the question text.
                params.setMargins(0, 0, 0, 8);
                layout.addView(holder.content, params);
                convertView.setTag(holder);
            } else {
                if (convertView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            holder.content.setText(items.get(position).getmTitle());
            return convertView;
        }

        /**
         * Callers must call notifyDataSetChanged afterward, as onClickBatching does.
         */
        public void changeList(List<QuestionItem> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the clicked row's content URL and title to loadurl.
            loadurl(items.get(position).getmContentUrl(), items.get(position).getmTitle(), 1);

        }

    }
}
