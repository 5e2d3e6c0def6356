/*
 * Turns a flat list of order line entries into list rows and binds them to a ListView. Entries for
 * the same order must be adjacent. setDisplayList and addDisplayList group each run of adjacent
 * entries into a header row, at most two product rows and a footer row; expandDisplayList replaces
 * one group with all of its products. getView picks one of three layouts by row type, and header
 * and footer rows run one-second countdowns while a flash-sale payment window is open. Footer
 * buttons start receipt confirmation, rating or payment. These send Volley requests through the
 * app queue, and their listeners dismiss the fragment's progress dialog and open the next screen
 * or dialog.
 */
package com.cyrotix.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.MyOrdersFragment;
import com.cyrotix.android.OrderDetailsActivity;
import com.cyrotix.android.OrderRatingActivity;
import com.cyrotix.android.PaypalExpressActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.android.ReviewAddActivty;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.OrderBean;
import com.cyrotix.bean.OrderEntity;
import com.cyrotix.bean.PayInfoBean;
import com.cyrotix.bean.PayInfoBean.PayInfo;
import com.cyrotix.bean.PayInfoSkuBean;
import com.cyrotix.bean.PayMethodBean;
import com.cyrotix.bean.PayMethodBean.PayMethod;
import com.cyrotix.bean.PaypalExpressInitBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.SkuAttributeBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.common.Urls;
import com.cyrotix.common.ViewType;
import com.cyrotix.util.CountDownTimer;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.MuliAlertDialog;
import com.cyrotix.view.PayMethodDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps two lists: mOrderList holds the raw entries as received, and mDisplayList holds the
 * derived TOP, ITEM and BOTTOM rows that getCount and getView actually read.
 */
public class MyOrdersAdapter extends BaseAdapter {

	/**
	 * Set by getPayInfo just before the pay-info request is sent, and readable through getOrderId.
	 */
	private String orderId;
	/**
	 * Filled from the pay-info response's actual pay amount inside InfoResponse, before the PayPal
	 * payment screen opens.
	 */
	private String orderPrice;
	/**
	 * Id of the method most recently picked in the payment-method dialog, for example "paypal".
	 */
	private String paymentMethod;
	private final String TAG                  = MyOrdersAdapter.class.getName();
    /**
     * Each request kind is queued under its own tag: 1 is receipt confirmation, 2 is the
     * pay-method list, 3 is pay info and 4 is PayPal Express init. Requests of one kind can
     * therefore be told apart in the app's queue.
     */
    private final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    private final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    private final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
    private final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
	private MyOrdersFragment fragment;
	private LayoutInflater mLayoutInflater;
	/**
	 * Raw entries, one per product line. Grouping compares each entry with the one before it, so
	 * entries of one order must sit next to each other.
	 */
	private ArrayList<OrderEntity> mOrderList;
	/**
	 * Derived rows. TOP and ITEM rows are fresh copies made by the build methods, but
	 * expandDisplayList inserts the raw entries themselves.
	 */
	private ArrayList<OrderEntity> mDisplayList;
	private AppAllBuy app;
	/**
	 * Formats order creation times as abbreviated month, day, year and 24-hour time, using the
	 * device's default locale.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault());
	
	/**
	 * The inflater comes from the fragment's activity. The highlight span is built once here from
	 * the app context and reused by every footer countdown.
	 */
	public MyOrdersAdapter(AppAllBuy app, MyOrdersFragment fragment, ListView mListView) {
		mLayoutInflater = LayoutInflater.from(fragment.getActivity());
		mLightingDealSpan = new TextAppearanceSpan(app, R.style.ShoppingCartLightingDeal);
		this.app = app;
		this.fragment = fragment;
	}
	
	/**
	 * Replaces the raw list and rebuilds every display row from scratch. If the new list is null,
	 * the previous display rows are kept.
	 */
	public void setDataSet(ArrayList<OrderEntity> mOrderList) {
		this.mOrderList = mOrderList;
		setDisplayList();
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the raw list and groups only the new batch, which starts with a fresh header row.
	 * The batch is not compared with the last order already on screen. The argument must be
	 * non-null, because addAll is called on it directly.
	 */
	public void addDataSet(ArrayList<OrderEntity> mOrderList) {
		if(this.mOrderList == null) {
			this.mOrderList = new ArrayList<OrderEntity>();
		}
		this.mOrderList.addAll(mOrderList);
		addDisplayList(mOrderList);	
		notifyDataSetChanged();
	}
	
	/**
	 * Marks the first entry whose order-SKU mapping id matches as commented, in both lists. Footer
	 * rows decide between the rating and view-rating labels by scanning mOrderList, so the first
	 * loop is what changes that label. The redraw at the end then picks up the change.
	 */
	public void setRatingOK(String id) {
		if(StringUtil.isNull(id)) { return; }
		if(mOrderList != null) {
			int mSize = mOrderList.size();
			for(int i = 0; i < mSize; i++){
				OrderEntity mEntity = mOrderList.get(i);
				if(mEntity.getOrderSkuMappingId().equals(id)) {
					mEntity.setCommented(true);
					break;
				}
			}
		}
		// The id is the receiver of equals here, so display rows with no mapping id are compared
		// safely. Item rows built by buildItemEntity never copy that id.
		if(mDisplayList != null) {
			int mSize = mDisplayList.size();
			for(int i = 0; i < mSize; i++){
				OrderEntity mEntity = mDisplayList.get(i);
				if(id.equals(mEntity.getOrderSkuMappingId())) {
					mEntity.setCommented(true);
					break;
				}
			}	
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDisplayList != null ? mDisplayList.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity, so callers cannot get a row's data through
		// getItem.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder class stored in the view's tag shows which layout a recycled view has. A view
		// of a different type is inflated again rather than rebound with the wrong holder. A bind
		// exception is only printed, so the row still appears, partly filled.
		OrderEntity mEntity = mDisplayList.get(position);
		if(mEntity.getType() == ViewType.TOP) {
			if(convertView == null || !(convertView.getTag() instanceof TopViewHolder)) {
				convertView = mLayoutInflater.inflate(R.layout.adapter_my_orders_top, parent, false);
				TopViewHolder mTopViewHolder = new TopViewHolder(convertView);
				convertView.setTag(mTopViewHolder);
			}
			try {
				bindTopView(position, convertView, parent, mEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(mEntity.getType() == ViewType.ITEM) {
			if(convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
				convertView = mLayoutInflater.inflate(R.layout.adapter_my_orders_item, parent, false);
				ItemViewHolder mItemViewHolder = new ItemViewHolder(convertView);
				convertView.setTag(mItemViewHolder);
			}
			try {
				bindItemView(position, convertView, parent, mEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(mEntity.getType() == ViewType.BOTTOM) {
			if(convertView == null || !(convertView.getTag() instanceof BottomViewHolder)) {
				convertView = mLayoutInflater.inflate(R.layout.adapter_my_orders_bottom, parent, false);
				BottomViewHolder mBottomViewHolder = new BottomViewHolder(convertView);
				convertView.setTag(mBottomViewHolder);
			}
			try {
				bindBottomView(position, convertView, parent, mEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A row whose type is none of the three is returned unchanged, which can be null when
		// nothing was recycled.
		return convertView;
	}
	
	/**
	 * Besides the view references, the holder keeps the countdown currently driving this view. A
	 * later bind can then stop it before the view shows another order.
	 */
	public final class TopViewHolder {
		public TextView status;
		public TextView total;
		public TextView place;
		public View detail;
		public TextView hour;
		public TextView minute;
		public TextView second;
		public View lightingDealView;
		public CountDownTimer timer;
		
		public TopViewHolder(View mConvertView) {
			status = (TextView) mConvertView.findViewById(R.id.status_TextView);
			total = (TextView) mConvertView.findViewById(R.id.total_TextView);
			place = (TextView) mConvertView.findViewById(R.id.place_TextView);
			detail = (View) mConvertView.findViewById(R.id.detail_Button);
			lightingDealView = (View) mConvertView.findViewById(R.id.lightingDeal_LinearLayout);
			hour = (TextView) mConvertView.findViewById(R.id.hour_TextView);
			minute = (TextView) mConvertView.findViewById(R.id.minute_TextView);
			second = (TextView) mConvertView.findViewById(R.id.second_TextView);
		}
	};
	
	/**
	 * Fills a header row with the order total, a status badge, the creation time, a detail link
	 * and, for a flash-sale order still waiting to be paid, a live countdown.
	 */
	public void bindTopView(int mPosition, View mConvertView, ViewGroup mParent, OrderEntity mEntity) throws Exception {
		TopViewHolder mTopViewHolder = (TopViewHolder) mConvertView.getTag();
		
		// The symbol and the amount are joined as they are, for example "$" and "12.50" become
		// "$12.50".
		String total = String.valueOf(mEntity.getCurrencySymbol()) + mEntity.getActualPay();
		mTopViewHolder.total.setText(total);
		
		// Status 0 and 6 get the red badge, status 1, 2 and 3 the green one, and status 4 or any
		// other value the grey one.
		if(mEntity.getStatus() == 0) {
			mTopViewHolder.status.setBackgroundResource(R.drawable.ic_orders_center_red_bg);
		}else if(mEntity.getStatus() == 6) {
			mTopViewHolder.status.setBackgroundResource(R.drawable.ic_orders_center_red_bg);
		}else if(mEntity.getStatus() == 2) {
			mTopViewHolder.status.setBackgroundResource(R.drawable.ic_orders_center_green_bg);
		}else if(mEntity.getStatus() == 3) {
			mTopViewHolder.status.setBackgroundResource(R.drawable.ic_orders_center_green_bg);
		}else if(mEntity.getStatus() == 4) {
			mTopViewHolder.status.setBackgroundResource(R.drawable.ic_orders_center_grey_bg);
		}else if(mEntity.getStatus() == 1) {
			mTopViewHolder.status.setBackgroundResource(R.drawable.ic_orders_center_green_bg);
		}else {
			mTopViewHolder.status.setBackgroundResource(R.drawable.ic_orders_center_grey_bg);
		}
		
		mTopViewHolder.status.setText(mEntity.getStatusDescription());
		
		// Create time is read as epoch milliseconds.
		Date date = new Date(mEntity.getCreateTime());
		String dates = format.format(date);
		mTopViewHolder.place.setText(dates);
		
		// The order id rides on the button's tag, so the single shared detailClick listener knows
		// which order to open.
		mTopViewHolder.detail.setTag(mEntity.getOrderId());
		mTopViewHolder.detail.setOnClickListener(this.detailClick);
		
		// Recycled views keep their old timer. Without this cancel, the previous timer would keep
		// writing another order's remaining time into these digits.
		if(mTopViewHolder.timer != null) { mTopViewHolder.timer.cancel(); }
		// The countdown appears only when the flash-sale countdown is positive, a flash unit price
		// is present, the status is 0, and the end time is still ahead of
		// SystemClock.elapsedRealtime. The end time is therefore measured on the since-boot clock.
		if(mEntity.getFsCountDown() > 0 && !StringUtil.isNull(mEntity.getFsUnitPrice()) && mEntity.getLocalEndTime() > SystemClock.elapsedRealtime() && mEntity.getStatus() == 0) {
			mTopViewHolder.lightingDealView.setVisibility(View.VISIBLE);
			long downTime = mEntity.getLocalEndTime() - SystemClock.elapsedRealtime();
			bindTopTimerView(mConvertView, mTopViewHolder, mEntity, downTime);
		}else {
			mTopViewHolder.lightingDealView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts a one-second countdown that writes zero-padded hours, minutes and seconds into the
	 * header digits, and stores it in the holder so it can be cancelled later.
	 */
	public void bindTopTimerView(final View mConvertView, final TopViewHolder mTopViewHolder, final OrderEntity mEntity, final long count) {
		CountDownTimer timer = new CountDownTimer(count, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The timer stops itself once the fragment is gone, or once indexOf no longer
				// finds the row's entity, for example after clearDataSet.
				if(fragment == null || fragment.hasBeenDestroyed()) {
					cancel();
				}else {
					if(mConvertView == null || mDisplayList == null || mDisplayList.indexOf(mEntity) == -1) {
						cancel();
					}else {
						// Whole days are split off first and then dropped from the display. For
						// 93,784,000 ms: day is 1, hour is 26 - 24 = 2, min is 1563 - 1440 - 120 =
						// 3, and sec is 93784 - 86400 - 7200 - 180 = 4. The digits show 02, 03 and
						// 04. The millisecond products fit comfortably in int.
						long day = millisUntilFinished/(24*3600*1000);
						long hour = millisUntilFinished/(3600*1000) - 24 * day; 
						long min = millisUntilFinished/(60*1000) - 24 * day * 60 - 60 * hour;
						long sec = millisUntilFinished/1000 - 24 * day * 60 * 60 - 60 * hour * 60 - 60 * min;
						
						String h = String.valueOf(hour);
						String mi = String.valueOf(min);
						String s = String.valueOf(sec);
						
						// Values below ten get a leading zero, so 3 becomes "03". Values of ten or
						// more stay as they are.
						if(hour < 10) { h = "0" + h; }
						if(min < 10) { mi = "0" + mi; }
						if(sec < 10) { s = "0" + s; }
						
						if(mTopViewHolder.hour != null) {
							mTopViewHolder.hour.setText(h);
						}
						
						if(mTopViewHolder.minute != null) {
							mTopViewHolder.minute.setText(mi);
						}
						
						if(mTopViewHolder.second != null) {
							mTopViewHolder.second.setText(s);
						}
					}
				}
			}
			
			// Nothing is done when the countdown ends. The last digits stay on screen until the
			// row is bound again, when the end-time check hides the deal view.
			@Override
			public void onFinish() {
				
			}
			
		};
		
		// The timer is stored only after it starts. The next bindTopView cancels it through this
		// field.
		timer.start();
		mTopViewHolder.timer = timer;
	}
	
	/**
	 * Product rows keep no timer and hold only view references.
	 */
	public final class ItemViewHolder {
		public View providerView;
		public ImageView portrait;
		public TextView provider;
		public ImageView picture;
		public TextView name;
		public LinearLayout skuView;
		public TextView origin;
		public TextView price;
		public TextView quantity;
		
		public ItemViewHolder(View mConvertView) {
			providerView = (View) mConvertView.findViewById(R.id.provider_LinearLayout);
			portrait = (ImageView) mConvertView.findViewById(R.id.portrait_ImageView);
			provider = (TextView) mConvertView.findViewById(R.id.provider_TextView);
			picture = (ImageView) mConvertView.findViewById(R.id.picture_ImageView);
			name = (TextView) mConvertView.findViewById(R.id.name_TextView);
			skuView = (LinearLayout) mConvertView.findViewById(R.id.sku_LinearLayout);
			origin = (TextView) mConvertView.findViewById(R.id.origin_TextView);
			price = (TextView) mConvertView.findViewById(R.id.price_TextView);
			quantity = (TextView) mConvertView.findViewById(R.id.quantity_TextView);
		}
	};
	
	/**
	 * Fills a product row with an optional seller header, a picture, the title, SKU attribute
	 * lines, an optional struck-through original price, the paid price and the quantity.
	 */
	public void bindItemView(int mPosition, View mConvertView, ViewGroup mParent, OrderEntity mEntity) throws Exception {
		ItemViewHolder mItemViewHolder = (ItemViewHolder) mConvertView.getTag();
		
		
		// During an active flash-sale countdown, the seller header is hidden even when the entry
		// asks for it.
		if(mEntity.getFsCountDown() > 0 && !StringUtil.isNull(mEntity.getFsUnitPrice()) && mEntity.getLocalEndTime() > SystemClock.elapsedRealtime() && mEntity.getStatus() == 0) {
			mItemViewHolder.providerView.setVisibility(View.GONE);
		}else  if(mEntity.isShowProviderTitile()) {
			mItemViewHolder.providerView.setVisibility(View.VISIBLE);
			mItemViewHolder.provider.setText(mEntity.getProviderName());
		}else {
			mItemViewHolder.providerView.setVisibility(View.GONE);
		}
		
		// The snapshot picture loads only when a snapshot exists and reports itself enabled;
		// otherwise the default placeholder is shown.
		if(mEntity.getSnapshot() != null && mEntity.getSnapshot().enabled()) {
			PicassoCore.init(this.app, mEntity.getSnapshot().url, mItemViewHolder.picture);
		}else {
			mItemViewHolder.picture.setImageResource(R.drawable.ic_default_picture_bg);
		}
		
		mItemViewHolder.name.setText(mEntity.getTitle());
		
		// Recycled rows still hold the previous order's attribute lines, so they are removed
		// before the new ones are inflated.
		mItemViewHolder.skuView.removeAllViews();
		if(mEntity.getSkuAttributes() != null) {
			for(SkuAttributeBean skuAttribute:  mEntity.getSkuAttributes()) {
				View skuView = mLayoutInflater.inflate(R.layout.adapter_order_center_sku, mItemViewHolder.skuView, false);
				
				TextView skuName = (TextView) skuView.findViewById(R.id.name_TextView);
				// Each attribute becomes a "name: value" line, for example "Color: " followed by
				// "Red".
				skuName.setText(skuAttribute.getName() + ": ");
				
				TextView skuValue = (TextView) skuView.findViewById(R.id.value_TextView);
				skuValue.setText(skuAttribute.getValue());
				
				mItemViewHolder.skuView.addView(skuView);
			}
		}
		
		// The prices are compared as strings, so "10.0" and "10.00" count as different and the
		// original price is then shown.
		if(mEntity.getOriginalPrice().equals(mEntity.getOrderPrice())) {
			mItemViewHolder.origin.setVisibility(View.GONE);
		}else {
			mItemViewHolder.origin.setVisibility(View.VISIBLE);
			String total = String.valueOf(mEntity.getCurrencySymbol()) + mEntity.getOriginalPrice();
			mItemViewHolder.origin.setText(total);
			mItemViewHolder.origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   //设置划线
			// setFlags replaces every paint flag with strike-through alone, so anti-aliasing must
			// be turned back on afterwards.
			mItemViewHolder.origin.getPaint().setAntiAlias(true);	
		}
		
		String price = String.valueOf(mEntity.getCurrencySymbol()) + mEntity.getOrderPrice();
		mItemViewHolder.price.setText(price);
		
		// The quantity is shown with an "x" prefix, for example 3 becomes "x3".
		String quantity = "x" + mEntity.getQuantity();
		mItemViewHolder.quantity.setText(quantity);
	}

	/**
	 * Holds the footer's expand link, action button, flash-sale note, and the countdown that
	 * rewrites that note each second.
	 */
	public final class BottomViewHolder {
		public View expandView;
		public Button expand;
		public View handleView;
		public Button handle;
		public View explainView;
		public TextView note;
		public TextView lightingDeal;
		public CountDownTimer timer;
		
		public BottomViewHolder(View mConvertView) {
			expandView = (View) mConvertView.findViewById(R.id.expand_LinearLayout);
			expand = (Button) mConvertView.findViewById(R.id.expand_Button);
			handleView = (View) mConvertView.findViewById(R.id.handle_LinearLayout);
			handle = (Button) mConvertView.findViewById(R.id.handle_Button);
			explainView = (View) mConvertView.findViewById(R.id.explain_View);
			note = (TextView) mConvertView.findViewById(R.id.note_TextView);
			lightingDeal = (TextView) mConvertView.findViewById(R.id.lightingDeal_TextView);
		}
	};
	
	/**
	 * Fills a footer row. It shows an expand link for orders with more than two products, one
	 * action button chosen by status, and, during a flash-sale window, a note that counts down.
	 */
	public void bindBottomView(int mPosition, View mConvertView, ViewGroup mParent, OrderEntity mEntity) throws Exception {
		BottomViewHolder mBottomViewHolder = (BottomViewHolder) mConvertView.getTag();
		
		// countOfProduct is the number of raw entries in the group. Groups built by setDisplayList
		// pass true for the expand flag, while expandDisplayList passes false, so an expanded
		// group hides the link.
		if(mEntity.getCountOfProduct() > 2 && mEntity.isShowExpandView()) {
			mBottomViewHolder.expandView.setVisibility(View.VISIBLE);
			String expand = this.fragment.getString(R.string.view_all_var_item, mEntity.getCountOfProduct());
			mBottomViewHolder.expand.setText(expand);
			mBottomViewHolder.expand.setTag(mEntity.getOrderId());
			mBottomViewHolder.expand.setOnClickListener(this.expandClick);
		}else {
			mBottomViewHolder.expandView.setVisibility(View.GONE);
		}
		
		// Status 0 gets a pay-now button and status 2 a receipt-confirm button; both carry the
		// whole entity on their tag. Status 3 gets a rating button that carries only the order id.
		// Every other status hides the button.
		if(mEntity.getStatus() == 0) {
			mBottomViewHolder.handleView.setVisibility(View.VISIBLE);
			mBottomViewHolder.handle.setText(R.string.pay_now);
			mBottomViewHolder.handle.setTag(mEntity);
			mBottomViewHolder.handle.setOnClickListener(this.payClick);
		}else if(mEntity.getStatus() == 6) {
			mBottomViewHolder.handleView.setVisibility(View.GONE);
		}else if(mEntity.getStatus() == 2) {
			mBottomViewHolder.handleView.setVisibility(View.VISIBLE);
			mBottomViewHolder.handle.setText(R.string.receipt_confirm);
			mBottomViewHolder.handle.setTag(mEntity);
			mBottomViewHolder.handle.setOnClickListener(this.receiptClick);
		}else if(mEntity.getStatus() == 3) {
			// getRatingList returns the raw entries of this order and, as a side effect, resets
			// their type and seller-header flags. The local flag becomes true when any entry is
			// not yet commented; in that case the button offers rating, otherwise viewing ratings.
			ArrayList<OrderEntity> mList = getRatingList(mEntity.getOrderId());
			if(mList != null) {
				boolean isCommented = false;
				int mSize = mList.size();
				for(int i = 0; i < mSize; i++) {
					OrderEntity mTemp = mList.get(i);
					if(!mTemp.isCommented()) {
						isCommented = true;
						break;
					}
				}
				if(isCommented) {
					mBottomViewHolder.handle.setText(R.string.rating);
				}else {
					mBottomViewHolder.handle.setText(R.string.view_rating);
				}
			}else {
				mBottomViewHolder.handle.setText(R.string.rating);
			}
			mBottomViewHolder.handleView.setVisibility(View.VISIBLE);
			mBottomViewHolder.handle.setTag(mEntity.getOrderId());
			mBottomViewHolder.handle.setOnClickListener(this.ratingClick);
		}else if(mEntity.getStatus() == 4) {
			mBottomViewHolder.handleView.setVisibility(View.GONE);
		}else if(mEntity.getStatus() == 1) {
			mBottomViewHolder.handleView.setVisibility(View.GONE);
		}else {
			mBottomViewHolder.handleView.setVisibility(View.GONE);
		}
		
		// The old timer on a recycled footer is cancelled for the same reason as in the header.
		if(mBottomViewHolder.timer != null) { mBottomViewHolder.timer.cancel(); }
		if(mEntity.getFsCountDown() > 0 && !StringUtil.isNull(mEntity.getFsUnitPrice()) && mEntity.getLocalEndTime() > SystemClock.elapsedRealtime() && mEntity.getStatus() == 0) {
			mBottomViewHolder.explainView.setVisibility(View.VISIBLE);
			// The label is read from the app's string resources, followed by a colon and two
			// spaces.
			mBottomViewHolder.note.setText(app.getString(R.string.note) + ":  ");
			long downTime = mEntity.getLocalEndTime() - SystemClock.elapsedRealtime();
			bindBottomTimerView(mConvertView, mBottomViewHolder, mEntity, downTime);
		}else {
			mBottomViewHolder.explainView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Like the header countdown, but it renders the remaining time inside a formatted tip string.
	 * It also stops if the note view is missing.
	 */
	public void bindBottomTimerView(final View mConvertView, final BottomViewHolder mBottomViewHolder, final OrderEntity mEntity, final long count) {
		CountDownTimer timer = new CountDownTimer(count, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if(fragment == null || fragment.hasBeenDestroyed()) {
					cancel();
				}else {
					if(mConvertView == null || mDisplayList == null || mDisplayList.indexOf(mEntity) == -1) {
						cancel();
					}else {
						if(mBottomViewHolder.lightingDeal == null) {
							cancel();
						}else {
							long day = millisUntilFinished/(24*3600*1000);
							long hour = millisUntilFinished/(3600*1000) - 24 * day; 
							long min = millisUntilFinished/(60*1000) - 24 * day * 60 - 60 * hour;
							long sec = millisUntilFinished/1000 - 24 * day * 60 * 60 - 60 * hour * 60 - 60 * min;
							
							String h = String.valueOf(hour);
							String m = String.valueOf(min);
							String s = String.valueOf(sec);
							
							if(hour < 10) { h = "0" + h; }
							if(min < 10) { m = "0" + m; }
							if(sec < 10) { s = "0" + s; }
							
							String time;
							// Hours appear only when above zero. For 125,000 ms, hour is 0, min is
							// 2 and sec is 5, so the text is "02:05". Whole days are dropped, so
							// 86,465,000 ms also shows as "01:05".
							if(hour > 0) {
								time = h + ":" + m + ":" + s;
							}else {
								time = m + ":" + s;
							}
							
							// The time is placed into the tip resource. Its first occurrence in
							// the result is then found, so the shared highlight span covers
							// exactly those characters.
							String lightingDeal = app.getString(R.string.complete_payment_var_tip, time);
							SpannableStringBuilder stringBuilder = new SpannableStringBuilder(lightingDeal);
							int index = lightingDeal.indexOf(time);
							stringBuilder.setSpan(mLightingDealSpan, index, index + time.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							mBottomViewHolder.lightingDeal.setText(stringBuilder);
						}
					}
				}
			}
			
			@Override
			public void onFinish() {

			}
			
		};
		
		timer.start();
		mBottomViewHolder.timer = timer;
	}
	
	/**
	 * Rebuilds the display list from mOrderList. For raw entries A1 and A2 (seller p1), A3 (seller
	 * p2) and B1, the rows are: Top A, Item A1 with seller header, Item A2 without it, Bottom A
	 * with count 3, Top B, Item B1, Bottom B with count 1. A3 is skipped because each group shows
	 * at most two items.
	 */
	public void setDisplayList() {
		if(mOrderList != null) {
			mDisplayList = new ArrayList<OrderEntity>();
			int count = 0;
			int mSize = mOrderList.size();
			// With exactly one entry, the footer count stays 0, not 1. This still keeps the expand
			// link hidden, because the link needs a count above 2.
			if(mSize == 1) {
				OrderEntity mEntity = mOrderList.get(0);
				mDisplayList.add(buildTopEntity(mEntity));
				OrderEntity mItem = buildItemEntity(mEntity);
				mItem.setShowProviderTitile(true);
				mDisplayList.add(mItem);
				mDisplayList.add(buildBottompEntity(mEntity, count, true));
				return;
			}
			
			for(int i = 0; i < mSize; i++) {
				OrderEntity mEntity = mOrderList.get(i);
				if(i == 0) {
					count = 1;
					mDisplayList.add(buildTopEntity(mEntity));
					OrderEntity mItem = buildItemEntity(mEntity);
					mItem.setShowProviderTitile(true);
					mDisplayList.add(mItem);
				}else {
					// A new group starts whenever the order id differs from the previous entry's.
					// An order that shows up again later, after another order, forms a second
					// group.
					if(mEntity.getOrderId().equals(mOrderList.get(i - 1).getOrderId())) {
						count++;
						// The count keeps rising past two, so the footer gets the full product
						// total, but only the first two items get rows.
						if(count < 3) {
							OrderEntity mItem = buildItemEntity(mEntity);
							// The seller header repeats only when the seller changes from the
							// previous entry, so items of one seller share a single header.
							if(mEntity.getProviderId().equals(mOrderList.get(i - 1).getProviderId())) {
								mItem.setShowProviderTitile(false);
							}else {
								mItem.setShowProviderTitile(true);
							}
							mDisplayList.add(mItem);
						}
					}else {
						// The finished group's footer is built from its last raw entry, so it
						// takes that entry's mapping id and commented flag.
						mDisplayList.add(buildBottompEntity(mOrderList.get(i - 1), count, true));
						count = 1;
						mDisplayList.add(buildTopEntity(mEntity));
						OrderEntity mItem = buildItemEntity(mEntity);
						mItem.setShowProviderTitile(true);
						mDisplayList.add(mItem);
					}
				}
			}
			// An empty raw list leaves an empty display list, and no footer is built from a
			// missing entry.
			if(mSize == 0) { return; }
			OrderEntity mEntity = mOrderList.get(mSize - 1);
			mDisplayList.add(buildBottompEntity(mEntity, count, true));
		}
	}
	
	/**
	 * Runs the same grouping as setDisplayList on one batch and appends the rows to the current
	 * display list. The display list is created if there is none.
	 */
	public void addDisplayList(ArrayList<OrderEntity> orderList) {
		if(orderList != null) {
			if(mDisplayList == null) { mDisplayList = new ArrayList<OrderEntity>(); }
			int count = 0;
			int mSize = orderList.size();
			if(mSize == 1) {
				OrderEntity mEntity = orderList.get(0);
				mDisplayList.add(buildTopEntity(mEntity));
				OrderEntity mItem = buildItemEntity(mEntity);
				mItem.setShowProviderTitile(true);
				mDisplayList.add(mItem);
				// As in setDisplayList, a one-entry batch gets a footer count of 0.
				mDisplayList.add(buildBottompEntity(mEntity, count, true));
				return;
			}
			
			for(int i = 0; i < mSize; i++) {
				OrderEntity mEntity = orderList.get(i);
				if(i == 0) {
					count = 1;
					mDisplayList.add(buildTopEntity(mEntity));
					OrderEntity mItem = buildItemEntity(mEntity);
					mItem.setShowProviderTitile(true);
					mDisplayList.add(mItem);
				}else {
					if(mEntity.getOrderId().equals(orderList.get(i - 1).getOrderId())) {
						count++;
						if(count < 3) {
							OrderEntity mItem = buildItemEntity(mEntity);
							if(mEntity.getProviderId().equals(orderList.get(i - 1).getProviderId())) {
								mItem.setShowProviderTitile(false);
							}else {
								mItem.setShowProviderTitile(true);
							}
							mDisplayList.add(mItem);
						}
					}else {
						// The footer of the previous group is built from this batch's own previous
						// entry. Entries already displayed are not looked at.
						mDisplayList.add(buildBottompEntity(orderList.get(i - 1), count, true));
						count = 1;
						mDisplayList.add(buildTopEntity(mEntity));
						OrderEntity mItem = buildItemEntity(mEntity);
						mItem.setShowProviderTitile(true);
						mDisplayList.add(mItem);
					}
				}
			}
			if(mSize == 0) { return; }
			OrderEntity mEntity = orderList.get(mSize - 1);
			mDisplayList.add(buildBottompEntity(mEntity, count, true));
		}
	}
	
	/**
	 * Swaps one order's collapsed rows for rows covering every product. The first adjacent run of
	 * raw entries with that order id is collected, and those raw objects themselves are turned
	 * into ITEM rows. Then a header, and a footer with the full count and the expand link off, are
	 * put around them. That set is inserted where the order's first display row was, or appended
	 * if none was found. notifyDataSetChanged is not called here.
	 */
	public void expandDisplayList(String orders) {
		if(mOrderList != null) {
			Vector<OrderEntity> addList = new Vector<OrderEntity>();
			int index = -1;
			for(OrderEntity mEntity : mOrderList) {
				if(mEntity.getOrderId().equals(orders)) {
					index++;
					addList.add(mEntity);
				}else if(index > -1){
					break;
				}
			}
			
			int mSize = addList.size();
			if(mSize > 0) {
				for(int i = 0; i < mSize; i++) {
					OrderEntity mEntity = addList.get(i);
					// These are the raw entries, not copies, so their type and seller flag also
					// change inside mOrderList.
					mEntity.setType(ViewType.ITEM);
					if(i == 0) {
						mEntity.setShowProviderTitile(true);
					}else {
						if(mEntity.getProviderId().equals(addList.get(i - 1).getProviderId())) {
							mEntity.setShowProviderTitile(false);
						}else {
							mEntity.setShowProviderTitile(true);
						}
					}
				}
				OrderEntity mEntity = addList.get(0);
				addList.add(0, buildTopEntity(mEntity));
				// The footer is built from the first entry of the order, and the expand flag is
				// false so the expanded group shows no expand link.
				addList.add(buildBottompEntity(mEntity, mSize, false));
			}
			
			Vector<OrderEntity> removeList = new Vector<OrderEntity>();
			int position = -1;
			int start = -1;
			index = -1;
			// Only the first adjacent run of this order's display rows is collected. Its starting
			// position marks where the expanded rows go.
			for(OrderEntity mEntity : mDisplayList) {
				position++;
				if(mEntity.getOrderId().equals(orders)) {
					index++;
					if(start == -1) { start = position; }
					removeList.add(mEntity);
				}else if(index > -1){
					break;
				}
			}
			// removeAll drops every display row equal to a collected one, wherever it sits in the
			// list.
			mDisplayList.removeAll(removeList);
			if(start != -1) {
				mDisplayList.addAll(start, addList);
			}else {
				mDisplayList.addAll(addList);
			}
		}
	}
	
	/**
	 * Returns the raw entries of the first adjacent run with this order id, never null. The list
	 * is empty when nothing matches or the raw list is missing. The same objects stay in
	 * mOrderList, and their type is reset to ITEM and their seller-header flags recomputed in
	 * place.
	 */
	public ArrayList<OrderEntity> getRatingList(String orders) {
		ArrayList<OrderEntity> addList = new ArrayList<OrderEntity>();
		if(mOrderList != null) { 
			int index = -1;
			for(OrderEntity mEntity : mOrderList) {
				if(mEntity.getOrderId().equals(orders)) {
					index++;
					addList.add(mEntity);
				}else if(index > -1){
					break;
				}
			}
			
			int mSize = addList.size();
			if(mSize > 0) {
				for(int i = 0; i < mSize; i++) {
					OrderEntity mEntity = addList.get(i);
					mEntity.setType(ViewType.ITEM);
					if(i == 0) {
						mEntity.setShowProviderTitile(true);
					}else {
						if(mEntity.getProviderId().equals(addList.get(i - 1).getProviderId())) {
							mEntity.setShowProviderTitile(false);
						}else {
							mEntity.setShowProviderTitile(true);
						}
					}
				}
			}
		}
		return addList;
	}
	
	/**
	 * Makes a new TOP row holding only what the header and its flash-sale checks read: ids, time,
	 * amount, status, currency and flash-sale fields.
	 */
	public OrderEntity buildTopEntity(OrderEntity mEntity) {
		OrderEntity entity = new OrderEntity();
		entity.setType(ViewType.TOP);
		entity.setOrderId(mEntity.getOrderId());
		entity.setSerialNo(mEntity.getSerialNo());
		entity.setCreateTime(mEntity.getCreateTime());
		entity.setActualPay(mEntity.getActualPay());
		entity.setStatus(mEntity.getStatus());
		entity.setStatusDescription(mEntity.getStatusDescription());
		entity.setCurrencySymbol(mEntity.getCurrencySymbol());
		entity.setFsCountDown(mEntity.getFsCountDown());
		entity.setFsUnitPrice(mEntity.getFsUnitPrice());
		entity.setLocalEndTime(mEntity.getLocalEndTime());
		entity.setPaypalExpressPay(mEntity.isPaypalExpressPay());
		
		return entity;
	}
	
	/**
	 * Makes a new ITEM row with the product, seller, price, quantity, snapshot and attribute
	 * fields that bindItemView reads. The raw entry stays untouched, apart from the attribute list
	 * and snapshot, which are shared by reference.
	 */
	public OrderEntity buildItemEntity(OrderEntity mEntity) {
		OrderEntity entity = new OrderEntity();
		entity.setType(ViewType.ITEM);
		entity.setOrderId(mEntity.getOrderId());
		entity.setSerialNo(mEntity.getSerialNo());
		entity.setCreateTime(mEntity.getCreateTime());
		entity.setActualPay(mEntity.getActualPay());
		entity.setProviderId(mEntity.getProviderId());
		entity.setProviderName(mEntity.getProviderName());
		entity.setProductId(mEntity.getProductId());
		entity.setSkuId(mEntity.getSkuId());
		entity.setTitle(mEntity.getTitle());
		entity.setOriginalPrice(mEntity.getOriginalPrice());
		entity.setOrderPrice(mEntity.getOrderPrice());
		entity.setQuantity(mEntity.getQuantity());
		entity.setCommented(mEntity.isCommented());
		entity.setStatus(mEntity.getStatus());
		entity.setStatusDescription(mEntity.getStatusDescription());
		entity.setSnapshot(mEntity.getSnapshot());
		entity.setCurrencySymbol(mEntity.getCurrencySymbol());
		entity.setSkuAttributes(mEntity.getSkuAttributes());
		entity.setFsCountDown(mEntity.getFsCountDown());
		entity.setFsUnitPrice(mEntity.getFsUnitPrice());
		entity.setLocalEndTime(mEntity.getLocalEndTime());
		entity.setPaypalExpressPay(mEntity.isPaypalExpressPay());
		
		return entity;
	}
	
	/**
	 * Makes a new BOTTOM row. count becomes the product total behind the expand link and isShow
	 * decides whether that link may appear. The commented flag and mapping id come from whichever
	 * entry is passed in.
	 */
	public OrderEntity buildBottompEntity(OrderEntity mEntity, int count, boolean isShow) {
		OrderEntity entity = new OrderEntity();
		entity.setType(ViewType.BOTTOM);
		entity.setOrderId(mEntity.getOrderId());
		entity.setSerialNo(mEntity.getSerialNo());
		entity.setProductId(mEntity.getProductId());
		entity.setSkuId(mEntity.getSkuId());
		entity.setCreateTime(mEntity.getCreateTime());
		entity.setActualPay(mEntity.getActualPay());
		entity.setStatus(mEntity.getStatus());
		entity.setStatusDescription(mEntity.getStatusDescription());
		entity.setCountOfProduct(count);
		entity.setShowExpandView(isShow);
		entity.setCurrencySymbol(mEntity.getCurrencySymbol());
		entity.setCommented(mEntity.isCommented());
		entity.setOrderSkuMappingId(mEntity.getOrderSkuMappingId());
		entity.setFsCountDown(mEntity.getFsCountDown());
		entity.setFsUnitPrice(mEntity.getFsUnitPrice());
		entity.setLocalEndTime(mEntity.getLocalEndTime());
		entity.setPaypalExpressPay(mEntity.isPaypalExpressPay());
		
		return entity;
	}
	
	/**
	 * Reads the order id that bindTopView put on the tag, wraps it in an OrderBean under the
	 * "bean" extra and opens order details with a slide animation.
	 */
	public OnClickListener detailClick = new OnClickListener() {  
		public void onClick(View view) { 
			String orderId = (String) view.getTag();
			
			OrderBean mOrderBean = new OrderBean();
			mOrderBean.orderId = orderId;
			
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), OrderDetailsActivity.class);
			intent.putExtra("bean", mOrderBean);
			fragment.startActivity(intent);
			fragment.getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
    };
    
    /**
     * A single listener instance serves every receipt button. The tapped entity is kept in a field
     * until the dialog answers, so a second tap before answering replaces it.
     */
    public OnClickListener receiptClick = new OnClickListener() {  
		private OrderEntity entity;
		private MuliAlertDialog dialogOfConfirm;
		
		public void onClick(View view) { 
			entity = (OrderEntity) view.getTag();
			showConfirmDialog();
		}
		
		public void showConfirmDialog() {
			dialogOfConfirm = new MuliAlertDialog(fragment.getActivity(), R.string.receipt_confirm_first_tip, R.string.receipt_confirm_second_tip, R.string.confirm, R.string.cancel);
			dialogOfConfirm.setOnClickListener(dialogClick);
			dialogOfConfirm.show();
		}
		
		// Confirming closes the dialog, shows the fragment's progress dialog and posts the
		// confirmation. ConfirmResponse or ConfirmError later dismisses that progress dialog.
		// Cancelling only closes the dialog.
		public OnClickListener dialogClick = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()) {
					case R.id.positive_Button:
						dismissConfirmDialog();
						
						fragment.showFocusDialog();
						postReceiptConfirm(entity);
						break;
					case R.id.negative_Button:
						dismissConfirmDialog();
						break;
				}
			}
		};
		
		public void dismissConfirmDialog() {
			if(dialogOfConfirm != null && dialogOfConfirm.isShowing()) {
				dialogOfConfirm.dismiss();
			}
		}
		
    };
    
    /**
     * Fetches this order's raw entries. With one product, it opens product details if the product
     * is already commented, and otherwise opens the review screen for a result. With several
     * products, it passes them all as Parcelables to the order rating screen. Nothing happens for
     * an empty list.
     */
    public OnClickListener ratingClick = new OnClickListener() {  
		public void onClick(View view) { 
			String orderId = (String) view.getTag();
			ArrayList<OrderEntity> mList = getRatingList(orderId);
			if(mList == null || mList.size() == 0) { return; }
			
			if(mList.size() == 1) {
				OrderEntity mEntity = mList.get(0);
				if(mEntity.isCommented()) {
					ProductBean mProductBean = new ProductBean();
					mProductBean.productId = mEntity.getProductId();
					
					Intent intents = new Intent();
					intents.setClass(fragment.getActivity(), ProductDetailsActivity.class);
					intents.putExtra("GoodBean", mProductBean);
					fragment.startActivity(intents);
					fragment.getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}else {
					Intent intent = new Intent();
					intent.setClass(fragment.getActivity(), ReviewAddActivty.class);
					// The review screen receives the mapping id that setRatingOK later matches
					// when the fragment reports a rating as done.
					intent.putExtra("Id", mEntity.getOrderSkuMappingId());
					intent.putExtra("Snnapshot", mEntity.getSnapshot());
					intent.putExtra("Name", mEntity.getTitle());
					intent.putExtra("Symbol", mEntity.getCurrencySymbol());
					intent.putExtra("Price", mEntity.getOrderPrice());
					fragment.startActivityForResult(intent, MyOrdersFragment.REQUEST_CODE_ADD_RATING);
					fragment.getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}
			}else {
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), OrderRatingActivity.class);
				intent.putParcelableArrayListExtra("List", mList);
				fragment.startActivityForResult(intent, MyOrdersFragment.REQUEST_CODE_ORDER_RATING);
				fragment.getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			}
		}
    };
    
    /**
     * Opens order details for the order on the tag, the same way detailClick does.
     * expandDisplayList is not called from here.
     */
    public OnClickListener expandClick = new OnClickListener() {  
		public void onClick(View view) { 
			String orderId = (String) view.getTag();
			OrderBean mOrderBean = new OrderBean();
			mOrderBean.orderId = orderId;
			
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), OrderDetailsActivity.class);
			intent.putExtra("bean", mOrderBean);
			fragment.startActivity(intent);
			fragment.getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
    };
    
    /**
     * Shows the progress dialog first. Every response and error listener on both paths dismisses
     * it; pay-method and pay-info responses that arrive after the fragment is destroyed are dropped.
     */
    public OnClickListener payClick = new OnClickListener() {  
		public void onClick(View view) { 
			fragment.showFocusDialog();
			
			OrderEntity entity = (OrderEntity) view.getTag();
			// PayPal Express orders skip method selection. Success and cancel pages are resolved
			// through getH5Url and posted with the order id, and PaypalExpressResponse opens the
			// returned URL. All other orders fetch the list of pay methods first.
			if(entity.isPaypalExpressPay()) {
				HttpMethod mMethod = new HttpMethod();
				String success = Urls.getH5PayPalExpressSuccessUrl();
				success = mMethod.getH5Url(app, success, null);
				String cancel = Urls.getH5PayPalExpressCancelUrl();
				cancel = mMethod.getH5Url(app, cancel, null);
				HttpPostEntity mEntity = mMethod.postInitPaypalExpress(entity.getOrderId(), success, cancel);
				PaypalExpressResponse mListener = new PaypalExpressResponse();
				PaypalExpressError mErrorListener = new PaypalExpressError();
				GsonRequest<PaypalExpressInitBean> mRequest = new GsonRequest<PaypalExpressInitBean>(Method.POST, mEntity.getUrl(), mEntity.getParams(), PaypalExpressInitBean.class, mListener, mErrorListener);
				app.addToRequestQueue(mRequest, TAG_REQUEST_CANCEL_4);
			}else {
				getPayMethod(entity);
			}
		}
	};
	
	/**
	 * Sends a GET for the available pay methods. The response listener keeps the entity so the
	 * dialog can show its order id, amount and currency.
	 */
	public void getPayMethod(OrderEntity entity) {
		HttpMethod mMethod = new HttpMethod();
		HttpGetEntity mEntity = mMethod.getPayMethod();
		MethodResponse mListener = new MethodResponse(entity);
		MethodError mErrorListener = new MethodError();
		GsonRequest<PayMethod> mRequest = new GsonRequest<PayMethod>(Method.GET, mEntity.getUrl(), PayMethod.class, mListener, mErrorListener);
		app.addToRequestQueue(mRequest, TAG_REQUEST_CANCEL_2);
    }
	
	public class MethodResponse implements Listener<PayMethod> {
		private OrderEntity bean;
		
		public MethodResponse(OrderEntity bean) {
			this.bean = bean;
		}
		
		@SuppressWarnings("unused")
		@Override
		public void onResponse(PayMethod mPayMethod) {
			if(fragment.hasBeenDestroyed()) { return; }
			boolean flag = false;
			List<PayMethodBean> mPayList = null;
			// A null response or body makes getObject throw NullPointerException, and the list
			// stays null. The finally block always dismisses the progress dialog and then shows
			// either the method dialog or the failure toast.
			try {
				mPayList = mPayMethod.getObject();
				flag = true;
			} catch(NullPointerException exception) {
				exception.printStackTrace();
			} finally {
				fragment.dismissFocusDialog();
				if(mPayList != null) {
					showDialogOfPaymentMethods(mPayList, bean.getOrderId(), bean.getActualPay(), bean.getCurrencySymbol());
				}else {
					SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
				}
			}
		}
	}
	
	/**
	 * Any network or parse failure dismisses the progress dialog and shows the pay-failed toast.
	 */
	public class MethodError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			fragment.dismissFocusDialog();
			SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Runs when a method is picked in the dialog, through the dialog's cancel callback. "paypal"
	 * with native use shows progress and fetches pay info for the SDK screen. "paypal" without
	 * native use hands the checkout URL to the fragment. Any other id goes to card payment.
	 * Analytics are logged for every pick, and a null bean does nothing.
	 */
	public PayMethodDialog.OnCancelListener paymentMethodClick = new PayMethodDialog.OnCancelListener() {
		@Override
		public void onCancel(PayMethodBean bean, String orderId, String actualPay, String currencySymbol) {
			if(bean != null) {
				String mPaymentMethodId = bean.getId();
				setPaymentMethod(mPaymentMethodId);
				boolean isNative = bean.isUseNative();
				if(mPaymentMethodId.equals("paypal")) {
					if(isNative) {
						fragment.showFocusDialog();
						getPayInfo(orderId);
					}else {
						fragment.payWithPaypal(orderId, mPaymentMethodId, bean.getCheckOutUrl());
					}
				}else {
					fragment.payWithCreditCard(orderId, mPaymentMethodId, actualPay, currencySymbol);
				}
				
				new PiwikCore().viewPay(orderId, mPaymentMethodId);
				new GoogleAnalyticsCore().setupAppview(app, "PayActivity");
			}
		}
	};
	
	/**
	 * The dialog receives the order id, amount and symbol so it can hand them back through
	 * paymentMethodClick.
	 */
	public void showDialogOfPaymentMethods(List<PayMethodBean> mPayMethods, String orderId, String actualPay, String currencySymbol) {
		PayMethodDialog dialog = new PayMethodDialog(fragment.getActivity(), mPayMethods, orderId, actualPay, currencySymbol);
		dialog.setOnCancelListener(paymentMethodClick);
		dialog.show();
	}

	/**
	 * Records the order id and sends a GET for the order's payment details. InfoResponse turns
	 * them into a PayPal SDK payment.
	 */
	public void getPayInfo(String orderId) {
		setOrderId(orderId);
		HttpMethod mMethod = new HttpMethod();
		HttpGetEntity mEntity = mMethod.getPlaceInfo(orderId);
		InfoResponse mListener = new InfoResponse();
		InfoError mErrorListener = new InfoError();
		GsonRequest<PayInfo> mRequest = new GsonRequest<PayInfo>(Method.GET, mEntity.getUrl(), PayInfo.class, mListener, mErrorListener);
		app.addToRequestQueue(mRequest, TAG_REQUEST_CANCEL_3);
	}

	/**
	 * Builds one PayPal item per SKU and adds coupon and shipping items when they are non-zero. It
	 * then starts the SDK payment screen with request code 102 through startActivityFromFragment,
	 * so the result reaches the fragment. Any exception only dismisses the progress dialog, with
	 * no toast.
	 */
	public class InfoResponse implements Listener<PayInfo> {
		@Override
		public void onResponse(PayInfo response) {
			if(fragment.hasBeenDestroyed()) { return; }
			try {
				PayInfoBean payInfoBean = response.getPayInfo();	
				List<PayPalItem> skus = new ArrayList<PayPalItem>();
				int size = payInfoBean.getSkus().size();
				
				// An empty SKU list is thrown as NullPointerException so that it lands in the same
				// catch as every other failure.
				if(size == 0) { throw new NullPointerException(); }
				for(int i = 0; i < size; i++)
				{
					PayInfoSkuBean bean = (PayInfoSkuBean) payInfoBean.getSkus().get(i);
					String skuName = bean.getSkuName();
					// Names longer than 120 characters are cut to their first 119, so a
					// 150-character name becomes 119 characters.
					if(skuName.length() > 120) {
						skuName = skuName.substring(0, 119);
					}
					PayPalItem sku = buildPayPalItem(skuName, bean.getQuantity(), bean.getUnitPrice(), bean.getCurrentyCode(), bean.getSkuNo());
					skus.add(sku);
				}
			
				String coupon = payInfoBean.getCoupon();
				// The coupon becomes a single item with a negated price string, for example "5.00"
				// becomes "-5.00", in the first SKU's currency. Empty or zero coupons are skipped,
				// and a non-numeric value throws into the catch.
				if(!StringUtil.isNull(coupon) && Double.valueOf(coupon) != 0) {
					PayPalItem couponItem = buildPayPalItem("coupon", 1, "-" + coupon, ((PayInfoSkuBean) payInfoBean.getSkus().get(0)).getCurrentyCode(), "coupon");
					skus.add(couponItem);
				}
				
				String logisticsFee = payInfoBean.getLogisticsFee();
				// The logistics fee is added the same way, at a positive price. A zero or empty
				// fee adds no item.
				if(!StringUtil.isNull(logisticsFee) && Double.valueOf(logisticsFee) != 0) {
					PayPalItem fee = buildPayPalItem("logisticsFee", 1, logisticsFee, ((PayInfoSkuBean) payInfoBean.getSkus().get(0)).getCurrentyCode(), "logisticsFee");
					skus.add(fee);
				}
				
				setOrderPrice(payInfoBean.getActualPay());
	
		        // The payment total comes from the server's actual pay amount, not from adding up
		        // the items. The first item's name serves as the short description.
		        PayPalPayment payment = new PayPalPayment(new BigDecimal(payInfoBean.getActualPay()), payInfoBean.getCurrentyCode(), skus.get(0).getName(), PayPalPayment.PAYMENT_INTENT_SALE);
		        payment.items(skus.toArray(new PayPalItem[skus.size()]));
		        
				Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
				intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
				fragment.getActivity().startActivityFromFragment(fragment, intent, 102);   
			} catch(Exception exception) {
				exception.printStackTrace();
				fragment.dismissFocusDialog();
			}
		}
	}
	
	/**
	 * The unit price is parsed with BigDecimal, so a non-numeric string throws
	 * NumberFormatException to the caller.
	 */
	public PayPalItem buildPayPalItem(String skuName, int quantity, String unitPrice, String currentyCode, String skuNo) {
		PayPalItem sku = new PayPalItem(skuName, quantity, new BigDecimal(unitPrice), currentyCode, skuNo);
		return sku;
	}

	/**
	 * A failed pay-info request dismisses the progress dialog and shows the pay-failed toast.
	 */
	public class InfoError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			fragment.dismissFocusDialog();
			SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
		}
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}
	
	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * A failed PayPal Express init only dismisses the progress dialog, with no toast.
	 */
	public class PaypalExpressError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			fragment.dismissFocusDialog();
		}
	}
	
	/**
	 * Dismisses the progress dialog first. Only a non-empty PayPal URL opens
	 * PaypalExpressActivity, with request code 109 and IsFinishSelf set to false; otherwise
	 * nothing more happens.
	 */
	public class PaypalExpressResponse implements Listener<PaypalExpressInitBean> {
		@Override
		public void onResponse(PaypalExpressInitBean mBean) {
			fragment.dismissFocusDialog();
			try {
				if(!StringUtil.isNull(mBean.getPpUrl())) {
					FragmentActivity mActivity = fragment.getActivity();
					Intent intent = new Intent();
					intent.setClass(mActivity, PaypalExpressActivity.class);
					intent.putExtra("PaypalUrl", mBean.getPpUrl());
					intent.putExtra("IsFinishSelf", false);
					mActivity.startActivityFromFragment(fragment, intent, 109);
					mActivity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}
			}catch(Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	
	/**
	 * A successful confirmation marks the fragment as requesting and reloads the order list from
	 * its initial state. An error flag or an exception skips the reload, and the progress dialog
	 * is dismissed in every case.
	 */
	public class ConfirmResponse implements Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage basicMessage) {
			try {
				if(!basicMessage.isError()) {
					fragment.setRequestingOrNot(true);
					fragment.getOrderList(RequestStatus.INIT);
				}
			}catch(Exception exception) {
				exception.printStackTrace();
			}finally {
				fragment.dismissFocusDialog();
			}
		}
	}
	
	/**
	 * A failed confirmation only dismisses the progress dialog.
	 */
	public class ConfirmError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			fragment.dismissFocusDialog();
		}
	}
	
	/**
	 * Posts the receipt confirmation for the entity's order id under tag 1. The reply goes to
	 * ConfirmResponse or ConfirmError.
	 */
	public void postReceiptConfirm(OrderEntity entity) {
		HttpMethod mMethod = new HttpMethod();
		HttpPostEntity mEntity = mMethod.postConfirm(entity.getOrderId());
		ConfirmResponse mListener = new ConfirmResponse();
		ConfirmError mErrorListener = new ConfirmError();
		GsonRequest<BasicMessage> mRequest = new GsonRequest<BasicMessage>(Method.POST, mEntity.getUrl(), mEntity.getParams(), BasicMessage.class, mListener, mErrorListener);
		app.addToRequestQueue(mRequest, TAG_REQUEST_CANCEL_1);
	}
	   
	/**
	 * Empties only the display rows and leaves the raw list as it is. Running countdowns stop on
	 * their next tick, when their entity is no longer found. No redraw is triggered here.
	 */
	public void clearDataSet() {
		if(mDisplayList != null) {
			mDisplayList.clear();
		}
	}
	
	/**
	 * A single instance, made in the constructor, is applied to the countdown text of every footer
	 * row.
	 */
	private TextAppearanceSpan mLightingDealSpan;

}
