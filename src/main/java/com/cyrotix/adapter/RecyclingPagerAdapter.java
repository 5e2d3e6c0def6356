package com.cyrotix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter whose pages are plain views made by getView, like a list adapter's rows: views of
 * pages that left the pager are kept and handed back to getView as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> mScrapViews = new ArrayList<View>();

	@Override
	public abstract int getCount();

	/**
	 * Returns the view of the page at position, reusing convertView (a view of an earlier page, or
	 * null) where it can. The view must not be added to the container here.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is rebuilt after notifyDataSetChanged, so it shows the new data.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
