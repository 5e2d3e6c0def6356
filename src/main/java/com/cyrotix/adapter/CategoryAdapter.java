/*
 * Shows each CagetoryBean's name in a single TextView, using a row layout fixed at construction.
 * The public constructor uses the first-level category layout, and the protected one lets a
 * subclass pass any layout that contains name_TextView. setData only swaps the list, so a redraw
 * must follow it. Rows are reused through a holder kept in the view tag.
 */
package com.cyrotix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.CagetoryBean;

import java.util.List;

/**
 * Lists the top-level categories by name, each row with an arrow to its sub-categories.
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<CagetoryBean> cagetoryList;
	/**
	 * Inflated for every new row; it must contain name_TextView, or getView fails on setText.
	 */
	private final int mLayout;

	public CategoryAdapter(AppAllBuy app) {
		this(app, R.layout.adapter_item_first_category);
	}

	protected CategoryAdapter(AppAllBuy app, int layout) {
		mLayoutInflater = LayoutInflater.from(app);
		mLayout = layout;
	}

	/**
	 * The caller redraws with notifyDataSetChanged.
	 */
	public void setData(List<CagetoryBean> list) {
		// A null list shows nothing, because getCount then returns 0.
		cagetoryList = list;
	}

	@Override
	public int getCount() {
		return cagetoryList != null ? cagetoryList.size() : 0;
	}

	@Override
	public CagetoryBean getItem(int position) {
		return cagetoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayout, parent, false);
			holder = new ViewHolder();
			// The name view is looked up once per inflated row and cached in the holder.
			holder.name = (TextView) convertView.findViewById(R.id.name_TextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(getItem(position).name);
		return convertView;
	}

	public static final class ViewHolder {
		public TextView name;
	}
}
