/*
 * Lists first-level store categories and forwards taps to a StoreRightFragment. Tapping a name
 * calls showCagetory. The first three rows map to the fixed ALL, NEW and SUPER kinds, and later
 * rows map to OTHER with the category id plus an analytics event. Tapping the arrow, which is
 * shown only from the fourth row on, calls toSecondCategory with the row position.
 */
package com.cyrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.R;
import com.cyrotix.android.StoreRightFragment;
import com.cyrotix.bean.CagetoryBean;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.StoreCagetory;

import java.util.List;

public class StoreFirstCategoryAdapter extends BaseAdapter implements
		View.OnClickListener {
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the most recently bound row's holder; every getView call reassigns it.
	 */
	private ViewHolder viewHolder;
	private List<CagetoryBean> cagetoryList;

	private StoreRightFragment fragment;

	public StoreFirstCategoryAdapter(Context activity, StoreRightFragment fragment) {
		mLayoutInflater = LayoutInflater.from(activity);
		this.fragment = fragment;
	}

	public void onChange(List<CagetoryBean> cagetoryList) {
		this.cagetoryList = cagetoryList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == cagetoryList ? 0 : cagetoryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CagetoryBean; onClick reads beans from cagetoryList
		// by the position tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_item_first_category, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.name_TextView);
			viewHolder.next = (ImageView) convertView
					.findViewById(R.id.nextCategory_ImageView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CagetoryBean cagetoryBean = cagetoryList.get(position);
		viewHolder.name.setText(cagetoryBean.name);
		// Both clickable views carry the row position as a tag, which onClick reads back to pick
		// the category.
		viewHolder.name.setTag(position);
		viewHolder.name.setOnClickListener(this);
		// 前三项（全部、新品、特惠）没有二级分类
		if (position < 3) {
			viewHolder.next.setVisibility(View.GONE);
		} else {
			viewHolder.next.setVisibility(View.VISIBLE);
			// The arrow's tag and listener are set only for rows from index 3 on; rows 0 to 2 hide
			// the arrow, so it cannot be tapped there.
			viewHolder.next.setTag(position);
			viewHolder.next.setOnClickListener(this);
		}

		return convertView;
	}

	public static final class ViewHolder {
		public TextView name;
		public ImageView next;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// The view id tells a name tap from an arrow tap, since this adapter listens to both.
		switch (v.getId()) {
		case R.id.name_TextView:
			if (position == 0) {
				fragment.showCagetory(StoreCagetory.ALL, null, cagetoryList.get(position).name);
			} else if (position == 1) {
				fragment.showCagetory(StoreCagetory.NEW, null, cagetoryList.get(position).name);
			} else if (position == 2) {
				fragment.showCagetory(StoreCagetory.SUPER, null, cagetoryList.get(position).name);
			} else {
			    // Only OTHER categories report a click event, with the category id and name.
			    PiwikCore core = new PiwikCore();
			    core.eventStoreOnClickCategory(cagetoryList.get(position).id, cagetoryList.get(position).name);
				fragment.showCagetory(StoreCagetory.OTHER, cagetoryList.get(position).id, cagetoryList.get(position).name);
			}
			break;
		case R.id.nextCategory_ImageView:
			fragment.toSecondCategory(position);
			break;
		}
	}

}
