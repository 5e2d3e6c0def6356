package com.cyrotix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.CagetoryBean;

import java.util.ArrayList;

/**
 * Lists the sub-categories of one category by name. A null list shows nothing.
 */
public class SecondCategoryAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<CagetoryBean> cagetoryList;

	public SecondCategoryAdapter(AppAllBuy app, ArrayList<CagetoryBean> list) {
		mLayoutInflater = LayoutInflater.from(app);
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
			convertView = mLayoutInflater.inflate(R.layout.adapter_item_second_category, parent, false);
			holder = new ViewHolder();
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
