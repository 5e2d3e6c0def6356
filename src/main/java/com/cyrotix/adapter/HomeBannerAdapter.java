/*
 * Pages promotion banners, each an image that opens the screen its banner points to when tapped.
 * The container passed in as homeBannerView is resized from the first banner's image proportions
 * whenever the adapter is built or given a new list, so every page shares that one height. Clicks
 * go through a single listener that reads the page position back from the image's tag.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.UIUtil;

import java.util.List;

public class HomeBannerAdapter extends RecyclingPagerAdapter {

	private Activity activity;
	private AppAllBuy app;
	private LayoutInflater mLayoutInflater;
	private View homeBannberView;

	private List<PromotionBean> homeBannerList;

	public HomeBannerAdapter(AppAllBuy app, Activity activity,
			View homeBannerView, List<PromotionBean> list) {
		// The inflater comes from the application object, not the activity.
		mLayoutInflater = LayoutInflater.from(app);
		this.app = app;
		this.activity = activity;
		this.homeBannberView = homeBannerView;
		homeBannerList = list;
		setHomeBannerHeight();
	}

	@Override
	public int getCount() {
		return homeBannerList == null ? 0 : homeBannerList.size();
	}

	/**
	 * Recomputes the container height from the new first banner before redrawing the pages.
	 */
	public void setHomeBannerList(List<PromotionBean> homeBannerList) {
		this.homeBannerList = homeBannerList;
		setHomeBannerHeight();
		notifyDataSetChanged();
	}

	// Scales the banner container so the first image keeps its aspect ratio at full screen width
	public void setHomeBannerHeight() {
		// Does nothing until the activity, the container and a non-empty list are all present.
		if (activity != null && homeBannberView != null
				&& homeBannerList != null && homeBannerList.size() > 0) {
			DispalayMetricsUtil util = new DispalayMetricsUtil();
			int screenWidth = util.getDisplayWidth(activity);
			PromotionBean bannerBean = homeBannerList.get(0);
			RelativeLayout bannerParent = (RelativeLayout) homeBannberView
					.findViewById(R.id.bannerParent_RelativeLayout);
			ViewGroup.LayoutParams parentLp = bannerParent.getLayoutParams();
			// Without a usable image on the first banner, the current height is kept and the
			// params are reapplied unchanged.
			if (bannerBean.snapshotImage != null
					&& bannerBean.snapshotImage.enabled()) {
				// For example, a 750 by 300 image on a 1080-pixel-wide screen gives 300 * 1080 /
				// 750 = 432 pixels.
				int tmpHeight = (int) (bannerBean.snapshotImage.height
						* screenWidth / bannerBean.snapshotImage.width);
				parentLp.height = tmpHeight;
			}
			bannerParent.setLayoutParams(parentLp);
		}
	}

	/**
	 * Returns the index unchanged.
	 */
	public int getPosition(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.adapter_home_banner_item,
					container, false);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
		}
		bindView(position, view, container);
		return view;
	}

	public void bindView(int position, View view, ViewGroup container) {
		ViewHolder holder = (ViewHolder) view.getTag();
		PromotionBean bannerBean = homeBannerList.get(position);
		// Banners with no usable image have their image hidden, and that image is the only click
		// target.
		if (bannerBean.snapshotImage != null
				&& bannerBean.snapshotImage.enabled()) {
			holder.imageView.setVisibility(View.VISIBLE);
			String uri = bannerBean.snapshotImage.url;
			PicassoCore.init(app, uri, holder.imageView);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		// The position is stored boxed so onPictureClick can look the banner up again.
		holder.imageView.setTag(Integer.valueOf(position));
		holder.imageView.setOnClickListener(onPictureClick);
	}

	public View.OnClickListener onPictureClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			PromotionBean bannerBean = homeBannerList.get(position);
			Intent intent = new Intent();

			// UIUtil.goActivity chooses the destination class from the banner's logicPage,
			// parameters and useHtml, and receives the intent before setClass; the slide animation
			// is applied after starting.
			Class<?> cls = UIUtil.goActivity(intent, bannerBean.logicPage,
					bannerBean.parameters, bannerBean.useHtml);
			intent.setClass(activity, cls);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	public static class ViewHolder {
		public ImageView imageView;

		public ViewHolder(View v) {
			imageView = (ImageView) v
					.findViewById(R.id.picture_ImageView);
		}
	}
}
