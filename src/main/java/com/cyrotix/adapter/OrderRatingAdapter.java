/*
 * Lists order items for rating. A row may show a provider header, the product picture, the title,
 * its SKU attribute pairs and a rating button. getView inflates and tags a ViewHolder once per row
 * view, and bindView fills it from the OrderEntity at that position. The rating button carries its
 * OrderEntity as the view tag, and the shared ratingClick listener reads it back to choose a
 * destination. An item already commented on opens product details; any other item opens the review
 * screen, started for a result.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.OrderRatingActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.android.ReviewAddActivty;
import com.cyrotix.bean.OrderEntity;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.SkuAttributeBean;
import com.cyrotix.common.PicassoCore;

import java.util.ArrayList;

public class OrderRatingAdapter extends BaseAdapter {

	private AppAllBuy app;
	private LayoutInflater mLayoutInflater;
	private Activity activity;
	private ArrayList<OrderEntity> mOrderList;

	public OrderRatingAdapter(AppAllBuy app, Activity activity,ArrayList<OrderEntity> list) {
		this.mLayoutInflater = LayoutInflater.from(activity);
		this.app = app;
		this.activity = activity;
		mOrderList = list;
	}

	@Override
	public int getCount() {
		return mOrderList != null ? mOrderList.size() : 0;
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
			convertView = mLayoutInflater.inflate(R.layout.adapter_order_rating_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		bindView(position, convertView, parent);
		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		OrderEntity mOrder = mOrderList.get(position);
		
		// Only rows the entity flags show the provider header; the others use GONE so the header
		// takes no space.
		if(mOrder.isShowProviderTitile()){
			holder.providerView.setVisibility(View.VISIBLE);
			holder.provider.setText(mOrder.getProviderName());
		}else{
			holder.providerView.setVisibility(View.GONE);
		}
		
		// Without an enabled snapshot the default picture is set explicitly, so a recycled row
		// does not keep the previous item's image.
		if(mOrder.getSnapshot() != null && mOrder.getSnapshot().enabled()){
			PicassoCore.init(app, mOrder.getSnapshot().url, holder.picture);
		}else{
			holder.picture.setImageResource(R.drawable.ic_default_picture_bg);
		}
		
		holder.title.setText(mOrder.getTitle());
		
		// Clears the SKU rows added the last time this view was bound; without it a recycled row
		// would pile up attributes from earlier items.
		holder.skuView.removeAllViews();
		
		if(mOrder.getSkuAttributes() != null){
			for(SkuAttributeBean entity:mOrder.getSkuAttributes()){
				// Each attribute becomes its own inflated row, shown as "name: value".
				View skuView = mLayoutInflater.inflate(R.layout.adapter_order_center_sku, holder.skuView, false);
				
				TextView skuName = (TextView) skuView.findViewById(R.id.name_TextView);
				skuName.setText(entity.getName()+": ");
				
				TextView skuValue = (TextView)skuView.findViewById(R.id.value_TextView);
				skuValue.setText(entity.getValue());
				
				holder.skuView.addView(skuView);
			}
		}
		
		int color;
		// Commented items get the normal background, blue text and the view-rating label.
		// Uncommented items get the selected background, white text and the rating label.
		if(mOrder.isCommented()){
			holder.ratingView.setBackgroundResource(R.drawable.order_rating_nor);
			color =  Color.rgb(89, 187, 255);
			holder.rating.setTextColor(color);
			holder.rating.setText(R.string.view_rating);
		}else{
			holder.ratingView.setBackgroundResource(R.drawable.order_rating_sel);
			color =  Color.rgb(255, 255, 255);
			holder.rating.setTextColor(color);
			holder.rating.setText(R.string.rating);
		}
		
		// The entity is stored on the button because ratingClick is one listener shared by all
		// rows and has no position of its own.
		holder.ratingView.setTag(mOrder);
		holder.ratingView.setOnClickListener(ratingClick);
	}
	
	public View.OnClickListener ratingClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			OrderEntity entity = (OrderEntity)v.getTag();
			
			if(entity.isCommented()){// already reviewed: open the product details
				// The details screen gets a ProductBean with only productId filled in, under the
				// key GoodBean.
				ProductBean bean = new ProductBean();
				bean.productId = entity.getProductId();
				Intent intent = new Intent();
				intent.setClass(activity, ProductDetailsActivity.class);
				intent.putExtra("GoodBean", bean);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			}else{
				// Passes the order-SKU mapping id, snapshot, title, currency symbol and price to
				// the review screen. Its result goes back to the activity under
				// OrderRatingActivity.REQUEST_CODE_ADD_RATING.
				Intent intent = new Intent();
				intent.setClass(activity, ReviewAddActivty.class);
				intent.putExtra("Id", entity.getOrderSkuMappingId());
				intent.putExtra("Snnapshot", entity.getSnapshot());
				intent.putExtra("Name", entity.getTitle());
				intent.putExtra("Symbol", entity.getCurrencySymbol());
				intent.putExtra("Price", entity.getOrderPrice());
				activity.startActivityForResult(intent, OrderRatingActivity.REQUEST_CODE_ADD_RATING);
				activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			}
		}
	};
	
	/**
	 * Child views found once when the row is inflated and reused on every rebind.
	 */
	public final class ViewHolder{
		public View providerView;
		public ImageView portrait;
		public TextView provider;
		public ImageView picture;
		public TextView title;
		public LinearLayout skuView;
		public View ratingView;
		public TextView rating;
		
		public ViewHolder(View view){
			providerView = view.findViewById(R.id.provider_LinearLayout);
			portrait = (ImageView)view.findViewById(R.id.portrait_ImageView);
			provider = (TextView)view.findViewById(R.id.provider_TextView);
			picture = (ImageView)view.findViewById(R.id.picture_ImageView);
			title = (TextView)view.findViewById(R.id.title_TextView);
			skuView = (LinearLayout)view.findViewById(R.id.sku_LinearLayout);
			ratingView = view.findViewById(R.id.rating_View);
			rating = (TextView)view.findViewById(R.id.rating_TextView);
		}
	}
}
