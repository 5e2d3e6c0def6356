/*
 * Shows a list of lightning deals, and each row can be in one of three states: upcoming, ongoing
 * or finished. The state comes from comparing the entry's local start and end times with
 * SystemClock.elapsedRealtime. getView reuses a row and its ViewHolder, and bindView picks the
 * binder for the row's state. For upcoming and ongoing rows, bindView also starts a CountDownTimer
 * that is kept in the holder, so binding the row again cancels it. Click listeners find their
 * entity or product in the clicked view's tag. They send Volley POSTs (grab the deal, set or
 * cancel a reminder) or start activities. The response listeners change the entity and call
 * notifyDataSetChanged, so the rows bind again.
 */
package com.cyrotix.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.LightningDealActivity;
import com.cyrotix.android.LightningDealSucceedActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.AddFlashItemResponse;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.LightingDealEntity;
import com.cyrotix.bean.LightingDealFlashSkuBean;
import com.cyrotix.bean.LightingDealProductBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.Urls;
import com.cyrotix.util.CountDownTimer;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LightningDealLightningAdapter extends BaseAdapter {
	/**
	 * Tags passed with each queued request. TAG_REQUEST_CANCEL_2 goes with grab requests, _3 with
	 * setting a reminder and _4 with cancelling one.
	 */
	public final String TAG = LightningDealLightningAdapter.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";

	/**
	 * Null until setDataSet or addDataSet is called, and getCount reports 0 while it is null. The
	 * list is stored by reference, so addDataSet and clearDataSet change the caller's own list
	 * object.
	 */
	private List<LightingDealEntity> mList;
	private AppAllBuy app;
	private LightningDealActivity activity;
	private LayoutInflater mInflater;
	/**
	 * Screen width from DispalayMetricsUtil. Each binder uses it to size the picture: the height
	 * is scaled so the image keeps its aspect ratio across the full width.
	 */
	private int mDisplayWidth;
	private int mPriceOrange = Color.rgb(0xff, 0x66, 0x00);
	private int mPriceGrey = Color.rgb(0xcc, 0xcc, 0xcc);
	/**
	 * Prints deal prices with exactly two decimals, e.g. "9.9" becomes "9.90". The original price
	 * is shown as the raw string and does not go through this format.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

	public LightningDealLightningAdapter(
			AppAllBuy app,
			LightningDealActivity activity) {
		super();
		this.app = app;
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		DispalayMetricsUtil metrics = new DispalayMetricsUtil();
		mDisplayWidth = metrics.getDisplayWidth(activity);
	}

	/**
	 * Replaces the whole list and calls notifyDataSetInvalidated rather than notifyDataSetChanged.
	 */
	public void setDataSet(List<LightingDealEntity> list) {
		mList = list;
		notifyDataSetInvalidated();
	}

	/**
	 * Appends to the held list, or adopts the given list when none is held. If a list is already
	 * held, passing null makes addAll throw a NullPointerException.
	 */
	public void addDataSet(List<LightingDealEntity> list) {
		if (mList != null) {
			mList.addAll(list);
		} else {
			mList = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the entity, so callers must read mList themselves to get
		// the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row. The holder is stored in the view's tag, and
		// bindView reads it back from there.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_lighting_deal_lighting_item, parent,
					false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// A failure while binding, such as a price string BigDecimal cannot parse, is printed. The
		// row is still returned, so one bad entity does not break the whole list.
		try {
			bindView(position, convertView, parent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent)
			throws Exception {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final LightingDealEntity entity = mList.get(position);
		holder.buy.setTag(entity);
		holder.buy.setOnClickListener(buyClick);

		// A recycled row may still have a running timer from the entity it showed before. Without
		// this cancel, that timer would keep writing the old countdown into this holder.
		if (holder.timer != null) {
			holder.timer.cancel();
		}
		final View view = convertView;
		final ViewHolder viewHolder = holder;
		// Both local times are compared with elapsedRealtime, so they are milliseconds on the
		// boot-relative clock, not wall-clock time. Example: end 5,000,000 and now 4,400,000 give
		// a 600,000 ms (10 minute) timer.
		final long endTime = entity.getLocalEndTime();
		final long currentTime = SystemClock.elapsedRealtime();

		// End at or before now means finished. Start at or before now means ongoing. Anything else
		// is upcoming. In both live cases the timer runs until the end time, not the start time.
		if (endTime <= currentTime) {
			bindFinishedView(holder, entity);
		} else {
			long startTime = entity.getLocalStartTime();
			if (startTime <= currentTime) {
				bindOngoingView(holder, entity);
				bindTimerView(view, viewHolder, entity, endTime - currentTime);
			} else {
				bindGettingReadyView(holder, entity);
				// Marks the holder as showing the upcoming layout. The first tick inside the
				// deal's duration sees this flag and rebinds the row, which then takes the ongoing
				// path.
				holder.needToRefresh = true;
				bindTimerView(view, viewHolder, entity, endTime - currentTime);
			}
		}
	}

	/**
	 * Builds the row's countdown with 1000 as its interval and runs it to the deal's end. Each
	 * callback first checks that the activity is alive and the entity is still in mList; if not,
	 * the timer cancels itself.
	 */
	public void bindTimerView(final View view,
			final ViewHolder viewHolder,
			final LightingDealEntity flash,
			long millis) {
		CountDownTimer timer = new CountDownTimer(millis, 1000) {
			public void onFinish() {
				// When time runs out, binds every row again, so bindView now sees end <= now and
				// shows this entity as finished.
				if (view != null && mList != null
										&& mList.indexOf(flash) != -1) {
					if (activity != null
							&& !activity.hasBeenDestroyed()) {
						notifyDataSetChanged();
					}
				}
			}

			public void onTick(long millisUntilFinished) {
				if (activity != null
						&& !activity.hasBeenDestroyed()) {
					if (view != null && mList != null
											&& mList.indexOf(flash) != -1) {
						// Ticks whose remaining time is still above getLocalDuration() change
						// nothing. That is how an upcoming row keeps showing its start clock until
						// the deal's window begins.
						if (millisUntilFinished <= flash.getLocalDuration()) {
							if (viewHolder.needToRefresh) {
								viewHolder.needToRefresh = false;
								// Cancels first so this timer stops, then rebinds. The new binding
								// starts a fresh timer for the ongoing state.
								cancel();
								LightningDealLightningAdapter.this
										.notifyDataSetChanged();
							} else {

								// Splits the remaining time into units, e.g. 3,723,000 ms gives 0
								// days, 1 hour, 62 - 60 = 2 minutes and 3723 - 3600 - 120 = 3
								// seconds, shown as 01:02:03. Days are only subtracted out and are
								// not displayed, so 25 hours left shows "01" hours.
								final long days = millisUntilFinished
										/ (1000 * 60 * 60 * 24);
								final long hours = millisUntilFinished
										/ (1000 * 60 * 60)
										- days * 24;
								final long minutes = millisUntilFinished
										/ (1000 * 60)
										- days * 24
										* 60 - hours * 60;
								final long seconds = millisUntilFinished
										/ (1000)
										- days * 24
										* 60 * 60 - hours * 60 * 60 - minutes
										* 60;

								String hour = String.valueOf(hours);
								if (hours < 10) {
									// Adding int 0 to a String concatenates, so 5 becomes "05".
									hour = 0 + hour;
								}

								String minute = String.valueOf(minutes);
								if (minutes < 10) {
									minute = 0 + minute;
								}

								String second = String.valueOf(seconds);
								if (seconds < 10) {
									second = 0 + second;
								}

								// findViewById returns null when the layout has no view with that
								// id, so each field is checked before it is written.
								if (viewHolder.hour != null) {
									viewHolder.hour.setText(hour);
								}
								if (viewHolder.minute != null) {
									viewHolder.minute.setText(minute);
								}
								if (viewHolder.second != null) {
									viewHolder.second.setText(second);
								}
							}
						}
					} else {
						cancel();
					}
				} else {
					cancel();
				}
			}
		};
		timer.start();
		// Kept in the holder so the next bindView of this row can cancel it.
		viewHolder.timer = timer;
	}

	/**
	 * Upcoming state. The buy link is hidden, the stock limit is shown, the clock shows the start
	 * time instead of a countdown, and one of two reminder buttons is shown.
	 */
	public void bindGettingReadyView(ViewHolder holder,
			final LightingDealEntity flash) {
		LightingDealFlashSkuBean sku = flash.getFlashSku();
		LightingDealProductBean product = flash.getProductSummary();
		// A deal with no SKU uses an empty map, so no attribute rows are added.
		Map<String, String> map = sku == null
				? Collections.<String, String>emptyMap() : sku.getSkuAttributes();

		holder.topView.setVisibility(View.VISIBLE);

		holder.picture.setTag(flash);
		holder.picture.setOnClickListener(detailClick);
		// Picks the picture source: the flash image first, then the product snapshot, else a
		// default drawable. With width 1080 and a 600x400 image, the height is 1080 * 400 / 600 =
		// 720. The default branch leaves the height as it was.
		if (flash.getFlashImg() != null && flash.getFlashImg().enabled()) {
			int height = (int) (mDisplayWidth
					* flash.getFlashImg().height /
					flash.getFlashImg().width);
			ViewGroup.LayoutParams params = holder.picture
					.getLayoutParams();
			params.height = height;
			holder.picture.setLayoutParams(params);
			PicassoCore.init(app, flash.getFlashImg().url, holder.picture);
		} else if (product.getSnapshot() != null
				&& product.getSnapshot().enabled()) {
			int height = (int) (mDisplayWidth
					* product.getSnapshot().height /
					product.getSnapshot().width);
			ViewGroup.LayoutParams params = holder.picture
					.getLayoutParams();
			params.height = height;
			holder.picture.setLayoutParams(params);
			PicassoCore.init(app, product.getSnapshot().url, holder.picture);
		} else {
			PicassoCore.init(app, R.drawable.ic_default_picture_bg,
					holder.picture);
		}

		holder.buy.setVisibility(View.GONE);

		holder.left.setVisibility(View.VISIBLE);
		holder.left.setText(app.getString(R.string.only_var_left, flash
				.getFsLimit()));

		holder.share.setTag(product);
		holder.share.setOnClickListener(shareClick);

		holder.title.setTag(flash);
		holder.title.setOnClickListener(detailClick);
		holder.title.setText(product.getTitle());
		holder.price.setText(app.getSymbol()
				+ format.format(new BigDecimal(flash.getFsPrice())));
		holder.icon.setImageResource(R.drawable.lighting_deal_ready_icon);
		holder.status.setText(R.string.getting_ready_capitalized);
		holder.description.setText(R.string.start_at_capitalized);

		// Calendar.setTimeInMillis takes epoch milliseconds, so the start time is shown in the
		// device's default time zone. Only minutes and seconds get a zero pad: 9:05:07 shows as
		// "9", "05", "07".
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(flash.getFsStartTime());
		holder.hour.setText(calendar.get(Calendar.HOUR_OF_DAY) + "");
		int minute = calendar.get(Calendar.MINUTE);
		if (minute < 10) {
			holder.minute.setText("0" + minute);
		} else {
			holder.minute.setText(minute + "");
		}
		int second = calendar.get(Calendar.SECOND);
		if (second < 10) {
			holder.second.setText("0" + second);
		} else {
			holder.second.setText(second + "");
		}

		// Shows only the button that fits the current reminder flag. Both buttons share
		// notificationClick, which reads the flag again to decide which request to send.
		if (flash.isEnableNotify()) {
			holder.remindMe.setVisibility(View.GONE);
			holder.cancelRemind.setVisibility(View.VISIBLE);
			holder.cancelRemind.setTag(flash);
			holder.cancelRemind.setOnClickListener(notificationClick);
		} else {
			holder.remindMe.setVisibility(View.VISIBLE);
			holder.cancelRemind.setVisibility(View.GONE);
			holder.remindMe.setTag(flash);
			holder.remindMe.setOnClickListener(notificationClick);
		}
		holder.buyNow.setVisibility(View.GONE);
		holder.flashClosed.setVisibility(View.GONE);
		// Colours are set on every bind because a recycled row may last have been greyed by
		// bindFinishedView.
		holder.price.setTextColor(mPriceOrange);
		holder.origin.setTextColor(mPriceGrey);
		// Clears the attribute rows left by an earlier binding; otherwise they would pile up on
		// recycled rows.
		holder.skuView.removeAllViews();
		for (String key : map.keySet()) {
			View child = mInflater.inflate(
					R.layout.adapter_lighting_deal_lighting_sku,
					holder.skuView, false);
			TextView name = (TextView) child
					.findViewById(R.id.name_TextView);
			name.setText(key + ": ");
			TextView value = (TextView) child
					.findViewById(R.id.value_TextView);
			value.setText(map.get(key));
			holder.skuView.addView(child);
		}
		// The prices are compared as numbers, so "10" and "10.00" count as equal and the discount
		// block is hidden.
		if (new BigDecimal(flash.getFsPrice()).compareTo(
				new BigDecimal(product.getOriginHighestPrice())) == 0) {
			holder.discountView.setVisibility(View.GONE);
		} else {
			holder.discountView.setVisibility(View.VISIBLE);
			holder.greyDiscount.setVisibility(View.GONE);
			holder.orangeDiscount.setVisibility(View.VISIBLE);
			// Shows the original price string as it arrives, with no two-decimal formatting.
			String origin = app.getSymbol() + product.getOriginHighestPrice();
			holder.origin.setText(origin);
			// setFlags replaces every paint flag with strike-through, so anti-aliasing has to be
			// turned back on in the next step.
			holder.origin.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.origin.getPaint().setAntiAlias(true);
			// Example: flash price 30 and original 50 give (1 - 0.6) * 100 = 40, shown as "40%
			// off". The int cast truncates, so 33.3 shows as 33.
			double discount = (1 - Double.parseDouble(flash
					.getFsPrice()) / Double.parseDouble(
							product.getOriginHighestPrice())) * 100;
			holder.orangeDiscount.setText((int) discount
					+ "% " + app.getString(R.string.off));
		}
	}

	/**
	 * Ongoing state. The countdown itself is filled in by bindTimerView, and this method sets the
	 * rest of the row.
	 */
	public void bindOngoingView(ViewHolder holder,
			final LightingDealEntity flash) {
		LightingDealFlashSkuBean sku = flash.getFlashSku();
		LightingDealProductBean product = flash.getProductSummary();
		Map<String, String> map = sku == null
				? Collections.<String, String>emptyMap() : sku.getSkuAttributes();

		holder.topView.setVisibility(View.VISIBLE);

		holder.picture.setTag(flash);
		holder.picture.setOnClickListener(detailClick);
		if (flash.getFlashImg() != null && flash.getFlashImg().enabled()) {
			int height = (int) (mDisplayWidth
					* flash.getFlashImg().height /
					flash.getFlashImg().width);
			ViewGroup.LayoutParams params = holder.picture
					.getLayoutParams();
			params.height = height;
			holder.picture.setLayoutParams(params);
			PicassoCore.init(app, flash.getFlashImg().url, holder.picture);
		} else if (product.getSnapshot() != null
				&& product.getSnapshot().enabled()) {
			int height = (int) (mDisplayWidth
					* product.getSnapshot().height /
					product.getSnapshot().width);
			ViewGroup.LayoutParams params = holder.picture
					.getLayoutParams();
			params.height = height;
			holder.picture.setLayoutParams(params);
			PicassoCore.init(app, product.getSnapshot().url, holder.picture);
		} else {
			PicassoCore.init(app, R.drawable.ic_default_picture_bg,
					holder.picture);
		}

		holder.share.setTag(product);
		holder.share.setOnClickListener(shareClick);

		// A limit of zero or less means the deal is sold out. The row then offers the buy link,
		// which adds the SKU to the cart at the current price, instead of the grab button handled
		// by flashClick.
		if (flash.getFsLimit() <= 0) {
			holder.buy.setText(app
					.getText(R.string.buy_with_current_price) + " >>");
			holder.buy.setVisibility(View.VISIBLE);
			holder.left.setVisibility(View.GONE);
			holder.buyNow.setVisibility(View.GONE);
		} else {
			holder.buy.setVisibility(View.GONE);
			holder.left.setVisibility(View.VISIBLE);
			holder.left.setText(app.getString(R.string.only_var_left, flash
					.getFsLimit()));
			holder.buyNow.setVisibility(View.VISIBLE);
			holder.buyNow.setTag(flash);
			holder.buyNow.setOnClickListener(flashClick);
		}

		holder.title.setTag(flash);
		holder.title.setOnClickListener(detailClick);
		holder.title.setText(product.getTitle());
		holder.price.setText(app.getSymbol()
				+ format.format(new BigDecimal(flash.getFsPrice())));
		holder.icon.setImageResource(R.drawable.lighting_deal_ongoing_icon);
		holder.status.setText(R.string.ongoing_capitalized);
		holder.description.setText(R.string.ends_in_capitalized);

		// Reminders only matter before the start, so both reminder buttons are hidden here.
		holder.remindMe.setVisibility(View.GONE);
		holder.cancelRemind.setVisibility(View.GONE);
		holder.flashClosed.setVisibility(View.GONE);
		holder.price.setTextColor(mPriceOrange);
		holder.origin.setTextColor(mPriceGrey);
		holder.skuView.removeAllViews();
		for (String key : map.keySet()) {
			View child = mInflater.inflate(
					R.layout.adapter_lighting_deal_lighting_sku,
					holder.skuView, false);
			TextView name = (TextView) child
					.findViewById(R.id.name_TextView);
			name.setText(key + ": ");
			TextView value = (TextView) child
					.findViewById(R.id.value_TextView);
			value.setText(map.get(key));
			holder.skuView.addView(child);
		}
		if (new BigDecimal(flash.getFsPrice()).compareTo(
				new BigDecimal(product.getOriginHighestPrice())) == 0) {
			holder.discountView.setVisibility(View.GONE);
		} else {
			holder.discountView.setVisibility(View.VISIBLE);
			holder.greyDiscount.setVisibility(View.GONE);
			holder.orangeDiscount.setVisibility(View.VISIBLE);
			String origin = app.getSymbol() + product.getOriginHighestPrice();
			holder.origin.setText(origin);
			holder.origin.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.origin.getPaint().setAntiAlias(true);
			double discount = (1 - Double.parseDouble(flash
					.getFsPrice()) / Double.parseDouble(
							product.getOriginHighestPrice())) * 100;
			holder.orangeDiscount.setText((int) discount
					+ "% " + app.getString(R.string.off));
		}
	}

	/**
	 * Finished state. The status header is hidden, so there is no countdown. Prices are grey, the
	 * buy link at the current price is shown, and the expired SKU layout is used.
	 */
	public void bindFinishedView(ViewHolder holder,
			final LightingDealEntity flash) {
		LightingDealFlashSkuBean sku = flash.getFlashSku();
		LightingDealProductBean product = flash.getProductSummary();
		Map<String, String> map = sku == null
				? Collections.<String, String>emptyMap() : sku.getSkuAttributes();

		holder.topView.setVisibility(View.GONE);

		holder.picture.setTag(flash);
		holder.picture.setOnClickListener(detailClick);

		if (flash.getFlashImg() != null && flash.getFlashImg().enabled()) {
			int height = (int) (mDisplayWidth
					* flash.getFlashImg().height /
					flash.getFlashImg().width);
			ViewGroup.LayoutParams params = holder.picture
					.getLayoutParams();
			params.height = height;
			holder.picture.setLayoutParams(params);
			PicassoCore.init(app, flash.getFlashImg().url, holder.picture);
		} else if (product.getSnapshot() != null
				&& product.getSnapshot().enabled()) {
			int height = (int) (mDisplayWidth
					* product.getSnapshot().height /
					product.getSnapshot().width);
			ViewGroup.LayoutParams params = holder.picture
					.getLayoutParams();
			params.height = height;
			holder.picture.setLayoutParams(params);
			PicassoCore.init(app, product.getSnapshot().url, holder.picture);
		} else {
			PicassoCore.init(app, R.drawable.ic_default_picture_bg,
					holder.picture);
		}

		holder.buy.setVisibility(View.VISIBLE);

		holder.left.setVisibility(View.GONE);

		holder.share.setTag(product);
		holder.share.setOnClickListener(shareClick);

		holder.buy.setText(app
				.getText(R.string.buy_with_current_price) + " >>");

		holder.title.setTag(flash);
		holder.title.setOnClickListener(detailClick);
		holder.title.setText(product.getTitle());
		holder.price.setText(app.getSymbol()
				+ format.format(new BigDecimal(flash.getFsPrice())));

		holder.skuView.removeAllViews();
		holder.remindMe.setVisibility(View.GONE);
		holder.cancelRemind.setVisibility(View.GONE);
		holder.buyNow.setVisibility(View.GONE);
		// Shows the closed marker, and then the rest of the row is dimmed to grey.
		holder.flashClosed.setVisibility(View.VISIBLE);
		holder.price.setTextColor(mPriceGrey);
		holder.origin.setTextColor(mPriceGrey);

		for (String key : map.keySet()) {
			View child = mInflater.inflate(
					R.layout.adapter_lighting_deal_expired_sku,
					holder.skuView, false);
			TextView name = (TextView) child
					.findViewById(R.id.name_TextView);
			name.setText(key + ": ");
			TextView value = (TextView) child
					.findViewById(R.id.value_TextView);
			value.setText(map.get(key));
			holder.skuView.addView(child);
		}
		if (new BigDecimal(flash.getFsPrice()).compareTo(
				new BigDecimal(product.getOriginHighestPrice())) == 0) {
			holder.discountView.setVisibility(View.GONE);
		} else {
			holder.discountView.setVisibility(View.VISIBLE);
			// The same discount as the live states, written into the grey badge instead of the
			// orange one.
			holder.greyDiscount.setVisibility(View.VISIBLE);
			holder.orangeDiscount.setVisibility(View.GONE);
			String origin = app.getSymbol() + product.getOriginHighestPrice();
			holder.origin.setText(origin);
			holder.origin.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.origin.getPaint().setAntiAlias(true);
			double discount = (1 - Double.parseDouble(flash
					.getFsPrice()) / Double.parseDouble(
							product.getOriginHighestPrice())) * 100;
			holder.greyDiscount.setText((int) discount
					+ "% " + app.getString(R.string.off));
		}
	}

	/**
	 * Reads the entity from the button's tag and sends the opposite of its current reminder flag.
	 * The flag itself changes only when the server reports success.
	 */
	public OnClickListener notificationClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LightingDealEntity flash = (LightingDealEntity) v.getTag();
			if (flash.isEnableNotify()) {
				cancelNotification(flash);
			} else {
				setNotification(flash);
			}
		}
	};

	/**
	 * Copies the summary fields into a new ProductBean and passes it as the "GoodBean" extra to
	 * the product details screen. It is used by both the picture and the title.
	 */
	public OnClickListener detailClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LightingDealEntity flash = (LightingDealEntity) v
					.getTag();
			LightingDealProductBean summary = flash
					.getProductSummary();
			ProductBean goodsBean = new ProductBean();
			goodsBean.productId = summary.getProductId();
			goodsBean.title = summary.getTitle();
			goodsBean.finalLowestPrice = summary
					.getFinalLowestPrice();
			goodsBean.finalHighestPrice = summary
					.getFinalHighestPrice();
			goodsBean.originLowestPrice = summary
					.getOriginLowestPrice();
			goodsBean.originHighestPrice = summary
					.getOriginHighestPrice();
			goodsBean.discount = summary.getDiscount();
			goodsBean.snapshot = summary.getSnapshot();
			Intent intent = new Intent();
			intent.setClass(activity,
					ProductDetailsActivity.class);
			intent.putExtra("GoodBean", goodsBean);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	/**
	 * Posts a grab request for the deal id; nothing is sent when StringUtil.isNull reports the id
	 * as empty. The progress dialog is shown before the request and is closed by FlashResponse, by
	 * FlashError, or here if building the request throws.
	 */
	public OnClickListener flashClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				LightingDealEntity flash = (LightingDealEntity) v
						.getTag();
				String id = flash.getId();
				if (!StringUtil.isNull(id)) {
					activity.showFlashDialog();
					HttpMethod message = new HttpMethod();
					HttpPostEntity entity = message
							.postAddFlashItem(id);
					FlashResponse response = new FlashResponse(flash);
					FlashError error = new FlashError();
					GsonRequest<AddFlashItemResponse> request = new GsonRequest<AddFlashItemResponse>(Request.Method.POST,
							entity.getUrl(), entity.getParams(),
							AddFlashItemResponse.class, response, error);
					app.addToRequestQueue(request,
							TAG_REQUEST_CANCEL_2);
				}
			} catch (Exception e) {
				activity.dismissFlashDialog();
			}
		}
	};

	/**
	 * Used by the buy link in the sold-out and finished states. It shows a dialog and asks the
	 * activity to add the deal's SKU to the shopping cart.
	 */
	public OnClickListener buyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.showFocusDialog();
			activity.postAddShoppingCart(((LightingDealEntity) v.getTag())
					.getFlashSku().getId());
		}
	};

	/**
	 * The share button's tag holds the product summary, not the entity. The text is the formatted
	 * share message with the title, then a newline and the lightning-deal page link, and the user
	 * picks the target in a system chooser.
	 */
	public OnClickListener shareClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LightingDealProductBean summary = (LightingDealProductBean) v
					.getTag();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String link = Urls.getH5LightningDeal();
			String text = activity
					.getString(R.string.lightning_deal_share_content,
							summary.getTitle());
			intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + link);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.share_with)));
		}
	};

	/**
	 * Posts a request to turn on the reminder for this deal. On success, SetNotificationResponse
	 * sets the flag and the rows bind again, so the row switches to the cancel button.
	 */
	public void setNotification(final LightingDealEntity flash) {
		HttpMethod message = new HttpMethod();
		HttpPostEntity entity = message
				.postLightDealSetNotification(flash.getId());
		SetNotificationResponse response = new SetNotificationResponse(
				flash);
		SetNotificationError error = new SetNotificationError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST,
				entity.getUrl(), entity.getParams(),
				BasicMessage.class, response, error);
		// The error listener does nothing, so a failed request leaves the flag and the row
		// unchanged.
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
	}

	/**
	 * Same flow as setNotification, but it clears the flag through CancelNotificationResponse.
	 */
	public void cancelNotification(final LightingDealEntity flash) {
		HttpMethod message = new HttpMethod();
		HttpPostEntity entity = message
				.postLightDealCancelNotification(flash.getId());
		CancelNotificationResponse response = new CancelNotificationResponse(
				flash);
		CancelNotificationError error = new CancelNotificationError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST,
				entity.getUrl(), entity.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
	}

	// setNotification request listener

	public class SetNotificationResponse implements
			Listener<BasicMessage> {

		private LightingDealEntity flash;

		public SetNotificationResponse(
				LightingDealEntity flash) {
			this.flash = flash;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// A response that is not an error counts as success. Only then are the tip shown
				// and the flag changed.
				if (!response.isError()) {
					SimpleToast.showTipToast(activity,
							R.string.lightning_deal_notify_tip,
							Toast.LENGTH_SHORT);

					flash.setEnableNotify(true);
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class SetNotificationError implements
			Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	// cancelNotification request listener

	public class CancelNotificationResponse implements
			Listener<BasicMessage> {

		private LightingDealEntity flash;

		public CancelNotificationResponse(
				LightingDealEntity flash) {
			this.flash = flash;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// Clears the flag only after the server confirms. The rows bind again and show the
				// remind button.
				if (!response.isError()) {
					flash.setEnableNotify(false);
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class CancelNotificationError implements
			Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	// flash request listener

	public class FlashResponse implements
			Listener<AddFlashItemResponse> {

		/**
		 * The entity whose grab request this listener answers, so the result is applied to the
		 * right deal.
		 */
		private LightingDealEntity flash;

		public FlashResponse(LightingDealEntity flash) {
			this.flash = flash;
		}

		@Override
		public void onResponse(AddFlashItemResponse response) {
			try {
				if (activity != null) {
					activity.dismissFlashDialog();
					// A result of 0 means the grab worked. It opens the success screen with the
					// flash image, or the product snapshot when there is none, plus the title and
					// price.
					if (response.getFlashRes() == 0) {
						Intent intent = new Intent();
						intent.setClass(activity,
								LightningDealSucceedActivity.class);
						SnapshotBean snapshot = flash.getFlashImg();
						if (snapshot == null) {
							snapshot = flash.getProductSummary()
									.getSnapshot();
						}
						intent.putExtra("Snapshot", snapshot);
						intent.putExtra("Title", flash
								.getProductSummary().getTitle());
						intent.putExtra("Price", flash.getFsPrice());
						activity.startActivity(intent);
						activity.overridePendingTransition(
								R.anim.side_right_in, R.anim.side_left_out);

					} else if (response.getFlashRes() == 1) {
						flash.setFsLimit(0);
						notifyDataSetChanged();
						activity.showFailedDialog(
								flash.getFlashSku().getId());
					} else if (response.getFlashRes() == 2) {
						activity.showHasFlashedDialog();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class FlashError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A network failure only closes the progress dialog. The row is left as it was.
			if (activity != null) {
				activity.dismissFlashDialog();
			}
		}
	}

	/**
	 * Synchronized on the adapter. It is called from timer callbacks, network listeners and the
	 * binders.
	 */
	@Override
	public synchronized void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Empties the shared list in place and sends no notification, so the view changes only on the
	 * next notify call.
	 */
	public void clearDataSet() {
		if (mList != null) {
			mList.clear();
		}
	}

	/**
	 * Caches each row's child views, found once at inflation. It also holds the row's timer and
	 * refresh flag, so this state stays with the recycled view and not with the entity.
	 */
	public final class ViewHolder {
		public boolean needToRefresh;
		public CountDownTimer timer;
		public View topView;
		public TextView status;
		public ImageView icon;
		public TextView description;
		public TextView hour;
		public TextView minute;
		public TextView second;
		public ImageView picture;
		public TextView buy;
		public TextView left;
		public TextView title;
		public TextView price;
		public View discountView;
		public TextView origin;
		public TextView orangeDiscount;
		public TextView greyDiscount;
		public LinearLayout skuView;
		public View remindMe;
		public View cancelRemind;
		public View buyNow;
		public View flashClosed;
		public View share;

		/**
		 * Looks up every child view once. A missing id leaves the field null, and only the clock
		 * fields are null-checked later.
		 */
		public ViewHolder(View view) {
			topView = view.findViewById(R.id.top_View);
			status = (TextView) view.findViewById(R.id.status_TextView);
			icon = (ImageView) view.findViewById(R.id.icon_ImageView);
			description = (TextView) view
					.findViewById(R.id.description_TextView);
			hour = (TextView) view.findViewById(R.id.hour_TextView);
			minute = (TextView) view.findViewById(R.id.minute_TextView);
			second = (TextView) view.findViewById(R.id.second_TextView);
			picture = (ImageView) view.findViewById(R.id.picture_ImageView);
			buy = (TextView) view.findViewById(R.id.buy_TextView);
			title = (TextView) view.findViewById(R.id.title_TextView);
			price = (TextView) view.findViewById(R.id.price_TextView);
			left = (TextView) view.findViewById(R.id.left_TextView);
			discountView = view.findViewById(R.id.discount_View);
			origin = (TextView) view.findViewById(R.id.origin_TextView);
			orangeDiscount = (TextView) view
					.findViewById(R.id.orangeDiscount_TextView);
			greyDiscount = (TextView) view
					.findViewById(R.id.greyDiscount_TextView);
			skuView = (LinearLayout) view
					.findViewById(R.id.sku_LinearLayout);
			remindMe = view.findViewById(R.id.remindMe_TextView);
			cancelRemind = view.findViewById(R.id.cancelRemind_TextView);
			buyNow = view.findViewById(R.id.buyNow_TextView);
			flashClosed = view.findViewById(R.id.flashClosed_TextView);
			share = view.findViewById(R.id.share_ImageView);
		}
	}
}
