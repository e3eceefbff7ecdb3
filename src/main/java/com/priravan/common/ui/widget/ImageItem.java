package com.priravan.common.ui.widget;

import android.view.View;

/**
 * A list row (view holder) that shows images. The list adapter asks the rows on screen to load
 * their images when scrolling stops and to cancel the loads while it flings.
 */
public interface ImageItem {

    /**
     * The row's root view.
     */
    View getRootView();

    void loadImages();

    void cancelLoadImages();
}
