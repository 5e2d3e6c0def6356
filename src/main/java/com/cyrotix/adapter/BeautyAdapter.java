/*
 * Shows BeautyBean rows in a BaseAdapter whose whole list is replaced by onChange, which also
 * redraws. getView reuses convertView together with the ViewHolder kept in its tag. It sizes the
 * cover to the display width measured once in the constructor, and loads the cover and the
 * circle-cropped portrait through PicassoCore. It fills the like and comment counts into string
 * resources.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.R;
import com.cyrotix.bean.BeautyBean;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.DispalayMetricsUtil;

import java.util.ArrayList;

/**
 * Lists advertorials: cover picture (full width, in its own aspect ratio), title, the creator's
 * portrait and name, and the like and comment counts.
 */
public class BeautyAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater mLayoutInflater;
	private ArrayList<BeautyBean> mList;
	/**
	 * The display width in pixels, read once when the adapter is built and used to scale every
	 * cover.
	 */
	private int displayWidth;

	public BeautyAdapter(Activity activity) {
		this.activity = activity;
		mLayoutInflater = LayoutInflater.from(activity);
		displayWidth = new DispalayMetricsUtil().getDisplayWidth(activity);
	}

	/**
	 * Keeps the reference it is given; a null list makes getCount return 0, so nothing is shown.
	 */
	public void onChange(ArrayList<BeautyBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public BeautyBean getItem(int position) {
		// The list must be non-null; the list view only asks for positions below getCount.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is nothing to reuse; its holder is stored in the
		// tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_beauty_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeautyBean bean = mList.get(position);
		if (bean.coverImage != null && bean.coverImage.enabled()) {
			// Visibility is set back explicitly because a recycled row may have been hidden by the
			// else branch.
			holder.picture.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holder.picture.getLayoutParams();
			// The height keeps the cover's aspect ratio at full width: a 600 by 900 cover on a
			// 1080-pixel-wide display gets 900 * 1080 / 600 = 1620 pixels.
			params.height = (int) (bean.coverImage.height * displayWidth / bean.coverImage.width);
			holder.picture.setLayoutParams(params);
			PicassoCore.init(activity, bean.coverImage.url, holder.picture);
		} else {
			holder.picture.setVisibility(View.GONE);
		}
		holder.title.setText(bean.title);
		if (bean.creatorAvatar != null && bean.creatorAvatar.enabled()) {
			PicassoCore.init(activity, bean.creatorAvatar.url, new CircleTransform(), holder.portrait);
		} else {
			// Without an enabled avatar, the default portrait drawable is loaded through
			// PicassoCore, with no circle transform.
			PicassoCore.init(activity, R.drawable.ic_review_comment_portrait_bg, holder.portrait);
		}
		holder.name.setText(bean.creatorName);
		// The counts are turned into strings and passed as the format argument of the resource
		// text.
		holder.like.setText(activity.getString(R.string.get_var_like, String.valueOf(bean.totalLike)));
		holder.comment.setText(activity.getString(R.string.get_var_comment,
				String.valueOf(bean.totalComment)));
		return convertView;
	}

	public static final class ViewHolder {
		public ImageView picture;
		public TextView title;
		public ImageView portrait;
		public TextView name;
		public TextView like;
		public TextView comment;

		public ViewHolder(View view) {
			picture = (ImageView) view.findViewById(R.id.picture_ImageView);
			title = (TextView) view.findViewById(R.id.title_TextView);
			portrait = (ImageView) view.findViewById(R.id.portrait_ImageView);
			name = (TextView) view.findViewById(R.id.name_TextView);
			like = (TextView) view.findViewById(R.id.like_TextView);
			comment = (TextView) view.findViewById(R.id.comment_TextView);
		}
	}
}
