/*
 * Builds the enter and exit animations for a popup. Each one is an AnimationSet that runs a
 * vertical slide and an alpha fade together. The slide is measured in multiples of the popup's own
 * height, and both parts last POPUP_DURATION milliseconds.
 */
package com.priravan.common.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具
 */
public class AnimUtils {

    /**
     * Both animations use this duration, in milliseconds, so the enter and the exit take the same
     * time.
     */
    private static final long POPUP_DURATION = 200;

    /**
     * The popup slides down from above its own top edge while fading in.
     */
    public static Animation makePopupInAnim() {
        // Passing true makes the set's interpolator drive every child, so the decelerate curve set
        // below applies to both the slide and the fade.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(POPUP_DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    /**
     * The reverse of makePopupInAnim: the popup slides back up while fading out.
     */
    public static Animation makePopupOutAnim() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(POPUP_DURATION);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
    }
}
