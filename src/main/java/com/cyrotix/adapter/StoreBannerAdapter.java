/*
 * Pages through a list of promotion banners, loading each image with Picasso into a recycled page
 * view. Whenever a list is supplied, the outer banner view's height is set from the first
 * promotion's image aspect ratio. A tap on a page opens the activity that UIUtil.goActivity picks
 * from that promotion's logicPage, parameters and useHtml fields.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StoreBannerAdapter extends RecyclingPagerAdapter {
	private LayoutInflater mLayoutInflater;
	private List<PromotionBean> list;
	private AppAllBuy app;
	private Activity activity;
	private View bannber;

	public StoreBannerAdapter(AppAllBuy app, Activity activity, View bannber,
			List<PromotionBean> list) {
		this.mLayoutInflater = LayoutInflater.from(app);
		this.app = app;
		this.activity = activity;
		this.bannber = bannber;
		this.list = list;
		// Sizing happens here as well, so a list passed at construction already gets the right
		// banner height.
		setBannerHeight();
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	public void setBannerList(List<PromotionBean> list) {
		this.list = list;
		// 调整Banner的高度
		setBannerHeight();
		notifyDataSetChanged();
	}

	public void setBannerHeight() {
		// 调整Banner的高度
		if (activity != null && bannber != null && list != null && list.size() > 0) {
			DispalayMetricsUtil util = new DispalayMetricsUtil();
			int displayWidth = util.getDisplayWidth(activity);

			PromotionBean promotionBean = list.get(0);

			ViewGroup.LayoutParams layoutParams = bannber.getLayoutParams();
			if (promotionBean.snapshotImage != null
					&& promotionBean.snapshotImage.enabled()) {
				// Scales the image's height to the full screen width; for example a 720 x 360
				// image on a 1080 px screen gives 360 * 1080 / 720 = 540 px. Without an enabled
				// snapshot, the current height is reapplied unchanged.
				layoutParams.height = (int) (promotionBean.snapshotImage.height
						* displayWidth / promotionBean.snapshotImage.width);
			}
			bannber.setLayoutParams(layoutParams);
		}
	}

	public int getPosition(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_home_banner_item, container, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		// 绑定数据
		bindView(position, convertView, container);

		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup container) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		PromotionBean promotionBean = list.get(position);

		if (promotionBean.snapshotImage != null
				&& promotionBean.snapshotImage.enabled()) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			Picasso.with(app).load(promotionBean.snapshotImage.url)
					.into(viewHolder.imageView);
		} else {
			// INVISIBLE keeps the page's size, so a page without an image still fills its slot.
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}
		// The position tag lets the shared click listener look up the promotion in the list at tap
		// time.
		viewHolder.imageView.setTag(position);
		viewHolder.imageView.setOnClickListener(onPictureClickListener);
	}

	public static class ViewHolder {
		public ImageView imageView;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.picture_ImageView);
		}
	}

	public View.OnClickListener onPictureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Integer position = (Integer) view.getTag();

			PromotionBean promotionBean = list.get(position);
			Intent intent = new Intent();
			Class<?> cls = UIUtil.goActivity(intent, promotionBean.logicPage,
					promotionBean.parameters, promotionBean.useHtml);
			intent.setClass(activity, cls);
			activity.startActivity(intent);
			// Slides the new screen in from the right while the current one leaves to the left.
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};
}
