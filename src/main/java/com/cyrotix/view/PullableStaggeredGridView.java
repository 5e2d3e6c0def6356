/*
 * Staggered grid that tells a pull-to-refresh container when a downward pull may begin. This is
 * only when no load is marked in progress and the grid is empty or scrolled so its first item's
 * top is fully visible.
 */
package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;

public class PullableStaggeredGridView extends PageStaggeredGridView implements Pullable {

    /**
     * Set by the caller around a load; while true, canPullDown always returns false.
     */
    private boolean loading = false;

    public PullableStaggeredGridView(Context context) {
        super(context);
    }

    public PullableStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableStaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getLoading() {
        return loading;
    }

    @Override
    public boolean canPullDown() {
        return !loading && (getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0));
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }
}
