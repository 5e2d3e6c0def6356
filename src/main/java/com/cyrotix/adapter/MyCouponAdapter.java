/*
 * Shows a sectioned coupon list in which each Item is either a TITLE header or a coupon whose tag
 * picks its styling. getView inflates one of two layouts by item tag and reuses a recycled row
 * only when its holder type matches. It then fills the row with bindTitleView or bindContentView.
 * Coupon rows show the description, the validity range, the full and remaining amounts, and a
 * background chosen by status.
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
import com.cyrotix.android.MyCouponFragment.Item;
import com.cyrotix.android.MyCouponFragment.Tag;
import com.cyrotix.android.R;
import com.cyrotix.bean.CouponBean;
import com.cyrotix.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCouponAdapter extends BaseAdapter {

	private int padding;
	private List<Item> mList;
	/**
	 * The US locale keeps month abbreviations in English whatever the device language.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy",
			Locale.US);
	private LayoutInflater mLayoutInflater;
	private AppAllBuy app;
	private Context context;

	public MyCouponAdapter(AppAllBuy app, Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		// The value DensityUtil.dip2px returns for 3, reapplied to every coupon row.
		padding = DensityUtil.dip2px(context, 3);
		this.app = app;
		this.context = context;
	}

	public void setData(List<Item> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		Item item = mList.get(position);
		if (item.getTag() == Tag.TITLE) {
			// The adapter declares no separate view types, so a recycled row may come from the
			// other layout; the holder's class decides whether it can be reused.
			if (convertView == null
					|| (!(convertView.getTag() instanceof TitleViewHolder))) {
				convertView = mLayoutInflater.inflate(
						R.layout.adapter_coupon_title, parent, false);
				TitleViewHolder holder = new TitleViewHolder(convertView);
				convertView.setTag(holder);
			}
			bindTitleView(position, convertView, parent, item.getTitle());
		} else {
			if (convertView == null
					|| (!(convertView.getTag() instanceof ContentViewHolder))) {
				convertView = mLayoutInflater.inflate(
						R.layout.adapter_coupon_content, parent, false);
				ContentViewHolder holder = new ContentViewHolder(convertView);
				convertView.setTag(holder);
			}
			bindContentView(position, convertView, parent, item.getTag(),
					item.getBean());
		}

		return convertView;
	}

	public void bindTitleView(int position, View convertView, ViewGroup parent,
			String title) {
		TitleViewHolder holder = (TitleViewHolder) convertView.getTag();
		holder.title.setText(title);
	}

	public void bindContentView(int position, View convertView,
			ViewGroup parent, Tag tag, CouponBean bean) {
		ContentViewHolder holder = (ContentViewHolder) convertView.getTag();
		holder.title.setText(bean.getDescription());
		// Timestamps are passed to Date as epoch milliseconds; the row shows start and end joined
		// by a hyphen, both in the MMM d, yyyy pattern.
		Date start = new Date(bean.getEffictiveTime());
		String time = format.format(start);
		Date end = new Date(bean.getExpiredTime());

		time += "-" + format.format(end);

		holder.time.setText(time);
		// The full amount is the currency symbol joined directly to the raw coupon amount.
		holder.total.setText(app.getSymbol() + bean.getCouponAmount());
		// available_var receives the currency symbol joined to the remaining amount as its format
		// argument.
		holder.left.setText(context.getString(R.string.available_var, app.getSymbol() + bean.getLeftAmount()));
		// Available and expired coupons differ only in background; both hide the overdue image.
		if (tag == Tag.AVAILABLE) {
			holder.container
					.setBackgroundResource(R.drawable.coupon_available_bg);
			holder.overdue.setVisibility(View.GONE);
		} else if (tag == Tag.EXPIRED) {
			holder.container
					.setBackgroundResource(R.drawable.coupon_expired_bg);
			holder.overdue.setVisibility(View.GONE);
		} else {
			// Any tag other than AVAILABLE or EXPIRED gets the used-up background and the visible
			// overdue image.
			holder.container
					.setBackgroundResource(R.drawable.coupon_use_out_bg);
			holder.overdue.setVisibility(View.VISIBLE);
		}
		// Setting a background resource can replace the view's padding with the drawable's own, so
		// the padding is restored after each background change.
		holder.container.setPadding(padding, padding, padding, padding);

	}

	/**
	 * Holder for section header rows, which only set their title text.
	 */
	public final class TitleViewHolder {
		public TextView title;

		public TitleViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.title_TextView);
		}
	}

	/**
	 * Holder for coupon rows; container is the view whose background and padding mark the coupon's
	 * status.
	 */
	public final class ContentViewHolder {
		public View container;
		public TextView title;
		public TextView time;
		public TextView total;
		public TextView left;
		public ImageView overdue;

		public ContentViewHolder(View v) {
			container = v.findViewById(R.id.container);
			title = (TextView) v.findViewById(R.id.title_TextView);
			time = (TextView) v.findViewById(R.id.time_TextView);
			total = (TextView) v.findViewById(R.id.total_TextView);
			left = (TextView) v.findViewById(R.id.left_TextView);
			overdue = (ImageView) v.findViewById(R.id.overdue_ImageView);
		}
	}

}
