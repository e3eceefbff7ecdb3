/*
 * Shows the current user's stored messages in two tabs, type 2 on the left and type 1 on the
 * right, and lets the user delete them. initMessageData reads every row for the user's pid and
 * splits the rows into two pools. Each tab's LoadingFrame then moves up to 20 sorted entries from
 * its pool into the visible list with sortList, fetches their text from the server through
 * delBadDate and getMessageContent, and drops entries that come back without a title. A long press
 * or the delete icon puts a tab into delete mode, where the is_del flag on each MessageInfo serves
 * as the selection mark and the adapter's callback keeps the footer in step through
 * refreshSelectAllState. delMessage removes flagged entries from the lists and the local tables,
 * then asks the server to delete them on a background task, while leftDel and rightDel keep delete
 * mode per tab for pageChanged.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.adapter.MessageAdapter;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.TableCertificateBallShow;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.item.MessageInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageContentProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageDelProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * @description 消息
 */
public class MessagePage extends PluginViewPage implements Comparator<MessageInfo> {

    /**
     * Footer for the left tab's delete mode; addLeftFooterView builds it once and reuses it, after
     * which it is only attached and detached.
     */
    private LinearLayout llLeftFooter;

    private LinearLayout llRightFooter;

    /**
     * Entries the left adapter currently shows; pages of 20 are filled in from tempLeftList, and
     * delBadDate and delMessage take entries out.
     */
    private List<MessageInfo> leftList;

    private List<MessageInfo> rightList;

    /**
     * Left pool of type-2 messages not yet shown; sortList sorts it and hands out pages of up to
     * 20, and the adapter also receives it.
     */
    private List<MessageInfo> tempLeftList;

    /**
     * Right pool of type-1 messages, paged the same way as tempLeftList.
     */
    private List<MessageInfo> tempRightList;

    /**
     * Left tab adapter; createLoadedLeftView creates it, so it stays null until the left list has
     * loaded, and onClick checks for that before entering delete mode.
     */
    private MessageAdapter azMessageAdapter;

    private MessageAdapter azMessageRightAdapter;

    /**
     * Left messages flagged for deletion; rebuilt by refreshSelectAllState and set to null on
     * cancel.
     */
    private List<MessageInfo> delLeftList;

    /**
     * Right counterpart of delLeftList, rebuilt by refreshSelectAllState(false) and set to null by
     * cancelSelectAll(false).
     */
    private List<MessageInfo> delRightList;

    /**
     * Every stored row whose M1 column matches the user's pid, before the rows are split by type.
     */
    private List<MessageInfo> messageInfos;

    /**
     * Vertical container of the left list; the delete-mode footer is added below the list and
     * removed from it.
     */
    private LinearLayout mLayoutLeftListView;

    private LinearLayout mLayoutRightListView;

    /**
     * True while llLeftFooter is attached to mLayoutLeftListView; it stops a second long press
     * from adding the footer again.
     */
    private boolean hasLeftFooter = false;

    private boolean hasRightFooter = false;

    /**
     * True while the left tab is in delete mode; pageChanged reads it to choose between the delete
     * icon and the cancel text.
     */
    private boolean leftDel = false;

    private boolean rightDel = false;

    /**
     * getMessageContent sets this when the server returns exactly 20 entries for the left tab;
     * being a primitive, it is copied into the adapter by value when the adapter is built.
     */
    private boolean leftHasMore = false;

    private boolean rightHasMore = false;

    /**
     * Frame around the left list; delMessage resets it and shows it again when deletion empties
     * the list.
     */
    private LoadingFrame leftLoadFrame;

    private LoadingFrame rightLoadFrame;

    private int ID_FOOTERVIEW_DELBUTTON;

    /**
     * Fixed id for the select-all box; both footers use it, and lookups stay apart because each
     * one searches its own footer.
     */
    private static final int ID_FOOTERVIEW_CHECKBOX = 0x1010;

    /**
     * Shows the delete icon and sets the cancel text; both views send their clicks to onClick
     * here, which tells them apart by view id.
     */
    @Override
    public void onPageCreate(Intent bundle) {
        super.onPageCreate(bundle);
        this.mImgFunction.setVisibility(View.VISIBLE);
        this.mImgFunction.setImageDrawable(getDrawable(R.drawable.ic_delete));
        this.mTxtFunction.setText("取消");
        this.mTxtFunction.setOnClickListener(this);
        this.mImgFunction.setOnClickListener(this);
    }

    /**
     * Builds the left tab and also runs initMessageData, so it must run before getRightView, which
     * reads tempRightList without creating it. load returns true only when the first content
     * request answers 200 and leftList still holds at least one entry at the end.
     */
    @Override
    protected View getLiftView() {
        initMessageData();
        leftLoadFrame = new LoadingFrame(getMainActivityProxy()) {
            @Override
            public View createLoadedView() {
                return createLoadedLeftView();
            }

            @Override
            public boolean load(View loadingView) {
                sortList(tempLeftList, leftList);
                if (leftList != null) {
                    if (leftList.size() > 0) {
                        int code = delBadDate(leftList, true);
                        if (code == 200) {
                            // The loop pulls another page only while every entry so far has been
                            // dropped and the server keeps answering 200; a pool of 30 whose first
                            // 20 all lack titles, for example, moves on to the remaining 10.
                            while (leftList.size() == 0 && tempLeftList.size() > 0
                                    && code == 200) {
                                sortList(tempLeftList,
                                        leftList);
                                code = delBadDate(leftList, true);
                            }
                            if (leftList.size() > 0) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
                return false;
            }
        };
        leftLoadFrame.show();
        return leftLoadFrame;
    }

    /**
     * Splits the rows into the two pools: type 2 goes left and type 1 goes right, while other
     * types and rows whose is_del is already set are skipped. A pinned row (istop 1) with
     * is_activity_message 2 is set to 1 before any sorting.
     */
    private void initMessageData() {
        messageInfos = TableMessage
				.getInstance(getApplicationContext())
				.find("M1"
						+ "='" + DataControl.getInstance(getApplicationContext()).getUserInfo().getPid() + "'",
						null, null, null);
        // All four lists are replaced here, so any earlier pages and pools are discarded.
        leftList = new ArrayList<MessageInfo>();
        rightList = new ArrayList<MessageInfo>();
        tempLeftList = new ArrayList<MessageInfo>();
        tempRightList = new ArrayList<MessageInfo>();
        if (messageInfos != null && messageInfos.size() > 0) {
            for (MessageInfo messageInfo : messageInfos) {
                if (messageInfo.getMessage_type() == 2 && !messageInfo.getIs_del()) {
                    if (messageInfo.getIstop() == 1) {
                        if (messageInfo.getIs_activity_message() == 2) {
                            messageInfo.setIs_activity_message(1);
                        }
                    }
                    tempLeftList.add(messageInfo);
                } else {
                    if (messageInfo.getMessage_type() == 1 && !messageInfo.getIs_del()) {
                        if (messageInfo.getIstop() == 1) {
                            if (messageInfo.getIs_activity_message() == 2) {
                                messageInfo.setIs_activity_message(1);
                            }
                        }
                        tempRightList.add(messageInfo);
                    }
                }
            }
        }
    }

    /**
     * Asks the server for the content of every entry in infos. On a 200 answer, it removes each
     * entry whose title is still empty, for instance one the server did not return, from both
     * infos and the message table. On any other code nothing is removed, and the code is returned
     * so the caller's loop can stop.
     */
    private int delBadDate(List<MessageInfo> infos, boolean isLeft) {
        List<MessageInfo> temp = new ArrayList<MessageInfo>();
        JSONArray array = new JSONArray();
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            try {
                MessageInfo messageInfo = infos.get(i);
                // Ids go into the request in list order; an entry that throws while being read is
                // simply left out.
                array.put(messageInfo.getId());
            } catch (Exception e) {
            }
        }
        // getMessageContent fills title, summary and detail in place; any title still empty
        // afterwards marks that entry to be dropped.
        int code = getMessageContent(infos, array, isLeft);
        if (code == 200) {
            for (int i = 0; i < size; i++) {
                try {
                    MessageInfo messageInfo = infos.get(i);
                    if (TextUtil.isEmpty(messageInfo.getTitle())) {
                        temp.add(messageInfo);
                        TableMessage.getInstance(getApplicationContext())
								.remove("M2",
										messageInfo.getId(),
										messageInfo.getPid());
                    }
                } catch (Exception e) {
                }
            }
            infos.removeAll(temp);
        }
        return code;
    }

    /**
     * Sorts the pool with compare and appends its first 20 entries, or all of them if there are
     * fewer, to list; removeAll then strips the moved entries from the pool. With 45 pooled
     * entries, list gains 20 and the pool keeps 25; with 7, list gains 7 and the pool is emptied.
     * An empty pool leaves both lists as they are.
     */
    private void sortList(List<MessageInfo> tempList, List<MessageInfo> list) {
        if (tempList.size() > 0) {
            Collections.sort(tempList, MessagePage.this);
            if (tempList.size() >= 20) {
                for (int i = 0; i < 20; i++) {
                    list.add(tempList.get(i));
                }
                tempList.removeAll(list);
            } else {
                list.addAll(tempList);
                tempList.removeAll(list);
            }
        }
    }

    /**
     * Builds the left tab's loaded view, a vertical layout whose list has zero height and weight
     * 1, so the list fills the space above any footer added later. The adapter receives leftList,
     * the pool, and leftHasMore as it stands at this moment; its checkbox callback feeds
     * refreshSelectAllState(true).
     */
    protected View createLoadedLeftView() {
        mLayoutLeftListView = new LinearLayout(getActivity());
        mLayoutLeftListView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;

        ListView listView = new ListView(getActivity());
        listView.setCacheColorHint(0);
        listView.setSelector(getDrawable(R.drawable.bg_account_list));
        listView.setDivider(getDrawable(R.drawable.divider_shape));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        azMessageAdapter = new MessageAdapter(getMainActivityProxy(),
                leftList, tempLeftList, listView, leftHasMore);
        azMessageAdapter.registerCheckedChanged(new MessageAdapter.CheckedChanged() {

            @Override
            public void onCheckedChanged() {
                refreshSelectAllState(true);
            }
        });
        listView.setAdapter(azMessageAdapter);
        listView.setOnItemClickListener(azMessageAdapter);
        // A long press always turns checkboxes on and redraws. The footer, the toolbar swap and
        // leftDel are applied only when the footer is not yet attached.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                azMessageAdapter.setShowCheckBox(true);
                azMessageAdapter.notifyDataSetChanged();
                if (!hasLeftFooter) {
                    addLeftFooterView();
                    hasLeftFooter = true;
                    mImgFunction.setVisibility(View.GONE);
                    mTxtFunction.setVisibility(View.VISIBLE);
                    leftDel = true;
                }
                return true;
            }
        });
        mLayoutLeftListView.addView(listView, lp);
        return mLayoutLeftListView;
    }

    /**
     * Attaches the left footer, creating it on first use, at 38dp tall with 12dp side and bottom
     * margins; topMargin is set after setMargins because setMargins wrote 0 to it.
     */
    private void addLeftFooterView() {
        if (llLeftFooter == null) {
            llLeftFooter = createFooterView(true);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SysUtils.dip2px(getActivity(), 38));
        lp.setMargins(SysUtils.dip2px(getActivity(), 12), 0, SysUtils.dip2px(getActivity(), 12), SysUtils.dip2px(getActivity(), 12));
        lp.topMargin = SysUtils.dip2px(getActivity(), 12);
        mLayoutLeftListView.addView(llLeftFooter, lp);
    }

    /**
     * Right-tab twin of addLeftFooterView; it attaches llRightFooter below the right list.
     */
    private void addRightFooterView() {
        if (llRightFooter == null) {
            llRightFooter = createFooterView(false);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SysUtils.dip2px(getActivity(), 38));
        lp.setMargins(SysUtils.dip2px(getActivity(), 12), 0, SysUtils.dip2px(getActivity(), 12), SysUtils.dip2px(getActivity(), 12));
        lp.topMargin = SysUtils.dip2px(getActivity(), 12);
        mLayoutRightListView.addView(llRightFooter, lp);
    }

    /**
     * Clears every flag and disables the delete button before detaching the footer; the footer
     * object is kept for reuse, and resetting hasLeftFooter lets the next long press attach it
     * again.
     */
    private void removeLeftFooterView() {
        cancelSelectAll(true);
        mLayoutLeftListView.removeView(llLeftFooter);
        hasLeftFooter = false;
    }

    private void removeRightFooterView() {
        cancelSelectAll(false);
        mLayoutRightListView.removeView(llRightFooter);
        hasRightFooter = false;
    }

    /**
     * Builds the delete-mode footer: the delete button, a 1px separator and a select-all box. The
     * box id and the button tag are how refreshSelectAllState and cancelSelectAll find them again.
     */
    private LinearLayout createFooterView(final boolean isLeft) {
        LinearLayout llFooter = new LinearLayout(getActivity());
        llFooter.setOrientation(LinearLayout.HORIZONTAL);
        final CheckBox chkbox = new CheckBox(getActivity());
        chkbox.setId(ID_FOOTERVIEW_CHECKBOX);
        View mButtonView = getMainActivityProxy().inflate(R.layout.azuc_del_message_button);
        final Button delButton = (Button) mButtonView
                .findViewWithTag("azplg_azuc_del_message_del_mess");
        delButton.setText("删除");
        // The button starts disabled until refreshSelectAllState sees a flagged message.
        delButton.setEnabled(false);
        DrawableUtil.setBtn_Red(delButton, this);
        delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delMessage(isLeft);
            }
        });
        // The delete button takes the remaining width through weight 1 and leaves a 12dp gap
        // before the separator.
        LinearLayout.LayoutParams lpFooter = new LinearLayout.LayoutParams(0, SysUtils.dip2px(getActivity(), 38));
        lpFooter.weight = 1;
        lpFooter.setMargins(0, 0, dip2px(12), 0);
        llFooter.addView(mButtonView, lpFooter);
        // 增加一条分割线
        LinearLayout.LayoutParams lpFooter1 = new LinearLayout.LayoutParams(1, SysUtils.dip2px(getActivity(), 38));
        View view = new View(getActivity());
        view.setBackgroundColor(0xffe1e1e1);
        llFooter.addView(view, lpFooter1);
        LinearLayout.LayoutParams lpFooter2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The default check mark is replaced by a transparent drawable, and checkbox_bg is shown
        // on the right instead; setBounds is required because setCompoundDrawables draws with the
        // drawable's own bounds.
        chkbox.setButtonDrawable(new ColorDrawable(0));
        Drawable drawable = getDrawable(R.drawable.checkbox_bg);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        chkbox.setCompoundDrawables(null, null, drawable, null);
        chkbox.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // A click listener, not a checked-change listener, drives select-all, so the setChecked
        // calls in refreshSelectAllState change the box without flagging or clearing any message.
        chkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkbox.isChecked()) {
                    selectAll(isLeft);
                } else {
                    cancelSelectAll(isLeft);
                }
            }
        });
        lpFooter2.gravity = Gravity.CENTER_VERTICAL;
        chkbox.setPadding(dip2px(12), dip2px(12), 0, dip2px(12));
        llFooter.addView(chkbox, lpFooter2);

        return llFooter;
    }

    /**
     * Collects every visible entry of one tab whose is_del is true, together with its id, and
     * removes those entries from both the visible list and the pool. The tab then leaves delete
     * mode before the rows are deleted locally and on the server. If the list is empty afterwards,
     * the tab's load frame is reset and shown again.
     */
    private void delMessage(boolean isLeft) {
        List<MessageInfo> delList = new ArrayList<MessageInfo>();
        JSONArray array = new JSONArray();
        if (isLeft) {
            for (int i = 0; i < leftList.size(); i++) {
                MessageInfo messageInfo = leftList.get(i);
                if (messageInfo.getIs_del()) {
                    delList.add(messageInfo);
                    array.put(messageInfo.getId());
                }
            }
            leftList.removeAll(delList);
            tempLeftList.removeAll(delList);
            azMessageAdapter.setShowCheckBox(false);
            azMessageAdapter.notifyDataSetChanged();
            mImgFunction.setVisibility(View.VISIBLE);
            mTxtFunction.setVisibility(View.GONE);
            leftDel = false;
            // removeLeftFooterView runs cancelSelectAll, which clears is_del on the remaining
            // entries; delList was collected earlier, so the flags it needed were already read.
            removeLeftFooterView();
        } else {
            for (int i = 0; i < rightList.size(); i++) {
                MessageInfo messageInfo = rightList.get(i);
                if (messageInfo.getIs_del()) {
                    delList.add(messageInfo);
                    array.put(messageInfo.getId());
                }
            }

            rightList.removeAll(delList);
            tempRightList.removeAll(delList);
            azMessageRightAdapter.setShowCheckBox(false);
            azMessageRightAdapter.notifyDataSetChanged();
            mImgFunction.setVisibility(View.VISIBLE);
            mTxtFunction.setVisibility(View.GONE);
            rightDel = false;
            removeRightFooterView();
        }
        delMessageFromDBAndServer(delList, array);
        if (isLeft) {
            if (leftList.size() == 0 && null != leftLoadFrame) {
                leftLoadFrame.reset();
                leftLoadFrame.show();
            }
        } else {
            if (rightList.size() == 0 && null != rightLoadFrame) {
                rightLoadFrame.reset();
                rightLoadFrame.show();
            }
        }
    }

    /**
     * Removes each entry from the message table and from TableCertificateBallShow by id and then
     * calls refreshPop. Only after that does it send the ids to the server on CommonTaskExecutor.
     * A non-200 answer is only logged, so the local rows stay deleted either way.
     */
    private void delMessageFromDBAndServer(List<MessageInfo> delList,
            final JSONArray array) {
        for (MessageInfo messageInfo : delList) {
            TableMessage.getInstance(getApplicationContext()).remove(
					"M2", messageInfo.getId(),
					messageInfo.getPid());
            TableCertificateBallShow.getInstance(getApplicationContext()).removeById(messageInfo.getId());
        }
        getMainActivityProxy().refreshPop();
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                MessageDelProtocol protocol = new MessageDelProtocol(
                        getMainActivityProxy(), array);
                int ret = protocol.request();
                if (ret != 200) {
                    LogUtils.e("删除失败");
                }
            }
        });
    }

    /**
     * Clears the flag on every visible entry of one tab, disables the delete button and drops the
     * delete list. It finds the button through the tab's footer, so that footer must already
     * exist.
     */
    protected void cancelSelectAll(boolean isLeft) {
        if (isLeft) {
            Button delButton = (Button) llLeftFooter
                    .findViewWithTag("azplg_azuc_del_message_del_mess");
            delButton.setEnabled(false);
            delLeftList = null;
            for (int i = 0; i < leftList.size(); i++) {
                MessageInfo messageInfo = leftList.get(i);
                messageInfo.setIs_del(false);
                azMessageAdapter.notifyDataSetChanged();
            }
        } else {
            Button delButton = (Button) llRightFooter
                    .findViewWithTag("azplg_azuc_del_message_del_mess");
            delButton.setEnabled(false);
            delRightList = null;
            for (int i = 0; i < rightList.size(); i++) {
                MessageInfo messageInfo = rightList.get(i);
                messageInfo.setIs_del(false);
                azMessageRightAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the tab's delete list from the is_del flags and sets the footer to match; nothing
     * happens before the footer exists. An entry counts against select-all only if it is both
     * unflagged and not pinned (istop 1), so an empty list also shows the box as checked. For
     * example, one pinned unflagged entry plus two flagged ones gives a checked box, a list of 2
     * and an enabled button.
     */
    protected void refreshSelectAllState(boolean isLeft) {
        if (isLeft) {
            if (llLeftFooter != null) {
                CheckBox checkBox = (CheckBox) llLeftFooter
                        .findViewById(ID_FOOTERVIEW_CHECKBOX);
                Button delButton = (Button) llLeftFooter
                        .findViewWithTag("azplg_azuc_del_message_del_mess");
                // With any checked-change listener removed, the setChecked calls below only change
                // how the box looks.
                checkBox.setOnCheckedChangeListener(null);
                boolean isSelectAll = true;
                if (delLeftList == null) {
                    delLeftList = new ArrayList<MessageInfo>();
                }
                for (int i = 0; i < leftList.size(); i++) {
                    MessageInfo messageInfo = leftList.get(i);
                    // A flagged pinned entry reaches the else branch and is added; an unflagged
                    // pinned entry reaches it too but is not added.
                    if (!messageInfo.getIs_del() && messageInfo.getIstop() != 1) {
                        isSelectAll = false;
                        if (delLeftList.contains(messageInfo)) {
                            delLeftList.remove(messageInfo);
                        }
                    } else {
                        if (messageInfo.getIs_del()
                                && !delLeftList.contains(messageInfo)) {
                            delLeftList.add(messageInfo);
                        }
                    }
                }
                if (isSelectAll && llLeftFooter != null) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                LogUtils.e("llLeftFooter dize " + delLeftList.size());
                if (delLeftList.size() > 0) {
                    delButton.setEnabled(true);
                } else {
                    delButton.setEnabled(false);
                }
            }
        } else {
            if (llRightFooter != null) {
                CheckBox checkBox = (CheckBox) llRightFooter
                        .findViewById(ID_FOOTERVIEW_CHECKBOX);
                Button delButton = (Button) llRightFooter
                        .findViewWithTag("azplg_azuc_del_message_del_mess");
                boolean isSelectAll = true;
                if (delRightList == null) {
                    delRightList = new ArrayList<MessageInfo>();
                }

                checkBox.setOnCheckedChangeListener(null);
                for (MessageInfo messageInfo : rightList) {
                    if (!messageInfo.getIs_del() && messageInfo.getIstop() != 1) {
                        isSelectAll = false;
                        if (delRightList.contains(messageInfo)) {
                            delRightList.remove(messageInfo);
                        }
                    } else {
                        if (messageInfo.getIs_del()
                                && !delRightList.contains(messageInfo)) {
                            delRightList.add(messageInfo);
                        }
                    }
                }
                if (isSelectAll && llRightFooter != null) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                if (delRightList.size() > 0) {
                    delButton.setEnabled(true);
                } else {
                    delButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Flags every non-pinned entry of the tab for deletion, while pinned entries (istop 1) keep
     * their state. The delete button's state is set only by refreshSelectAllState and
     * cancelSelectAll, not here.
     */
    private void selectAll(boolean isLeft) {
        if (isLeft) {
            for (int i = 0; i < leftList.size(); i++) {
                MessageInfo messageInfo = leftList.get(i);
                if (messageInfo.getIstop() != 1) {
                    messageInfo.setIs_del(true);
                }
                azMessageAdapter.notifyDataSetChanged();
            }
        } else {
            for (int i = 0; i < rightList.size(); i++) {
                MessageInfo messageInfo = rightList.get(i);
                if (messageInfo.getIstop() != 1) {
                    messageInfo.setIs_del(true);
                }
                azMessageRightAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors getLiftView for the right tab using rightList, tempRightList and rightHasMore; it
     * relies on initMessageData having already filled tempRightList.
     */
    @Override
    protected View getRightView() {
        rightLoadFrame = new LoadingFrame(getMainActivityProxy()) {
            @Override
            public View createLoadedView() {
                return createLoadedRightView();
            }

            @Override
            public boolean load(View loadingView) {
                sortList(tempRightList, rightList);
                if (rightList != null) {
                    if (rightList.size() > 0) {
                        int code = delBadDate(rightList, false);
                        if (code == 200) {
                            while (rightList.size() == 0 && tempRightList.size() > 0
                                    && code == 200) {
                                sortList(tempRightList,
                                        rightList);
                                code = delBadDate(rightList, false);
                            }
                            if (rightList.size() > 0) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
                return false;
            }

        };
        rightLoadFrame.show();
        return rightLoadFrame;
    }

    /**
     * Requests content for the ids in array. On 200, it copies title, summary, detail and
     * detail_url onto each entry of list whose id equals a returned id, stopping at the first
     * match. Exactly 20 returned entries set the tab's has-more flag, fewer clear it, and more
     * than 20 leave it unchanged. Any other code is returned without touching list or the flags.
     */
    private int getMessageContent(List<MessageInfo> list, JSONArray array,
            boolean isLeft) {
        MessageContentProtocol protocol = new MessageContentProtocol(
                getMainActivityProxy(), array);
        int ret = protocol.request();
        if (ret == 200) {
            @SuppressWarnings("unchecked")
            List<MessageInfo> messageContentList = protocol
                    .getData();
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < messageContentList.size(); j++) {
                    if (list.get(i).getId().equals(messageContentList.get(j).getId())) {
                        list.get(i).setTitle(messageContentList.get(j).getTitle());
                        list.get(i).setSummary(messageContentList.get(j).getSummary());
                        list.get(i).setDetail(messageContentList.get(j).getDetail());
                        list.get(i).setDetail_url(messageContentList.get(j).getDetail_url());
                        LogUtils.e(list.get(i).toString());
                        break;
                    }

                }
            }
            if (isLeft) {
                if (messageContentList.size() == 20) {
                    leftHasMore = true;
                } else if (messageContentList.size() < 20) {
                    leftHasMore = false;
                }
            } else {
                if (messageContentList.size() == 20) {
                    rightHasMore = true;
                } else if (messageContentList.size() < 20) {
                    rightHasMore = false;
                }
            }
        }
        return ret;
    }

    /**
     * Right-tab version of createLoadedLeftView, wired to rightList, tempRightList, rightHasMore
     * and refreshSelectAllState(false).
     */
    protected View createLoadedRightView() {
        mLayoutRightListView = new LinearLayout(getActivity());
        mLayoutRightListView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        ListView listView = new ListView(getActivity());
        listView.setCacheColorHint(0);
        listView.setSelector(getDrawable(R.drawable.bg_account_list));
        listView.setDivider(getDrawable(R.drawable.divider_shape));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        azMessageRightAdapter = new MessageAdapter(getMainActivityProxy(),
                rightList, tempRightList, listView, rightHasMore);
        azMessageRightAdapter.registerCheckedChanged(new MessageAdapter.CheckedChanged() {

            @Override
            public void onCheckedChanged() {
                refreshSelectAllState(false);

            }
        });
        listView.setAdapter(azMessageRightAdapter);
        listView.setOnItemClickListener(azMessageRightAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                azMessageRightAdapter.setShowCheckBox(true);
                azMessageRightAdapter.notifyDataSetChanged();
                if (!hasRightFooter) {
                    addRightFooterView();
                    hasRightFooter = true;
                    mImgFunction.setVisibility(View.GONE);
                    mTxtFunction.setVisibility(View.VISIBLE);
                    rightDel = true;
                }
                return true;
            }
        });
        mLayoutRightListView.addView(listView, lp);
        return mLayoutRightListView;
    }

    /**
     * Redraws both adapters and re-sorts the visible lists in place with compare before handing
     * over to the base class; either adapter may still be null if its tab has not loaded yet.
     */
    @Override
    public void onPageResume() {
        if (azMessageRightAdapter != null) {
            azMessageRightAdapter.notifyDataSetChanged();
        }
        if (azMessageAdapter != null) {
            azMessageAdapter.notifyDataSetChanged();
        }
        if (leftList != null && leftList.size() > 0) {
            Collections.sort(leftList, MessagePage.this);
        }
        if (rightList != null && rightList.size() > 0) {
            Collections.sort(rightList, MessagePage.this);
        }
        super.onPageResume();
    }

    /**
     * Tab 0, the left list, is shown first; in pageChanged and onClick, currentPosition 0 means
     * the left tab and 1 the right tab.
     */
    @Override
    protected int getInitPage() {

        return 0;
    }

    @Override
    public String getTitle() {
        return "消息";
    }

    @Override
    protected String getRtxt() {

        return "系统消息";
    }

    @Override
    protected String getLtxt() {

        return "活动消息";
    }

    /**
     * Restores the toolbar for the tab now showing: the delete icon if that tab is not in delete
     * mode, the cancel text if it is, so each tab keeps its own mode across switches.
     */
    @Override
    public void pageChanged() {
        super.pageChanged();
        if (currentPosition == 0) {
            if (!leftDel) {
                mImgFunction.setVisibility(View.VISIBLE);
                mTxtFunction.setVisibility(View.GONE);
            } else {
                mImgFunction.setVisibility(View.GONE);
                mTxtFunction.setVisibility(View.VISIBLE);
            }
        } else {
            if (!rightDel) {
                mImgFunction.setVisibility(View.VISIBLE);
                mTxtFunction.setVisibility(View.GONE);
            } else {
                mImgFunction.setVisibility(View.GONE);
                mTxtFunction.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The delete icon puts the current tab into delete mode and the cancel text takes it out. On
     * entry, a toast appears if the tab has no adapter yet or an empty list; otherwise the
     * checkboxes, an unchecked footer and the mode flag are switched on.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_function:
                if (currentPosition == 0) {

                    if (llLeftFooter == null && azMessageAdapter == null) {
                        showToastSafe("暂无可删除的消息");
                    } else {
                        if (null == leftList || leftList.size() == 0) {
                            showToastSafe("暂无可删除的消息");
                        } else {
                            if (azMessageAdapter != null) {
                                azMessageAdapter.setShowCheckBox(true);
                                azMessageAdapter.notifyDataSetChanged();
                                addLeftFooterView();
                                CheckBox checkBox = (CheckBox) llLeftFooter
                                        .findViewById(ID_FOOTERVIEW_CHECKBOX);
                                checkBox.setChecked(false);
                                hasLeftFooter = true;
                            }
                            leftDel = true;
                            mImgFunction.setVisibility(View.GONE);
                            mTxtFunction.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (currentPosition == 1) {

                    if (llRightFooter == null && azMessageRightAdapter == null) {
                        showToastSafe("暂无可删除的消息");
                    } else {
                        if (null == rightList || rightList.size() == 0) {
                            showToastSafe("暂无可删除的消息");
                        } else {
                            if (azMessageRightAdapter != null) {
                                azMessageRightAdapter.setShowCheckBox(true);
                                azMessageRightAdapter.notifyDataSetChanged();
                                addRightFooterView();
                                CheckBox checkBox = (CheckBox) llRightFooter
                                        .findViewById(ID_FOOTERVIEW_CHECKBOX);
                                checkBox.setChecked(false);
                                hasRightFooter = true;
                            }
                            rightDel = true;
                            mImgFunction.setVisibility(View.GONE);
                            mTxtFunction.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            // Cancelling restores the icon first, then clears the flags and detaches the footer
            // only if the tab's adapter exists; the mode flag is cleared either way.
            case R.id.tv_function:
                mImgFunction.setVisibility(View.VISIBLE);
                mTxtFunction.setVisibility(View.GONE);
                if (currentPosition == 0) {
                    if (azMessageAdapter != null) {
                        cancelSelectAll(true);
                        removeLeftFooterView();
                        azMessageAdapter.setShowCheckBox(false);
                        azMessageAdapter.notifyDataSetChanged();
                    }
                    leftDel = false;
                } else if (currentPosition == 1) {
                    if (azMessageRightAdapter != null) {
                        cancelSelectAll(false);
                        removeRightFooterView();
                        azMessageRightAdapter.setShowCheckBox(false);
                        azMessageRightAdapter.notifyDataSetChanged();
                    }
                    rightDel = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Orders entries by istop descending, then is_activity_message descending, then is_read
     * ascending, then begin_time descending. For example, istop 1 against 0 gives -1 + 0 = -1, so
     * the pinned entry sorts first; when those are equal, is_read 0 against 1 gives -1, so 0 comes
     * first; finally, a later begin_time sorts earlier.
     */
    @Override
    public int compare(MessageInfo lhs, MessageInfo rhs) {
        if (lhs.getIstop() != rhs.getIstop()) {
            return -lhs.getIstop() + rhs.getIstop();
        }
        if (lhs.getIs_activity_message() != rhs.getIs_activity_message()) {
            return -lhs.getIs_activity_message() + rhs.getIs_activity_message();
        }
        if (lhs.getIs_read() != rhs.getIs_read()) {
            return lhs.getIs_read() - rhs.getIs_read();
        }
        return -Long.valueOf(lhs.getBegin_time()).compareTo(
                Long.valueOf(rhs.getBegin_time()));
    }
}
