/*
 * Starts an endless, evenly paced full turn about the view's own centre on every attach and clears
 * it on detach, so a detached spinner holds no running animation.
 */
package com.priravan.common.widget;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading spinner: turns its image round its centre, once a second, while it is attached to a
 * window.
 */
public class CustomImageView extends ImageView {

    private static final long TURN_DURATION = 1000;

    public CustomImageView(Activity activity) {
        super(activity);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pivot values of 0.5 relative to self put the pivot at the view's centre whatever its
        // size.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(TURN_DURATION);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
