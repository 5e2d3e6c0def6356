package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Paging list that can also be pulled down inside a PullToRefreshLayout: the list twin of
 * PullableStaggeredGridView.
 */
public class PullToRefreshList extends PageListView implements Pullable {

    /**
     * While true, canPullDown returns false whatever the scroll position.
     */
    private boolean loading = false;

    public PullToRefreshList(Context context) {
        super(context);
    }

    public PullToRefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean canPullDown() {
        // Not loading, and either empty or scrolled fully up with the first row's top in view.
        if (loading) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }
}
