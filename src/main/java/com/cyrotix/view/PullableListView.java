/*
 * Lets a plain ListView start PullToRefreshLayout's pull: the layout asks canPullDown before
 * taking over a downward drag, so the list must be at its very top.
 */
package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Plain ListView that can be pulled down inside a PullToRefreshLayout once it is scrolled fully
 * up.
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        // Position 0 alone is not enough, because a top below zero means the first row is partly
        // scrolled off.
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }
}
