/*
 * Shows a vertical list of detail pictures, each as wide as the screen with its height scaled to
 * keep the image's proportions. The constructor reads the screen width once from the activity's
 * display, and onChange supplies the images and refreshes. bindView sets each row's height before
 * handing the URL to PicassoCore for loading.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.common.PicassoCore;

import java.util.List;

public class PictrueAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private AppAllBuy app;
	private int displayWidth;
	public List<SnapshotBean> detailImages;

	public PictrueAdapter(AppAllBuy app, Activity activity) {
		this.app = app;
		this.mLayoutInflater = LayoutInflater.from(activity);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// Measured once at construction and reused for every row.
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		displayWidth = mDisplayMetrics.widthPixels;
	}

	public void onChange(List<SnapshotBean> detailImages) {
		this.detailImages = detailImages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return detailImages == null ? 0 : detailImages.size();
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
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_picture_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.picture = (ImageView) convertView
					.findViewById(R.id.picture_ImageView);
			convertView.setTag(holder);
		}
		bindView(position, convertView, parent);
		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		SnapshotBean tempbean = detailImages.get(position);
		// The height scales with the screen width: an 800×600 snapshot on a 1080-pixel-wide screen
		// gives 600 × 1080 / 800 = 810 pixels.
		int height = (int) (tempbean.height * displayWidth / tempbean.width);
		ViewGroup.LayoutParams localLayoutParams = holder.picture.getLayoutParams();
		localLayoutParams.height = height;
		// The layout params are set before loading, so the row already has its final height while
		// the picture is still loading.
		holder.picture.setLayoutParams(localLayoutParams);
		PicassoCore.init(app, tempbean.url, holder.picture);
	}

	public static final class ViewHolder {
		public ImageView picture;
	}
}
