package com.cyrotix.adapter;

import android.content.Context;

import com.cyrotix.bean.ProvinceBean;

import java.util.List;

/**
 * Lists provinces by name, in list order, for a picker dialog.
 */
public class ProvinceAdapter extends NameListAdapter<ProvinceBean> {

	public ProvinceAdapter(Context context, List<ProvinceBean> list) {
		super(context, list);
	}

	@Override
	protected String getName(ProvinceBean item) {
		return item.provinceName;
	}
}
