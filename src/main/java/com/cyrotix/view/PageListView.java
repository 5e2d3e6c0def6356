package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that pages: its OnLoadNextListener is told to load the next page whenever the list
 * is scrolled or laid out with its last rows in view. Callers guard against repeated calls
 * themselves (request in flight, no more items); a failed page is asked for again once the
 * view has moved.
 */
public class PageListView extends ListView {

    /**
     * The next page is asked for once the last visible row is this close to the end; the
     * footer (load-more view) counts as a row.
     */
    private static final int NEAR_END = 2;

    private OnLoadNextListener loadNextListener;
    private int lastFirst = -1;
    private int lastVisible = -1;
    private int lastTotal = -1;

    public PageListView(Context context) {
        super(context);
        init();
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Layout passes repeat the same call; only a changed position counts.
                if (firstVisibleItem == lastFirst && visibleItemCount == lastVisible
                        && totalItemCount == lastTotal) {
                    return;
                }
                lastFirst = firstVisibleItem;
                lastVisible = visibleItemCount;
                lastTotal = totalItemCount;
                int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (loadNextListener != null && visibleItemCount > 0 && dataCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - NEAR_END) {
                    loadNextListener.onLoadNext();
                }
            }
        });
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        this.loadNextListener = listener;
    }
}
