/*
 * Adapts the platform android.widget.EdgeEffect to the abstract EdgeEffect. Every call is
 * forwarded unchanged to one wrapped instance built from the context, so all pull, release and
 * animation state lives in that platform object.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;

/**
 * EdgeEffect drawn by the platform's android.widget.EdgeEffect, which on Lollipop and later
 * draws the Material glow.
 */
public class EdgeEffectH extends EdgeEffect {

    private final android.widget.EdgeEffect mEdge;

    /**
     * Package-private, so code outside this package gets instances through createInstance.
     */
    EdgeEffectH(Context context) {
        mEdge = new android.widget.EdgeEffect(context);
    }

    public static EdgeEffect createInstance(Context context) {
        return new EdgeEffectH(context);
    }

    @Override
    public void setSize(int width, int height) {
        mEdge.setSize(width, height);
    }

    @Override
    public boolean isFinished() {
        return mEdge.isFinished();
    }

    @Override
    public void onPull(float deltaDistance) {
        mEdge.onPull(deltaDistance);
    }

    @Override
    public void onRelease() {
        mEdge.onRelease();
    }

    @Override
    public boolean draw(Canvas canvas) {
        return mEdge.draw(canvas);
    }
}
