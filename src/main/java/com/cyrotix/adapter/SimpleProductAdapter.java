/*
 * Binds a list of ProductBean items into grid cells. Each cell shows a picture scaled to the
 * column width, the lowest price, an optional discount badge with a struck-through original price,
 * and a save toggle. A click on the save area checks login, then posts an add or remove wishlist
 * request through the app's Volley request queue. The matching response listener flips the bean's
 * extWishlist flag and, if the cell still shows that bean, swaps the icon and label with a scale
 * animation. Only one save or remove request runs at a time: the click handler sets savingOrNot
 * and saveRelativeLayout, and every response and error listener clears both.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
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
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;

public class SimpleProductAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<ProductBean> mList;
	/**
	 * Width in pixels of one grid column, computed once in the constructor and used to scale each
	 * picture's height.
	 */
	private double pictureWidth;
	// 当前正在处理的保存按钮
	private RelativeLayout saveRelativeLayout;

	private Activity activity;

	public final String TAG = SimpleProductAdapter.class.getName();
	/**
	 * These tags label save requests and remove requests separately when they are added to the
	 * app's request queue.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	// 正在保存或取消收藏
	private boolean savingOrNot = false;

	public SimpleProductAdapter(AppAllBuy app, Activity activity) {
		this.app = app;
		this.activity = activity;
		mLayoutInflater = LayoutInflater.from(activity);

		DispalayMetricsUtil util = new DispalayMetricsUtil();
		int displayWidth = util.getDisplayWidth(activity);

		double margin = activity.getResources().getDimension(
				R.dimen.staggered_item_margin);
		int num = activity.getResources().getInteger(
				R.integer.grid_column_count);
		// Display width minus one margin, split evenly between the columns; for example 1080 px
		// wide, a 24 px margin and 2 columns give 528 px per column.
		pictureWidth = ((double) displayWidth - margin) / (double) num;
	}

	public void setData(List<ProductBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// mList stays null until setData is first called, so until then the adapter reports zero
		// rows instead of failing.
		return null != mList ? mList.size() : 0;
	}

	@Override
	public ProductBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the child views of one inflated cell so bindView can reach them without repeated
	 * lookups; the save icon and label are looked up inside the save area, not the whole cell.
	 */
	public final class ViewHolder {
		public ImageView picture;
		public View discountLinearLayout;
		public TextView discount;
		public TextView price;
		public TextView originPrice;
		public RelativeLayout saveRelativeLayout;
		public ImageView saveImageView;
		public TextView saveTextView;

		public ViewHolder(View convertView) {
			picture = (ImageView) convertView
					.findViewById(R.id.picture_ImageView);
			discountLinearLayout = (View) convertView
					.findViewById(R.id.discount_LinearLayout);

			discount = (TextView) convertView
					.findViewById(R.id.dicount_TextView);
			price = (TextView) convertView.findViewById(R.id.price_TextView);
			originPrice = (TextView) convertView
					.findViewById(R.id.originPrice_TextView);
			saveRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.save_RelativeLayout);

			saveImageView = (ImageView) saveRelativeLayout
					.findViewById(R.id.save_ImageView);
			saveTextView = (TextView) saveRelativeLayout
					.findViewById(R.id.save_TextView);
		}
	}

	private AppAllBuy app;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh inflation gets a ViewHolder tag; a recycled convertView already carries
		// one, which bindView reads back.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_item_content,
					parent, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		// 绑定数据
		bindView(position, convertView, parent);

		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final ProductBean productBean = mList.get(position);
		// 根据实际宽度调整图片的高度

		if (productBean.snapshot != null && productBean.snapshot.enabled()) {
			viewHolder.picture.setVisibility(View.VISIBLE);
			// Keeps the snapshot's aspect ratio at the column width: a 400 x 600 snapshot in a 528
			// px column gets a height of 600 * 528 / 400 = 792 px.
			int height = (int) ((double) productBean.snapshot.height
					* (double) pictureWidth / (double) productBean.snapshot.width);
			ViewGroup.LayoutParams layoutParams = viewHolder.picture.getLayoutParams();
			layoutParams.height = height;

			viewHolder.picture.setLayoutParams(layoutParams);

			PicassoCore.init(app, productBean.snapshot.url, viewHolder.picture);
		} else {
			// GONE collapses the picture, so a cell without a usable snapshot takes no image
			// space.
			viewHolder.picture.setVisibility(View.GONE);
		}

		viewHolder.price.setText(app.getSymbol() + productBean.finalLowestPrice);
		// The bean is stored as the save area's tag so the shared click listener knows which
		// product was clicked, and the response listeners can detect recycling by comparing tags.
		viewHolder.saveRelativeLayout.setTag(productBean);
		viewHolder.saveRelativeLayout.setOnClickListener(saveClickListener);

		// A discount string that parses to zero, such as "0" or "0.0", hides the badge but keeps
		// its space (INVISIBLE), while the original price is removed entirely.
		if (Double.valueOf(productBean.discount) == 0) {
			viewHolder.discountLinearLayout.setVisibility(View.INVISIBLE);
			viewHolder.originPrice.setVisibility(View.GONE);
		} else {
			// The discount is a fraction, and moving the decimal point two places turns "0.25"
			// into 25, shown as "25%"; intValue drops what is left, so "0.255" also shows 25%.
			BigDecimal discount = BigDecimal.valueOf(Double.parseDouble(productBean.discount)).movePointRight(2);

			viewHolder.discount.setText(discount.intValue() + "%");
			viewHolder.discountLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.originPrice.setVisibility(View.VISIBLE);
			viewHolder.originPrice.setText(app.getSymbol()
					+ productBean.originLowestPrice);
			// setFlags replaces all paint flags with strike-through alone, so anti-aliasing is
			// switched back on right after.
			viewHolder.originPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.originPrice.getPaint().setAntiAlias(true);// 抗锯齿
		}

		// Both branches set the icon and label because a recycled cell may still show the previous
		// product's saved state.
		if (productBean.extWishlist) {
			viewHolder.saveImageView.setImageResource(R.drawable.ic_collected_bg);
			viewHolder.saveTextView.setText(R.string.saved);
		} else {
			viewHolder.saveImageView.setImageResource(R.drawable.ic_collect_bg);
			viewHolder.saveTextView.setText(R.string.save);
		}
	}

	// 保存商品监听器
	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// A missing or logged-out UserInfoBean sends the user to ForceLoginActivity instead of
			// posting anything.
			UserInfoBean userbean = UserInfoBean.getResource(app);
			if (userbean != null && userbean.isLogined()) {
				// While a request is in flight, further clicks on any cell are ignored; only the
				// response or error listeners clear the flag.
				if (!savingOrNot) {
					// Remembers which view started the request so the response listener can update
					// it later.
					saveRelativeLayout = (RelativeLayout) view;
					savingOrNot = true;

					final ProductBean productBean = (ProductBean) view.getTag();

					// The current extWishlist flag chooses the direction: saved products are
					// removed and unsaved ones are added.
					if (productBean.extWishlist) {
						postRemove(productBean);
					} else {
						postSave(productBean);
					}
				}
			} else {
				Intent intent = new Intent(activity, ForceLoginActivity.class);
				activity.startActivity(intent);
			}
		}
	};

	public void postSave(final ProductBean productBean) {
		// 添加到收藏
		HttpMethod httpMethod = new HttpMethod();
		// HttpMethod builds the URL and form parameters for adding this product id; the request is
		// sent as a POST that expects a BasicMessage body.
		HttpMethod.HttpPostEntity httpPostEntity = httpMethod.postAddToWishList(app,
				productBean.productId);

		SaveResponse response = new SaveResponse(productBean);
		SaveError error = new SaveError();

		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, httpPostEntity.getUrl(),
				httpPostEntity.getParams(), BasicMessage.class, response, error);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public void postRemove(final ProductBean productBean) {
		// The remove call takes a JSON array of product ids, so a single id is sent as a
		// one-element JSON array string.
		JSONArray array = new JSONArray();
		array.put(productBean.productId);

		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpPostEntity httpPostEntity = httpMethod.postRemoveWishList(app,
				array.toString());

		RemoveResponse response = new RemoveResponse(productBean);
		RemovError error = new RemovError();

		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, httpPostEntity.getUrl(),
				httpPostEntity.getParams(), BasicMessage.class, response, error);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	/**
	 * Holds the product the save request was made for, so the flag is set on that bean even if the
	 * cell now shows another one.
	 */
	public class SaveResponse implements Response.Listener<BasicMessage> {
		private ProductBean bean;

		public SaveResponse(ProductBean bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// 成功添加 唯一需要处理的地方
				if (!response.isError() && saveRelativeLayout != null) {
					bean.extWishlist = true;
					// A cell recycled for another product meanwhile is left as it is.
					if (saveRelativeLayout.getTag() != bean) {
						// Returning here still runs the finally block, so the in-flight flag and
						// view are reset on this path too.
						return;
					}
					final ImageView saveImageView = (ImageView) saveRelativeLayout
							.findViewById(R.id.save_ImageView);
					TextView saveTextView = (TextView) saveRelativeLayout
							.findViewById(R.id.save_TextView);
					saveImageView.setImageResource(R.drawable.ic_collected_bg);
					// 收藏动画
					ScaleAnimation scaleAnimation = new ScaleAnimation(0f,
							1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					// Grows the icon from nothing to 120% around its centre over 500 ms.
					scaleAnimation.setDuration(500);
					saveImageView.startAnimation(scaleAnimation);
					saveTextView.setText(R.string.saved);
				}else if(ResponseUtil.needToLogin(activity,response)){
					//需要登陆
					if(activity!=null){
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						activity.startActivity(intent);
					}
				}
			} catch (NullPointerException e) {
				// A NullPointerException here is only logged; the finally block still unlocks
				// further clicks.
				e.printStackTrace();
			} finally {
				// Runs on every outcome of the response, so the next save click is accepted.
				savingOrNot = false;
				saveRelativeLayout = null;
			}
		}
	}

	public class SaveError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A network or server error leaves the bean and the cell unchanged and only releases
			// the lock, so the user can tap again.
			savingOrNot = false;
			saveRelativeLayout = null;
		}
	}

	/**
	 * Handles a removal the same way SaveResponse handles a save: on success it clears extWishlist
	 * and restores the unsaved icon and label.
	 */
	public class RemoveResponse implements Response.Listener<BasicMessage> {
		private ProductBean bean;

		public RemoveResponse(ProductBean bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// 取消收藏成功 唯一需要处理的地方
				if (!response.isError() && saveRelativeLayout != null) {
					bean.extWishlist = false;
					// A cell recycled for another product meanwhile is left as it is.
					if (saveRelativeLayout.getTag() != bean) {
						return;
					}
					ImageView saveImageView = (ImageView) saveRelativeLayout
							.findViewById(R.id.save_ImageView);
					TextView saveTextView = (TextView) saveRelativeLayout
							.findViewById(R.id.save_TextView);
					saveImageView.setImageResource(R.drawable.ic_collect_bg);
					// 取消收藏动画
					ScaleAnimation scaleAnimation = new ScaleAnimation(0f,
							1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(500);
					saveImageView.startAnimation(scaleAnimation);
					saveTextView.setText(R.string.save);
				}else if(ResponseUtil.needToLogin(activity,response)){
					//需要登陆
					if(activity!=null){
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						activity.startActivity(intent);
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
			// Same reset as SaveError, here for failed remove requests.
			savingOrNot = false;
			saveRelativeLayout = null;
		}
	}
}
