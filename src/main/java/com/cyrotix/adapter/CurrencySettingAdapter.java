/*
 * Lists currencies by name and symbol, with a check mark on the row whose name matches the current
 * currency code. The constructor reads that code from shared preferences under "currency", setData
 * swaps in the list and refreshes, and getView recycles rows through a ViewHolder before bindView
 * fills them.
 */
package com.cyrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.CurrencyBean;
import com.cyrotix.common.SharedPreferencesUtil;
import com.cyrotix.util.StringUtil;

import java.util.List;

public class CurrencySettingAdapter extends BaseAdapter {

	private List<CurrencyBean> currencyList;

	private LayoutInflater mLayoutInflater;

	private String mCurrencyName;

	public CurrencySettingAdapter(AppAllBuy app, Context context) {
		mLayoutInflater = LayoutInflater.from(context);

		String currencyCode = SharedPreferencesUtil.getString("currency");
		if (!StringUtil.isNull(currencyCode)) {
			setCurrencyCode(currencyCode);
		}
	}

	public void setData(List<CurrencyBean> list) {
		currencyList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setData is called, the list is null and the adapter reports no rows.
		return currencyList == null ? 0 : currencyList.size();
	}

	@Override
	public CurrencyBean getItem(int position) {
		// Valid only after setData and within getCount.
		return currencyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is offered; a recycled row already carries its
		// holder as a tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_currency_setting_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		bindView(position, convertView, parent);
		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = (ViewHolder) convertView.getTag();

		CurrencyBean bean = currencyList.get(position);
		holder.name.setText(bean.getName() + "  " + bean.getSymbol());
		holder.selected.setVisibility(View.VISIBLE);

		// The name is compared with the stored code, ignoring case. When no code is set,
		// equalsIgnoreCase(null) is false and no row is marked.
		if (bean.getName().equalsIgnoreCase(mCurrencyName)) {
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			holder.selected.setVisibility(View.GONE);
		}
	}

	/**
	 * Does not refresh the list; rows already shown keep their mark until they are bound again.
	 */
	public void setCurrencyCode(String currencyCode) {
		mCurrencyName = currencyCode;
	}

	public final class ViewHolder {

		public TextView name;
		public ImageView selected;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.name_TextView);
			selected = (ImageView) view.findViewById(R.id.selected_ImageView);

		}
	}

}
