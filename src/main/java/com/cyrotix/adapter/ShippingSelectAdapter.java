/*
 * Lists the available shipping methods, one row per DeliveryBean. Each row shows the method's
 * name, its fee multiplied by the item quantity or a free-shipping label, and its delivery-day
 * range. The row at the position given to the constructor shows a visible "selected" marker. The
 * list, selection and quantity are fixed at construction, and no method here changes them.
 */
package com.cyrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.DeliveryBean;

import java.text.DecimalFormat;
import java.util.List;

public class ShippingSelectAdapter extends BaseAdapter {

	private AppAllBuy app;
	/**
	 * Formats prices to two decimals, e.g. 3.5 becomes "3.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private LayoutInflater mLayoutInflater;
	private List<DeliveryBean> deliveryList;
	/**
	 * Index of the row that shows the selected marker; each row's position is compared with it in
	 * bindView.
	 */
	private int position;
	private int quantity;

	public ShippingSelectAdapter(AppAllBuy app, Context contenxt,
			List<DeliveryBean> deliveryList, int position, int quantity) {
		this.mLayoutInflater = LayoutInflater.from(contenxt);
		this.app = app;
		this.deliveryList = deliveryList;
		this.position = position;
		this.quantity = quantity;
	}

	@Override
	public int getCount() {
		return deliveryList == null ? 0 : deliveryList.size();
	}

	@Override
	public Object getItem(int position) {
		return deliveryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_shipping_select_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		bindView(position, convertView, parent);
		return convertView;
	}

	public void bindView(int position, View view, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) view.getTag();
		DeliveryBean bean = deliveryList.get(position);
		// For example, " Standard:".
		holder.name.setText(" " + bean.typeName + ":");
		// shippingFee is parsed from text on every bind. A fee of zero or less shows the
		// free-shipping label. Otherwise a fee of "2.5" with quantity 3 gives 7.5, shown as the
		// app's symbol plus "7.50".
		if (Double.valueOf(bean.shippingFee) <= 0) {
			holder.price.setText(R.string.free_shipping);
		} else {
			double price = Double.valueOf(bean.shippingFee) * quantity;
			holder.price.setText(app.getSymbol()
					+ decimalFormat.format(price));
		}
		// For example, minDays 5 and maxDays 10 show "5-10".
		holder.days.setText(bean.minDays + "-" + bean.maxDays);
		if (this.position == position) {
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space in the layout, so selected and unselected rows
			// line up.
			holder.selected.setVisibility(View.INVISIBLE);
		}
	}

	public final class ViewHolder {
		public TextView name;
		public TextView price;
		public TextView days;
		public View selected;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.name_TextView);
			price = (TextView) view.findViewById(R.id.price_TextView);
			days = (TextView) view.findViewById(R.id.days_TextView);
			selected = view.findViewById(R.id.selected_ImageView);
		}

	}

}
