package com.cyrotix.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrotix.android.R;

/**
 * Banner: a pager showing the pages of an adapter, with a row of dots under it marking the page
 * in view. Its layout (view_image_indicator) wraps the pager in bannerParent_RelativeLayout, whose
 * height the banner adapter sets. An AutoPlayManager flips the pages on a timer while the banner
 * is in a window.
 */
public class ImageIndicatorView extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private int count;
    private AutoPlayManager autoPlayManager;

    public ImageIndicatorView(Context context) {
        this(context, null);
    }

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.view_image_indicator);
    }

    protected ImageIndicatorView(Context context, AttributeSet attrs, int layoutRes) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_LinearLayout);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Shows the adapter's pages from the first, with one dot per page (none for a single page).
     */
    public void show(PagerAdapter adapter, int count) {
        this.count = count;
        viewPager.setAdapter(adapter);
        indicatorLayout.removeAllViews();
        if (count > 1) {
            int size = getResources().getDimensionPixelSize(R.dimen.indicator_dot_size);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = size / 2;
                lp.rightMargin = size / 2;
                indicatorLayout.addView(dot, lp);
            }
        }
        viewPager.setCurrentItem(0, false);
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(i == position
                    ? R.drawable.indicator_dot_selected : R.drawable.indicator_dot_normal);
        }
    }

    /** Moves to the next page, from the last back to the first. */
    void showNext() {
        PagerAdapter adapter = viewPager.getAdapter();
        int pages = adapter == null ? 0 : Math.min(count, adapter.getCount());
        if (pages > 1) {
            int next = (viewPager.getCurrentItem() + 1) % pages;
            viewPager.setCurrentItem(next, next != 0);
        }
    }

    /** The latest manager plays this banner; an earlier one stops. */
    void setAutoPlayManager(AutoPlayManager manager) {
        if (autoPlayManager != null && autoPlayManager != manager) {
            autoPlayManager.stop();
        }
        autoPlayManager = manager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlayManager != null) {
            autoPlayManager.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoPlayManager != null) {
            autoPlayManager.pause();
        }
        super.onDetachedFromWindow();
    }
}
