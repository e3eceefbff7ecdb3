package com.priravan.common.widget;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.plugin.framework.PluginPage;

/**
 * ListView with a pull-down header: pulling the top of the list down past the header height and
 * letting go calls {@link OnRefreshListener#onPullRefresh()}; the header stays until
 * {@link #completeRefresh()}.
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onPullRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** The header moves by half the finger distance. */
    private static final int PULL_RATIO = 2;

    private final LinearLayout mHeader;
    private final ProgressBar mProgress;
    private final TextView mTip;
    private final int mHeaderHeight;

    private OnRefreshListener mListener;
    private int mState = STATE_IDLE;
    private float mStartY = -1;

    public RefreshListView(PluginPage page) {
        super(page.getActivity());
        // The header is one row of fixed height; a negative top padding hides it and a
        // positive one stretches it while pulling.
        mHeaderHeight = page.dip2px(50);
        mHeader = new LinearLayout(page.getActivity());
        LinearLayout row = new LinearLayout(page.getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        mHeader.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));

        mProgress = new ProgressBar(page.getActivity());
        int size = page.dip2px(20);
        row.addView(mProgress, new LinearLayout.LayoutParams(size, size));
        mProgress.setVisibility(View.GONE);

        mTip = new TextView(page.getActivity());
        mTip.setTextColor(Color.GRAY);
        mTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = page.dip2px(8);
        row.addView(mTip, lp);

        setHeaderTop(-mHeaderHeight);
        addHeaderView(mHeader, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Hides the header after a refresh, whether it brought data or not. */
    public void completeRefresh() {
        mState = STATE_IDLE;
        mProgress.setVisibility(View.GONE);
        setHeaderTop(-mHeaderHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mState == STATE_REFRESHING) {
                break;
            }
            if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                mStartY = ev.getY();
            }
            int pulled = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / PULL_RATIO;
            if (pulled > 0 && getFirstVisiblePosition() == 0) {
                setHeaderTop(pulled - mHeaderHeight);
                if (pulled >= mHeaderHeight) {
                    mState = STATE_RELEASE;
                    mTip.setText("松开刷新");
                } else {
                    mState = STATE_PULL;
                    mTip.setText("下拉刷新");
                }
                setSelection(0);
                return true;
            }
            if (mState != STATE_IDLE) {
                mState = STATE_IDLE;
                setHeaderTop(-mHeaderHeight);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mStartY = -1;
            if (mState != STATE_PULL && mState != STATE_RELEASE) {
                break;
            }
            if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                mState = STATE_REFRESHING;
                setHeaderTop(0);
                mProgress.setVisibility(View.VISIBLE);
                mTip.setText("正在加载…");
                if (mListener != null) {
                    mListener.onPullRefresh();
                }
            } else {
                mState = STATE_IDLE;
                setHeaderTop(-mHeaderHeight);
            }
            // The list saw no movement while the header was pulled: cancel, so that the end of
            // the pull is not taken as a tap on a row.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderTop(int top) {
        mHeader.setPadding(0, top, 0, 0);
    }
}
