/*
 * Shows a list of products in a RecyclerView. Each card has a picture, the original highest price
 * struck through and the final lowest price. setData replaces the whole list and redraws it.
 * Tapping a card logs an analytics event and opens ProductDetailsActivity, passing the tapped
 * ProductBean under the extra "GoodBean".
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;

import java.util.List;

public class FashionAdapter extends RecyclerView.Adapter<FashionAdapter.ProductHolder> {

	private Activity activity;
	private AppAllBuy app;
	private LayoutInflater mInflater;

	/**
	 * Public and swapped whole by setData. Changing it directly does not notify the RecyclerView.
	 */
	public List<ProductBean> list;

	public FashionAdapter(AppAllBuy app, Activity mActivity) {
		mInflater = LayoutInflater.from(mActivity);
		this.app = app;
		this.activity = mActivity;
	}

	public void setData(List<ProductBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
	}

	@Override
	public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.adapter_main_fragment_product_item, parent,false);
		return new ProductHolder(view);
	}

	@Override
	public void onBindViewHolder(ProductHolder holder, int position) {
		ProductBean bean = list.get(position);
		holder.origin.setText(app.getSymbol() + bean.originHighestPrice);
		// setFlags replaces every paint flag with strike-through, so anti-aliasing is set again
		// afterwards.
		holder.origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.origin.getPaint().setAntiAlias(true);
		holder.price.setText(app.getSymbol() + bean.finalLowestPrice);
		if (bean.snapshot != null && bean.snapshot.enabled()) {
			holder.picture.setVisibility(View.VISIBLE);
			PicassoCore.init(app, bean.snapshot.url, holder.picture);
		} else {
			// INVISIBLE rather than GONE keeps the picture's space, so cards without a picture
			// keep their size.
			holder.picture.setVisibility(View.INVISIBLE);
		}

		// The bean is stored on the card's root view so that the one shared click listener can
		// tell which product was tapped.
		holder.root.setTag(bean);
		holder.root.setOnClickListener(productClick);
	}

	public final class ProductHolder extends RecyclerView.ViewHolder {

		public ImageView picture;
		public TextView origin;
		public TextView price;

		public View pictureView;
		public View root;

		public ProductHolder(View view) {
			super(view);

			root = view;
			pictureView = view.findViewById(R.id.picture_FrameLayout);
			picture = (ImageView) view.findViewById(R.id.picture_ImageView);
			origin = (TextView) view.findViewById(R.id.origin_TextView);
			price = (TextView) view.findViewById(R.id.price_TextView);
		}
	}

	public View.OnClickListener productClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProductBean bean = (ProductBean) v.getTag();
			new PiwikCore().eventHomeOnProductDetail(bean.productId);
			Intent intent = new Intent();
			intent.setClass(activity, ProductDetailsActivity.class);
			// putExtra with an object requires ProductBean to be Parcelable or Serializable.
			intent.putExtra("GoodBean", bean);
			activity.startActivity(intent);
			// Applies the slide transition after starting the activity so that it replaces the
			// default animation.
			activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	};
}
