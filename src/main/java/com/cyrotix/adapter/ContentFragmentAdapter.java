/*
 * Shows products from a cursor as grid cards, each with a picture scaled to the column width,
 * prices, a discount badge and a save toggle that adds or removes the product from the user's
 * wishlist over the network. newView inflates a card and caches its child views in a ViewHolder,
 * and bindView fills the card from a ProductBean read at the cursor's current row. A tap on the
 * save area checks login and then sends a single POST. The fields savingOrNot and
 * saveRelativeLayout are set by that tap and cleared by the matching response or error listener,
 * which keeps one wishlist request in flight at a time. On success the listener updates the
 * product's wishlist flag, stores it through ProductHelper and, if the tapped card still shows
 * that product, swaps the icon and label with a scale animation.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.dao.ProductHelper;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;

import java.math.BigDecimal;

public class ContentFragmentAdapter extends CursorAdapter {

	public final String TAG = ContentFragmentAdapter.class.getName();
	/**
	 * Tags passed with each save request ($1) and each remove request ($2) when they are added to
	 * the app's request queue.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	private AppAllBuy app;
	private Activity activity;

	/**
	 * True while a save or remove request is in flight; the click listener ignores taps until a
	 * listener resets it.
	 */
	private boolean savingOrNot = false;

	/**
	 * Save area tapped for the request in flight, kept so the response can change its icon and
	 * label; null when nothing is in flight. Rows are recycled, so by the time the response
	 * arrives it may show another product, which holdsProduct checks.
	 */
	private RelativeLayout saveRelativeLayout;

	/**
	 * Pixel width each picture gets: display width minus one item margin, divided by the column
	 * count. Example: 1080 wide, margin 24, 2 columns gives (1080 - 24) / 2 = 528.
	 */
	private double pictureWidth;

	private LayoutInflater mLayoutInflater;

	private ProductHelper mDataHelper;

	@Override
	public ProductBean getItem(int position) {
		// Moves the adapter's cursor to the row before reading it and leaves the cursor there.
		mCursor.moveToPosition(position);
		return ProductBean.fromCursor(mCursor);
	}

	public ContentFragmentAdapter(AppAllBuy app, Activity activity, ProductHelper dataHelper) {
		// Starts with no cursor, so the adapter has no rows until a cursor is supplied through the
		// CursorAdapter methods.
		super(activity, null, false);

		this.app = app;
		this.activity = activity;

		mDataHelper = dataHelper;
		mLayoutInflater = LayoutInflater.from(activity);

		DispalayMetricsUtil util = new DispalayMetricsUtil();
		int displayWidth = util.getDisplayWidth(activity);
		double margin = activity.getResources().getDimension(R.dimen.staggered_item_margin);
		int num = activity.getResources().getInteger(R.integer.grid_column_count);
		pictureWidth = (displayWidth - margin) / num;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.adapter_item_content, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		ProductBean bean = ProductBean.fromCursor(cursor);

		if (bean.snapshot != null && bean.snapshot.enabled()) {
			viewHolder.picture.setVisibility(View.VISIBLE);

			// Keeps the snapshot's aspect ratio at the fixed width. Example: a 600x800 snapshot
			// with pictureWidth 528 gives 800 * 528 / 600 = 704.
			int height = (int) (bean.snapshot.height * pictureWidth / bean.snapshot.width);
			ViewGroup.LayoutParams params = viewHolder.picture.getLayoutParams();
			params.height = height;
			viewHolder.picture.setLayoutParams(params);
			PicassoCore.init(app, bean.snapshot.url, viewHolder.picture);
		} else {
			viewHolder.picture.setVisibility(View.GONE);
		}

		viewHolder.price.setText(app.getSymbol() + bean.finalLowestPrice);
		// The bean is stored on the save area so that the one shared click listener can tell which
		// product was tapped.
		viewHolder.saveRelativeLayout.setTag(bean);
		viewHolder.saveRelativeLayout.setOnClickListener(saveClickListener);

		// discount must be a numeric string; Double.valueOf throws on text it cannot parse.
		// INVISIBLE keeps the badge's space in the layout, while GONE removes the original price
		// line.
		if (Double.valueOf(bean.discount) == 0) {
			viewHolder.discountLinearLayout.setVisibility(View.INVISIBLE);
			viewHolder.originPrice.setVisibility(View.GONE);
		} else {
			// Turns a fraction into a percentage. Example: "0.35" becomes 35 and shows "35%".
			// intValue truncates, so "0.356" shows "35%".
			BigDecimal discount = BigDecimal.valueOf(Double.parseDouble(bean.discount)).movePointRight(2);
			viewHolder.discount.setText(discount.intValue() + "%");
			viewHolder.discountLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.originPrice.setVisibility(View.VISIBLE);
			viewHolder.originPrice.setText(app.getSymbol() + bean.originLowestPrice);
			// setFlags replaces all paint flags with strike-through, so anti-aliasing is switched
			// back on in the next step.
			viewHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.originPrice.getPaint().setAntiAlias(true);
		}

		// The label follows the stored extWishlist flag, which the response listeners update after
		// a successful request.
		if (bean.extWishlist) {
			viewHolder.saveImageView.setImageResource(R.drawable.ic_collected_bg);
			viewHolder.saveTextView.setText(R.string.saved);
		} else {
			viewHolder.saveImageView.setImageResource(R.drawable.ic_collect_bg);
			viewHolder.saveTextView.setText(R.string.save);
		}
	}

	public static final class ViewHolder {

		public ImageView picture;
		public View discountLinearLayout;
		public TextView discount;
		public TextView originPrice;
		public TextView price;
		public RelativeLayout saveRelativeLayout;
		public ImageView saveImageView;
		public TextView saveTextView;

		public ViewHolder(View convertView) {
			picture = (ImageView) convertView.findViewById(R.id.picture_ImageView);
			discountLinearLayout = convertView.findViewById(R.id.discount_LinearLayout);
			discount = ((TextView) convertView.findViewById(R.id.dicount_TextView));
			price = ((TextView) convertView.findViewById(R.id.price_TextView));
			originPrice = ((TextView) convertView.findViewById(R.id.originPrice_TextView));
			saveRelativeLayout = ((RelativeLayout) convertView.findViewById(R.id.save_RelativeLayout));
			saveImageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
			saveTextView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
		}
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the user did not login, ask he/she to login.
			UserInfoBean userBean = UserInfoBean.getResource(app);
			// When no user is logged in, the tap opens the login screen and sends no request.
			if (userBean != null && userBean.isLogined()) {
				if (!savingOrNot) {
					saveRelativeLayout = (RelativeLayout) v;
					savingOrNot = true;
					ProductBean bean = (ProductBean) v.getTag();
					// Toggles the product: a product already saved is removed; otherwise an
					// analytics event is logged and the product is saved.
					if (bean.extWishlist) {
						postRemove(bean);
					} else {
						new PiwikCore().eventHomeOnAddToWishList(bean.productId);
						postSave(bean);
					}
				}
			} else {
				Intent intent = new Intent(activity, ForceLoginActivity.class);
				activity.startActivity(intent);
			}
		}
	};

	/**
	 * Compares product ids as strings, so the numeric type of productId does not matter. Callers
	 * must first check that saveRelativeLayout is non-null.
	 */
	private boolean holdsProduct(ProductBean bean) {
		Object tag = saveRelativeLayout.getTag();
		return tag instanceof ProductBean
				&& String.valueOf(((ProductBean) tag).productId).equals(String.valueOf(bean.productId));
	}

	public void postSave(ProductBean bean) {
		HttpMethod method = new HttpMethod();
		// HttpMethod builds the URL and parameters. The response listener keeps the bean so it can
		// update and store it after success.
		HttpMethod.HttpPostEntity entity = method.postAddToWishList(app, bean.productId);
		SaveResponse r = new SaveResponse(bean);
		SaveError e = new SaveError();

		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(),
				entity.getParams(), BasicMessage.class, r, e);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public void postRemove(ProductBean bean) {
		// The remove call takes the ids as JSON array text, here holding only this product's id.
		JSONArray array = new JSONArray();
		array.put(bean.productId);

		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postRemoveWishList(app, array.toString());

		RemoveResponse r = new RemoveResponse(bean);
		RemovError e = new RemovError();

		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(),
				entity.getParams(), BasicMessage.class, r, e);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	public class SaveResponse implements Response.Listener<BasicMessage> {

		private ProductBean bean;

		public SaveResponse(ProductBean bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {

			try {
				// A non-error response with no held save area falls to the else branch, where
				// needToLogin decides whether the login screen opens.
				if (response.isError() == false && saveRelativeLayout != null) {

					// The view is changed only if it still shows this product. A recycled card
					// showing another product keeps its own state.
					if (holdsProduct(bean)) {
						ImageView imageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
						TextView textView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);

						imageView.setImageResource(R.drawable.ic_collected_bg);
						// Scales the icon from 0 to 1.2 around its centre over 500 ms. fillAfter
						// is not set, so the icon returns to its normal size afterwards.
						ScaleAnimation sa = new ScaleAnimation(0, 1.2f, 0, 1.2f, Animation.RELATIVE_TO_SELF, .5f,
								Animation.RELATIVE_TO_SELF, .5f);
						sa.setDuration(500);
						imageView.startAnimation(sa);

						textView.setText(R.string.saved);
					}

					// The flag is updated and stored even if the card now shows another product,
					// so the next bind of this product shows it as saved.
					bean.extWishlist = true;
					mDataHelper.update(bean);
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
			} finally {
				// Runs on every path, including the swallowed NullPointerException, so that the
				// next tap is accepted.
				savingOrNot = false;
				saveRelativeLayout = null;
			}
		}
	}

	public class SaveError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A network failure releases the lock and leaves the view and the stored flag
			// unchanged.
			savingOrNot = false;
			saveRelativeLayout = null;
		}
	}

	public class RemoveResponse implements Response.Listener<BasicMessage> {

		private ProductBean bean;

		public RemoveResponse(ProductBean bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {

			try {
				// Works like SaveResponse, except it clears extWishlist and restores the unsaved
				// icon and label.
				if (response.isError() == false && saveRelativeLayout != null) {

					if (holdsProduct(bean)) {
						ImageView imageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
						TextView textView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);

						imageView.setImageResource(R.drawable.ic_collect_bg);

						ScaleAnimation sa = new ScaleAnimation(0, 1.2f, 0, 1.2f, Animation.RELATIVE_TO_SELF, .5f,
								Animation.RELATIVE_TO_SELF, .5f);
						sa.setDuration(500);
						imageView.startAnimation(sa);

						textView.setText(R.string.save);
					}

					// Stored even when the card has been recycled, so that later binds show the
					// product as not saved.
					bean.extWishlist = false;
					mDataHelper.update(bean);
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
			} finally {
				savingOrNot = false;
				saveRelativeLayout = null;
			}
		}
	}

	public class RemovError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Releases the lock after a failed remove, leaving the view and the stored flag as
			// they were.
			savingOrNot = false;
			saveRelativeLayout = null;
		}
	}
}
