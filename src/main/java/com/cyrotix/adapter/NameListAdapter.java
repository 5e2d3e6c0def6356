/*
 * Base for picker-dialog lists. A subclass supplies only getName, and getView writes that name
 * into name_TextView of adapter_dialog_list_item, reusing convertView when one is given.
 */
package com.cyrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotix.android.R;

import java.util.List;

/**
 * Lists items by name, in list order, for a picker dialog. A null list shows nothing.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Kept as given; getItem reads it directly by position.
	 */
	private List<T> mList;

	protected NameListAdapter(Context context, List<T> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_dialog_list_item, parent, false);
		}
		// No holder is used, so the name view is looked up on every call, whether the row is new
		// or reused.
		TextView name = (TextView) convertView.findViewById(R.id.name_TextView);
		name.setText(getName(getItem(position)));
		return convertView;
	}

	/**
	 * Called once for each row shown; its result goes straight to setText.
	 */
	protected abstract String getName(T item);
}
