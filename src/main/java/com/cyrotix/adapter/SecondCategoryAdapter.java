package com.cyrotix.adapter;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.CagetoryBean;

import java.util.ArrayList;

/**
 * Lists the sub-categories of one category by name. A null list shows nothing.
 */
public class SecondCategoryAdapter extends CategoryAdapter {

	public SecondCategoryAdapter(AppAllBuy app, ArrayList<CagetoryBean> list) {
		super(app, R.layout.adapter_item_second_category);
		setData(list);
	}
}
