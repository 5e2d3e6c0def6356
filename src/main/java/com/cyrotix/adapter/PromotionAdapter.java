/*
 * Lists promotions, each row showing a title and, when the promotion has an enabled snapshot with
 * a URL, a picture. The picture is as wide as the screen with a proportional height. onChange
 * supplies the list and refreshes. getView binds rows itself and keeps the current holder in the
 * viewHolder field, which is overwritten for every row drawn.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.util.DispalayMetricsUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ViewHolder viewHolder;
	private List<PromotionBean> promotionList;
	private AppAllBuy app = AppAllBuy.getResource();
	private double pictureWidth;

	public PromotionAdapter(Activity activity) {
		mLayoutInflater = LayoutInflater.from(activity);
		DispalayMetricsUtil dm = new DispalayMetricsUtil();
		// The screen width is read once at construction, and every picture is laid out at this
		// width.
		pictureWidth = dm.getDisplayWidth(activity);
	}

	public void onChange(List<PromotionBean> promotionList) {
		this.promotionList = promotionList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return promotionList != null ? promotionList.size() : 0;
	}

	@Override
	public PromotionBean getItem(int position) {
		return promotionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_promotion_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.picture = (ImageView) convertView
					.findViewById(R.id.picture_ImageView);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.name_TextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PromotionBean bean = promotionList.get(position);
		viewHolder.title.setText(bean.title);

		// The picture is hidden with GONE when the snapshot is null, has no URL or is not enabled,
		// so the row shrinks to the title alone.
		if (null != bean.snapshotImage) {
			if (bean.snapshotImage.url != null && bean.snapshotImage.enabled()) {
				viewHolder.picture.setVisibility(View.VISIBLE);
				// A 400×300 snapshot at pictureWidth 1080 gets 300 × 1080 / 400 = 810 pixels. The
				// double width keeps the result fractional until the int cast truncates it.
				int height = (int) (bean.snapshotImage.height * pictureWidth
						/ bean.snapshotImage.width);
				ViewGroup.LayoutParams localLayoutParams = viewHolder.picture
						.getLayoutParams();

				localLayoutParams.height = height;
				viewHolder.picture.setLayoutParams(localLayoutParams);
				Picasso.with(app).load(bean.snapshotImage.url)
						.into(viewHolder.picture);
			} else {
				viewHolder.picture.setVisibility(View.GONE);
			}
		} else {
			viewHolder.picture.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static final class ViewHolder {
		/** 商品图片 */
		public ImageView picture;
		/** 商品标题 */
		public TextView title;
	}
}
