/*
 * Renders a store page entirely through a ListView's header and footer; the adapter reports no
 * rows of its own. The constructor attaches both views, and setData stores the shop, promotions
 * and three product lists, then binds the header (name, background, logo, follow state, first
 * coupon, banner carousel) and the footer (one section per non-empty list, each showing up to four
 * products). Logo taps open a description popup, and follow taps go to the fragment, whose outcome
 * can be applied with followComplete. Save taps post a wishlist add or remove; savingOrNot and
 * saveRelativeLayout are shared between the click listener and the response and error callbacks,
 * so only one such request runs at a time.
 */
package com.cyrotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.android.StoreActivity;
import com.cyrotix.android.StoreMainFragment;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.bean.ProviderBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.StoreCagetory;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.NumberUtil;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.view.SimpleToast;
import com.cyrotix.view.StoreAutoPlayManager;
import com.cyrotix.view.StoreImageIndicatorView;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;

public class StoreMainFragmentAdapter extends BaseAdapter {

	public final String TAG = StoreMainFragmentAdapter.class.getName();
	/**
	 * Passed to app.addToRequestQueue with every wishlist-add request; TAG_REQUEST_CANCEL_2 goes
	 * with every remove request.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	private AppAllBuy app;
	private StoreActivity activity;
	private StoreMainFragment fragmnt;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mHeaderView;
	private LinearLayout mFooterView;
	private PopupWindow popup;

	private ProviderBean providerBean;
	private List<PromotionBean> promotionList;
	private List<ProductBean> newArrivalList;
	private List<ProductBean> superDeallList;
	private List<ProductBean> allItemlList;
	/**
	 * Set by bindHeaderView and used by bindItemView as each product picture's height. It stays 0
	 * until bindHeaderView runs, which is why setData binds the header before the footer.
	 */
	private int pictureWidth;
	/**
	 * The save control whose request is in flight. It is set on click and cleared by whichever
	 * callback ends the request.
	 */
	private RelativeLayout saveRelativeLayout;
	/**
	 * While true, further save clicks are ignored, so at most one add or remove request is
	 * pending.
	 */
	private boolean savingOrNot = false;

	@Override
	public int getCount() {
		// With no rows, getView is never asked for an item, and the list shows only the header and
		// footer built here.
		return 0;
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
		return convertView;
	}

	/**
	 * Header and footer are added to lv here, so the adapter should be built before it is set on
	 * lv; older platform releases reject header views added after setAdapter.
	 */
	public StoreMainFragmentAdapter(AppAllBuy app, StoreActivity activity, StoreMainFragment fragment, ListView lv) {
		mLayoutInflater = LayoutInflater.from(activity);
		// Inflating against lv without attaching lets the XML layout params resolve as ListView
		// params before addHeaderView.
		mHeaderView = (LinearLayout) mLayoutInflater.inflate(R.layout.view_store_header, lv, false);
		lv.addHeaderView(mHeaderView);
		mFooterView = (LinearLayout) mLayoutInflater.inflate(R.layout.view_store_footer, lv, false);
		lv.addFooterView(mFooterView);

		this.app = app;
		this.activity = activity;
		this.fragmnt = fragment;
	}

	/**
	 * The lists are kept by reference and bound at once. Any of them may be null or empty, in
	 * which case its part of the page is skipped.
	 */
	public void setData(ProviderBean providerBean, List<PromotionBean> promotionList, List<ProductBean> newArrivalList, List<ProductBean> superDeallList, List<ProductBean> allItemlList) {
		this.providerBean = providerBean;
		this.promotionList = promotionList;
		this.newArrivalList = newArrivalList;
		this.superDeallList = superDeallList;
		this.allItemlList = allItemlList;

		bindHeaderView();
		bindFooterView();
	}

	public void bindHeaderView() {
		DispalayMetricsUtil util = new DispalayMetricsUtil();
		double margin = activity.getResources().getDimension(R.dimen.staggered_item_margin);
		// Two pictures share a row with one margin between them, e.g. a 1080 px display with a 12
		// px margin gives (1080 - 12) / 2 = 534.
		pictureWidth = (int) ((util.getDisplayWidth(activity) - margin) / 2);

		if (providerBean != null) {
			TextView name = (TextView) mHeaderView.findViewById(R.id.name_TextView);
			name.setText(providerBean.shopName);

			ImageView back = (ImageView) mHeaderView.findViewById(R.id.back_ImageView);

			if (providerBean.shopBackground != null && providerBean.shopBackground.enabled()) {
				// Keeps the background's aspect ratio at full display width, e.g. a 750×300 image
				// on a 1080-wide screen gives 300 × 1080 / 750 = 432. The width check also avoids
				// dividing by zero.
				if (providerBean.shopBackground.width > 0 && providerBean.shopBackground.height > 0) {
					int height = (int) ((providerBean.shopBackground.height * util.getDisplayWidth(activity)) / providerBean.shopBackground.width);
					ViewGroup.LayoutParams params = mHeaderView.findViewById(R.id.logo_FrameLayout).getLayoutParams();
					params.height = height;
					mHeaderView.findViewById(R.id.logo_FrameLayout).setLayoutParams(params);
				}
				Picasso.with(app).load(providerBean.shopBackground.url).into(back);
			}

			ImageView logo = (ImageView) mHeaderView.findViewById(R.id.logo_ImageView);
			logo.setOnClickListener(logoClick);
			if (providerBean.logo != null && providerBean.logo.enabled()) {
				Picasso.with(app).load(providerBean.logo.url).transform(new CircleTransform()).into(logo);
			}

			// follow&followed

			mHeaderView.findViewById(R.id.follow_Button).setOnClickListener(followClick);
			// Both buttons share followClick, which picks add or delete by the clicked view's id.
			mHeaderView.findViewById(R.id.followed_Button).setOnClickListener(followClick);

			// Only one of the two buttons is visible at a time; followComplete repeats this choice
			// after a follow change.
			if (providerBean.followed) {
				mHeaderView.findViewById(R.id.follow_Button).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.followed_Button).setVisibility(View.VISIBLE);
			} else {
				mHeaderView.findViewById(R.id.follow_Button).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.followed_Button).setVisibility(View.GONE);

			}

			// coupons

			TextView off = (TextView) mHeaderView.findViewById(R.id.off_TextView);
			TextView code = (TextView) mHeaderView.findViewById(R.id.code_TextView);

			Button copy = (Button) mHeaderView.findViewById(R.id.copy_Button);
			// The listener reads the code view's text when clicked, so it copies whatever coupon
			// code the branch below set.
			copy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(code.getText().toString());
					SimpleToast.showTipToast(activity, R.string.coupon_code_copied_tip, Toast.LENGTH_SHORT);
				}

			});

			// Only the first coupon is shown, however many the shop has.
			if (providerBean.coupons != null && providerBean.coupons.size() > 0) {
				// discount is a fraction held as a string, for example "0.15" becomes 15. intValue
				// drops any fraction of a percent. A non-numeric string throws
				// NumberFormatException.
				BigDecimal discount = BigDecimal.valueOf(Double.parseDouble(providerBean.coupons.get(0).discount)).movePointRight(2);
				off.setText(discount.intValue() + "% " + app.getString(R.string.off));
				code.setText(providerBean.coupons.get(0).code);
			} else {
				// With no coupon, both the coupon row and the divider above it are hidden.
				mHeaderView.findViewById(R.id.couponCodeTop_View).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.couponCode_LinearLayout).setVisibility(View.GONE);
			}

			// adv

			if (promotionList != null && promotionList.size() > 0) {
				StoreImageIndicatorView indicatorView = (StoreImageIndicatorView) mHeaderView.findViewById(R.id.indicatorView);
				ViewPager viewpager = (ViewPager) indicatorView.findViewById(R.id.view_pager);
				// The banner adapter gets the full promotion list, and the indicator is told how
				// many pages it has.
				indicatorView.show(new StoreBannerAdapter(app, activity, viewpager, promotionList), promotionList.size());

				StoreAutoPlayManager autoBrocastManager = new StoreAutoPlayManager(indicatorView);
				autoBrocastManager.setBroadcastEnable(true);
				autoBrocastManager.setBroadcastTimeIntevel(3 * 1000, 5 * 1000);
				autoBrocastManager.loop();
			} else {
				// Without promotions, the divider under the coupon and the banner itself are
				// hidden.
				mHeaderView.findViewById(R.id.couponCodeBottom_View).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.indicatorView).setVisibility(View.GONE);

			}

		}
	}

	public void bindFooterView() {

		// Each section inflates the same item layout. Its title opens the category fragment for
		// that list, and the first slot is always bound while visibilityView fills the rest.
		if (newArrivalList != null && newArrivalList.size() > 0) {
			View view = mLayoutInflater.inflate(R.layout.adapter_store_item, mFooterView, false);
			final Button title = (Button) view.findViewById(R.id.title_Button);
			title.setText(R.string.new_arrival);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showCagetoryFragmentInAnimation(StoreCagetory.NEW, null, title.getText().toString());
				}

			});
			View item = view.findViewById(R.id.first_View);
			bindItemView(item, newArrivalList.get(0));
			visibilityView(newArrivalList, view);

			mFooterView.addView(view);
		}

		// Same as the new-arrival section, opening the super-deal category.
		if (superDeallList != null && superDeallList.size() > 0) {
			View view = mLayoutInflater.inflate(R.layout.adapter_store_item, mFooterView, false);
			final Button title = (Button) view.findViewById(R.id.title_Button);
			title.setText(R.string.super_deals);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showCagetoryFragmentInAnimation(StoreCagetory.SUPER, null, title.getText().toString());
				}

			});
			View item = view.findViewById(R.id.first_View);
			bindItemView(item, superDeallList.get(0));
			visibilityView(superDeallList, view);
			mFooterView.addView(view);
		}

		// Same again for all items, opening the full category.
		if (allItemlList != null && allItemlList.size() > 0) {
			View view = mLayoutInflater.inflate(R.layout.adapter_store_item, mFooterView, false);
			final Button title = (Button) view.findViewById(R.id.title_Button);
			title.setText(R.string.all_items);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					activity.showCagetoryFragmentInAnimation(StoreCagetory.ALL, null, title.getText().toString());
				}

			});

			View item = view.findViewById(R.id.first_View);
			bindItemView(item, allItemlList.get(0));
			visibilityView(allItemlList, view);
			mFooterView.addView(view);
		}
	}

	/**
	 * Fills slots two to four from the first items of a list with 2 or more items. A single-item
	 * list leaves those slots as the layout inflated them.
	 */
	public void visibilityView(List<ProductBean> list, View view) {
		// For example, a three-item list shows slots two and three from indexes 1 and 2. Lists
		// longer than four show only their first four items.
		if (list.size() == 2) {
			View item = view.findViewById(R.id.second_View);
			item.setVisibility(View.VISIBLE);
			bindItemView(item, list.get(1));
		} else if (list.size() == 3) {
			View item = view.findViewById(R.id.second_View);
			item.setVisibility(View.VISIBLE);
			bindItemView(item, list.get(1));

			item = view.findViewById(R.id.third_View);
			item.setVisibility(View.VISIBLE);
			bindItemView(item, list.get(2));
		} else if (list.size() >= 4) {
			View item = view.findViewById(R.id.second_View);
			item.setVisibility(View.VISIBLE);
			bindItemView(item, list.get(1));

			item = view.findViewById(R.id.third_View);
			item.setVisibility(View.VISIBLE);
			bindItemView(item, list.get(2));

			item = view.findViewById(R.id.forth_View);
			item.setVisibility(View.VISIBLE);
			bindItemView(item, list.get(3));
		}
	}

	/**
	 * Binds one product slot. The product goes into the details intent as an extra, so ProductBean
	 * must be Serializable or Parcelable for putExtra to accept it.
	 */
	public void bindItemView(View view, final ProductBean bean) {

		View pictureFrameLayout = view.findViewById(R.id.picture_FrameLayout);
		pictureFrameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, ProductDetailsActivity.class);
				intent.putExtra("GoodBean", bean);
				intent.putExtra("Type", 3);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);

			}
		});

		ImageView picture = (ImageView) view.findViewById(R.id.picture_ImageView);
		ViewGroup.LayoutParams params = picture.getLayoutParams();
		// Only the height is set here; it comes from pictureWidth, so it is 0 if bindHeaderView
		// has not run.
		params.height = pictureWidth;
		picture.setLayoutParams(params);
		if (bean.snapshot != null && bean.snapshot.enabled()) {
			Picasso.with(app).load(bean.snapshot.url).into(picture);
		}

		TextView price = (TextView) view.findViewById(R.id.price_TextView);
		price.setText(app.getSymbol() + bean.finalLowestPrice);

		TextView originPrice = (TextView) view.findViewById(R.id.originPrice_TextView);

		// This local shadows the field of the same name. The tag holds the bean so that
		// saveClickListener and the response callbacks can tell which product the view shows.
		View saveRelativeLayout = view.findViewById(R.id.save_RelativeLayout);
		saveRelativeLayout.setOnClickListener(saveClickListener);
		saveRelativeLayout.setTag(bean);

		View discountView = view.findViewById(R.id.discount_LinearLayout);
		// A discount of "0" hides the badge. A null discount throws NullPointerException and a
		// non-numeric one throws NumberFormatException. Both branches hide the original price.
		if (Double.valueOf(bean.discount) == 0.0) {
			discountView.setVisibility(View.INVISIBLE);
			originPrice.setVisibility(View.GONE);
		} else {
			// For example, "0.3" shows as 30%.
			BigDecimal discount = BigDecimal.valueOf(Double.parseDouble(bean.discount)).movePointRight(2);
			TextView discountTextView = (TextView) view.findViewById(R.id.dicount_TextView);
			discountTextView.setText(discount.intValue() + "%");
			discountView.setVisibility(View.VISIBLE);
			originPrice.setVisibility(View.GONE);
		}

		TextView left = (TextView) view.findViewById(R.id.left_TextView);
		// Shows the stock note at 10 or fewer, including 0.
		if (bean.availableQuantity <= 10) {
			left.setVisibility(View.VISIBLE);
			left.setText(app.getString(R.string.only_var_left, String.valueOf(bean.availableQuantity)));
		} else {
			left.setVisibility(View.GONE);
		}

		ImageView saveImageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
		TextView saveTextView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
		// The same flag later decides whether a click adds or removes the product.
		if (bean.extWishlist) {
			saveImageView.setImageResource(R.drawable.ic_collected_bg);
			saveTextView.setText(R.string.saved);
		} else {
			saveImageView.setImageResource(R.drawable.ic_collect_bg);
			saveTextView.setText(R.string.save);
		}

	}

	/**
	 * Each click builds a new PopupWindow and replaces the popup field, so dismissPopup and
	 * isPopupShowing act on the most recent one. It shows follower and product counts formatted
	 * with commas.
	 */
	private OnClickListener logoClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (providerBean != null) {
				View parent = mHeaderView.findViewById(R.id.popParent_View);
				LayoutInflater inflater = mLayoutInflater;
				View view = inflater.inflate(R.layout.dialog_store_description, mHeaderView, false);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopup();
					}

				});

				// Full-screen and non-focusable; tapping the content or the logo dismisses it.
				popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

				ImageView logo = (ImageView) view.findViewById(R.id.logo_ImageView);
				if (providerBean.logo != null && providerBean.logo.url != null) {
					Picasso.with(activity).load(providerBean.logo.url).transform(new CircleTransform()).into(logo);
				}

				logo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopup();
					}
				});

				TextView name = (TextView) view.findViewById(R.id.name_TextView);
				name.setText(providerBean.shopName);

				TextView followQuantity = (TextView) view.findViewById(R.id.follow_TextView);
				String quantity = NumberUtil.addComma(String.valueOf(providerBean.followQuantity));
				followQuantity.setText(quantity + " ");

				TextView description = (TextView) view.findViewById(R.id.description_TextView);
				description.setText(providerBean.slogan);

				TextView text = (TextView) view.findViewById(R.id.hot_TextView);
				text.setText(NumberUtil.addComma(String.valueOf(providerBean.hotProductQuantity)));
				TextView text1 = (TextView) view.findViewById(R.id.new_TextView);
				text1.setText(NumberUtil.addComma(String.valueOf(providerBean.newProductQuantity)));
				TextView text2 = (TextView) view.findViewById(R.id.super_TextView);
				text2.setText(NumberUtil.addComma(String.valueOf(providerBean.superDealProductQuantity)));

				popup.setFocusable(false);
				popup.setOutsideTouchable(true);

				// A semi-transparent black ARGB backdrop behind the description.
				ColorDrawable dw = new ColorDrawable(0xB0000000);
				popup.setBackgroundDrawable(dw);
				// Anchored under popParent_View in the header.
				popup.showAsDropDown(parent);
				logo.setVisibility(View.VISIBLE);
			}

		}
	};

	private OnClickListener followClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A user who is not logged in is sent to the login screen. Otherwise the fragment
			// sends the request, and followComplete is the method that updates the buttons from a
			// result.
			UserInfoBean user = UserInfoBean.getResource(app);

			if (!user.isLogined()) {
				Intent intent = new Intent();
				intent.setClass(activity, ForceLoginActivity.class);
				activity.startActivity(intent);
			} else {
				switch (v.getId()) {
				case R.id.follow_Button:
					fragmnt.postAddFollow();
					break;
				case R.id.followed_Button:
					fragmnt.postDeleteFollow();
					break;
				}
			}

		}
	};
	/**
	 * Routes a save tap to add or remove, depending on the product's current extWishlist flag.
	 */
	private OnClickListener saveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			UserInfoBean user = UserInfoBean.getResource(app);

			if (!user.isLogined()) {
				Intent intent = new Intent(activity, ForceLoginActivity.class);
				activity.startActivity(intent);
			} else if (!savingOrNot) {
				// The clicked view is remembered so the response can update its icon and text. The
				// cast assumes save_RelativeLayout is a RelativeLayout.
				saveRelativeLayout = (RelativeLayout) v;
				savingOrNot = true;
				ProductBean bean = (ProductBean) v.getTag();
				if (bean.extWishlist) {
					postRemove(bean);
				} else {
					postSave(bean);
				}
			}
		}
	};

	/**
	 * Posts the product id to the wishlist-add endpoint built by HttpMethod. The reply is parsed
	 * into BasicMessage and handled by SaveReponse or SaveError.
	 */
	public void postSave(ProductBean bean) {
		HttpMethod method = new HttpMethod();
		HttpPostEntity entity = method.postAddToWishList(app, bean.productId);
		SaveReponse r = new SaveReponse(bean);
		SaveError e = new SaveError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public void postRemove(ProductBean bean) {
		// The remove endpoint takes ids as a JSON array string; here it always holds one id.
		JSONArray array = new JSONArray();
		array.put(bean.productId);
		HttpMethod method = new HttpMethod();
		HttpPostEntity entity = method.postRemoveWishList(app, array.toString());
		RemoveResponse r = new RemoveResponse(bean);
		RemovError e = new RemovError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	/**
	 * Holds the bean so its extWishlist flag is updated on success even if the stored view no
	 * longer shows it.
	 */
	public class SaveReponse implements Listener<BasicMessage> {
		private ProductBean bean;

		public SaveReponse(ProductBean bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// On success the model flag changes first. If the remembered view's tag is no
				// longer this bean, the UI is left alone, and the finally block still clears the
				// guard.
				if (!response.isError() && saveRelativeLayout != null) {
					bean.extWishlist = true;
					if (saveRelativeLayout.getTag() != bean) {
						return;
					}
					ImageView imageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
					TextView textView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
					imageView.setImageResource(R.drawable.ic_collected_bg);
					// Grows the icon from nothing to 120% about its centre over 500 ms. Without
					// fillAfter it returns to normal size afterwards.
					ScaleAnimation anim = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					imageView.startAnimation(anim);
					textView.setText(R.string.saved);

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
				savingOrNot = false;
				saveRelativeLayout = null;
			}
		}
	}

	public class SaveError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network error the guard is released and the view keeps its previous state.
			savingOrNot = false;
			saveRelativeLayout = null;
		}

	}

	/**
	 * Mirrors SaveReponse, clearing extWishlist and restoring the unsaved icon and text.
	 */
	public class RemoveResponse implements Listener<BasicMessage> {
		private ProductBean bean;

		public RemoveResponse(ProductBean bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (!response.isError() && saveRelativeLayout != null) {
					bean.extWishlist = false;
					if (saveRelativeLayout.getTag() != bean) {
						return;
					}
					ImageView imageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
					TextView textView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
					imageView.setImageResource(R.drawable.ic_collect_bg);
					ScaleAnimation anim = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					imageView.startAnimation(anim);
					textView.setText(R.string.save);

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
				savingOrNot = false;
				saveRelativeLayout = null;
			}

		}
	}

	public class RemovError implements ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Like SaveError, this releases the guard without changing the view.
			savingOrNot = false;
			saveRelativeLayout = null;
		}
	}

	public void dismissPopup() {
		// Does nothing if no popup has been built or the last one is already closed.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	public boolean isPopupShowing() {
		// Returns false until the logo has been tapped once.
		return popup == null ? false : popup.isShowing();
	}

	public void followComplete(boolean followed) {
		if (providerBean != null && mHeaderView != null) {
			// Storing the flag in providerBean keeps a later bindHeaderView consistent with the
			// buttons. Nothing happens before setData supplies a provider.
			providerBean.followed = followed;
			if (providerBean.followed) {
				mHeaderView.findViewById(R.id.follow_Button).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.followed_Button).setVisibility(View.VISIBLE);
			} else {
				mHeaderView.findViewById(R.id.follow_Button).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.followed_Button).setVisibility(View.GONE);
			}
		}
	}
}
