/*
 * Shows a 0–10 rating as a horizontal row of five star images, where each unit is half a star.
 * setProgress picks each star's drawable from the PluginPage: a full star for every two units, a
 * half star for an odd remainder and an empty star for the rest. Until setProgress is called the
 * images have no drawable, and values outside 0–10 leave them unchanged.
 */
package com.priravan.common.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.util.SysUtils;

public class StarProgress extends LinearLayout {

    /**
     * The page supplies every star drawable in setProgress.
     */
    private PluginPage  context;
    private ImageView[] mImageView;
    private Activity    activity;

    public StarProgress(PluginPage context) {
        super(context.getActivity());
        activity = context.getActivity();
        this.context = context;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The row always holds exactly five stars, matching the case table below.
        mImageView = new ImageView[5];
        mImageView[0] = new ImageView(activity);
        mImageView[1] = new ImageView(activity);
        mImageView[2] = new ImageView(activity);
        mImageView[3] = new ImageView(activity);
        mImageView[4] = new ImageView(activity);

        // One params object is shared by all five images, giving each, the last included, a 2 dp
        // right margin.
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, SysUtils.dip2px(getContext(), 2), 0);
        addView(mImageView[0], param);
        addView(mImageView[1], param);
        addView(mImageView[2], param);
        addView(mImageView[3], param);
        addView(mImageView[4], param);
    }

    /**
     * Stars 0..4 are filled in order: progress / 2 full stars, then a half star if progress is
     * odd, e.g. 7 gives three full, one half and one empty.
     */
    public void setProgress(int i) {
        switch (i) {
        // Zero sets every star empty; the loop's null checks never skip anything since the
        // constructor fills all five.
        case 0:
            if (mImageView != null && mImageView.length != 0) {
                for (ImageView mView : mImageView) {
                    if (mView != null) {
                        mView.setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
                    }
                }
            }
            break;
        case 1:
            // One unit shows only a half first star.
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_half_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 2:
            // Two units make the first star full.
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 3:
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            // Three units: one full star followed by a half star.
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_half_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 4:
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 5:
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            // Five units: two full stars, then a half third star.
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_half_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 6:
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 7:
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_half_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 8:
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_off_little));
            break;
        case 9:
            // Nine units: four full stars and a half fifth star.
            mImageView[0].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[1].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[2].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[3].setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
            mImageView[4].setImageDrawable(context.getDrawable(R.drawable.ic_star_half_little));
            break;
        case 10:
            // Ten units fill all five stars.
            if (mImageView != null && mImageView.length != 0) {
                for (ImageView mView : mImageView) {
                    if (mView != null) {
                        mView.setImageDrawable(context.getDrawable(R.drawable.ic_star_on_little));
                    }
                }
            }
            // There is no default case, so negative values or values above 10 keep the previous
            // images.
            break;
        }
    }
}
