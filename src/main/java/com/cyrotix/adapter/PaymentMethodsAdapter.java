/*
 * Lists payment methods, each row showing the method's image and a "pay with" label followed by
 * its name. Data arrives through onChange, which replaces the list and triggers a redraw; until
 * then the adapter has no rows. getView inflates and tags a ViewHolder for each new row view, and
 * bindView fills it.
 */
package com.cyrotix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.PayMethodBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PaymentMethodsAdapter extends BaseAdapter{
	private AppAllBuy app;
	private LayoutInflater mLayoutInflater;
	private List<PayMethodBean> list;
	
	public PaymentMethodsAdapter(AppAllBuy app){
		this.mLayoutInflater = LayoutInflater.from(app);
		this.app = app;
	}
	
	public void onChange(List<PayMethodBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_payment_methods, parent, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		bindView(position, convertView, parent);
		return convertView;
	}
	
	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		PayMethodBean payMethodBean = list.get(position);
		
		// Picasso loads the image asynchronously. When there is no enabled image, the pending
		// request for this ImageView is cancelled before the image is cleared. This keeps a load
		// started for an earlier method on a recycled row from landing later.
		if(payMethodBean.getSnapshotImage() != null && payMethodBean.getSnapshotImage().enabled()){
			Picasso.with(app).load(payMethodBean.getSnapshotImage().url).into(holder.picture);
		} else {
			Picasso.with(app).cancelRequest(holder.picture);
			holder.picture.setImageDrawable(null);
		}
		
		holder.name.setText(app.getText(R.string.pay_with)+" "+payMethodBean.getName());
	}
	
	public final class ViewHolder{
		public ImageView picture;
		public TextView name;
		
		public ViewHolder(View view){
			picture = (ImageView)view.findViewById(R.id.picture_ImageView);
			name = (TextView)view.findViewById(R.id.name_TextView);
		}
	}
}
