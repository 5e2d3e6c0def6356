/*
 * Lists the delivery modes passed in at construction, with one row per mode showing its name, fee
 * and day range. getItem returns the DeliveryBean at a position so a caller can read the chosen
 * mode.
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

import java.util.List;

public class ShippingAdapter extends BaseAdapter {

    private AppAllBuy app;
    private LayoutInflater mLayoutInflater;
    private List<DeliveryBean> deliveryList;

    /**
     * The inflater comes from the given context, while app is used only for the currency symbol.
     */
    public ShippingAdapter(AppAllBuy app, Context contenxt, List<DeliveryBean> deliveryList) {
        mLayoutInflater = LayoutInflater.from(contenxt);
        this.app = app;
        this.deliveryList = deliveryList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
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
            convertView = mLayoutInflater.inflate(R.layout.adapter_shipping_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindView(position, convertView, parent);
        return convertView;
    }

    public void bindView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        DeliveryBean bean = deliveryList.get(position);

        // A mode named "Standard" with fee 4.99 and days 7 to 15 shows " Standard:", the symbol
        // followed by the fee as given, and "7-15".
        holder.name.setText(" " + bean.typeName + ":");
        holder.price.setText(app.getSymbol() + bean.shippingFee);
        holder.days.setText(bean.minDays + "-" + bean.maxDays);
    }

    /**
     * Holds the three text views, looked up once per inflated row.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView price;
        public TextView days;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name_TextView);
            price = (TextView) view.findViewById(R.id.price_TextView);
            days = (TextView) view.findViewById(R.id.days_TextView);
        }
    }
}
