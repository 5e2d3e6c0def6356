/*
 * Shows the checkout review screen for the cart entity and address passed in the intent, and takes
 * the order from coupon choice through to payment. Every change of address, country, delivery mode
 * or coupon goes through refrsh, which posts the current lines to the preview endpoint;
 * CheckoutResponse then rebuilds mEntity and rebinds the prices and list. Placing an order runs
 * postPlaceOrder, then OrderResponse stores mOrderId, then getPayMethod and MethodResponse open
 * the method dialog. From there the native PayPal path goes getPlaceInfo, InfoResponse,
 * PaymentActivity, onActivityResult and postPaySuccess; other methods hand off to a web or card
 * activity. mFocusDialog stays visible across each chain of requests and is dismissed by whichever
 * callback ends it.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.adapter.CouponAdapter;
import com.cyrotix.adapter.ReviewOrderAdapter;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.DeliveryBean;
import com.cyrotix.bean.OrderBean;
import com.cyrotix.bean.OrderReviewBean;
import com.cyrotix.bean.OrderReviewBean.OrderPreview;
import com.cyrotix.bean.OrderReviewEntity;
import com.cyrotix.bean.OrderReviewItemEntity;
import com.cyrotix.bean.PayInfoBean;
import com.cyrotix.bean.PayInfoBean.PayInfo;
import com.cyrotix.bean.PayInfoSkuBean;
import com.cyrotix.bean.PayMethodBean;
import com.cyrotix.bean.PayMethodBean.PayMethod;
import com.cyrotix.bean.PlaceOrder;
import com.cyrotix.bean.ReviewOrderCouponBean;
import com.cyrotix.bean.UseCouponResultBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.PayMethodDialog;
import com.cyrotix.view.PayMethodDialog.OnCancelListener;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewOrderActivity extends BaseActivity implements OnClickListener {
	/**
	 * Base for the four request tags passed to addToRequestQueue; postPreview and getPlaceInfo
	 * both use the first tag.
	 */
	public final String TAG = ReviewOrderActivity.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
	public static final int REQUEST_CODE_ADD_NEW_ADDRESS = 100;
	public static final int REQUEST_CODE_SHIPPING_INFO = 101;
	public static final int REQUEST_CODE_SHIPPING_SELECT = 103;
	public static final int REQUEST_CODE_PAYMENT_WEB = 104;
	public static final int REQUEST_CODE_PAYMENT = 105;
	/**
	 * Passed when PaySucceedActivity is started, but this activity finishes straight after and has
	 * no result branch for it.
	 */
	public static final int REQUEST_CODE_SUCCESS = 106;
	/**
	 * Application object that supplies the request queue, the currency symbol and the activity
	 * manager used across the screen.
	 */
	private AppAllBuy app;
	/**
	 * Current priced snapshot of the order; it is replaced wholesale by each successful preview
	 * response, and placing an order reads its coupon fields.
	 */
	private OrderReviewEntity mEntity;
	/**
	 * Chosen shipping address, or null when none is set; its countryId decides the country sent
	 * with each preview.
	 */
	private AddressBean tempAddressBean;
	private View mHeaderView, mShipView, mEmptyAddressView;
	private TextView mRecipientsTextView, mStreetTextView,
			mCountryTextView, mPhoneTextView;
	private ListView mListView;
	private ReviewOrderAdapter mAdapter;
	/**
	 * At most one coupon source is in play: each path that sets the list coupon id clears the
	 * typed code, and each path that sets the typed code clears the id.
	 */
	private String mCouponId, mUserCouponCode;
	private View mCouponPriceView, mCountryChangedTipView;
	private TextView mItemCountTextView, mItemPriceTextView,
			mShippingPriceTextView, mOrderTotalTextView, mBottomTotalPriceTextView, 
			mCouponPriceTextView, mCouponMessageTextView;
	private View mCouponListContainerView, mCouponListSelectView, mCouponListTipTextView;
	private ImageView mCouponCodeImageView, mCouponListImageView;
	private TextView mCouponListTextView;
	private EditText mCouponCodeEditText;
	private Button mCouponCodeButton;
	private FocusDialog mFocusDialog;
	/**
	 * mOrderId is set once the server creates the order, and later clicks on place order pay that
	 * order instead of creating another. mActualPay holds the amount taken from the pay-info
	 * response and is sent back in postPaySuccess.
	 */
	private String mOrderId, mActualPay;
	private boolean hasFlash = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_order);
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			mEntity = intent.getParcelableExtra("Bean");
			tempAddressBean = intent.getParcelableExtra("Address");
			// Defaults to true when the extra is absent; the value is forwarded to both the
			// preview and the place-order requests.
			hasFlash = intent.getBooleanExtra("hasFlash", true);
		}
		// With no entity the layout is set but no views are bound and no listeners except back are
		// attached.
		if (mEntity != null) {
				mListView = (ListView) findViewById(R.id.list);
				mHeaderView = getLayoutInflater().inflate(R.layout.view_review_order_header, mListView, false);
				mShipView = mHeaderView.findViewById(R.id.ship_View);
				mEmptyAddressView = mHeaderView.findViewById(R.id.empty_TextView);
				mRecipientsTextView = (TextView) mHeaderView
						.findViewById(R.id.recipients_TextView);
				mStreetTextView = (TextView) mHeaderView
						.findViewById(R.id.street_TextView);
				mCountryTextView = (TextView) mHeaderView
						.findViewById(R.id.country_TextView);
				mPhoneTextView = (TextView) mHeaderView
						.findViewById(R.id.phone_TextView);
				mCountryChangedTipView = mHeaderView.findViewById(R.id.countryChangedTip_TextView);
				mItemCountTextView = (TextView) mHeaderView
						.findViewById(R.id.itemCount_TextView);
				mItemPriceTextView = (TextView) mHeaderView
						.findViewById(R.id.itemPrice_TextView);
				mCouponPriceView = mHeaderView.findViewById(R.id.couponPrice_View);
				mCouponPriceTextView = (TextView) mHeaderView.findViewById(R.id.couponPrice_TextView);
				mShippingPriceTextView = (TextView) mHeaderView
						.findViewById(R.id.shippingPrice_TextView);
				mOrderTotalTextView = (TextView) mHeaderView
						.findViewById(R.id.orderTotal_TextView);
				mCouponCodeImageView = (ImageView) mHeaderView.findViewById(R.id.couponCode_ImageView);
				mCouponCodeEditText = (EditText) mHeaderView.findViewById(R.id.couponCode_EditText);
				mCouponCodeButton = (Button) mHeaderView.findViewById(R.id.couponCode_Button);
				mCouponMessageTextView = (TextView) mHeaderView.findViewById(R.id.couponMessage_TextView);
				mCouponListContainerView = mHeaderView.findViewById(R.id.couponList_View);
				mCouponListImageView = (ImageView) mHeaderView.findViewById(R.id.couponList_ImageView);
				mCouponListSelectView = mHeaderView.findViewById(R.id.couponListSelect_View);
				mCouponListTextView = (TextView) mHeaderView.findViewById(R.id.couponList_TextView);
				mCouponListTipTextView = mHeaderView.findViewById(R.id.couponListTip_TextView);
				// The price, address and coupon controls live in a list header, so they scroll
				// together with the item rows.
				mListView.addHeaderView(mHeaderView);
					
				mBottomTotalPriceTextView = (TextView) findViewById(R.id.totalPrice_TextView);
				findViewById(R.id.placeOrder_Button).setOnClickListener(this);
				mAdapter = new ReviewOrderAdapter(app, this, mEntity.getShippableItems());
				mListView.setAdapter(mAdapter);
				bindAddressView();
				bindOrderPriceView();
				// Each coupon icon's tag holds the drawable id of its current state, and onClick
				// casts it to Integer, so both tags must be set before any click arrives.
				mCouponCodeImageView.setTag(R.drawable.shopping_cart_coupon_nor);
				mCouponListImageView.setTag(R.drawable.shopping_cart_coupon_nor);
				mShipView.setOnClickListener(this);
				mCouponCodeImageView.setOnClickListener(this);
				mCouponCodeButton.setOnClickListener(this);
				mCouponListSelectView.setOnClickListener(this);
				mCouponListImageView.setOnClickListener(this);
				// Runs once the views are bound: if the entity's country differs from the
				// address's country, a new preview is requested straight away.
				refreshIfNeed();
				new GoogleAnalyticsCore().setupAppview(app, ReviewOrderActivity.class);
		}
	}

	/**
	 * With no address every field is made INVISIBLE rather than GONE, and only the empty-address
	 * prompt shows. Otherwise the country line is built as postcode, city, province and country
	 * joined by commas.
	 */
	public void bindAddressView() {
		if (tempAddressBean == null) {
			mEmptyAddressView.setVisibility(View.VISIBLE);
			mRecipientsTextView.setVisibility(View.INVISIBLE);
			mStreetTextView.setVisibility(View.INVISIBLE);
			mCountryTextView.setVisibility(View.INVISIBLE);
			mPhoneTextView.setVisibility(View.INVISIBLE);
		} else {
			mEmptyAddressView.setVisibility(View.GONE);
			mRecipientsTextView.setVisibility(View.VISIBLE);
			mStreetTextView.setVisibility(View.VISIBLE);
			mCountryTextView.setVisibility(View.VISIBLE);
			mPhoneTextView.setVisibility(View.VISIBLE);
			mRecipientsTextView.setText(tempAddressBean.recipients);
			mStreetTextView.setText(tempAddressBean.address);
			mCountryTextView.setText(tempAddressBean.postcode);
			mCountryTextView.append(", " + tempAddressBean.city);
			mCountryTextView.append(", " + tempAddressBean.province);
			mCountryTextView.append(", " + tempAddressBean.country);
			mPhoneTextView.setText(tempAddressBean.mobile);
		}
	}
	/**
	 * Binds the price summary, coupon feedback and coupon list visibility from mEntity. The coupon
	 * block sits in a try, so a coupon value that cannot be parsed as a number skips the rest of
	 * that block but still lets the item count and totals below be bound.
	 */
	public void bindOrderPriceView() {
		
		try {
			// The discount row appears only for a coupon that parses above zero. For example
			// "2.50" shows as minus symbol 2.50, while "0" or a negative value hides the row.
			if (!StringUtil.isNull(mEntity.getCoupon()) && !(Double.valueOf(mEntity.getCoupon()) <= 0)) {
				mCouponPriceView.setVisibility(View.VISIBLE);
				mCouponPriceTextView.setText("-" + app.getSymbol() + mEntity.getCoupon());
			} else {
				mCouponPriceView.setVisibility(View.GONE);
			}
			// 优惠码类型提示框
			mCouponMessageTextView.setVisibility(View.GONE);
			// The message is hidden first, and then only an "error" or "success" status that
			// carries a message shows it, in orange or green. A null result, a blank status,
			// "none" or any other status leaves it hidden.
			UseCouponResultBean resultBean = mEntity.getUseCouponResult();
				if (resultBean == null) {
					mCouponMessageTextView.setVisibility(View.GONE);
				} else {
					if (StringUtil.isNull(resultBean.getStatus())) {
						mCouponMessageTextView.setVisibility(View.GONE);
					} else if (resultBean.getStatus().equalsIgnoreCase("none")) {
						mCouponMessageTextView.setVisibility(View.GONE);
					} else if (resultBean.getStatus().equalsIgnoreCase("error")) {
						if (!StringUtil.isNull(resultBean.getMessage())) {
							mCouponMessageTextView.setVisibility(View.VISIBLE);
							mCouponMessageTextView.setText(resultBean.getMessage());
							int color = Color.rgb(255, 120, 0);
							mCouponMessageTextView.setTextColor(color);
						} else mCouponMessageTextView.setVisibility(View.GONE);
					} else if (resultBean.getStatus().equalsIgnoreCase("success")) {
						if (!StringUtil.isNull(resultBean.getMessage())) {
							mCouponMessageTextView.setVisibility(View.VISIBLE);
							mCouponMessageTextView.setText(resultBean.getMessage());
							int color = Color.rgb(77, 142, 0);
							mCouponMessageTextView.setTextColor(color);
						}
						else mCouponMessageTextView.setVisibility(View.GONE);
					}
				}
			
			List<ReviewOrderCouponBean> lists = mEntity.getAvailableCoupons();
			if (lists != null && lists.size() != 0) {
				mCouponListContainerView.setVisibility(View.VISIBLE);
			} else mCouponListContainerView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The count is the sum of line quantities, not the number of lines. For example, lines
		// with quantities 2 and 3 give the items label followed by "(5):".
		mItemCountTextView.setText(R.string.items);
		if (mEntity.getShippableItems() != null) {
			int size = mEntity.getShippableItems().size();
			int itemSize = 0;
			for (int i=0;i<size;i++) {
				itemSize += mEntity.getShippableItems().get(i).quantity;
			}
			mItemCountTextView.append("(" + itemSize + "):");
		}
		mItemPriceTextView.setText(app.getSymbol() + mEntity.getProductTotalPrice());
		// A fee that parses to zero, such as "0" or "0.00", shows the free-shipping text; any
		// other fee is shown with the currency symbol.
		if (!StringUtil.isNull(mEntity.getTotalShippingFee()) && Double.valueOf(mEntity.getTotalShippingFee()) == 0) 
				mShippingPriceTextView.setText(R.string.free_shipping);
		else mShippingPriceTextView.setText(app.getSymbol() + mEntity.getTotalShippingFee());
		mOrderTotalTextView.setText(app.getSymbol() + mEntity.getActualPay());
		mBottomTotalPriceTextView.setText(app.getSymbol() + mEntity.getActualPay());
	}

	/**
	 * Re-prices only when both the entity's country and an address exist and their ids differ as
	 * strings. For example, an id of 44 matches the countryId "44". On a mismatch it shows the
	 * tip, drops both coupon selections and calls refrsh.
	 */
	public void refreshIfNeed() {
		try {
			CountryBean bean = mEntity.getCountry();
			if (bean != null && tempAddressBean != null) {
				if (!String.valueOf(bean.id).equals(tempAddressBean.countryId)) {
					mCountryChangedTipView.setVisibility(View.VISIBLE);	
						mCouponId = null;
						mUserCouponCode = null;
						refrsh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissFocusDialog();
		}
	}

	/**
	 * Handles the preview reply. A login-required reply opens ForceLoginActivity, and any message
	 * is toasted even on success. The finally block dismisses the progress dialog on every path.
	 */
	public class CheckoutResponse implements
			Listener<OrderReviewBean.OrderPreview> {
		@Override
		public synchronized void onResponse(OrderReviewBean.OrderPreview response) {
			try {
				boolean result = ResponseUtil.needToLogin(
						ReviewOrderActivity.this, response);
				if (result) {
					Intent intent = new Intent(ReviewOrderActivity.this,
							ForceLoginActivity.class);
					startActivity(intent);
				}
				if (!StringUtil.isNull(response.getMessage())) {
					SimpleToast.showErrorToast(ReviewOrderActivity.this,
							response.getMessage(), Toast.LENGTH_LONG);
				}
				if (response.isError()) {
					dismissFocusDialog();
				} else {
						OrderReviewBean bean = response.getOrderPreview();
						CountryBean country = response.getCountry();
						UseCouponResultBean resultBean = response.getUseCouponResult();
						// The new entity is built from the preview, country and coupon result, so
						// the bound prices and the adapter rows must both be refreshed from it.
						mEntity = ShoppingCartFragment2.buildEntity(bean, country, resultBean);
						bindOrderPriceView();
						mAdapter.setDataSet(mEntity.getShippableItems());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissFocusDialog();
			}

		}

	}

	public class CheckoutError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}

	}

	/**
	 * Sends each shippable line's skuId, quantity and currently selected delivery type, plus its
	 * remark when it has one. countryId is null when no address is chosen, and hasFlash goes as
	 * the string "true" or "false". JSON errors propagate to refrsh, which hides the dialog.
	 */
	public void postPreview(String countryId, String userCouponId, String couponCode) throws Exception {
		List<OrderReviewItemEntity> list = mEntity.getShippableItems();
		int size = list.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			JSONObject object = new JSONObject();
			object.put("skuId", list.get(i).skuId);
			object.put("quantity", list.get(i).quantity);
			object.put("shippingType", list.get(i).delivery.type);
			if (!StringUtil.isNull(list.get(i).userRemark)) object.put("userRemark", list.get(i).userRemark);
			array.put(object);
		}
		HttpMethod http = new HttpMethod();
		HttpPostEntity entity = http.postCheckout(array.toString(), countryId, userCouponId, couponCode, String.valueOf(hasFlash));
		CheckoutResponse response = new CheckoutResponse();
		CheckoutError error = new CheckoutError();
		GsonRequest<OrderPreview> request = new GsonRequest<OrderReviewBean.OrderPreview>(Method.POST,
				entity.getUrl(), entity.getParams(), OrderPreview.class,
				response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * On success it keeps the new order id and goes straight on to load payment methods without
	 * hiding the progress dialog, which MethodResponse later dismisses.
	 */
	public class OrderResponse implements Listener<PlaceOrder> {

		@Override
		public void onResponse(PlaceOrder response) {
			try {
				boolean result = ResponseUtil.needToLogin(
						ReviewOrderActivity.this, response);
				if (result) {
					Intent intent = new Intent(ReviewOrderActivity.this,
							ForceLoginActivity.class);
					startActivity(intent);
				}
				if (!StringUtil.isNull(response.getMessage())) {
					SimpleToast.showErrorToast(ReviewOrderActivity.this,
							response.getMessage(), Toast.LENGTH_LONG);
				}
				if (response.isError()) {
					dismissFocusDialog();
				} else {
						mOrderId = response.getOrderId();
						getPayMethod();
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissFocusDialog();
			}
		}

	}

	public class OrderError implements ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}

	}

	/**
	 * An empty or null body counts as a confirmed payment and opens the success screen, finishing
	 * this one. Any non-empty body is treated as failure and only shows the pay-failed toast.
	 */
	public class SuccessResponse implements Listener<String> {
		@Override
		public void onResponse(String response) {
			dismissFocusDialog();
			if (StringUtil.isNull(response)) {
				Intent intent = new Intent(ReviewOrderActivity.this, PaySucceedActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SUCCESS);
				finish();
				overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				 
			} else  {
				Resources r = app.getResources();
				if (r != null) {
					SimpleToast.showErrorToast(app, r.getString(R.string.pay_failed), Toast.LENGTH_LONG);
				}
			}
		}
	}

	public class SuccessError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}
	}

	/**
	 * Turns the server's pay info for mOrderId into a PayPal SDK payment and starts
	 * PaymentActivity; its outcome comes back in onActivityResult under REQUEST_CODE_PAYMENT. Any
	 * exception while building the payment only hides the dialog.
	 */
	public class InfoResponse implements Listener<PayInfo> {

		@Override
		public void onResponse(PayInfo response) {
			try {
				List<PayPalItem> paypalList = new ArrayList<PayPalItem>();
				PayInfoBean mPayInfoBean = response.getPayInfo();
				List<PayInfoSkuBean> skus = mPayInfoBean.getSkus();
				int size = skus.size();
				for (int i = 0; i < size; i++) {
					PayInfoSkuBean bean = skus.get(i);
					String name = bean.getSkuName();
					// Names longer than 120 characters are cut to their first 119; for example, a
					// 150-character name is sent as 119 characters.
					if (name.length() > 120)
						name = name.substring(0, 119);
					PayPalItem item = new PayPalItem(name, 
							bean.getQuantity(), new BigDecimal(
									bean.getUnitPrice()),
							bean.getCurrentyCode(), bean.getSkuNo());
					paypalList.add(item);
				}
				String couponPrice = mPayInfoBean.getCoupon();
				// A non-zero coupon is added as one item with a negated price ("5.00" becomes
				// -5.00), priced in the first SKU's currency. The shipping fee below is added the
				// same way with a positive price.
				if (!StringUtil.isNull(couponPrice) && Double.valueOf(couponPrice) != 0) {
					PayPalItem couponItem = new PayPalItem(new String("coupon"), 1, 
							new BigDecimal("-" + couponPrice), skus.get(0).getCurrentyCode(), 
							new String("coupon"));
					paypalList.add(couponItem);
				}
				
				String logisticsFee = mPayInfoBean.getLogisticsFee();
				if (!StringUtil.isNull(logisticsFee) && Double.valueOf(logisticsFee) != 0) {
					PayPalItem logisticsFeeItem = new PayPalItem(new String("LogisticsFee"), 
							1, new BigDecimal(logisticsFee), skus.get(0).getCurrentyCode(),
							new String("LogisticsFee"));
					paypalList.add(logisticsFeeItem);
				}
				
				// The payment description is the first item's name, which is the first SKU's when
				// any SKU exists; otherwise it stays empty.
				String name = "";
				if (skus.size() > 0)
					name = paypalList.get(0).getName();
				// Stored here because postPaySuccess later reports this same amount.
				mActualPay = mPayInfoBean.getActualPay();
				PayPalPayment ment = new PayPalPayment(new BigDecimal(mActualPay), mPayInfoBean.getCurrentyCode(), name, "sale");
				ment.items(paypalList.toArray(new PayPalItem[paypalList.size()]));
				Intent intent = new Intent(ReviewOrderActivity.this, PaymentActivity.class);
				intent.putExtra(PaymentActivity.EXTRA_PAYMENT, ment);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			} catch (NullPointerException e) {
				e.printStackTrace();
				dismissFocusDialog();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				dismissFocusDialog();
			} catch (Exception e) {
				e.printStackTrace();
				dismissFocusDialog();
			}
		}

	}

	public class InfoError implements ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
			SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
		}
	}

	/**
	 * A null response makes getObject throw, and that leaves list null. The finally block then
	 * hides the dialog and either opens the method chooser or shows the failure toast.
	 */
	public class MethodResponse implements Listener<PayMethod> {
		@Override
		public void onResponse(PayMethod response) {
			List<PayMethodBean> list = null;
			try {
				 list = response.getObject();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				dismissFocusDialog();
				if (list != null) {
					showPaymentMethodsDialog(list);
				} else {
					SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
				}
			}			
		}
	}

	public class MethodError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
			SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;
		// With an address set, this opens the shipping info screen for its delivery id; otherwise
		// it opens the add-address screen with defaultAddress set. Each result returns under its
		// own request code.
		case R.id.ship_View:
				if (tempAddressBean != null) {
						Intent intent = new Intent();
						intent.setClass(this, ShippingInfoActivity.class);
						intent.putExtra("Id", tempAddressBean.deliveryId);
						startActivityForResult(intent, REQUEST_CODE_SHIPPING_INFO);
						overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			} else {	
				Intent intent = new Intent();
				intent.setClass(this, AddNewAddressActivity.class);
				intent.putExtra("defaultAddress", true);
				startActivityForResult(intent, REQUEST_CODE_ADD_NEW_ADDRESS);
				overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			}
			break;
		case R.id.placeOrder_Button:
			try {
				postPlaceOrder();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Toggles typed-code mode. Selecting it unselects the list icon and opens the keyboard.
		// Unselecting it clears the code and hides the discount and message.
		case R.id.couponCode_ImageView:
			int tag = (Integer) mCouponCodeImageView.getTag();
			if ( tag == R.drawable.shopping_cart_coupon_nor) {
				mCouponCodeImageView.setImageResource(R.drawable.shopping_cart_coupon_sel);
				mCouponCodeImageView.setTag(R.drawable.shopping_cart_coupon_sel);
				mCouponListImageView.setImageResource(R.drawable.shopping_cart_coupon_nor);
				mCouponListImageView.setTag(R.drawable.shopping_cart_coupon_nor);
				showSoftInput(mCouponCodeEditText);
				mCouponCodeEditText.requestFocus();
			} else if (tag == R.drawable.shopping_cart_coupon_sel) {
				mUserCouponCode = null;
				mCouponCodeEditText.setText("");
				mCouponCodeImageView.setImageResource(R.drawable.shopping_cart_coupon_nor);
				mCouponCodeImageView.setTag(R.drawable.shopping_cart_coupon_nor);
				mCouponMessageTextView.setVisibility(View.GONE);
				mCouponPriceView.setVisibility(View.GONE);
				hideSoftInput(mCouponCodeEditText);
				mCouponCodeEditText.clearFocus();
			}
		
			// Runs after either branch: if the current entity carries a coupon above zero, every
			// coupon control is reset and the order re-priced, so the server drops the discount.
			// For example, a coupon of "3.50" triggers this, and "0" does not.
			if (!StringUtil.isNull(mEntity.getCoupon()) && Double.valueOf(mEntity.getCoupon()) > 0) {
				setCouponViewDisabled();
				refrsh();
			}
			break;
		case R.id.couponCode_Button:
			onCouponCodeClick();
			break;
		// An unselected list icon opens the chooser; a selected one drops the chosen list coupon
		// and re-prices under the same positive-coupon rule as the code icon.
		case R.id.couponList_ImageView:
			tag = (Integer) mCouponListImageView.getTag();
			if (tag == R.drawable.shopping_cart_coupon_nor) {
				hideSoftInput(mCouponCodeEditText);
				mCouponCodeEditText.clearFocus();
				showCouponDialog();
			} else if (tag == R.drawable.shopping_cart_coupon_sel){
				mCouponId = null;
				mCouponListTipTextView.setVisibility(View.VISIBLE);
				mCouponListTextView.setText("");
				mCouponListImageView.setImageResource(R.drawable.shopping_cart_coupon_nor);
				mCouponListImageView.setTag(R.drawable.shopping_cart_coupon_nor);
				mCouponMessageTextView.setVisibility(View.GONE);
				mCouponPriceView.setVisibility(View.GONE);
				if (!StringUtil.isNull(mEntity.getCoupon()) && Double.valueOf(mEntity.getCoupon()) > 0) {
					setCouponViewDisabled();
					refrsh();
				}
			}
			break;
		case R.id.couponListSelect_View:
			showCouponDialog();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Surrounding spaces are trimmed, and blank input does nothing. Otherwise the list coupon is
	 * dropped, code mode is marked selected and the order is re-priced with the code.
	 */
	public void onCouponCodeClick() {
		String couponCode = mCouponCodeEditText.getText().toString().trim();
			if (!StringUtil.isNull(couponCode)) { //输入CouponCode
				mCouponId = null;
				mCouponListTipTextView.setVisibility(View.VISIBLE);
				mCouponListTextView.setText("");
					mCouponCodeImageView.setImageResource(R.drawable.shopping_cart_coupon_sel);
					mCouponCodeImageView.setTag(R.drawable.shopping_cart_coupon_sel);
					mCouponListImageView.setImageResource(R.drawable.shopping_cart_coupon_nor);
					mCouponListImageView.setTag(R.drawable.shopping_cart_coupon_nor);
				mUserCouponCode = couponCode;
				refrsh();
			}
	}
	
	public void postPlaceOrder() throws Exception {
		// the order is placed already and its payment was cancelled or failed: pay that order
		if (mOrderId != null) {
			showFocusDialog();
			getPayMethod();
			return;
		}
		// Lines with a null skuId are left out. Unlike the preview, quantity is sent as a string
		// and shareLinkId is included when set. The coupon comes from the entity's last preview,
		// not from mCouponId or mUserCouponCode.
		if (tempAddressBean != null) {
			JSONArray array = new JSONArray();
			for (OrderReviewItemEntity bean : mEntity.getShippableItems()) {
				JSONObject sku = new JSONObject();
				String skuId = bean.skuId;
				if (skuId != null) {
					sku.put("skuId", skuId);
					sku.put("quantity", String.valueOf(bean.quantity));
					if (bean.shareLinkId != null) {
						sku.put("shareLinkId", bean.shareLinkId);
					}
					if (bean.delivery.type != null) {
						sku.put("shippingType", bean.delivery.type);
					}
					if (!StringUtil.isNull(bean.userRemark)) sku.put("userRemark", bean.userRemark);
					array.put(sku);
				}
			}
			showFocusDialog();
			HttpMethod http = new HttpMethod();
			HttpPostEntity entity = http.postPlaceOrder(tempAddressBean.deliveryId, array.toString(), mEntity.getUserCouponId(), mEntity.getCoupon(), hasFlash);
			OrderResponse response = new OrderResponse();
			OrderError error = new OrderError();
			GsonRequest<PlaceOrder> request = new GsonRequest<PlaceOrder>(Method.POST, entity.getUrl(), 
					entity.getParams(), PlaceOrder.class, response, error);
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
		} else {
		SimpleToast.showErrorToast(this, R.string.select_address_tip, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The dialog reports a null method when the user leaves without choosing. The order already
	 * exists by then, so the screen hands over to its order details and finishes.
	 */
	public void showPaymentMethodsDialog(List<PayMethodBean> lists) {
		PayMethodDialog dialog = new PayMethodDialog(this, lists, mOrderId, mEntity.getActualPay(), app.getSymbol());
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(PayMethodBean bean, String orderId,
					String actualPay, String symbol) {
				if (bean == null) {
					dismissFocusDialog();
					OrderBean bean2 = new OrderBean();
					bean2.orderId = mOrderId;
					Intent intent = new Intent();
					intent.setClass(ReviewOrderActivity.this, OrderDetailsActivity.class);
					intent.putExtra("bean", bean2);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}
				else {
					String payMethod = bean.getId();
					boolean nativeType = bean.isUseNative();
					// PayPal with the native flag goes through the SDK via getPlaceInfo, PayPal
					// without it opens the web checkout URL, and any other method id goes to the
					// card screen. Analytics record the choice in every case.
					if (payMethod.equals("paypal")) {
						if (nativeType) {
							showFocusDialog();
							getPlaceInfo();
						}
						else payWithPaypal(payMethod, bean.getCheckOutUrl(), orderId);
					}
					else payWithCreditCard(payMethod, orderId, actualPay, symbol);
					new GoogleAnalyticsCore().setupAppview(app, "PayActivity");
					new PiwikCore().viewPay(orderId, payMethod);
				}	
			}
		});
		dialog.show();		
	}
	/**
	 * Hands payment to the web PayPal screen with the order id and checkout URL, then finishes
	 * this activity.
	 */
	public void payWithPaypal(String payMethod, String url, String orderId) {
		Intent intent = new Intent();
		intent.setClass(app, PaypalActivity.class);
		intent.putExtra("Id", orderId);
		intent.putExtra("PayMethod", payMethod);
		intent.putExtra("PaypalUrl", url);
		intent.putExtra("IsFinishSelf", false);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT_WEB);
		finish();
		overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
	}
	
	/**
	 * Starts the card payment screen with the entity's actual pay as the price, then finishes this
	 * activity.
	 */
	public void payWithCreditCard(String paymentMethod, String orderId, String actualPay, String symbol) {
		Intent i = new Intent();
		i.setClass(app, CreditCardActivity.class);
		i.putExtra("Id", orderId);
		i.putExtra("PayMethod", paymentMethod);
		i.putExtra("IsFinishSelf", false);
		i.putExtra("Price", mEntity.getActualPay());
		i.putExtra("Symbol", symbol);
		startActivityForResult(i,REQUEST_CODE_PAYMENT_WEB);
		finish();
		overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
	}

	/**
	 * Runs after an order id exists, either from OrderResponse or from a repeat place-order click;
	 * its reply decides between the method chooser and a failure toast.
	 */
	public void getPayMethod() {
		HttpMethod http = new HttpMethod();
		HttpGetEntity entity = http.getPayMethod();
		MethodResponse response = new MethodResponse();
		MethodError error = new MethodError();
		GsonRequest<PayMethod> request = new GsonRequest<PayMethod>(Method.GET, entity.getUrl(), 
				PayMethod.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
	}
	
	/**
	 * Needs mOrderId to be set; the reply feeds InfoResponse, which starts the PayPal SDK.
	 */
	public void getPlaceInfo() {
		HttpMethod http = new HttpMethod();
		HttpGetEntity entity = http.getPlaceInfo(mOrderId);
		InfoResponse response = new InfoResponse();
		InfoError error = new InfoError();
		GsonRequest<PayInfo> request = new GsonRequest<PayInfo>(Method.GET, entity.getUrl(),PayInfo.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}
	/**
	 * Must follow InfoResponse, because it reports the SDK's payment id together with the
	 * mActualPay that InfoResponse stored and the current user and order ids.
	 */
	public void postPaySuccess(PaymentConfirmation confirm) {
		HttpMethod http = new HttpMethod();
		HttpPostEntity entity = http.postPaySuccess(confirm.getProofOfPayment().getPaymentId(), 
				UserInfoBean.getResource(app).getUserId(), mOrderId, mActualPay);
		SuccessResponse res = new SuccessResponse();
		SuccessError e = new SuccessError();
		GsonRequest<String> request = new GsonRequest<String>(Method.POST, entity.getUrl(), entity.getParams(),
				String.class, res, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
	}
	/**
	 * Lists the available coupons, scaling in on start and scaling out before it goes away;
	 * picking one switches the screen to list-coupon mode.
	 */
	public class CouponDialog extends Dialog implements OnItemClickListener {

		private ListView mListView;
		private CouponAdapter mAdapter;

		private View mDialogView;

		private Animation mScaleInAnim, mScaleOutAnim;

		public CouponDialog(Context context) {
			super(context);
			init();
		}

		public CouponDialog(Context context, int theme) {
			super(context, theme);
			init();
		}

		/**
		 * The scale-out listener hides the content and then posts the real dismiss, so the window
		 * is removed after the animation callback returns.
		 */
		public void init() {
			mScaleInAnim = AnimationUtils.loadAnimation(ReviewOrderActivity.this,
					R.anim.dialog_scale_in);
			mScaleOutAnim = AnimationUtils.loadAnimation(ReviewOrderActivity.this,
					R.anim.dialog_scale_out);
			mScaleOutAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mDialogView.setVisibility(View.GONE);
					mDialogView.post(new Runnable() {
						@Override
						public void run() {
							CouponDialog.super.dismiss();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_listview);
			mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
			mListView = (ListView)findViewById(R.id.listView);
			mListView.setOnItemClickListener(this);
				// The coupons are read from mEntity when the dialog is created, so a later preview
				// does not change a dialog that is already open.
				mAdapter = new CouponAdapter(ReviewOrderActivity.this, mEntity.getAvailableCoupons());
			mListView.setAdapter(mAdapter);
		}

		@Override
		protected void onStart() {
			mDialogView.setVisibility(View.VISIBLE);
			mDialogView.startAnimation(mScaleInAnim);
		}

		@Override
		public void dismiss() {
			// Before onCreate has run the dialog goes at once. Otherwise every dismiss path plays
			// the scale-out first, and the dialog only goes away in onAnimationEnd.
			if (mDialogView == null) {
				super.dismiss();
				return;
			}
			mDialogView.startAnimation(mScaleOutAnim);
		}
		
		/**
		 * Marks the list icon as selected and the code icon as not, shows the coupon name, clears
		 * any typed code and re-prices with the chosen coupon id.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dismiss();
			mCouponCodeImageView.setImageResource(R.drawable.shopping_cart_coupon_nor);
			mCouponCodeImageView.setTag(R.drawable.shopping_cart_coupon_nor);
			mCouponListImageView.setImageResource(R.drawable.shopping_cart_coupon_sel);
			mCouponListImageView.setTag(R.drawable.shopping_cart_coupon_sel);
			ReviewOrderCouponBean bean = mAdapter.getItem(position);
			mCouponListTipTextView.setVisibility(View.INVISIBLE);
			mCouponListTextView.setText(bean.getName());
			mUserCouponCode = null;
			mCouponMessageTextView.setVisibility(View.GONE);
			mCouponId = bean.getId();
			refrsh();
		}
	}
	
	/**
	 * Puts both coupon modes back to unselected and clears both selections. The entity's coupon
	 * values stay until the next preview replaces mEntity.
	 */
	public void setCouponViewDisabled() {
		mCouponPriceView.setVisibility(View.GONE);
		mCouponMessageTextView.setVisibility(View.GONE);
		mCouponCodeImageView.setImageResource(R.drawable.shopping_cart_coupon_nor);
		mCouponCodeImageView.setTag(R.drawable.shopping_cart_coupon_nor);
		mUserCouponCode = null;
		mCouponCodeEditText.setText("");
		mCouponListImageView.setImageResource(R.drawable.shopping_cart_coupon_nor);
		mCouponListImageView.setTag(R.drawable.shopping_cart_coupon_nor);
		mCouponId = null;
		mCouponListTipTextView.setVisibility(View.VISIBLE);
		mCouponListTextView.setText("");
	}
	/**
	 * Common entry for re-pricing: it shows the progress dialog and then sends the preview with no
	 * country when there is no address. A failure while building the request hides the dialog
	 * again.
	 */
	public void refrsh() {
		try {
			showFocusDialog();
			if (tempAddressBean == null) {
				postPreview(null, mCouponId, mUserCouponCode);
			} else {
				postPreview(tempAddressBean.countryId, mCouponId, mUserCouponCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissFocusDialog();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A newly added address is bound, and the order is re-priced only if its country differs
		// from the entity's.
		if (requestCode == REQUEST_CODE_ADD_NEW_ADDRESS) {
			if (resultCode == Activity.RESULT_OK) {
				tempAddressBean = data.getParcelableExtra("Bean");
				bindAddressView();
				refreshIfNeed();
			}
		} else if (requestCode == REQUEST_CODE_SHIPPING_INFO) {
			if (resultCode == Activity.RESULT_OK) {
				AddressBean temp = data.getParcelableExtra("Bean");
				if (temp == null && tempAddressBean != null) {
					tempAddressBean = null;
					setCouponViewDisabled();
					refrsh();
				} else if (temp != null && tempAddressBean == null) {
					tempAddressBean = temp;
					setCouponViewDisabled();
					refrsh();
				} else if (temp != null && tempAddressBean != null) {
					// compare against the previous address before replacing it
					boolean countryChanged = !temp.countryId.equals(tempAddressBean.countryId);
					tempAddressBean = temp;
					if (countryChanged) {
						setCouponViewDisabled();
						refrsh();
					}
				} else if (temp == null && tempAddressBean == null) {
					setCouponViewDisabled();
					refrsh();
				}
				bindAddressView();
			}
		} else if (requestCode == REQUEST_CODE_SHIPPING_SELECT) {
			// Location is the index of the list line and Position the index of the chosen delivery
			// mode, defaulting to 0. For example, a line on mode 1 that comes back with Position 0
			// switches mode and re-prices, while the same index changes nothing.
			if (resultCode == Activity.RESULT_OK) {
					List<OrderReviewItemEntity> list = mEntity.getShippableItems();
					if (list != null && list.size() != 0) {
						int location = data.getIntExtra("Location", -1);
						if (location != -1) {
							OrderReviewItemEntity bean = list.get(location);
							DeliveryBean delivery = bean.delivery;
							List<DeliveryBean> deliveryModes = bean.deliveryModes;
							if (delivery != null && deliveryModes != null && deliveryModes.size() != 0) {
								int position = data.getIntExtra("Position", 0);
								if (position != deliveryModes.indexOf(delivery)) {
									bean.delivery = deliveryModes.get(position);
									setCouponViewDisabled();
									refrsh();
								}
							}
						}
					}
			}
		} else if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                	postPaySuccess(confirm);
                } else {
                	dismissFocusDialog();
                }			
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				dismissFocusDialog();
			}
			else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				dismissFocusDialog();
			}
		} 
	}

	/**
	 * Prefers the address's country, then the entity's country name, and falls back to an empty
	 * string.
	 */
	public String getCountryName() {
		return tempAddressBean != null ? tempAddressBean.country : mEntity
				.getCountry() != null ? mEntity.getCountry().countryName : "";
	}

	/**
	 * Every finish plays the slide-back transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed here so it does not outlive the activity's window.
		super.onDestroy();
		dismissFocusDialog();
	}
	
	public void showCouponDialog() {
		CouponDialog dialog = new CouponDialog(this, R.style.DialogTheme);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Forces the keyboard open for the coupon field, both by a direct show and by toggling with
	 * SHOW_FORCED.
	 */
	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	/**
	 * A new dialog is created only when none is showing, so chained requests such as place order
	 * followed by pay methods share one dialog.
	 */
	public void showFocusDialog() {
		if (mFocusDialog == null || !mFocusDialog.isShowing()) {
			mFocusDialog = new FocusDialog(ReviewOrderActivity.this, R.string.authenticating);
			mFocusDialog.show();
		}
	}
	
	/**
	 * Does nothing when no dialog is showing, so the callbacks that call it more than once on one
	 * path have no further effect.
	 */
	public void dismissFocusDialog() {
		if (mFocusDialog != null && mFocusDialog.isShowing()) mFocusDialog.dismiss();
	}

}
