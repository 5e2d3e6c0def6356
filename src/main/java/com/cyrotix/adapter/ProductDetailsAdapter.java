/*
 * Fills a product detail screen: one header view with the product's pictures, prices, countdown,
 * notes, attributes, shipping and seller rows, followed by a grid of related products served
 * through the BaseAdapter methods. The constructor inflates the header, stores a HeaderViewHolder
 * in its tag and calls bindPartView, which either shows a placeholder built from the list's
 * ProductBean or asks the activity for a full load. Once the activity supplies full details,
 * setProductDetailAndDeliveryList calls bindHeaderView to fill every section. The save button
 * posts wishlist add or remove requests through Volley, and the response listeners swap the icon
 * and update a local product cache chosen by the type field. The savingOrNot flag stops a second
 * save or remove from starting until the pending one has answered.
 */
package com.cyrotix.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.DescriptionActivity;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.android.ReviewRatingActivity;
import com.cyrotix.android.SizeChartActivity;
import com.cyrotix.android.StoreActivity;
import com.cyrotix.android.WebViewActivity;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.BasicPropBean;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.DeliveryBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.ProductDeatilBean;
import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.SaveProductManager;
import com.cyrotix.dao.Category;
import com.cyrotix.dao.ProductHelper;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.BestPriceDialog;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.etsy.android.grid.StaggeredGridView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 商品详细Adapter
 */
@SuppressWarnings("deprecation")
public class ProductDetailsAdapter extends BaseAdapter {
	/**
	 * Class name used as the base for the two request tags below.
	 */
	public final String TAG = ProductDetailsAdapter.class.getName();
	/**
	 * Tag for wishlist add requests from postSave; it is the class name followed by "$1", so it
	 * differs from the removal tag.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	/**
	 * Inflater built once from the activity and used for the header, the related-item cells and
	 * every row added into the header's linear layouts.
	 */
	private LayoutInflater mLayoutInflater;
	private LinearLayout mHeaderView;
	/**
	 * Product passed in from the previous list, used by bindPartView to show a placeholder before
	 * the full details arrive; it may be null.
	 */
	private ProductBean mGoodBean;
	private AppAllBuy app;
	/**
	 * Full product details; null until setProductDetailAndDeliveryList runs and set back to null
	 * by clearDataSet, which also stops the countdown on its next tick.
	 */
	private ProductDeatilBean mProductDeatilBean;
	private ProductDetailsActivity activity;
	private List<ProductBean> relatedList;

	/**
	 * Screen width in pixels, used to centre the big picture, size the best-price badge and derive
	 * the related-item width.
	 */
	private int displayWidth;

	// 图片高宽
	private int mPictureHeight;
	/**
	 * Computed from the current snapshot's aspect ratio each time a picture is bound, then applied
	 * by setPictureWidthHeight.
	 */
	private int mPictureWidth;

	// 关联商品宽度
	private double mProductWidth;

	/**
	 * Selects the local ProductHelper category that the wishlist callbacks keep in sync (1, 2 or
	 * 3); when it is 3, tapping the seller row closes this screen instead of opening a store
	 * screen.
	 */
	private int type;

	/**
	 * Shipping options shown in the header; the first one is drawn on top and the rest go into the
	 * expandable list.
	 */
	private List<DeliveryBean> deliveryList;

	private CountryBean country;

	/**
	 * Set in bindHeaderView so the asynchronous wishlist callbacks can swap its icon; null until
	 * the full header has been bound.
	 */
	private Button saveButton;

	/**
	 * True from the moment a header save or remove request is sent until its success or error
	 * listener runs; onSaveListener ignores taps while it is set.
	 */
	private boolean savingOrNot = false;

	/**
	 * The header is inflated with the grid as parent but not attached, so it takes the grid's
	 * layout params, and is then added with addHeaderView. Every bind method reads the
	 * HeaderViewHolder from the header's tag, so the tag must be set before bindPartView runs at
	 * the end.
	 */
	@SuppressLint("InflateParams")
	public ProductDetailsAdapter(AppAllBuy app,
			ProductDetailsActivity activity, StaggeredGridView mListView,
			ProductBean mGoodBean, int type) {
		this.app = app;
		this.activity = activity;
		this.mGoodBean = mGoodBean;
		this.type = type;

		mLayoutInflater = LayoutInflater.from(activity);
		mHeaderView = (LinearLayout) mLayoutInflater.inflate(
				R.layout.adapter_detail_header_top, mListView, false);
		mListView.addHeaderView(mHeaderView);

		DispalayMetricsUtil util = new DispalayMetricsUtil();
		displayWidth = util.getDisplayWidth(activity);
		// Big picture height is two thirds of the screen height; for example, a height of 1920
		// gives 1280.
		mPictureHeight = (int) (util.getDisplayHeight(activity) * 2 / 3);

		double margin = activity.getResources().getDimension(
				R.dimen.staggered_item_margin);
		// Each of the two grid columns gets half of the width left after one margin; for example,
		// (1080 - 24) / 2 = 528.
		mProductWidth = (displayWidth - margin) / 2;

		HeaderViewHolder holder = new HeaderViewHolder(mHeaderView);
		mHeaderView.setTag(holder); // header 设置tag

		bindPartView();
	}

	/**
	 * Full-detail entry point used once the activity has the product, delivery options and
	 * country. Nothing is stored or bound when activity is null.
	 */
	public void setProductDetailAndDeliveryList(ProductDeatilBean bean,
			List<DeliveryBean> list, CountryBean country) {
		if (activity != null) {
			this.mProductDeatilBean = bean;
			this.deliveryList = list;
			this.country = country;

			bindHeaderView(mHeaderView);
		}
	}

	/**
	 * 商品列表
	 * 
	 * @param relatedList
	 */
	public void setRelatedList(List<ProductBean> relatedList) {
		// Only stores the list; getCount reports 0 until a non-null list is set.
		this.relatedList = relatedList;
	}

	/**
	 * 设置大图显示的宽和高
	 * 
	 * @param view
	 */
	public void setPictureWidthHeight(ImageView view) {
		// The cast requires the picture's parent to be a FrameLayout. The left margin centres the
		// picture: on a 1080-wide screen a 960-wide picture gets (1080 - 960) / 2 = 60.
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.height = mPictureHeight;
		params.width = mPictureWidth;
		params.leftMargin = (displayWidth - mPictureWidth) / 2;
		view.setLayoutParams(params);
	}

	/**
	 * 显示之前的商品部分信息，等待更新
	 */
	public void bindPartView() {
		// Without a list product the activity loads everything at once. With an enabled snapshot,
		// a placeholder is shown with the small picture, title and prices, while the save, cart
		// and picture-count views stay hidden until bindHeaderView runs.
		if (mGoodBean == null) {
			activity.loadAllView();
		} else {
			SnapshotBean snapshot = mGoodBean.snapshot;
			if (snapshot != null && snapshot.enabled()) {
				activity.loadPartView();
				// 显示图片
				HeaderViewHolder holder = (HeaderViewHolder) mHeaderView
						.getTag();
				// Width keeps the snapshot's aspect ratio at the fixed height; for example, a
				// 600x800 snapshot at height 1280 gives 600 * 1280 / 800 = 960.
				mPictureWidth = (int) (snapshot.width * mPictureHeight / snapshot.height);
				setPictureWidthHeight(holder.smallPicture);
				// 设置小图
				PicassoCore.init(app, snapshot.url, holder.smallPicture);

				holder.pictureView.setVisibility(View.GONE);

				// 隐藏save
				holder.save.setVisibility(View.GONE);

				// 隐藏AddToCart按钮
				holder.addToCart.setVisibility(View.GONE);

				// The loading strip replaces the main section until bindHeaderView swaps them
				// back.
				holder.partLoadingView.setVisibility(View.VISIBLE);
				holder.mainView.setVisibility(View.GONE);

				// 显示商品名称
				holder.name.setText(mGoodBean.title);

				// Passing GONE matters here: bindBottomBuyView reads
				// mProductDeatilBean.showCompare only when vis is VISIBLE, and the full details
				// are still null at this point.
				bindBottomBuyView(View.GONE, mGoodBean.finalLowestPrice,
						mGoodBean.finalHighestPrice, mGoodBean.originHighestPrice,
						mGoodBean.discount);
			} else {
				// 没有小图则显示全部商品详细
				activity.loadAllView();
			}
		}
	}

	/**
	 * Only the best flag decides what this shows: when it is true, the best-price badge is made
	 * visible, resized and wired to lowestPriceClick; otherwise the badge is hidden.
	 */
	public void bindTopBuyView(int vis, String lowestPrice,
			String highestPrice, String originPrice, String discount,
			boolean best) {
		HeaderViewHolder holder = (HeaderViewHolder) mHeaderView.getTag();

		if (best) {
			holder.lowestPrice.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams layoutParams = holder.lowestPrice
					.getLayoutParams();
			// Badge height scales with screen width in a 88:750 ratio; for example, 1080 * 88 /
			// 750 = 126 in integer arithmetic.
			layoutParams.height = displayWidth * 88 / 750;
			holder.lowestPrice.setLayoutParams(layoutParams);

			holder.lowestPrice.setOnClickListener(lowestPriceClick);
		} else {
			holder.lowestPrice.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置HotView的时间
	 */
	public void bindHotView() {
		HeaderViewHolder holder = (HeaderViewHolder) mHeaderView.getTag();

		// Requires mProductDeatilBean to be set. The current time comes from the activity rather
		// than the device clock. If the end time has already passed, the hot view is hidden and no
		// timer starts.
		Date date = new Date(activity.getSystemTime());
		Date date2 = new Date(mProductDeatilBean.hotCakeEndTime);

		if (date.getTime() > date2.getTime()) {
			holder.hotView.setVisibility(View.GONE);
		} else {
			holder.hotView.setVisibility(View.VISIBLE);

			final TextView dayView = (TextView) holder.hotView
					.findViewById(R.id.day_TextView);
			final TextView hourView = (TextView) holder.hotView
					.findViewById(R.id.hour_TextView);
			final TextView minuteView = (TextView) holder.hotView
					.findViewById(R.id.minute_TextView);
			final TextView secondView = (TextView) holder.hotView
					.findViewById(R.id.second_TextView);

			final String dayStr = app.getString(R.string.days);

			// Remaining milliseconds until the end time; the timer counts this down in one-second
			// ticks.
			long time = date2.getTime() - date.getTime();
			CountDownTimer task = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// After clearDataSet nulls the details, the next tick cancels the timer
					// instead of writing to the views.
					if (holder != null && mProductDeatilBean != null) {
						// Splits the remaining time into days, hours, minutes and seconds. For
						// example, 93,784,000 ms gives day 1, hour 26 - 24 = 2, minute 1563 - 1440
						// - 120 = 3 and second 93784 - 86400 - 7200 - 180 = 4, shown as the days
						// text with "02", "03" and "04".
						long day = millisUntilFinished / (1000 * 60 * 60 * 24);
						long hour = (millisUntilFinished / (1000 * 60 * 60))
								- (day * 24);
						long min = ((millisUntilFinished / (1000 * 60)) - (day
								* 24 * 60) - (hour * 60));
						long second = (millisUntilFinished / 1000)
								- (day * 24 * 60 * 60) - (hour * 60 * 60)
								- (min * 60);

						String hourStr = String.valueOf(hour);
						if (hour < 10) {
							hourStr = "0" + hourStr;
						}

						String minStr = String.valueOf(min);
						if (min < 10) {
							minStr = "0" + minStr;
						}

						String secondStr = String.valueOf(second);
						if (second < 10) {
							secondStr = "0" + secondStr;
						}

						// Days appear only while at least one whole day remains; hours, minutes
						// and seconds are zero-padded to two digits above.
						if (day > 0) {
							dayView.setText(day + dayStr);
						} else {
							dayView.setVisibility(View.GONE);
						}

						if (hourView != null)
							hourView.setText(hourStr);
						if (minuteView != null)
							minuteView.setText(minStr);
						if (secondView != null)
							secondView.setText(secondStr);
					} else {
						this.cancel();
					}
				}

				@Override
				public void onFinish() {
					// When the countdown ends, the clock is left at zero; the hot view itself
					// stays visible.
					if (hourView != null)
						hourView.setText("00");
					if (minuteView != null)
						minuteView.setText("00");
					if (secondView != null)
						secondView.setText("00");
				}

			};
			// The timer starts immediately and runs on its own; nothing here keeps a reference to
			// stop it apart from the null check in onTick.
			task.start();
		}
	}

	/**
	 * 显示底部buy按钮
	 * 
	 * @param vis
	 *            是否显示
	 * @param lowestPrice
	 *            最低价
	 * @param highestPrice
	 *            最高价
	 * @param originPrice
	 *            已打折后的原价
	 * @param discount
	 *            原始的折扣
	 */
	public void bindBottomBuyView(int vis, String lowestPrice,
			String highestPrice, String originPrice, String discount) {
		// Blank prices and discount fall back to "0.00". A discount of exactly "0.00" hides the
		// strike-through origin price and percent. The compare button needs both vis VISIBLE and
		// the detail's showCompare flag, so mProductDeatilBean must be non-null whenever vis is
		// VISIBLE.
		HeaderViewHolder holder = (HeaderViewHolder) mHeaderView.getTag();

		if (StringUtil.isNull(lowestPrice))
			lowestPrice = "0.00";

		if (StringUtil.isNull(highestPrice))
			highestPrice = "0.00";

		if (StringUtil.isNull(originPrice))
			originPrice = "0.00";

		if (StringUtil.isNull(discount))
			discount = "0.00";

		holder.price.setText(app.getSymbol() + lowestPrice);
		// A range is shown only when the two prices differ as text; for example, "9.99" and
		// "19.99" give the symbol, then "9.99-19.99".
		if (!lowestPrice.equals(highestPrice)) {
			holder.price.append("-" + highestPrice);
		} else {
			holder.price.append("");
		}

		if (discount.equals("0.00")) {
			holder.discountView.setVisibility(View.GONE);
		} else {
			holder.discountView.setVisibility(View.VISIBLE);
			holder.origin.setText(app.getSymbol() + originPrice);
			holder.origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.origin.getPaint().setAntiAlias(true);

			// The discount is a fraction, and intValue truncates. For example, "0.255" gives 25.5,
			// which shows as "25% off". The text must parse as a number.
			BigDecimal percent = BigDecimal.valueOf(Double.parseDouble(discount)).movePointRight(2);
			holder.discount.setText(percent.intValue() + "% "
					+ activity.getString(R.string.off));
		}

		// 比价按钮只在显示且服务器端开关showCompare开启时显示
		if (vis == View.VISIBLE && mProductDeatilBean.showCompare) {
			holder.priceCompare.setVisibility(vis);
			holder.priceCompare.setOnClickListener(activity);
		} else {
			holder.priceCompare.setVisibility(View.GONE);
		}

		// The cart button follows vis and always reports clicks to the activity, which handles
		// them.
		holder.addToCart.setVisibility(vis); // 显示 AddToCart 按钮
		holder.addToCart.setOnClickListener(activity);
	}

	public void hideRelatedView() {
		if (mHeaderView != null) {
			HeaderViewHolder holder = (HeaderViewHolder) mHeaderView.getTag();
			holder.relatedFrameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示商品详细界面
	 * 
	 * @param view
	 */
	public void bindHeaderView(View view) {
		// Swaps the loading strip for the main section and fills every part of the header from
		// mProductDeatilBean, which must already be set. Each dynamic layout is cleared before
		// rows are added, so calling this again rebuilds rather than duplicates.
		HeaderViewHolder holder = (HeaderViewHolder) view.getTag();

		holder.partLoadingView.setVisibility(View.GONE);
		holder.mainView.setVisibility(View.VISIBLE);

		holder.bigPicture.setOnClickListener(onPictureListener);

		SnapshotBean snapshot = mProductDeatilBean.snapshot;
		List<SnapshotBean> detailImages = mProductDeatilBean.detailImages;

		// With an enabled snapshot, the big picture takes the same aspect-ratio sizing as the
		// placeholder.
		if (snapshot != null && snapshot.enabled()) {
			holder.bigPicture.setVisibility(View.VISIBLE);
			mPictureWidth = (int) (snapshot.width * mPictureHeight / snapshot.height);
			setPictureWidthHeight(holder.bigPicture);
			// 设置大图
			PicassoCore.init(app, snapshot.url, holder.bigPicture);

			// 商品图片数量
			if (detailImages != null && detailImages.size() > 0) {
				holder.pictureView.setVisibility(View.VISIBLE);
				// The count includes the main snapshot as well as the detail images; for example,
				// 4 detail images show "5".
				holder.pictureCount.setText((detailImages.size() + 1) + "");
			} else {
				holder.pictureView.setVisibility(View.GONE);
			}
		} else {
			holder.bigPicture.setVisibility(View.GONE);

			// 商品图片数量
			if (detailImages != null && detailImages.size() > 0) {
				holder.pictureView.setVisibility(View.VISIBLE);
				// Without a main snapshot, only the detail images are counted.
				holder.pictureCount.setText(detailImages.size() + "");
			} else {
				holder.pictureView.setVisibility(View.GONE);
			}
		}

		// save
		holder.save.setVisibility(View.VISIBLE);
		if (mProductDeatilBean.extWishlist)
			holder.save.setBackgroundResource(R.drawable.ic_save_sel);
		else
			holder.save.setBackgroundResource(R.drawable.ic_save_nor);
		// Kept so the wishlist callbacks can restyle this button after the request completes.
		saveButton = holder.save;
		holder.save.setOnClickListener(onSaveListener);

		// 商品名称
		holder.name.setText(mProductDeatilBean.title);

		// Both price rows are bound with VISIBLE now that full details exist, which lets the
		// compare button and the cart button appear.
		bindTopBuyView(View.VISIBLE, mProductDeatilBean.finalLowestPrice,
				mProductDeatilBean.finalHighestPrice,
				mProductDeatilBean.originHighestPrice,
				mProductDeatilBean.discount, mProductDeatilBean.guaranteedLowestPrice);

		// 显示底部buy按钮
		bindBottomBuyView(View.VISIBLE, mProductDeatilBean.finalLowestPrice,
				mProductDeatilBean.finalHighestPrice,
				mProductDeatilBean.originHighestPrice,
				mProductDeatilBean.discount);

		// The hot view must be resolved here, before the note text, because the low-stock note
		// checks whether the hot view is visible.
		if (mProductDeatilBean.hotCake) {
			bindHotView();
		} else {
			holder.hotView.setVisibility(View.GONE);
		}

		// The note is rebuilt from empty by appending: a low-stock line (1 to 99 left while the
		// countdown shows), a per-customer limit line when the limit is non-zero, and a no-coupon
		// line when coupons are disabled.
		holder.noteTextView.setText("");

		// 剩余数量提示
		if ((mProductDeatilBean.availableQuantity != 0)
				&& (mProductDeatilBean.availableQuantity < 100)
				&& holder.hotView.getVisibility() == View.VISIBLE) {
			String note = app.getString(R.string.left_count,
					mProductDeatilBean.availableQuantity);
			holder.noteTextView.append(note + "\n");
		} else {
			holder.noteTextView.append("");
		}

		// 最大购买数量
		if (mProductDeatilBean.purchaseQuantityPerUserUpperLimit == 0) {
			holder.noteTextView.append("");
		} else {
			String maxDesc = app.getString(R.string.item_for_each_customer);

			holder.noteTextView
					.append(mProductDeatilBean.purchaseQuantityPerUserUpperLimit
							+ " " + maxDesc + "\n");
		}

		// coupons information
		if (mProductDeatilBean.couponEnable) {
			holder.noteTextView.append("");
		} else {
			String description = app.getString(R.string.no_coupon_apply);
			holder.noteTextView.append(description);
		}

		// The note section is hidden when nothing but whitespace was appended.
		String explain = holder.noteTextView.getText().toString().trim();
		if (StringUtil.isNull(explain)) {
			holder.noteView.setVisibility(View.GONE);
		} else {
			holder.noteView.setVisibility(View.VISIBLE);
		}

		View descriptionView = holder.descriptionView;
		if (StringUtil.isNull(mProductDeatilBean.description)) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			TextView description = (TextView) descriptionView
					.findViewById(R.id.description_TextView);
			description.setText(mProductDeatilBean.description);

			View descriptionArrow = descriptionView
					.findViewById(R.id.descriptionMore_TextView);
			// A description row opens the rich page only when rich text exists; the text is stored
			// in the row's tag, where descriptionClick reads it.
			if (mProductDeatilBean.richDescription == null
					|| mProductDeatilBean.richDescription.equals("")) {
				descriptionView.setClickable(false);

				descriptionArrow.setVisibility(View.GONE);
			} else {
				descriptionView.setClickable(true);
				descriptionView.setOnClickListener(descriptionClick);
				descriptionView.setTag(mProductDeatilBean.richDescription);

				descriptionArrow.setVisibility(View.VISIBLE);
			}
		}

		holder.sold.setText(mProductDeatilBean.providerName);
		// Self-supported products show the shipping badge and a seller row with no action; others
		// show the visit link and open the store on tap.
		if (mProductDeatilBean.selfSupport) {
			holder.shipByAllbuyView.setVisibility(View.VISIBLE);
			holder.visitView.setVisibility(View.GONE);

			holder.soldView.setOnClickListener(null);
		} else {
			holder.shipByAllbuyView.setVisibility(View.GONE);
			holder.visitView.setVisibility(View.VISIBLE);

			holder.soldView.setOnClickListener(visitClick);
		}

		// 购买人数
		holder.bought.setText(mProductDeatilBean.soldQuantity + " "
				+ activity.getString(R.string.people));

		// 保存数量
		holder.saved.setText(mProductDeatilBean.savedQuantity + " "
				+ activity.getString(R.string.people));

		View view2, view3;
		// Each attribute key gets a divider and then a name-value row, with the values joined by
		// trailing spaces, so ["S", "M"] becomes "S M ".
		holder.productDetailsLinearLayout.removeAllViews();
		Map<String, List<String>> map = mProductDeatilBean.skuAttributtes;
		if (map != null) {
			for (String key : map.keySet()) {
				// 显示 横线
				view2 = mLayoutInflater.inflate(R.layout.view_line_horizontal,
						holder.productDetailsLinearLayout, false);
				holder.productDetailsLinearLayout.addView(view2);

				// A key equal to "size" in any letter case gets the size-chart row with a button,
				// but only when a size chart id is present.
				if (!StringUtil.isNull(mProductDeatilBean.sizeChartId)
						&& key.equalsIgnoreCase("size")) {
					view2 = mLayoutInflater.inflate(R.layout.view_size_chart,
							mHeaderView, false);

					TextView keyView = (TextView) view2
							.findViewById(R.id.name_TextView);
					keyView.setText(key);

					List<String> list = map.get(key);
					TextView listTextView = (TextView) view2
							.findViewById(R.id.value_TextView);
					for (int i = 0; i < list.size(); i++) {
						listTextView.append(list.get(i) + " ");
					}

					view2.findViewById(R.id.value_Button).setOnClickListener(
							sizeChartClick);
					holder.productDetailsLinearLayout.addView(view2);
				} else {
					view2 = mLayoutInflater.inflate(
							R.layout.view_product_name_value, mHeaderView,
							false);
					TextView keyView = (TextView) view2
							.findViewById(R.id.name_TextView);
					keyView.setText(key);

					List<String> list = map.get(key);
					TextView listTextView = (TextView) view2
							.findViewById(R.id.value_TextView);
					for (int i = 0; i < list.size(); i++) {
						listTextView.append(list.get(i) + " ");
					}
					holder.productDetailsLinearLayout.addView(view2);
				}
			}
		}

		// A closing divider and then the rating row follow the attribute rows.
		view2 = mLayoutInflater.inflate(R.layout.view_line_horizontal,
				mHeaderView, false);
		holder.productDetailsLinearLayout.addView(view2);

		view3 = mLayoutInflater.inflate(R.layout.view_comment, mHeaderView,
				false);
		RatingBar ratingBar = (RatingBar) view3.findViewById(R.id.ratingBar);

		// An average score of exactly "0" shows five stars; any other text is parsed as a float,
		// so avgScore must be non-null and numeric.
		if ((mProductDeatilBean.avgScore).equals("0")) {
			ratingBar.setRating((float) 5);
		} else {
			float fstar = Float.valueOf(mProductDeatilBean.avgScore);
			ratingBar.setRating(fstar);
		}

		TextView comment = (TextView) view3
				.findViewById(R.id.commentQuantity_TextView);
		// With no comments the row shows the no-rating text, hides its arrow and ignores taps;
		// otherwise it opens the review screen.
		if (mProductDeatilBean.commentQuantity == 0) {
			comment.setText(activity.getString(R.string.no_rating));

			view3.findViewById(R.id.ratingbar_ImageView).setVisibility(View.GONE);

			view3.setOnClickListener(null);
		} else {
			comment.setText(mProductDeatilBean.commentQuantity + " "
					+ activity.getString(R.string.people));

			view3.findViewById(R.id.ratingbar_ImageView)
					.setVisibility(View.VISIBLE);
			view3.setOnClickListener(commentClick);
		}

		holder.productDetailsLinearLayout.addView(view3);

		// 详细属性
		holder.itemSpecificsLinearLayout.removeAllViews();
		// The first property row has no divider above it and each later row does, so dividers only
		// sit between rows: three properties give row, divider, row, divider, row.
		if (mProductDeatilBean.basicPropsArray != null
				&& mProductDeatilBean.basicPropsArray.size() > 0) {
			holder.itemSpecificsTextView.setVisibility(View.VISIBLE);

			List<BasicPropBean> list = mProductDeatilBean.basicPropsArray;
			int size = list.size();

			// 第一个参数
			view2 = mLayoutInflater.inflate(R.layout.view_product_name_value,
					mHeaderView, false);
			TextView nameTextView = (TextView) view2
					.findViewById(R.id.name_TextView);
			nameTextView.setText(list.get(0).name);
			TextView valueTextView = (TextView) view2
					.findViewById(R.id.value_TextView);
			valueTextView.setText(list.get(0).value);
			holder.itemSpecificsLinearLayout.addView(view2);

			for (int i = 1; i < size; i++) {
				// 显示 横线
				view2 = mLayoutInflater.inflate(R.layout.view_line_horizontal,
						mHeaderView, false);
				holder.itemSpecificsLinearLayout.addView(view2);

				view3 = mLayoutInflater.inflate(
						R.layout.view_product_name_value, mHeaderView, false);
				nameTextView = (TextView) view3.findViewById(R.id.name_TextView);
				nameTextView.setText(list.get(i).name);
				valueTextView = (TextView) view3
						.findViewById(R.id.value_TextView);
				valueTextView.setText(list.get(i).value);
				holder.itemSpecificsLinearLayout.addView(view3);
			}
		} else {
			holder.itemSpecificsTextView.setVisibility(View.GONE);
		}

		// 配送信息
		if ((deliveryList != null) && (deliveryList.size() > 0)) {
			// 第一个配送方式显示在最上面
			DeliveryBean info = deliveryList.get(0);

			// shippingFee must parse as a double. A fee of zero or less shows the free-shipping
			// text and reveals the free-shipping view, and the days read as " & min-max" plus the
			// days string, such as " & 3-7".
			holder.estimatedShippingNameTextView.setText(info.typeName);

			if (Double.valueOf(info.shippingFee) <= 0) {
				holder.freeShippingView.setVisibility(View.VISIBLE);
				holder.estimatedShippingPriceTextView.setText(app
						.getString(R.string.free_shipping));
			} else {
				holder.estimatedShippingPriceTextView.setText(app.getSymbol()
						+ info.shippingFee);
			}

			String days = info.minDays + "-" + info.maxDays;
			holder.estimatedShippingTimeTextView.setText(" & " + days
					+ app.getString(R.string.days));

			// With more than one option, the top row gets an arrow and toggles the list of the
			// remaining options through ShippingClick; with one option, the row ignores taps and
			// the list is hidden.
			if (deliveryList.size() > 1) {
				holder.estimatedShippingRelativeLayout
						.setOnClickListener(new ShippingClick(
								holder.estimatedShippingImageView,
								holder.otherShippingLinearLayout));

				holder.estimatedShippingImageView.setVisibility(View.VISIBLE);

				// 显示其它物流方式
				holder.otherShippingLinearLayout.removeAllViews();
				// Options from index 1 onward are drawn the same way as the first; any free one
				// among them also reveals the free-shipping view.
				for (int i = 1; i < deliveryList.size(); i++) {
					View ohterShipping = mLayoutInflater.inflate(
							R.layout.view_product_detail_other_shipping,
							holder.otherShippingLinearLayout, false);

					DeliveryBean info2 = deliveryList.get(i);

					TextView estimatedShippingNameTextView2 = (TextView) ohterShipping
							.findViewById(R.id.name_TextView);
					TextView estimatedShippingPriceTextView2 = (TextView) ohterShipping
							.findViewById(R.id.price_TextView);
					TextView estimatedShippingTimeTextView2 = (TextView) ohterShipping
							.findViewById(R.id.time_TextView);

					estimatedShippingNameTextView2.setText(info2.typeName);

					if (Double.valueOf(info2.shippingFee) <= 0) {
						holder.freeShippingView.setVisibility(View.VISIBLE);
						estimatedShippingPriceTextView2.setText(app
								.getString(R.string.free_shipping));
					} else {
						estimatedShippingPriceTextView2.setText(app.getSymbol()
								+ info2.shippingFee);
					}

					String days2 = info2.minDays + "-" + info2.maxDays;
					estimatedShippingTimeTextView2.setText(" & " + days2
							+ app.getString(R.string.days));

					holder.otherShippingLinearLayout.addView(ohterShipping);
				}
			} else {
				holder.estimatedShippingRelativeLayout.setOnClickListener(null);
				holder.estimatedShippingImageView.setVisibility(View.GONE);

				holder.otherShippingLinearLayout.setVisibility(View.GONE);
			}
		} else {
			holder.estimatedShippingImageView.setVisibility(View.GONE);

			holder.estimatedShippingNameTextView.setText("");
			holder.availability.setText("");
		}

		// A missing country still fills the ships-to text, with an empty name.
		if (country != null) {
			holder.availability
					.setText(app.getString(R.string.ships_to_var,
							country.countryName));
		} else {
			holder.availability.setText(app.getString(R.string.ships_to_var, ""));
		}

		holder.returnPolicyView.setOnClickListener(returnPolicy);
		holder.returnPolicy.setText(mProductDeatilBean.returnPolicy);
	}

	/**
	 * Queues a POST that adds the current product to the wishlist, parsing the reply as a
	 * BasicMessage. Success goes to SaveResponse and failure to SaveError; each one clears
	 * savingOrNot.
	 */
	public void postSave() {
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postAddToWishList(app,
				mProductDeatilBean.id);

		SaveResponse r = new SaveResponse();
		SaveError e = new SaveError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public void postRemove() {
		// The remove call takes the id wrapped in a one-element JSON array string.
		JSONArray array = new JSONArray();
		array.put(mProductDeatilBean.id);

		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method
				.postRemoveWishList(app, array.toString());

		RemoveListener r = new RemoveListener();
		RemovError e = new RemovError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	/**
	 * Handles a reply to postSave. On success it pops the filled icon with a scale from 0 to 1.2
	 * about its centre over 500 ms, marks the detail as saved and mirrors the product into the
	 * ProductHelper category picked by type: update for 1 and 3, insert for 2, and nothing for any
	 * other value.
	 */
	public class SaveResponse implements Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {
			try {
			if (!response.isError()) {
				if (saveButton != null) {
					saveButton.setBackgroundResource(R.drawable.ic_save_sel);
					ScaleAnimation anim = new ScaleAnimation(0, 1.2f, 0, 1.2f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);

					saveButton.startAnimation(anim);
				}

				if (mProductDeatilBean == null) {
					return;
				}

				mProductDeatilBean.extWishlist = true;

				ProductBean bean = new ProductBean();
				bean.productId = mProductDeatilBean.id;

				bean.finalHighestPrice = mProductDeatilBean.finalHighestPrice;
				bean.finalLowestPrice = mProductDeatilBean.finalLowestPrice;
				bean.originHighestPrice = mProductDeatilBean.originHighestPrice;
				bean.originLowestPrice = mProductDeatilBean.originLowestPrice;
				bean.discount = mProductDeatilBean.discount;

				bean.snapshot = mProductDeatilBean.snapshot;

				bean.availableQuantity = mProductDeatilBean.availableQuantity;
				bean.availableQuantity = mProductDeatilBean.availableQuantity;
				bean.extWishlist = true;

				if (type == 1) {
					ProductHelper mDataHelper = new ProductHelper(app,
							Category.home);
					mDataHelper.update(bean);
					return;
				}

				if (type == 2) {
					ProductHelper mDataHelper = new ProductHelper(app,
							Category.wishlist);
					mDataHelper.insert(bean);
					return;
				}

				if (type == 3) {
					ProductHelper mDataHelper = new ProductHelper(app,
							Category.store);
					mDataHelper.update(bean);
					return;
				}
			} else {
				// An error reply opens the login screen only when ResponseUtil reports that login
				// is needed; otherwise the reply is dropped.
				if (ResponseUtil.needToLogin(activity, response)) {
					if (activity != null) {
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						activity.startActivity(intent);
					}
				}
				return;
			}
			} catch (NullPointerException err) {
				err.printStackTrace();
			} finally {
				// Runs on every exit, including the early returns and a caught
				// NullPointerException, so the save button accepts taps again.
				savingOrNot = false;
			}
		}
	}

	/**
	 * A network or parse failure only clears the in-flight flag; the icon and cached state stay as
	 * they were.
	 */
	public class SaveError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			savingOrNot = false;
		}
	}

	/**
	 * Mirror of SaveResponse for removal: it restores the empty icon with the same animation and
	 * clears extWishlist. The wishlist category (type 2) deletes the row by product id, while
	 * types 1 and 3 update it.
	 */
	public class RemoveListener implements Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {
			try {
			if (!response.isError()) {
				if (saveButton != null) {
					saveButton.setBackgroundResource(R.drawable.ic_save_nor);
					ScaleAnimation anim = new ScaleAnimation(0, 1.2f, 0, 1.2f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);

					saveButton.startAnimation(anim);
				}

				if (mProductDeatilBean == null) {
					return;
				}

				mProductDeatilBean.extWishlist = false;

				ProductBean bean = new ProductBean();
				bean.productId = mProductDeatilBean.id;

				bean.finalHighestPrice = mProductDeatilBean.finalHighestPrice;
				bean.finalLowestPrice = mProductDeatilBean.finalLowestPrice;
				bean.originHighestPrice = mProductDeatilBean.originHighestPrice;
				bean.originLowestPrice = mProductDeatilBean.originLowestPrice;
				bean.discount = mProductDeatilBean.discount;

				bean.snapshot = mProductDeatilBean.snapshot;

				bean.availableQuantity = mProductDeatilBean.availableQuantity;
				bean.availableQuantity = mProductDeatilBean.availableQuantity;
				bean.extWishlist = false;

				if (type == 1) {
					ProductHelper mDataHelper = new ProductHelper(app,
							Category.home);
					mDataHelper.update(bean);
					return;
				}

				if (type == 2) {
					ProductHelper mDataHelper = new ProductHelper(app,
							Category.wishlist);
					mDataHelper.delete(bean.productId);
					return;
				}

				if (type == 3) {
					ProductHelper mDataHelper = new ProductHelper(app,
							Category.store);
					mDataHelper.update(bean);
					return;
				}
			} else {
				if (ResponseUtil.needToLogin(activity, response)) {
					// 跳转到登陆页面
					if (activity != null) {
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						activity.startActivity(intent);
					}
					return;
				}

				return;
			}
			} catch (NullPointerException err) {
				err.printStackTrace();
			} finally {
				savingOrNot = false;
			}
		}
	}

	/**
	 * A network or parse failure only clears the in-flight flag so removal can be retried.
	 */
	public class RemovError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			savingOrNot = false;
		}
	}

	/**
	 * Looks up each header view once so that later binds avoid repeated searches; one instance
	 * lives in the header's tag for the adapter's lifetime.
	 */
	public static final class HeaderViewHolder {
		public View hotView;
		public View lowestPrice;
		public ImageView smallPicture;
		public ImageView bigPicture;
		public View pictureView;
		public TextView pictureCount;
		public Button save;
		public TextView name;
		public TextView price;
		public View discountView;
		public TextView origin;
		public TextView discount;
		public View priceCompare;
		public Button addToCart;

		public View partLoadingView;
		public View mainView;

		public View freeShippingView;
		public View shipByAllbuyView;
		public TextView noteTextView;
		public TextView sold;
		public TextView bought;
		public TextView saved;

		public View soldView;
		public View visitView;
		public View noteView;
		public View descriptionView;

		public LinearLayout productDetailsLinearLayout;

		public TextView itemSpecificsTextView;
		public LinearLayout itemSpecificsLinearLayout;

		public View estimatedShippingRelativeLayout;
		public ImageView estimatedShippingImageView;
		public TextView estimatedShippingNameTextView;
		public TextView estimatedShippingPriceTextView;
		public TextView estimatedShippingTimeTextView;
		public LinearLayout otherShippingLinearLayout;

		public TextView availability;

		public View returnPolicyView;
		public TextView returnPolicy;

		public View relatedFrameLayout;

		/**
		 * Every id below must exist in the header layout; pictureView is cast to FrameLayout, so
		 * that view must be one.
		 */
		public HeaderViewHolder(View view) {
			hotView = view.findViewById(R.id.hot_LinearLayout);
			lowestPrice = view.findViewById(R.id.lowestPrice_ImageView);

			smallPicture = (ImageView) view
					.findViewById(R.id.smallPicture_ImageView);
			bigPicture = (ImageView) view
					.findViewById(R.id.bigPicture_ImageView);
			pictureView = (FrameLayout) view
					.findViewById(R.id.pictureCount_View);
			pictureCount = (TextView) view
					.findViewById(R.id.pictureCount_TextView);
			save = (Button) view.findViewById(R.id.save_Button);
			name = (TextView) view.findViewById(R.id.name_TextView);

			price = (TextView) view.findViewById(R.id.price_TextView);

			discountView = view.findViewById(R.id.discount_View);
			origin = (TextView) view.findViewById(R.id.origin_TextView);
			discount = (TextView) view.findViewById(R.id.discount_TextView);

			// 比较价格
			priceCompare = view.findViewById(R.id.priceCompare_TextView);
			// add to cart
			addToCart = (Button) view.findViewById(R.id.addToCart_Button);

			partLoadingView = view.findViewById(R.id.partLoading_LinearLayout);
			mainView = view.findViewById(R.id.main_View);

			freeShippingView = view.findViewById(R.id.freeShipping_View);
			shipByAllbuyView = view.findViewById(R.id.shipByAllbuy_View);
			noteView = view.findViewById(R.id.note_View);
			noteTextView = (TextView) view.findViewById(R.id.note_TextView);

			descriptionView = view.findViewById(R.id.description_View);

			soldView = view.findViewById(R.id.visitStore_View);
			sold = (TextView) view.findViewById(R.id.sold_TextView);
			visitView = view.findViewById(R.id.visit_TextView);
			bought = (TextView) view.findViewById(R.id.bought_TextView);
			saved = (TextView) view.findViewById(R.id.saved_TextView);

			productDetailsLinearLayout = (LinearLayout) view
					.findViewById(R.id.productDetails_LinearLayout);

			itemSpecificsTextView = (TextView) view
					.findViewById(R.id.itemSpecifics_TextView);
			itemSpecificsLinearLayout = (LinearLayout) view
					.findViewById(R.id.itemSpecifics_LinearLayout);

			estimatedShippingRelativeLayout = view
					.findViewById(R.id.estimatedShipping_RelativeLayout);
			estimatedShippingImageView = (ImageView) view
					.findViewById(R.id.estimatedShipping_ImageView);
			estimatedShippingNameTextView = (TextView) view
					.findViewById(R.id.estimatedShippingName_TextView);
			estimatedShippingPriceTextView = (TextView) view
					.findViewById(R.id.estimatedShippingPrice_TextView);
			estimatedShippingTimeTextView = (TextView) view
					.findViewById(R.id.estimatedShippingTime_TextView);
			otherShippingLinearLayout = (LinearLayout) view
					.findViewById(R.id.otherShipping_LinearLayout);

			availability = (TextView) view
					.findViewById(R.id.availability_TextView);

			returnPolicyView = view.findViewById(R.id.returnPolicy_View);
			returnPolicy = (TextView) view
					.findViewById(R.id.returnPolicy_TextView);

			// 关联商品
			relatedFrameLayout = view.findViewById(R.id.related_FrameLayout);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows only the header.
		return relatedList == null ? 0 : relatedList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ProductBean getItem(int position) {
		return relatedList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled: a new cell is inflated and given its ItemViewHolder only when the
		// grid has none to reuse, and binding runs in both cases.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_item_content,
					parent, false); // Creating a new view.
			ItemViewHolder viewHolder = new ItemViewHolder(convertView);
			convertView.setTag(viewHolder); // Storing the ViewHolder in the
											// View's tag field.
		}

		bindView(position, convertView, parent);
		return convertView;
	}

	/**
	 * Fills one related-item cell from relatedList at position, which must be in range.
	 */
	public void bindView(int position, View view, ViewGroup parent) {
		ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();

		final ProductBean good = relatedList.get(position);

		// 获取图片信息
		if (good.snapshot != null && good.snapshot.enabled()) {
			SnapshotBean snapshot = good.snapshot;
			viewHolder.picture.setVisibility(View.VISIBLE);
			// Cell height keeps the snapshot's aspect ratio at the column width; for example, a
			// 600x800 snapshot in a 528-wide column gives 800 * 528 / 600 = 704.
			int height = (int) (snapshot.height * mProductWidth / snapshot.width);

			LayoutParams params = (LayoutParams) viewHolder.picture
					.getLayoutParams();
			params.height = height;
			viewHolder.picture.setLayoutParams(params);

			PicassoCore.init(app, snapshot.url, viewHolder.picture);
		} else {
			viewHolder.picture.setVisibility(View.GONE);
		}

		// 显示价格
		viewHolder.price.setText(app.getSymbol() + good.finalLowestPrice);

		// The position goes into the save area's tag because one shared listener serves every cell
		// and reads it back on tap.
		viewHolder.saveRelativeLayout.setTag(position);
		viewHolder.saveRelativeLayout.setOnClickListener(saveItemClick);

		// discount must parse as a number. At zero, the discount box becomes INVISIBLE, keeping
		// its space in the cell, while the origin price is removed with GONE.
		if (Double.valueOf(good.discount) == 0) {
			viewHolder.discountLinearLayout.setVisibility(View.INVISIBLE);
			viewHolder.originPrice.setVisibility(View.GONE);
		} else {
			BigDecimal percent = BigDecimal.valueOf(Double.parseDouble(good.discount)).movePointRight(2);
			viewHolder.discount.setText(percent.intValue() + "%");

			viewHolder.discountLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.originPrice.setVisibility(View.VISIBLE);

			viewHolder.originPrice.setText(app.getSymbol()
					+ good.originLowestPrice);
			viewHolder.originPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.originPrice.getPaint().setAntiAlias(true);
		}

		// The save icon and label reflect the item's extWishlist flag each time the cell is bound,
		// so recycled cells do not keep a previous item's state.
		if (good.extWishlist) {
			viewHolder.saveImageView.setImageResource(R.drawable.ic_collected_bg);
			viewHolder.saveTextView.setText(R.string.saved);
		} else {
			viewHolder.saveImageView.setImageResource(R.drawable.ic_collect_bg);
			viewHolder.saveTextView.setText(R.string.save);
		}
	}

	/**
	 * Caches one grid cell's views; the save icon and label are searched inside the save area, not
	 * in the whole cell.
	 */
	public static final class ItemViewHolder {
		public ImageView picture;
		public View discountLinearLayout;
		public TextView discount;
		public TextView price;
		public TextView originPrice;
		public RelativeLayout saveRelativeLayout;
		public ImageView saveImageView;
		public TextView saveTextView;

		public ItemViewHolder(View itemView) {
			picture = (ImageView) itemView.findViewById(R.id.picture_ImageView);
			discountLinearLayout = itemView
					.findViewById(R.id.discount_LinearLayout);
			discount = (TextView) itemView.findViewById(R.id.dicount_TextView);
			price = (TextView) itemView.findViewById(R.id.price_TextView);
			originPrice = (TextView) itemView
					.findViewById(R.id.originPrice_TextView);
			saveRelativeLayout = (RelativeLayout) itemView
					.findViewById(R.id.save_RelativeLayout);
			saveImageView = (ImageView) saveRelativeLayout
					.findViewById(R.id.save_ImageView);
			saveTextView = (TextView) saveRelativeLayout
					.findViewById(R.id.save_TextView);
		}
	}

	/**
	 * After this, the countdown cancels itself on its next tick and the picture listener does
	 * nothing; other listeners still read the details directly.
	 */
	public void clearDataSet() {
		this.mProductDeatilBean = null;
	}

	/**
	 * Opens the picture list only when details with at least one detail image are present.
	 */
	public OnClickListener onPictureListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((mProductDeatilBean != null)
					&& (mProductDeatilBean.detailImages != null)
					&& (mProductDeatilBean.detailImages.size() > 0)) {
				activity.showPictureListView();
			}
		}
	};

	/**
	 * Users who are not logged in are sent to the login screen. Otherwise, unless a request is
	 * already pending, the flag is set and the current extWishlist picks removal or save; only the
	 * save path makes the PiwikCore call first.
	 */
	public OnClickListener onSaveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfoBean userBean = UserInfoBean.getResource(app);
			if ((userBean == null) || !userBean.isLogined()) {
				Intent intent = new Intent(activity, ForceLoginActivity.class);
                activity.startActivity(intent);
            } else if (!savingOrNot) {
            	savingOrNot = true;
				if (mProductDeatilBean.extWishlist)
					postRemove();
				else {
					new PiwikCore().eventProductDetailOnAddToWishlist(mProductDeatilBean.id);
					postSave();
				}
			}
		}
	};

	/**
	 * 点击进入卖家店铺
	 */
	public OnClickListener visitClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// When type is 3, this screen is simply closed; otherwise the store screen opens with
			// the provider id and name under the extras "Id" and "Name", followed by a PiwikCore
			// call.
			if (type == 3) {
				activity.finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, StoreActivity.class);
				intent.putExtra("Id", mProductDeatilBean.providerId);
				intent.putExtra("Name", mProductDeatilBean.providerName);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.side_right_in,
						R.anim.side_left_out);
				
				new PiwikCore().viewStore(mProductDeatilBean.providerId, mProductDeatilBean.providerName);
			}
		}
	};

	/**
	 * 点击进入商品描述页面
	 */
	public OnClickListener descriptionClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The rich description comes from the tag set on this view in bindHeaderView, not from
			// mProductDeatilBean.
			String rich = (String) v.getTag();

			Intent intent = new Intent();
			intent.setClass(activity, DescriptionActivity.class);
			intent.putExtra("Content", rich);

			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
			
			new PiwikCore().viewProductDetailDescription(mProductDeatilBean.id, mProductDeatilBean.title);
		}
	};

	/**
	 * 点击进入尺码表页面
	 */
	public OnClickListener sizeChartClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The page address is a fixed base joined with sizeChartId and passed through
			// HttpMethod.getH5Url before being handed to the size chart screen as "Url".
			String url = new HttpMethod().getH5Url(
					app,
					"http://m.store.example/size-chart/"
							+ mProductDeatilBean.sizeChartId, null);
	
			Intent intent = new Intent();
			intent.setClass(activity, SizeChartActivity.class);
			intent.putExtra("Url", url);
	
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
			
			new PiwikCore().viewProductDetailSizeChart(mProductDeatilBean.id, mProductDeatilBean.title);
		}
	};

	/**
	 * 点击进入return policy页面
	 */
	public OnClickListener returnPolicy = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new PiwikCore().viewReturnPolicy();
			
			Intent intent = new Intent();
			intent.setClass(activity, WebViewActivity.class);
			intent.putExtra("Url", "http://m.store.example/return-policy");
	
			// The title extra carries the string resource id, an int, not the resolved text.
			intent.putExtra("Title", R.string.return_policy);
	
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	/**
	 * 评论
	 */
	public OnClickListener commentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity, ReviewRatingActivity.class);
			// The review screen receives only the product id, under the extra "Id".
			intent.putExtra("Id", mProductDeatilBean.id);
	
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	/**
	 * 运输方式展开/收缩
	 * 
	 */
	public class ShippingClick implements OnClickListener {
		/**
		 * Each instance holds the arrow and the list it toggles; every tap flips the list's
		 * visibility and points the arrow to match.
		 */
		private ImageView arrowView;
		private View otherView;

		public ShippingClick(ImageView arrowView, View otherView) {
			this.arrowView = arrowView;
			this.otherView = otherView;
		}

		@Override
		public void onClick(View v) {
			if (otherView.getVisibility() == View.VISIBLE) {
				arrowView.setImageResource(R.drawable.ic_arrow_down_bg);
				otherView.setVisibility(View.GONE);
			} else {
				arrowView.setImageResource(R.drawable.ic_arrow_up_bg);
				otherView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 添加到wishlist
	 */
	private OnClickListener saveItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfoBean userBean = UserInfoBean.getResource(app);
			if ((userBean == null) || !userBean.isLogined()) {
				// 跳转到登陆页面
				Intent intent = new Intent(activity, ForceLoginActivity.class);
				activity.startActivity(intent);
			} else {
				SaveProductManager manager = new SaveProductManager(app, activity);
				// The tag holds the cell position set in bindView. It is checked against the
				// current count before use, and the save or remove work is handed to
				// SaveProductManager together with the tapped view.
				int position = (Integer) v.getTag();
				int size = getCount();
				if ((position >= 0) && (position < size)) {
					ProductBean bean = getItem(position);
					if (bean.extWishlist)
						manager.postRemove(bean, v);
					else {
						new PiwikCore().eventHomeOnAddToWishList(bean.productId);
						manager.postSave(bean, v);
					}
				}
			}
		}
	};

	/**
	 * 最低价说明
	 */
	public OnClickListener lowestPriceClick = new OnClickListener() {
		// One listener serves both the best-price badge and the dialog's OK button, told apart by
		// view id; the field keeps the last dialog shown so that OK can dismiss it.
		private BestPriceDialog dialog;

		@Override
		public void onClick(View v) {
			// Each badge tap builds and shows a new dialog and registers this listener on it, so
			// the dialog's OK taps come back through this same switch.
			switch (v.getId()) {
			case R.id.lowestPrice_ImageView:
				dialog = new BestPriceDialog(activity);
				dialog.setOnClickListener(this);
				dialog.show();
				break;

			case R.id.ok_Button:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
}
