package com.priravan.common.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.util.AnimUtils;
import com.priravan.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A common popup menu widget
 *
 */
public class PopupMenu extends LinearLayout
        implements Animation.AnimationListener {

    /**
     * The Interface OnItemClickListener.
     */
    public interface OnItemClickListener {

        /**
         * On item click.
         *
         * @param index index of the item
         */
        void onItemClick(int index);
    }

    /**
     * The Interface OnPopupAnimationListener.
     */
    public interface OnPopupAnimationListener {

        /**
         * On popup end.
         */
        void onPopupEnd();
    }

    /**
     * Default number of items.
     */
    private static final int DEFAULT_ITEM_COUNT = 3;

    /**
     * Id of UI thread
     */
    private int mUIThreadId;

    /**
     * Is shown or not
     */
    private boolean mShown = false;

    /**
     * Animation for showing the menu
     */
    private Animation mAnimShow;

    /**
     * Animation for hiding the menu
     */
    private Animation mAnimHide;

    /**
     * Listener of user input
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Animation listener
     */
    private OnPopupAnimationListener mOnPopupAnimationListener;

    /**
     * Items of this menu
     */
    private List<TextView> mItems;

    /**
     * Vertical spacing
     */
    private int mRowSpacing;

    /**
     * Horizontal spacing
     */
    private int mColumnSpacing;

    /**
     * Background resource of each item
     */
    private Integer mItemBackgroundRes = null;

    /**
     * Text color of each item
     */
    private Integer mItemTextColor = null;

    /**
     * Text size of each item
     */
    private Integer mItemTextSize = null;

    /**
     * Total number of items
     */
    private int mItemCount;

    /**
     * Gets the vertical spacing
     */
    public int getRowSpacing() {
        return mRowSpacing;
    }

    /**
     * Gets the horizontal spacing
     */
    public int getColumnSpacing() {
        return mColumnSpacing;
    }

    /**
     * Sets the vertical spacing
     */
    public void setRowSpacing(int rowSpacing) {
        mRowSpacing = rowSpacing;
    }

    /**
     * Sets the horizontal spacing
     */
    public void setColumnSpacing(int columnSpacing) {
        mColumnSpacing = columnSpacing;
    }

    /**
     * Sets the on item click listener.
     *
     * @param l the new on item click listener
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Sets the on popup animation listener.
     *
     * @param l the new on popup animation listener
     */
    public void setOnPopupAnimationListener(OnPopupAnimationListener l) {
        mOnPopupAnimationListener = l;
    }

    /**
     * Sets the item background resource id.
     *
     * @param backgroundRes the new item background resource id
     */
    public void setItemBackgroundResource(int backgroundRes) {
        // The value is kept for items added later and also applied to every existing item now.
        // null means no value was ever set.
        mItemBackgroundRes = backgroundRes;

        for (TextView item : mItems) {
            item.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Sets the item text color.
     *
     * @param color the new item text color
     */
    public void setItemTextColor(int color) {
        mItemTextColor = color;
        for (TextView item : mItems) {
            item.setTextColor(color);
        }
    }

    /**
     * Sets the item text size.
     *
     * @param size the new item text size
     */
    public void setItemTextSize(int size) {
        mItemTextSize = size;
        for (TextView item : mItems) {
            // Size is in pixels, not scaled units.
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Construct an instance of PopupMenu
     */
    public PopupMenu(Context context) {
        super(context);
        init();
    }

    /**
     * Init.
     */
    private void init() {
        // Records the constructing thread. show and hide compare against it, so the menu must be
        // constructed on the UI thread.
        mUIThreadId = android.os.Process.myTid();

        mItemCount = 0;
        setOrientation(VERTICAL);
        // The spacing fields still hold their defaults here. setRowSpacing and setColumnSpacing
        // affect only rows and items created afterwards.
        setPadding(mColumnSpacing, mRowSpacing, 0, 0);

        mAnimShow = AnimUtils.makePopupInAnim();
        mAnimShow.setAnimationListener(this);
        mAnimHide = AnimUtils.makePopupOutAnim();
        mAnimHide.setAnimationListener(this);

        // Starts hidden, matching mShown = false.
        setVisibility(View.GONE);

        mItems = new ArrayList<TextView>(DEFAULT_ITEM_COUNT);
    }

    /**
     * New row.
     *
     * @return the item row
     */
    public ItemRow newRow() {
        ItemRow row = new ItemRow(getContext());
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = mRowSpacing;
        // Weight 1 lets rows share the menu height equally when the menu has a fixed height.
        params.weight = 1;
        row.setLayoutParams(params);
        // super.addView adds the row directly as a child of this layout.
        super.addView(row);
        return row;
    }

    /**
     * Show
     */
    public void show(final boolean playAnimation) {
        int callerThreadId = android.os.Process.myTid();

        if (callerThreadId == mUIThreadId) {
            showFromUIThread(playAnimation);
        } else {
            final PopupMenu self = this;
            // Calls from other threads are posted to this view's message queue instead of touching
            // the view directly.
            self.post(new Runnable() {

                @Override
                public void run() {
                    showFromUIThread(playAnimation);
                }
            });
        }
    }

    /**
     * Show from ui thread
     */
    private void showFromUIThread(boolean playAnim) {
        // Repeated show calls do nothing, so a running show animation is not restarted.
        if (!mShown) {
            setVisibility(View.VISIBLE);
            LogUtils.i("showFromUIThread");
            mShown = true;

            if (playAnim) {
                startAnimation(mAnimShow);
            }
        }
    }

    /**
     * Hide
     */
    public void hide(final boolean playAnimation) {
        int callerThreadId = android.os.Process.myTid();

        if (callerThreadId == mUIThreadId) {
            hideFromUIThread(playAnimation);
        } else {
            final PopupMenu self = this;

            self.post(new Runnable() {

                @Override
                public void run() {
                    hideFromUIThread(playAnimation);
                }
            });
        }
    }

    /**
     * Is shown or not
     */
    @Override
    public boolean isShown() {
        // Overrides View.isShown to report this menu's own state, ignoring the visibility of
        // ancestors.
        return mShown;
    }

    /**
     * Hide from ui thread
     */
    private void hideFromUIThread(boolean playAnim) {
        if (mShown) {
            // mShown is cleared at once, so isShown reports false during the hide animation. The
            // view stays visible until onAnimationEnd sets GONE.
            mShown = false;

            if (playAnim) {
                startAnimation(mAnimHide);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set visibility of item.
     *
     * @param index index of the item
     * @param visible visibility of the item
     */
    public void setItemVisible(int index, boolean visible) {
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < mItems.size()) {
            mItems.get(index).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Notify popup animation end
     */
    public void dispatchPopupAnimationEnd() {
        if (mOnPopupAnimationListener != null) {
            mOnPopupAnimationListener.onPopupEnd();
        }
    }

    /**
     * Call when animation starts
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Call when animation ends
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // onPopupEnd fires only after the show animation. Showing without animation or hiding
        // never notifies.
        if (animation == mAnimHide && !mShown) {
            setVisibility(View.GONE);
        } else if (animation == mAnimShow) {
            dispatchPopupAnimationEnd();
        }
    }

    /**
     * Call on each round of animation
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Click listener shared by all items, reports the item index stored in the tag.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        /**
         * Fired when the user clicks a item
         */
        @Override
        public void onClick(View v) {
            Object t = v.getTag();
            // Views without an Integer tag are ignored.
            if (t instanceof Integer && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(((Integer)t).intValue());
            }
        }
    };

    /**
     * This class wrap rows.
     */
    public class ItemRow extends LinearLayout {

        /**
         * Construct an instance of ItemRow
         */
        private ItemRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        /**
         * Add an item to the menu.
         *
         * @param text text of the item
         * @param width width of the item
         * @param height height of the item
         * @return item row
         */
        public ItemRow addItem(CharSequence text, int width, int height) {

            // 创建每个TextView
            TextView item = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.rightMargin = mColumnSpacing;
            // Weight 1 lets items in a row share its width.
            params.weight = 1;
            item.setLayoutParams(params);
            item.setGravity(Gravity.CENTER);

            if (mItemBackgroundRes != null) {
                item.setBackgroundResource(mItemBackgroundRes);
            }

            item.setText(text);

            if (mItemTextColor != null) {
                item.setTextColor(mItemTextColor);
            }

            if (mItemTextSize != null) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
            }

            // The tag is a running index across all rows in insertion order. It matches the
            // positions in mItems that setItemVisible uses.
            item.setTag(mItemCount ++);
            item.setOnClickListener(mOnClickListener);

            super.addView(item);
            mItems.add(item);
            return this;
        }

        /**
         * Add an item to the menu.
         *
         * @param text text of the item
         * @return item row
         */
        public ItemRow addItem(CharSequence text) {
            return addItem(text,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
    }
}
