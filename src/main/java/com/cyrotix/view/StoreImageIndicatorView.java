package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyrotix.android.R;

/**
 * The store page's banner: an ImageIndicatorView whose layout (view_store_image_indicator) lets
 * the banner adapter size the pager itself (R.id.view_pager) rather than its parent.
 */
public class StoreImageIndicatorView extends ImageIndicatorView {

    public StoreImageIndicatorView(Context context) {
        this(context, null);
    }

    public StoreImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_store_image_indicator);
    }
}
