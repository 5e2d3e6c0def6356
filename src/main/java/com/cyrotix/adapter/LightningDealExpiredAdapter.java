/*
 * Lists flash-sale deals, one row per LightingDealBean. Each row has an image sized to the screen
 * width, a title, the sale price and SKU attributes. When the sale price differs from the original
 * highest price, the row also shows a struck-through original price with a percent-off figure.
 * Data arrives through setDataSet to replace the list or addDataSet to append a page. Taps on the
 * image, title or buy label all go to one listener, which turns the row's product summary into a
 * ProductBean and opens the product details screen.
 */
package com.cyrotix.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.LightningDealActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.LightingDealBean;
import com.cyrotix.bean.LightingDealFlashSkuBean;
import com.cyrotix.bean.LightingDealProductBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.DispalayMetricsUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LightningDealExpiredAdapter extends BaseAdapter {

	private List<LightingDealBean> mList;
	private LightningDealActivity activity;
	private LayoutInflater mInflater;
	/**
	 * Always two decimals; for example, "12.5" shows as 12.50.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	private AppAllBuy app;
	private int mDisplayWidth;

	public LightningDealExpiredAdapter(AppAllBuy app,
			LightningDealActivity activity) {
		this.app = app;
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		DispalayMetricsUtil util = new DispalayMetricsUtil();
		// The screen width is read once here and reused for every row's image height.
		mDisplayWidth = util.getDisplayWidth(activity);
	}

	/**
	 * Invalidated rather than changed, so the list view treats the old rows as no longer valid.
	 */
	public void setDataSet(List<LightingDealBean> mList) {
		this.mList = mList;
		notifyDataSetInvalidated();
	}

	/**
	 * Appends into whatever list object is held, which is the one last given to setDataSet; a null
	 * current list adopts the incoming one.
	 */
	public void addDataSet(List<LightingDealBean> mList) {
		if (this.mList != null) {
			this.mList.addAll(mList);
		} else {
			this.mList = mList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_lighting_deal_expired_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// Any exception while binding, such as a non-numeric price string making BigDecimal throw,
		// is printed, and the row is returned as it stands.
		try {
			bindView(position, convertView, parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent)
			throws Exception {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LightingDealBean bean = mList.get(position);
		LightingDealProductBean product = bean.getProductSummary();
		LightingDealFlashSkuBean sku = bean.getFlashSku();
		// Without a flash SKU the row shows no SKU attributes.
		Map<String, String> skuMap = sku == null
				? Collections.<String, String>emptyMap() : sku.getSkuAttributes();
		holder.picture.setTag(product);
		holder.picture.setOnClickListener(detailClick);
		// Image order of preference is the flash image, then the product snapshot, then a default
		// drawable; the first two scale height to the screen width, so 300 high by 750 wide on a
		// 1080-pixel screen gives 432.
		if (bean.getFlashImg() != null && bean.getFlashImg().enabled()) {
			int tmpPicWidth = (int) (bean.getFlashImg().height * mDisplayWidth / bean
					.getFlashImg().width);
			ViewGroup.LayoutParams vlp = holder.picture.getLayoutParams();
			vlp.height = tmpPicWidth;
			holder.picture.setLayoutParams(vlp);
			PicassoCore.init(app, bean.getFlashImg().url, holder.picture);
		} else if (product.getSnapshot() != null
				&& product.getSnapshot().enabled()) {
			int tmpPicWidth = (int) (product.getSnapshot().height
					* mDisplayWidth / product.getSnapshot().width);
			ViewGroup.LayoutParams vlp = holder.picture.getLayoutParams();
			vlp.height = tmpPicWidth;
			holder.picture.setLayoutParams(vlp);
			PicassoCore.init(app, product.getSnapshot().url, holder.picture);
		} else {
			PicassoCore.init(app, R.drawable.ic_default_picture_bg,
					holder.picture);
		}
		// The buy label, title and picture all carry the same product tag and listener.
		holder.buy.setText(app.getText(R.string.buy_with_discount) + " >>");
		holder.buy.setTag(product);
		holder.buy.setOnClickListener(detailClick);
		holder.title.setText(product.getTitle());
		holder.title.setTag(product);
		holder.title.setOnClickListener(detailClick);
		holder.price.setText(app.getSymbol()
				+ format.format(new BigDecimal(bean.getFsPrice())));
		// Clears SKU rows left from a recycled view before adding this deal's attributes, one
		// inflated name/value row per map entry.
		holder.skuView.removeAllViews();
		for (String key : skuMap.keySet()) {
			View v = mInflater.inflate(
					R.layout.adapter_lighting_deal_expired_sku,
					holder.skuView, false);
			TextView nameTv = (TextView) v.findViewById(R.id.name_TextView);
			nameTv.setText(key + ": ");
			TextView valueTv = (TextView) v.findViewById(R.id.value_TextView);
			valueTv.setText(skuMap.get(key));
			holder.skuView.addView(v);
		}
		// This is a numeric comparison, so "10" and "10.00" count as equal and the discount
		// is hidden.
		if (new BigDecimal(bean.getFsPrice()).compareTo(
				new BigDecimal(product.getOriginHighestPrice())) == 0) {
			holder.discountView.setVisibility(View.GONE);
		} else {
			holder.discountView.setVisibility(View.VISIBLE);
			// The original price is shown as the raw string, not through the 0.00 format.
			String originPriceText = app.getSymbol()
					+ product.getOriginHighestPrice();
			holder.origin.setText(originPriceText);
			holder.origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.origin.getPaint().setAntiAlias(true);

			// Percent off is truncated toward zero: a sale price of 75 against an original of 100
			// gives (1 - 0.75) * 100 = 25, shown as "25% " plus the off string.
			double discount = (1 - (Double.parseDouble(bean.getFsPrice()) / Double
					.parseDouble(product.getOriginHighestPrice()))) * 100;
			holder.discount.setText((int) discount + "% "
					+ app.getString(R.string.off));
		}
	}

	public View.OnClickListener detailClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LightingDealProductBean productBean = (LightingDealProductBean) v
					.getTag();
			// Only the listed fields are copied; the other ProductBean fields keep their defaults.
			ProductBean bean = new ProductBean();
			bean.productId = productBean.getProductId();
			bean.title = productBean.getTitle();
			bean.finalLowestPrice = productBean.getFinalLowestPrice();
			bean.finalHighestPrice = productBean.getFinalHighestPrice();
			bean.originLowestPrice = productBean.getOriginLowestPrice();
			bean.originHighestPrice = productBean.getOriginHighestPrice();
			bean.discount = productBean.getDiscount();
			bean.snapshot = productBean.getSnapshot();
			Intent intent = new Intent();
			intent.setClass(activity, ProductDetailsActivity.class);
			// The details screen receives the bean under the "GoodBean" key.
			intent.putExtra("GoodBean", bean);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	/**
	 * skuView holds the attribute rows rebuilt on each bind; discountView wraps the original-price
	 * and discount texts, which are shown or hidden together.
	 */
	public final class ViewHolder {
		public ImageView picture;
		public TextView buy;
		public TextView title;
		public TextView price;
		public View discountView;
		public TextView origin;
		public TextView discount;
		public LinearLayout skuView;

		public ViewHolder(View v) {
			picture = (ImageView) v.findViewById(R.id.picture_ImageView);
			buy = (TextView) v.findViewById(R.id.buy_TextView);
			title = (TextView) v.findViewById(R.id.title_TextView);
			price = (TextView) v.findViewById(R.id.price_TextView);
			discountView = v.findViewById(R.id.discount_View);
			origin = (TextView) v.findViewById(R.id.origin_TextView);
			discount = (TextView) v.findViewById(R.id.discount_TextView);
			skuView = (LinearLayout) v.findViewById(R.id.sku_LinearLayout);
		}
	}

}
