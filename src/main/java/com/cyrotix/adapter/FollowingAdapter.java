/*
 * Backs a list of followed users. Each row shows the followed user's name, a circular avatar or a
 * placeholder, a count of new products when that count is positive, and an arrow icon that toggles
 * the follow state. Tapping the arrow sends a follow or unfollow POST through the app's Volley
 * queue. The matching response listener flips the entity's selected flag and calls
 * notifyDataSetChanged, so bindView redraws the icon. A single flag for the whole adapter blocks
 * further taps until a response or error listener clears it, so only one request across the list
 * is in flight.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.FollowingEntity;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class FollowingAdapter extends BaseAdapter implements
		View.OnClickListener {

	private final String TAG = FollowingAdapter.class.getName();
	/**
	 * Tag under which follow requests are queued; unfollow requests use the second tag.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	// Guards against firing a second follow/unfollow request while one is pending
	private boolean requestingOrNot = false;

	private List<FollowingEntity> mFollowList;
	private LayoutInflater mLayoutInflater;
	private Activity activity;
	private AppAllBuy app;

	public FollowingAdapter(AppAllBuy app, Activity context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.app = app;
		activity = context;
	}

	/**
	 * Keeps the caller's list reference and redraws; a null list gives an empty view through
	 * getCount.
	 */
	public void setData(List<FollowingEntity> list) {
		mFollowList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFollowList == null ? 0 : mFollowList.size();
	}

	@Override
	public FollowingEntity getItem(int position) {
		// Unlike getCount, this does not check for a null list.
		return mFollowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows get a ViewHolder tag; recycled rows already carry one, and
		// bindView depends on it being there.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.fragment_following_list_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.picture = (ImageView) convertView
					.findViewById(R.id.picture_ImageView);
			holder.title = (TextView) convertView
					.findViewById(R.id.following_title);
			holder.pargraph = (TextView) convertView
					.findViewById(R.id.following_pargraph);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.following_arrow);
			convertView.setTag(holder);
		}
		bindView(position, convertView, parent);
		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		FollowingEntity bean = mFollowList.get(position);
		holder.title.setText(bean.getBeFollowedUserName());
		// With a usable image the avatar is loaded cropped by CircleTransform; otherwise the
		// portrait placeholder is loaded into the same view, so a recycled row does not keep
		// another user's picture.
		if (bean.getImage() != null && bean.getImage().enabled()) {
			PicassoCore.init(app, bean.getImage().url, new CircleTransform(),
					holder.picture);
		} else {
			PicassoCore.init(app, R.drawable.ic_review_comment_portrait_bg,
					holder.picture);
		}

		// For example, a quantity of 3 shows "3 " plus the new_arrival string plus " !"; zero or
		// less hides the line.
		if (bean.getNewProductQuantity() > 0) {
			holder.pargraph.setVisibility(View.VISIBLE);
			holder.pargraph.setText(bean.getNewProductQuantity()
					+ " "
					+ app.getString(R.string.new_arrival)
					+ " !");
		} else {
			holder.pargraph.setVisibility(View.GONE);
		}
		// The arrow carries its row's entity so the shared onClick knows which user to act on.
		holder.arrow.setTag(bean);
		holder.arrow.setOnClickListener(this);
		// isSelected means currently followed: the following icon is shown, and a tap will
		// unfollow.
		if (bean.isSelected()) {
			holder.arrow.setImageResource(R.drawable.following);
		} else {
			holder.arrow.setImageResource(R.drawable.follow);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps made while a request is pending are dropped, not queued.
		if (requestingOrNot == false) {
			requestingOrNot = true;
			FollowingEntity bean = (FollowingEntity) v.getTag();
			// The direction is chosen from the current state; the state itself changes only when
			// the server answers successfully.
			if (bean.isSelected()) {
				unFollow(bean);
			} else {
				follow(bean);
			}
		}
	}

	public void follow(FollowingEntity bean) {
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postFollowAdvertorial(
				bean.getBeFollowedUserId(), bean.getBeFollowedUserType());
		AddResponse r = new AddResponse(bean);
		AddError e = new AddError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public void unFollow(FollowingEntity bean) {
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postUnFollowAdvertorial(
				bean.getBeFollowedUserId(), bean.getBeFollowedUserType());
		DeleteResponse r = new DeleteResponse(bean);
		DeleteError e = new DeleteError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	public class AddResponse implements Response.Listener<BasicMessage> {
		private FollowingEntity bean;

		public AddResponse(FollowingEntity bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			// Cleared first so a later tap works whatever the response contains.
			requestingOrNot = false;
			try {
				// On success the entity is marked followed and the list rebinds, switching the
				// arrow to the following icon.
				if (!response.isError()) {
					bean.setSelected(true);
					notifyDataSetChanged();
				} else {
					// A failed response leaves the selection unchanged; the login screen opens
					// only when ResponseUtil reports that a login is needed.
					if (ResponseUtil.needToLogin(activity, response)) {
						if (activity != null) {
							Intent intent = new Intent();
							intent.setClass(activity, ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public class AddError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or parse failures only release the tap lock; the row keeps its previous
			// state.
			requestingOrNot = false;
		}
	}

	public class DeleteResponse implements Response.Listener<BasicMessage> {
		private FollowingEntity bean;

		public DeleteResponse(FollowingEntity bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			requestingOrNot = false;
			try {
				if (!response.isError()) {
					// Mirror of AddResponse: success marks the user as not followed and rebinds to
					// the follow icon.
					bean.setSelected(false);
					notifyDataSetChanged();
				} else {
					if (ResponseUtil.needToLogin(activity, response)) {
						if (activity != null) {
							Intent intent = new Intent();
							intent.setClass(activity, ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public class DeleteError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			requestingOrNot = false;
		}
	}

	/**
	 * Caches row subviews so bindView avoids repeated findViewById calls; pargraph is the
	 * new-products line and arrow is the follow toggle.
	 */
	public static final class ViewHolder {
		public ImageView picture;
		public TextView title;
		public TextView pargraph;
		public ImageView arrow;
	}

}
