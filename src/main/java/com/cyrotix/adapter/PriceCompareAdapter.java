/*
 * Lists price comparisons from other websites. Each row shows the site's logo, a product picture,
 * the price with the app's currency symbol and one label: lowest, or cheaper or higher by a
 * spread. setDataSet replaces the list and refreshes, and getDataSet returns that same list.
 * getCount also stores the row count in mCount, which bindView uses to hide the divider under the
 * last row.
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
import com.cyrotix.bean.PriceCompareBean;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.StringUtil;

import java.util.ArrayList;

public class PriceCompareAdapter extends BaseAdapter {

	private ArrayList<PriceCompareBean> list;
	private LayoutInflater mInflater;
	/**
	 * The row count as last computed by getCount; it is updated only when the list is non-null.
	 */
	private int mCount;
	private AppAllBuy app;

	public PriceCompareAdapter(AppAllBuy app) {
		this.mInflater = LayoutInflater.from(app);
		this.app = app;
	}

	public void setDataSet(ArrayList<PriceCompareBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (list != null) {
			mCount = list.size();
			return list.size();
		} else
			return 0;
	}

	public ArrayList<PriceCompareBean> getDataSet() {
		return list;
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
			convertView = mInflater.inflate(R.layout.adapter_price_compare_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		bindView(position, convertView, parent);

		return convertView;
	}
	
	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PriceCompareBean priceCompareBean = list.get(position);

		// A missing or disabled logo is made INVISIBLE rather than GONE, so the row keeps its
		// layout.
		if (priceCompareBean.getWebsiteLogo() != null && priceCompareBean.getWebsiteLogo().enabled()) {
			holder.logo.setVisibility(View.VISIBLE);
			PicassoCore.init(app, priceCompareBean.getWebsiteLogo().url, holder.logo);
		} else {
			holder.logo.setVisibility(View.INVISIBLE);
		}

		holder.price.setText(app.getSymbol() + priceCompareBean.getPrice());
		
		// When StringUtil.isNull reports no image URL, the default picture drawable is loaded
		// instead.
		if(StringUtil.isNull(priceCompareBean.getImageUrl())){
			PicassoCore.init(app, R.drawable.ic_default_picture_bg, holder.picture);
		}else{
			PicassoCore.init(app, priceCompareBean.getImageUrl(), holder.picture);
		}

		// All three labels are hidden first, so a recycled row shows only the one chosen below.
		holder.lowest.setVisibility(View.GONE);
		holder.cheaper.setVisibility(View.GONE);
		holder.higher.setVisibility(View.GONE);

		if (priceCompareBean.isLowerPrice()) {//显示Lowest Price
			holder.lowest.setVisibility(View.VISIBLE);
		} else {//显示cheaper或Higher
			// When isLowerThanAllbuy is true the spread is labelled cheaper, otherwise higher. The
			// text is the currency symbol, then the spread, then the label word.
			if (priceCompareBean.isLowerThanAllbuy()) {
				holder.cheaper.setVisibility(View.VISIBLE);
				holder.cheaper.setText(app.getSymbol() + priceCompareBean.getSpreadPrice() + " " + app.getString(R.string.cheaper));
			} else {
				holder.higher.setVisibility(View.VISIBLE);
				holder.higher.setText(app.getSymbol() + priceCompareBean.getSpreadPrice() + " " + app.getString(R.string.higher));
			}
		}

		// With five rows mCount is 5, so only position 4 hides its divider. This relies on
		// getCount having run since the last setDataSet.
		if (position == mCount - 1) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
	}
	
	public final class ViewHolder {
		public ImageView picture;
		public TextView price;
		public ImageView logo;
		public TextView lowest;
		public TextView cheaper;
		public TextView higher;
		public View divider;
		
		public ViewHolder(View view){
			picture = (ImageView)view.findViewById(R.id.picture_ImageView);
			price = (TextView)view.findViewById(R.id.price_TextView);
			logo = (ImageView)view.findViewById(R.id.logo_ImageView);
			
			lowest = (TextView)view.findViewById(R.id.lowest_TextView);
			cheaper = (TextView)view.findViewById(R.id.cheaper_TextView);
			higher = (TextView)view.findViewById(R.id.higher_TextView);

			divider = view.findViewById(R.id.divider_View);
		}
	}
}
