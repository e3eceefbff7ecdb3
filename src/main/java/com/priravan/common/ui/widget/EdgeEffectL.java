package com.priravan.common.ui.widget;

import android.content.Context;

/**
 * EdgeEffect for systems before Lollipop. The platform's android.widget.EdgeEffect (API 14) draws
 * the Holo glow there, so this uses the same wrapper as EdgeEffectH.
 */
public class EdgeEffectL {

    public static EdgeEffect createInstance(Context context) {
        return new EdgeEffectH(context);
    }
}
