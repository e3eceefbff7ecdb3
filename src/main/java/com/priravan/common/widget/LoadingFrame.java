package com.priravan.common.widget;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

/**
 * Content frame of a page. show() puts up a loading view and runs load() on a background thread;
 * back on the UI thread it shows createLoadedView() when load() returned true, otherwise
 * createOfflineView(). reset() drops the result so that the next show() loads again.
 */
public abstract class LoadingFrame extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;

    private final MainActivityProxy mFrame;

    private int mState = STATE_IDLE;

    /** Bumped by reset(), so a load still running from before the reset is not shown. */
    private int mGeneration;

    private View mLoadingView;

    public LoadingFrame(MainActivityProxy frame) {
        super(frame.getActivity());
        mFrame = frame;
    }

    /**
     * Runs on a background thread: fetch the data here. Views must not be touched.
     *
     * @return true when the data is there and createLoadedView() can build the content
     */
    public abstract boolean load(View loadingView);

    /** Runs on the UI thread after load() returned true. */
    public abstract View createLoadedView();

    /** Whether a successful load has anything to show; false shows an empty notice instead. */
    public boolean hasContent() {
        return true;
    }

    /** Runs on the UI thread after load() returned false. The default offers a retry on click. */
    public View createOfflineView() {
        TextView tip = createTip("加载失败，点击重试");
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                show();
            }
        });
        return tip;
    }

    /**
     * Inflates through the plug-in's resources. Declared here so that inflate(R.layout.x) inside
     * an anonymous subclass does not bind to View's static inflate.
     */
    public View inflate(int layoutId) {
        return mFrame.inflate(layoutId);
    }

    /** Starts loading, unless a load is running or its result is already shown. */
    public void show() {
        if (mState != STATE_IDLE) {
            return;
        }
        mState = STATE_LOADING;
        final int generation = mGeneration;
        if (mLoadingView == null) {
            mLoadingView = createLoadingView();
        }
        setContent(mLoadingView);
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                try {
                    loaded = load(mLoadingView);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                final boolean result = loaded;
                mFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(generation, result);
                    }
                });
            }
        });
    }

    /** Forgets the current content; the next show() loads again. */
    public void reset() {
        mGeneration++;
        mState = STATE_IDLE;
        removeAllViews();
    }

    private void onLoadFinished(int generation, boolean loaded) {
        if (generation != mGeneration) {
            return;
        }
        mState = STATE_DONE;
        if (!loaded) {
            setContent(createOfflineView());
        } else if (hasContent()) {
            setContent(createLoadedView());
        } else {
            setContent(createTip("暂无内容"));
        }
    }

    private void setContent(View content) {
        removeAllViews();
        if (content != null) {
            // Some pages hand back a view that still sits in a holder layout of their own.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private View createLoadingView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(createTip("加载中…"), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private TextView createTip(String text) {
        TextView tip = new TextView(getContext());
        tip.setText(text);
        tip.setTextColor(Color.GRAY);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tip.setGravity(Gravity.CENTER);
        return tip;
    }
}
