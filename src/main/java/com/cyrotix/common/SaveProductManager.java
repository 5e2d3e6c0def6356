/*
 * Posts wishlist add and remove requests through the app's request queue, each tagged with one of
 * two tags fixed per operation. postSave and postRemove first store the bean and view in shared
 * fields and then build listener objects whose field initializers copy them. On a successful reply
 * the listener swaps the save icon and label, plays a scale animation and sets the bean's wishlist
 * flag; a reply that ResponseUtil says needs login opens ForceLoginActivity instead.
 */
package com.cyrotix.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;

/**
 * Adds a product to the wishlist or removes it, and on success updates the save icon and label in
 * the given view. Each reply updates the view and bean that were passed with its own request.
 */
public class SaveProductManager {

	public SaveProductManager(AppAllBuy app, Activity activity) {
		this.app = app;
		this.activity = activity;
	}

	private View view;// 控件
	private AppAllBuy app;// 应用
	private Activity activity;
	private ProductBean bean;

	public void postSave(ProductBean bean, View view) {
		// These fields must be set before new SaveResponse(), because its initializers copy them;
		// in the other order the listener would get the previous call's view and bean.
		this.bean = bean;
		this.view = view;
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postAddToWishList(this.app,
				bean.productId);
		SaveResponse r = new SaveResponse();
		SaveError e = new SaveError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Method.POST, entity.getUrl(),
				entity.getParams(), BasicMessage.class, r, e);
		// Every save request gets the same tag, whichever instance sends it.
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public void postRemove(ProductBean bean, View view) {
		this.bean = bean;
		this.view = view;
		JSONArray array = new JSONArray();
		// The remove endpoint takes a JSON array string of ids, for example ["p1"], while save
		// sends one bare id.
		array.put(bean.productId);
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method
				.postRemoveWishList(this.app, array.toString());
		RemoveResponse r = new RemoveResponse();
		RemovError e = new RemovError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Method.POST, entity.getUrl(),
				entity.getParams(), BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	/**
	 * TAG is built from the class name, so every instance produces the same tags, e.g.
	 * "com.cyrotix.common.SaveProductManager$1".
	 */
	public final String TAG = SaveProductManager.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	public class SaveResponse implements Response.Listener<BasicMessage> {
		/**
		 * This field is copied once, when the listener is built, so a later postSave or postRemove
		 * that overwrites the outer fields does not redirect this reply.
		 */
		private View view = SaveProductManager.this.view;
		private ProductBean bean = SaveProductManager.this.bean;

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// A successful reply with a null view falls through to the login check. A null
				// response, or a view without the save children, throws a NullPointerException
				// that is caught below.
				if (!response.isError() && view != null) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.save_ImageView);
					TextView textView = (TextView) view
							.findViewById(R.id.save_TextView);
					imageView.setImageResource(R.drawable.ic_collected_bg);
					// The animation scales from 0 to 1.2 times the icon's size around its centre,
					// over 500 ms.
					ScaleAnimation anim = new ScaleAnimation(0, 1.2f, 0, 1.2f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					imageView.startAnimation(anim);
					textView.setText(R.string.saved);
					if (bean != null) {
						bean.extWishlist = true;
					}
				} else if (ResponseUtil.needToLogin(activity, response)) {
					if (activity != null) {
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						activity.startActivity(intent);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				// This clears both copies so the view is not held after the reply. The outer field
				// is cleared even if a later call has set it since, but listeners already built
				// keep their own copy.
				view = SaveProductManager.this.view = null;
			}
		}
	}

	public class SaveError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// SaveError has no view field of its own, so this clears the outer manager's field;
			// the bean and the icon are left as they were.
			view = null;
		}
	}

	public class RemoveResponse implements Response.Listener<BasicMessage> {
		private View view = SaveProductManager.this.view;
		private ProductBean bean = SaveProductManager.this.bean;

		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (!response.isError() && view != null) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.save_ImageView);
					TextView textView = (TextView) view
							.findViewById(R.id.save_TextView);
					imageView.setImageResource(R.drawable.ic_collect_bg);
					ScaleAnimation anim = new ScaleAnimation(0, 1.2f, 0, 1.2f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					imageView.startAnimation(anim);
					textView.setText(R.string.save);

					if (bean != null) {
						bean.extWishlist = false;
					}
				} else if (ResponseUtil.needToLogin(activity, response)) {
					if (activity != null) {
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						activity.startActivity(intent);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				view = SaveProductManager.this.view = null;
			}
		}
	}

	public class RemovError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			view = null;
		}
	}
}
