package com.cyrotix.adapter;

import android.content.Context;

import com.cyrotix.bean.CountryBean;

import java.util.List;

/**
 * Lists countries by name, in list order, for a picker dialog.
 */
public class CountryAdapter extends NameListAdapter<CountryBean> {

	public CountryAdapter(Context context, List<CountryBean> list) {
		super(context, list);
	}

	@Override
	protected String getName(CountryBean item) {
		return item.countryName;
	}
}
