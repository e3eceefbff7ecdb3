package com.priravan.common.ui.widget;

import android.graphics.Canvas;

/**
 * Overscroll glow drawn at an edge of a scrolling view (see ViewPager). Instances come from
 * EdgeEffectH.createInstance or EdgeEffectL.createInstance.
 */
public abstract class EdgeEffect {

    /**
     * Sets the size of the glow, in pixels.
     */
    public abstract void setSize(int width, int height);

    public abstract boolean isFinished();

    /**
     * The user pulled past the edge by deltaDistance (a fraction of the view's size).
     */
    public abstract void onPull(float deltaDistance);

    /**
     * The user let go; the glow fades out.
     */
    public abstract void onRelease();

    /**
     * Draws the glow; returns true while it still animates, so the view must draw again.
     */
    public abstract boolean draw(Canvas canvas);
}
