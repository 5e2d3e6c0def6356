/*
 * Builds the scrolling order-detail screen as a single list: position 0 is a header with status,
 * creation time, serial number and payment method, positions 1 to n show one order line each, and
 * the last position is a footer with shipping records, address or PayPal Express checkout, totals
 * and action buttons. The owning OrderDetailsActivity must call onChange before the list has
 * anything to draw, because every bind method reads orderDetailBean and mOrderEntity. Click
 * listeners attached while binding read the entity stored in a view tag or the shared
 * orderDetailBean, then either start another activity or queue a Volley GsonRequest whose listener
 * reports by toast and asks the activity to reload or refetch.
 */
package com.cyrotix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.EditOrderAddressActivity;
import com.cyrotix.android.OrderDetailsActivity;
import com.cyrotix.android.PaypalExpressActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.android.ReviewAddActivty;
import com.cyrotix.android.TrackingInfoActivity;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.OrderDetailBean;
import com.cyrotix.bean.OrderDetailEntity;
import com.cyrotix.bean.PaypalExpressInitBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.ShippingRecordBean;
import com.cyrotix.bean.SkuAttributeBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.Urls;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.CustomerAlertDialog;
import com.cyrotix.view.SimpleAlertDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tenmiles.helpstack.logic.HSSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrdersDetailsAdapter extends BaseAdapter {
	private final String TAG = OrdersDetailsAdapter.class.getName();
	/**
	 * Each kind of network request is queued on the app queue under its own tag: $2 for cancelling
	 * the order, $1 for a refund request, $3 for PayPal Express initialisation.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";

	private AppAllBuy app;
	private OrderDetailsActivity activity;

	private List<OrderDetailEntity> mOrderEntity;
	private OrderDetailBean orderDetailBean;
	private String paymentMethod;

	/**
	 * Shared by the header creation time and every shipping record row; SimpleDateFormat is not
	 * thread-safe, so this holds only while binding stays on the UI thread.
	 */
	private SimpleDateFormat format;
	private LayoutInflater mInflater;
	
	/**
	 * Request code handed to the help-ticket screen when the footer's right button is pressed.
	 */
	public static final int REQUEST_CODE_NEW_TICKET = 1003;
	private HSSource gearSource;

	public OrdersDetailsAdapter(AppAllBuy app, OrderDetailsActivity activity) {
		this.app = app;
		this.activity = activity;
		format = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault());
		mInflater = LayoutInflater.from(activity);
		
		gearSource = HSSource.getInstance(activity);
	}

	/**
	 * Stores the references as given, without copying. When the list is non-null it first
	 * recomputes the provider title and divider flags so the item rows see them, then notifies the
	 * list view to redraw. Passing a null list makes getCount return 0.
	 */
	public void onChange(OrderDetailBean orderDetailBean,
			List<OrderDetailEntity> mOrderEntity, String paymentMethod) {
		this.orderDetailBean = orderDetailBean;
		this.mOrderEntity = mOrderEntity;
		this.paymentMethod = paymentMethod;
		if (mOrderEntity != null)
			setProviderTitleAndDivider();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// one header row and one footer row around the order items
		return mOrderEntity != null ? mOrderEntity.size() + 2 : 0;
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
		View view = null;
		// Maps positions onto the three row kinds. With 3 entries the count is 5: 0 is the header,
		// 1 to 3 are items read from index position - 1, and 4 is the footer because 4 > 3.
		if (position == 0) {
			view = getHeaderView(position, convertView, parent);
		} else if (position > mOrderEntity.size()) {
			view = getFooterView(position, convertView, parent);
		} else {
			view = getItemView(position, convertView, parent);
		}
		return view;
	}

	public View getHeaderView(int position, View view, ViewGroup parent) {
		HeaderViewHolder holder;
		// getViewTypeCount is not overridden, so the list may pass in a recycled item or footer
		// row; the holder type check forces a fresh inflate unless the row really is a header.
		if (view == null || !(view.getTag() instanceof HeaderViewHolder)) {
			view = mInflater
					.inflate(R.layout.adapter_orders_details_header, parent,
							false);
			holder = new HeaderViewHolder(view);
			view.setTag(holder);
		}
		bindHeaderView(position, view, parent);
		return view;
	}

	public void bindHeaderView(int position, View view, ViewGroup parent) {
		HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
		holder.status.setText(orderDetailBean.statusDescription);
		// createTime is read as epoch milliseconds and shown in the default locale, e.g. "Mar 5,
		// 2021 14:07".
		Date date = new Date(orderDetailBean.createTime);
		String time = format.format(date);
		holder.time.setText(time);
		holder.number.setText(orderDetailBean.serialNo);

		// The payment method row is hidden for order statuses 0 and 4; any other status shows the
		// paymentMethod string passed to onChange.
		if (orderDetailBean.status == 0 || orderDetailBean.status == 4) {
			holder.methodLinearLayout.setVisibility(View.GONE);
		} else {
			holder.methodLinearLayout.setVisibility(View.VISIBLE);
			holder.method.setText(paymentMethod);
		}
	}

	public View getItemView(int position, View view, ViewGroup parent) {
		ItemViewHolder holder;
		if (view == null || !(view.getTag() instanceof ItemViewHolder)) {
			view = mInflater.inflate(R.layout.adapter_orders_details_item,
					parent, false);
			holder = new ItemViewHolder(view);
			view.setTag(holder);
		}
		bindItemView(position, view, parent);
		return view;
	}

	public void bindItemView(int position, View view, ViewGroup parent) {
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		// Index is shifted by one because position 0 is the header.
		OrderDetailEntity b = mOrderEntity.get(position - 1);
		b.isShowDivider();
		b.isShowProviderTitile();
		// Loads the snapshot image only when a snapshot exists and is enabled; otherwise the
		// default placeholder is set, which also clears an image left over on a recycled row.
		if (b.getSnapshot() != null && b.getSnapshot().enabled())
			PicassoCore.init(app, b.getSnapshot().url, holder.picture);
		else
			holder.picture.setImageResource(R.drawable.ic_default_picture_bg);

		// The review button appears only for order status 3. Its tag carries this entity for
		// reviewClick, and its label switches between viewing an existing rating and writing a new
		// one.
		if (orderDetailBean.status == 3) {
			holder.review.setVisibility(View.VISIBLE);
			holder.review.setTag(b);
			holder.review.setOnClickListener(reviewClick);
			if (b.isCommented())
				holder.review.setText(R.string.view_rating);
			else
				holder.review.setText(R.string.rating);
		} else {
			holder.review.setVisibility(View.GONE);
		}
		
		holder.shippingName.setText(" " + b.getShippingType());
		// The fee string is parsed as a double: "0.00" or a negative value shows the free-shipping
		// text, while "3.50" shows the currency symbol followed by "3.50". A non-numeric or null
		// string throws from Double.valueOf.
		if(Double.valueOf(b.getTotalShippingFee()) <= 0){
			holder.shippingFee.setText(app.getString(R.string.free_shipping));
		}else{
			holder.shippingFee.setText(orderDetailBean.currencySymbol + b.getTotalShippingFee());
		}
		// Produces min-max followed by the days resource string, for example 7-15 and then the
		// days text.
		holder.shippingDay.setText(b.getMinShippingDays() + "-"
				+ b.getMaxShippingDays() + activity.getString(R.string.days));
		holder.name.setText(b.getTitle());
		holder.price.setText(orderDetailBean.currencySymbol + b.getOrderPrice());
		holder.quantity.setText("x" + b.getQuantity());
		// The attribute container is emptied before rebuilding, so a recycled row does not keep
		// the previous entry's attributes; each attribute gets one inflated name and value pair.
		holder.skuView.removeAllViews();
		if (b.getSkuAttributes() != null) {
			for (SkuAttributeBean skuAttribute : b.getSkuAttributes()) {
				View skuView = mInflater.inflate(
						R.layout.adapter_order_detail_sku, holder.skuView,
						false);
				TextView skuName = (TextView) skuView
						.findViewById(R.id.name_TextView);
				skuName.setText(skuAttribute.getName() + ": ");
				TextView skuValue = (TextView) skuView
						.findViewById(R.id.value_TextView);
				skuValue.setText(skuAttribute.getValue());
				holder.skuView.addView(skuView);
			}
		}

		// Both the picture and the title open the product page through productClick, which reads
		// the entity from the tag.
		holder.picture.setTag(b);
		holder.picture.setOnClickListener(productClick);
		holder.name.setTag(b);
		holder.name.setOnClickListener(productClick);
		
		// The remark row is shown only when StringUtil.isNull reports a non-empty remark, prefixed
		// with the message label.
		if(!StringUtil.isNull(b.getUserRemark())){
			holder.userRemark.setText(app.getString(R.string.message) + ": " + b.getUserRemark());
			holder.userRemarkView.setVisibility(View.VISIBLE);
		}else{
			holder.userRemarkView.setVisibility(View.GONE);
		}
	}

	public View getFooterView(int position, View view, ViewGroup parent) {
		FooterViewHolder holder;
		if (view == null || !(view.getTag() instanceof FooterViewHolder)) {
			view = mInflater
					.inflate(R.layout.adapter_orders_details_footer, parent,
							false);
			holder = new FooterViewHolder(view);
			view.setTag(holder);
		}
		bindFooterView(position, view, parent);
		return view;
	}

	public void bindFooterView(int position, View view, ViewGroup parent) {
		FooterViewHolder holder = (FooterViewHolder) view.getTag();
		// A new listener is set on every bind; it opens the help-ticket screen for the current
		// order id.
		holder.right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gearSource.launchCreateNewTicketScreen(activity,REQUEST_CODE_NEW_TICKET, orderDetailBean.orderId);
			}
		});
		// With no shipping records the delivery section is hidden. Otherwise it is rebuilt from
		// scratch with one row per record, each tagged with the record id that deliveryClick
		// reads.
		if (orderDetailBean.shippingRecords == null || orderDetailBean.shippingRecords.size()<=0) {
			holder.delivery.setVisibility(View.GONE);
		} else {
			holder.delivery.setVisibility(View.VISIBLE);
			holder.deliveryContent.removeAllViews();
			int size = orderDetailBean.shippingRecords.size();
			for (int i = 0; i < size; i++) {
				View deliveryView = mInflater.inflate(R.layout.view_delivery, holder.deliveryContent,
								false);
				
				TextView numberView = (TextView) deliveryView
						.findViewById(R.id.number_TextView);
				TextView dateView = (TextView) deliveryView
						.findViewById(R.id.date_TextView);
				ShippingRecordBean b = orderDetailBean.shippingRecords.get(i);
				numberView.setText(b.serialNumber);
				Date date = new Date(b.createTime);
				String time = format.format(date);
				dateView.setText(time);
				
				deliveryView.setTag(b.id);
				deliveryView.setOnClickListener(deliveryClick);
				holder.deliveryContent.addView(deliveryView);
			}
		}
		// For status 0 with PayPal Express payment, the address fields become INVISIBLE and the
		// checkout panel is shown in their place. Every other case fills the address text and
		// removes the panel with GONE.
		if (orderDetailBean.status == 0 && orderDetailBean.paypalExpressPay) {
			holder.recipients.setVisibility(View.INVISIBLE);
			holder.address.setVisibility(View.INVISIBLE);
			holder.country.setVisibility(View.INVISIBLE);
			holder.phone.setVisibility(View.INVISIBLE);
			holder.paypalExpress.setVisibility(View.VISIBLE);
			holder.paypalCheckout.setOnClickListener(paypalExpressClick);
		} else {
			holder.recipients.setVisibility(View.VISIBLE);
			holder.address.setVisibility(View.VISIBLE);
			holder.country.setVisibility(View.VISIBLE);
			holder.phone.setVisibility(View.VISIBLE);
			holder.paypalExpress.setVisibility(View.GONE);
			holder.recipients.setText(orderDetailBean.recipients);
			holder.address.setText(orderDetailBean.address);
			// Joins the location parts with ", ", e.g. city, province, postcode, country.
			holder.country.setText(orderDetailBean.city + ", "
					+ orderDetailBean.province + ", " + orderDetailBean.postcode
					+ ", " + orderDetailBean.country);
			holder.phone.setText(orderDetailBean.mobile + ", "
					+ orderDetailBean.telephone);
		}

		// The change-address link is offered only for status 0 or 1 and only when the order is not
		// paid by PayPal Express.
		if (orderDetailBean.status == 0 || orderDetailBean.status == 1) {
			if(orderDetailBean.paypalExpressPay){
				holder.change.setVisibility(View.GONE);
			}else{
				holder.change.setVisibility(View.VISIBLE);
				holder.change.setOnClickListener(changeClick);
			}
		} else {
			holder.change.setVisibility(View.GONE);
		}

		// Counts units rather than rows. Two entries with quantities 2 and 3 give the items label
		// followed by "(5):", because setText writes the label and append adds the count.
		holder.itemCount.setText(R.string.items);
		int size = mOrderEntity.size();
		int itemSize = 0;
		for (int i = 0; i < size; i++) {
			itemSize += mOrderEntity.get(i).getQuantity();
		}
		holder.itemCount.append("(" + itemSize + "):");
		holder.itemPrice.setText(orderDetailBean.currencySymbol + orderDetailBean.productTotalPrice);
		
		// The coupon row appears only when the coupon string is non-null and parses above zero,
		// and it is shown with a leading minus sign.
		if(orderDetailBean.coupon != null && Double.valueOf(orderDetailBean.coupon) > 0) {
			holder.couponPriceView.setVisibility(View.VISIBLE);
			holder.couponPrice.setText("-" + orderDetailBean.currencySymbol + orderDetailBean.coupon);
		}else{
			holder.couponPriceView.setVisibility(View.GONE);
		}
		
		holder.shippingPrice.setText(orderDetailBean.currencySymbol + orderDetailBean.totalShippingFee);
		holder.orderTotal.setText(orderDetailBean.currencySymbol + orderDetailBean.actualPay);
		// The left button cancels the order for status 0 and requests a refund for status 1 or 2;
		// for other statuses it is hidden. Both listeners dispatch on the view id, so this
		// button's id is what opens their dialog.
		if (orderDetailBean.status == 0) {
			holder.left.setVisibility(View.VISIBLE);
			holder.left.setText(R.string.cancel_order);
			holder.left.setTag(orderDetailBean.status);
			holder.left.setOnClickListener(cancelOrderListener);
		} else if (orderDetailBean.status == 2 || orderDetailBean.status == 1) {
			holder.left.setVisibility(View.VISIBLE);
			holder.left.setText(R.string.refund);
			holder.left.setTag(orderDetailBean.status);
			holder.left.setOnClickListener(refoundClick);
		} else {
			holder.left.setVisibility(View.GONE);
		}

	}

	/**
	 * Caches the header's child views so rebinding skips repeated findViewById lookups; it is
	 * stored as the row's tag.
	 */
	public final static class HeaderViewHolder {
		public HeaderViewHolder(View view) {
			status = (TextView) view.findViewById(R.id.status_TextView);
			time = (TextView) view.findViewById(R.id.time_TextView);
			number = (TextView) view.findViewById(R.id.number_TextView);
			methodLinearLayout = view.findViewById(R.id.method_LinearLayout);
			method = (TextView) view.findViewById(R.id.method_TextView);
		}

		public TextView status;
		public TextView time;
		public TextView number;
		public View methodLinearLayout;
		public TextView method;
	}

	/**
	 * Caches the item row's child views; getItemView recognises a reusable row by this holder type
	 * in its tag.
	 */
	public final static class ItemViewHolder {
		public ItemViewHolder(View view) {
			picture = (ImageView) view.findViewById(R.id.picture_ImageView);
			name = (TextView) view.findViewById(R.id.name_TextView);
			skuView = (LinearLayout) view.findViewById(R.id.sku_LinearLayout);
			price = (TextView) view.findViewById(R.id.price_TextView);
			quantity = (TextView) view.findViewById(R.id.quantity_TextView);
			review = (Button) view.findViewById(R.id.review_Button);
			shippingName = (TextView) view.findViewById(R.id.shippingName_TextView);
			shippingFee = (TextView) view.findViewById(R.id.shippingFee_TextView);
			shippingDay = (TextView) view.findViewById(R.id.shippingDay_TextView);
			userRemarkView = view.findViewById(R.id.userRemark_View);
			userRemark = (TextView) view.findViewById(R.id.userRemark_TextView);
		}
		
		public ImageView picture;
		public TextView name;
		public LinearLayout skuView;
		public TextView price;
		public TextView quantity;
		public Button review;
		public TextView shippingName;
		public TextView shippingFee;
		public TextView shippingDay;
		public View userRemarkView;
		public TextView userRemark;
	}

	/**
	 * Caches the footer's child views, including the left and right action buttons whose listeners
	 * are reattached on each bind.
	 */
	public final static class FooterViewHolder {
		public FooterViewHolder(View view) {
			recipients = (TextView) view.findViewById(R.id.recipients_TextView);
			address = (TextView) view.findViewById(R.id.address_TextView);
			delivery = view.findViewById(R.id.delivery_LinearLayout);
			deliveryContent = (LinearLayout) view.findViewById(R.id.deliveryContent_LinearLayout);
			country = (TextView) view.findViewById(R.id.country_TextView);
			phone = (TextView) view.findViewById(R.id.phone_TextView);
			change = view.findViewById(R.id.change_TextView);
			paypalExpress = view.findViewById(R.id.paypalExpress_View);
			paypalCheckout = view.findViewById(R.id.paypalCheckout_View);
			itemCount = (TextView) view.findViewById(R.id.itemCount_TextView);
			itemPrice = (TextView) view.findViewById(R.id.itemPrice_TextView);
			couponPriceView = view.findViewById(R.id.couponPrice_View);
			couponPrice = (TextView) view.findViewById(R.id.couponPrice_TextView);
			shippingPrice = (TextView) view
					.findViewById(R.id.shippingPrice_TextView);
			orderTotal = (TextView) view.findViewById(R.id.orderTotal_TextView);
			left = (Button) view.findViewById(R.id.left_Button);
			right = (Button) view.findViewById(R.id.right_Button);
		}

		public TextView recipients;
		public TextView address;
		public View delivery;
		public LinearLayout deliveryContent;
		public TextView country;
		public TextView phone;
		public View change;
		public View paypalExpress;
		public View paypalCheckout;
		public TextView itemCount;
		public TextView itemPrice;
		public View couponPriceView;
		public TextView couponPrice;
		public TextView shippingPrice;
		public TextView orderTotal;
		public Button left;
		public Button right;
	}

	public View.OnClickListener productClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the OrderDetailEntity set in bindItemView; only productId is copied into
			// a fresh ProductBean for the product page.
			OrderDetailEntity b = (OrderDetailEntity) v.getTag();
			ProductBean pb = new ProductBean();
			pb.productId = b.getProductId();
			Intent intent = new Intent();
			intent.setClass(activity, ProductDetailsActivity.class);
			intent.putExtra("GoodBean", pb);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	private View.OnClickListener reviewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OrderDetailEntity b = (OrderDetailEntity) v.getTag();
			// An item that already has a rating opens the product page. Otherwise the review form
			// is started for result with REQUEST_CODE_COMMENT, carrying the sku mapping id,
			// snapshot, title, currency symbol and price.
			if(b.isCommented()) {
				ProductBean pb = new ProductBean();
				pb.productId = b.getProductId();
				Intent intent = new Intent();
				intent.setClass(activity, ProductDetailsActivity.class);
				intent.putExtra("GoodBean", pb);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.side_right_in,
						R.anim.side_left_out);				
			}else{
				Intent intent = new Intent();
				intent.setClass(activity, ReviewAddActivty.class);
				intent.putExtra("Id", b.getOrderSkuMappingId());
				intent.putExtra("Snnapshot", b.getSnapshot());
				intent.putExtra("Name", b.getTitle());
				intent.putExtra("Symbol", orderDetailBean.currencySymbol);
				intent.putExtra("Price", b.getOrderPrice());
				activity.startActivityForResult(intent, OrderDetailsActivity.REQUEST_CODE_COMMENT);
				activity.overridePendingTransition(R.anim.side_right_in,
						R.anim.side_left_out);
			}
		}
	};

	/**
	 * One listener serves both the footer's left button and the confirm dialog's buttons, because
	 * the dialog is given this listener; the view id tells them apart. The dialog reference lives
	 * in this listener, not in the adapter.
	 */
	public View.OnClickListener cancelOrderListener = new View.OnClickListener() {

		private SimpleAlertDialog dialog;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_Button:
				showDialog();
				break;
			// The dialog is dismissed before the request is posted, so the confirm button cannot
			// be pressed twice on the same dialog.
			case R.id.positive_Button:
				dismissDialog();
				postCancelOrder();
				break;
			case R.id.negative_Button:
				dismissDialog();
				break;
			default:
				break;
			}
		}

		public void showDialog() {
			// A dialog is created only when none is showing, so repeated taps do not stack
			// dialogs.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new SimpleAlertDialog(activity,
						R.string.cancel_order_tip,
						R.string.cancel_order_positive,
						R.string.cancel_order_negative);
				dialog.setOnClickListener(this);
				dialog.show();
			}
		}

		public void dismissDialog() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Clearing the reference makes the next showDialog build a fresh dialog.
			dialog = null;
		}
	};

	/**
	 * Posts a cancel request for the current orderId, parses the reply as a BasicMessage and
	 * queues it under TAG_REQUEST_CANCEL_2.
	 */
	public void postCancelOrder() {
		HttpMethod hMethod = new HttpMethod();
		HttpMethod.HttpPostEntity entity = hMethod.postCancelOrder(app,
				orderDetailBean.orderId);
		OrderResponse response = new OrderResponse();
		OrderError error = new OrderError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	public class OrderResponse implements Response.Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (activity != null) {
					// A reply flagged as an error shows the failure toast. Success shows a tip and
					// calls activity.reload so the screen reflects the new status. Any exception
					// thrown inside is caught and printed.
					if (response.isError()) {
						SimpleToast.showErrorToast(activity, R.string.cancel_order_failure_tip, Toast.LENGTH_SHORT);
					} else {
						SimpleToast.showTipToast(activity, R.string.cancel_order_succeed_tip, Toast.LENGTH_SHORT);
						activity.reload();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class OrderError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or parse failures show the same failure toast as an error reply.
			if (activity != null) {
				SimpleToast.showErrorToast(activity,
						R.string.cancel_order_failure_tip, Toast.LENGTH_SHORT);
			}
		}
	}

	public View.OnClickListener refoundClick = new View.OnClickListener() {

		private CustomerAlertDialog dialog;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_Button:
				showDialog();
				break;
			case R.id.positive_Button:
				// The confirm button reads the reason chosen in the dialog. An empty reason keeps
				// the dialog open and asks the user to pick one; a chosen reason closes the dialog
				// and posts the refund.
				String refundReasonId = dialog.getRefoundReason();
				if (!StringUtil.isNull(refundReasonId)) {
					dismissDialog();
					postAskForRefound(refundReasonId);
				} else {
					if (activity != null)
						SimpleToast.showErrorToast(activity,
								R.string.select_reason_tip, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.negative_Button:
				dismissDialog();
				break;
			default:
				break;
			}
		}

		public void showDialog() {
			if (dialog == null || !dialog.isShowing()) {
				dialog = new CustomerAlertDialog(activity);
				dialog.setOnClickListener(this);
				dialog.show();
			}
		}

		public void dismissDialog() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	};

	/**
	 * Posts the refund request for the current orderId with the chosen reason id, queued under
	 * TAG_REQUEST_CANCEL_1.
	 */
	public void postAskForRefound(String refundReasonId) {
		HttpMethod hMethod = new HttpMethod();
		HttpMethod.HttpPostEntity entity = hMethod.postAskForRefound(app,
				orderDetailBean.orderId, refundReasonId);
		RefundResponse response = new RefundResponse();
		RefundError error = new RefundError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public class RefundResponse implements Response.Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (activity != null) {
					// An error reply shows the server's message only when it is non-empty; an
					// error without a message shows nothing. Success shows the loading view and
					// refetches the order through getOrderDetail. Only NullPointerException is
					// caught here.
					if (response.isError()) {
						if (!StringUtil.isNull(response.getMessage())) {
							SimpleToast
									.showErrorToast(activity,
											response.getMessage(),
											Toast.LENGTH_SHORT);
						}
					} else {
						NetworkLoadingManager.showLoadingView(activity
								.getLoadingView());
						activity.getOrderDetail();
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public class RefundError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport failures show the generic refund failure toast.
			if (activity != null) {
				SimpleToast.showErrorToast(activity,
						R.string.refund_failure_tip, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Marks where a new provider group starts among consecutive entries. For providers A, A, B the
	 * flags come out as title with no divider, neither, then title with divider. Only neighbours
	 * are compared, so A, B, A yields three groups. An empty list leaves every flag untouched.
	 */
	public void setProviderTitleAndDivider() {
		int size = mOrderEntity.size();
		if (size == 1) {
			OrderDetailEntity b = mOrderEntity.get(0);
			b.setShowProviderTitile(true);
			b.setShowDivider(false);
		} else {
			for (int i = 0; i < size; i++) {
				OrderDetailEntity b = mOrderEntity.get(i);
				if (i == 0) {
					b.setShowDivider(false);
					b.setShowProviderTitile(true);
				} else {
					OrderDetailEntity last = mOrderEntity.get(i - 1);
					if (b.getProviderId().equals(last.getProviderId())) {
						b.setShowDivider(false);
						b.setShowProviderTitile(false);
					} else {
						b.setShowDivider(true);
						b.setShowProviderTitile(true);
					}
				}
			}
		}
	}

	public View.OnClickListener deliveryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the shipping record id set in bindFooterView; it is appended to the
			// tracking page address and logged as a tracking view before the page opens.
			String id = (String) v.getTag();
			PiwikCore piwik = new PiwikCore();
			StringBuilder url = new StringBuilder();
			url.append("http://m.store.example/order/track/").append(id);
			piwik.viewOrderTrack(id);
			HttpMethod hMethod = new HttpMethod();
			// The tracking address is passed through getH5Url before being handed to
			// TrackingInfoActivity as the "Url" extra.
			String h5Url = hMethod.getH5Url(app, url.toString(), null);
			Intent intent = new Intent();
			intent.setClass(activity, TrackingInfoActivity.class);
			intent.putExtra("Url", h5Url);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	public View.OnClickListener changeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copies the order's current delivery fields into a new AddressBean so the edit screen
			// starts pre-filled; the order, delivery, country and province ids are also sent as
			// separate extras.
			AddressBean b = new AddressBean();
			b.deliveryId = orderDetailBean.deliveryId;
			b.countryId = orderDetailBean.countryId;
			b.country = orderDetailBean.country;
			b.provinceId = orderDetailBean.provinceId;
			b.province = orderDetailBean.province;
			b.cityId = orderDetailBean.cityId;
			b.city = orderDetailBean.city;
			b.address = orderDetailBean.address;
			b.recipients = orderDetailBean.recipients;
			b.mobile = orderDetailBean.mobile;
			b.telephone = orderDetailBean.telephone;
			b.postcode = orderDetailBean.postcode;
			
			Intent intent = new Intent();
			intent.setClass(activity, EditOrderAddressActivity.class);
			intent.putExtra("OrderId", orderDetailBean.orderId);
			intent.putExtra("DeliveryId", orderDetailBean.deliveryId);
			intent.putExtra("bean", b);
			intent.putExtra("countryId", orderDetailBean.countryId);
			intent.putExtra("provinceId", orderDetailBean.provinceId);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	public View.OnClickListener paypalExpressClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The focus dialog shown here is closed by both the response and the error listener,
			// so every reply path ends it.
			activity.showFocusDialog();
			HttpMethod hMethod = new HttpMethod();
			// The success and cancel return URLs come from Urls and are each wrapped by getH5Url
			// before being posted with the order id under TAG_REQUEST_CANCEL_3.
			String paypalExpressSuccessUrl = Urls.getH5PayPalExpressSuccessUrl();
			paypalExpressSuccessUrl = hMethod.getH5Url(app, paypalExpressSuccessUrl, null);
			String paypalExpressCancelUrl = Urls.getH5PayPalExpressCancelUrl();
			paypalExpressCancelUrl = hMethod.getH5Url(app, paypalExpressCancelUrl, null);
			HttpMethod.HttpPostEntity entity = hMethod.postInitPaypalExpress(orderDetailBean.orderId, paypalExpressSuccessUrl, paypalExpressCancelUrl);
			PaypalExpressResponse response = new PaypalExpressResponse();
			PaypalExpressError error = new PaypalExpressError();
			GsonRequest<PaypalExpressInitBean> request = new GsonRequest<PaypalExpressInitBean>(
					Method.POST, entity.getUrl(), entity.getParams(),
					PaypalExpressInitBean.class, response, error);
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
		}
	};

	public class PaypalExpressResponse implements Response.Listener<PaypalExpressInitBean> {

		@Override
		public void onResponse(PaypalExpressInitBean response) {
			// The dialog is dismissed first. Only a non-empty ppUrl starts PaypalExpressActivity
			// for result with REQUEST_CODE_PAYPAL_EXPRESS; an empty one leaves the screen
			// unchanged without a message.
			activity.dismissFocusDialog();
			try {
				if (!StringUtil.isNull(response.getPpUrl())) {
					Intent intent = new Intent();
					intent.setClass(activity, PaypalExpressActivity.class);
					intent.putExtra("PaypalUrl", response.getPpUrl());
					intent.putExtra("IsFinishSelf", true);
					activity.startActivityForResult(intent, OrderDetailsActivity.REQUEST_CODE_PAYPAL_EXPRESS);
					activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class PaypalExpressError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed initialisation only closes the focus dialog and shows no message.
			activity.dismissFocusDialog();
		}
	}
}
