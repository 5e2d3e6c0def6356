/*
 * Shows the user's shopping cart, keeps its running total, and starts either a normal checkout or
 * a PayPal express payment from it. onActivityCreated requests the cart, and CartResponse does the
 * following: it flattens each provider's items into mList, clamps the quantities, picks each
 * item's delivery mode, and then fills the list, the total and the checkout buttons. Checkout
 * posts the items and passes the order preview to a default-address lookup, which opens the
 * address or order-review screen; returning from that screen reloads the cart. Flash-sale items
 * get a Handler timer that reprices the cart as each countdown ends and reports that item to the
 * server. The focus dialog shown on a button press stays up until the last listener in that
 * request chain dismisses it.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotix.adapter.ShoppingCartAdapter2;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.DeliveryBean;
import com.cyrotix.bean.OrderReviewBean;
import com.cyrotix.bean.OrderReviewEntity;
import com.cyrotix.bean.OrderReviewItemBean;
import com.cyrotix.bean.OrderReviewItemEntity;
import com.cyrotix.bean.PaypalExpressBean;
import com.cyrotix.bean.ShoppingCartBean;
import com.cyrotix.bean.ShoppingCartEntity;
import com.cyrotix.bean.ShoppingCartItemBean;
import com.cyrotix.bean.UseCouponResultBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.Urls;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartFragment2 extends Fragment implements View.OnClickListener {

	public final String TAG = ShoppingCartFragment2.class.getName();
	/**
	 * Tags handed to addToRequestQueue with each request: the cart load, checkout and address
	 * lookup share this one, the flash timeout uses the third and the PayPal request the fourth.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";

	/** "启动选配送方式" */
	public static final int REQUEST_CODE_SHIPPING_SELECT = 101;
	/** "启动订单确认" */
	public static final int REQUEST_CODE_REVIEW_ORDER = 100;
	/** "启动paypal网页支付" */
	public static final int REQUEST_CODE_PAYMENT_WEB = 102;

	/**
	 * Application object that supplies the request queue, the currency symbol used before every
	 * total and the stored login state.
	 */
	private AppAllBuy app;

	// 数据列表
	private ArrayList<ShoppingCartEntity> mList;
	private View mEmptyView;
	private View mBottomView;
	private TextView mTotalPriceTextView;
	private ListView mListView;
	private ShoppingCartAdapter2 mAdapter;

	/** "商品总价" */
	private BigDecimal mItemTotalBigDecimal = BigDecimal.ZERO;
	/** "运费总价" */
	private BigDecimal mShippingTotalBigDecimal = BigDecimal.ZERO;
	/**
	 * Formats totals to exactly two decimals, so a total of 13 shows as "13.00".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	/**
	 * Holds the dialog currently shown, or null; it is set to null on every dismiss, so the next
	 * show builds a new one.
	 */
	private FocusDialog mFocusDialog;
	private View mPayPalView;
	/**
	 * Copied from each cart response and read by canCheckOut to show or hide the PayPal button.
	 */
	private boolean mShowExpressPayBtn = false;
	private View mCheckoutView;

	/**
	 * Set only in onDestroy and read by the flash-sale timer, so a run that fires after
	 * destruction does nothing.
	 */
	private boolean mDestroyed = false;
	/**
	 * The country sent with the last cart response, exposed through getCountry.
	 */
	private CountryBean mCountry;

	/**
	 * True when the last loaded cart held at least one flash-sale item; it is sent with the
	 * checkout and PayPal posts and passed on to the address and review screens.
	 */
	private boolean hasFlash = false;

	public static ShoppingCartFragment2 newInstance() {
		ShoppingCartFragment2 f = new ShoppingCartFragment2();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
	}

	/**
	 * The checkout and PayPal views get no click listener here, so they stay inert until
	 * canCheckOut wires them after a cart loads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_shopping_cart2, container, false);

		v.findViewById(R.id.back_ImageButton).setOnClickListener(this);
		v.findViewById(R.id.startShopping_Button).setOnClickListener(this);
		mEmptyView = v.findViewById(R.id.empty_LinearLayout);
		mBottomView = v.findViewById(R.id.bottom_LinearLayout);
		mTotalPriceTextView = (TextView) v.findViewById(R.id.totalPrice_TextView);
		mListView = (ListView) v.findViewById(R.id.list);
		mPayPalView = v.findViewById(R.id.paypal_View);
		mCheckoutView = v.findViewById(R.id.checkout_View);

		mAdapter = new ShoppingCartAdapter2(app, this);
		mListView.setAdapter(mAdapter);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The loading view and hidden list stay in place until CartResponse or CartError replaces
		// them.
		NetworkLoadingManager.showLoadingView(getView());
		mListView.setVisibility(View.GONE);
		getShoppingCart();
	}

	/**
	 * Used both for a cart with no items and for a failed cart request, so a network error also
	 * shows the empty cart.
	 */
	public void showEmptyView() {
		mEmptyView.setVisibility(View.VISIBLE);
		mBottomView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		NetworkLoadingManager.hideLoadingView(getView());
	}

	/**
	 * The GET result goes to CartResponse, or to CartError on failure.
	 */
	public void getShoppingCart() {
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity getMain = httpMethod.getShoppinCart(-1);
		CartResponse r = new CartResponse();
		CartError e = new CartError();
		GsonRequest<ShoppingCartBean.ShoppingCart> request = new GsonRequest<ShoppingCartBean.ShoppingCart>(
				Request.Method.GET, getMain.getUrl(), ShoppingCartBean.ShoppingCart.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * Returns without touching the buttons when the list is null or empty, so they keep whatever
	 * state they had.
	 */
	public void canCheckOut() {
		if (mList == null || mList.size() == 0) {
			return;
		}
		// A single item that is out of stock or off sale disables both buttons for the whole cart;
		// null entries are skipped.
		boolean enableCheckout = true;
		for (ShoppingCartEntity bean : mList) {
			if (bean == null) {
				continue;
			}
			if (bean.getAvailableQuantity() <= 0 || !bean.isOnSale()) {
				enableCheckout = false;
				break;
			}
		}
		if (enableCheckout) {
			// Enabling attaches this fragment as the click listener, and disabling detaches it, so
			// a greyed-out button cannot start a request.
			mCheckoutView.setOnClickListener(this);
			mPayPalView.setOnClickListener(this);
			mCheckoutView.setBackgroundResource(R.drawable.shopping_cart_checkout_shape);
			mPayPalView.setBackgroundResource(R.drawable.shopping_cart_paypal_shape);
		} else {
			mCheckoutView.setOnClickListener(null);
			mPayPalView.setOnClickListener(null);
			mCheckoutView.setBackgroundResource(R.drawable.shopping_cart_enable_shape);
			mPayPalView.setBackgroundResource(R.drawable.shopping_cart_enable_shape);
		}
		if (mShowExpressPayBtn) {
			mPayPalView.setVisibility(View.VISIBLE);
		} else {
			mPayPalView.setVisibility(View.GONE);
		}
	}

	/**
	 * Recomputes both totals from scratch. Example: quantity 2, flash price "5.00" still running,
	 * final price "8.00", shipping fee "1.50" gives items 10.00 and shipping 3.00, shown as the
	 * symbol followed by "13.00".
	 */
	public void setPrice() {
		mItemTotalBigDecimal = BigDecimal.ZERO;
		mShippingTotalBigDecimal = BigDecimal.ZERO;
		if (mList != null) {
			BigDecimal mUnitPrice;
			BigDecimal mQuantity;
			for (ShoppingCartEntity bean : mList) {
				// Unit prices and fees are strings parsed by BigDecimal, so a non-numeric value
				// throws here.
				mQuantity = new BigDecimal(bean.getQuantity());
				/** "Flash Sale" */
				if (bean.getFsCountDown() > 0 && !StringUtil.isNull(bean
						.getFsUnitPrice())) {
					/** "不小于当前时间" */
					if (bean.getLocalEndTime() > SystemClock.elapsedRealtime()) {
						// The flash price applies only while the countdown is positive, a flash
						// price exists and the local end time has not yet passed; otherwise the
						// final price is used.
						mUnitPrice = new BigDecimal(bean.getFsUnitPrice());
						BigDecimal bg = mUnitPrice.multiply(mQuantity);
						mItemTotalBigDecimal = mItemTotalBigDecimal.add(bg);
					} else {
						mUnitPrice = new BigDecimal(bean.getFinalPrice());
						BigDecimal bg = mUnitPrice.multiply(mQuantity);
						mItemTotalBigDecimal = mItemTotalBigDecimal.add(bg);
					}
				} else {
					mUnitPrice = new BigDecimal(bean.getFinalPrice());
					BigDecimal bg = mUnitPrice.multiply(mQuantity);
					mItemTotalBigDecimal = mItemTotalBigDecimal.add(bg);
				}
				/** "运费" */
				BigDecimal bg;
				DeliveryBean bean1 = bean.getDelivery();
				// Shipping is the fee times the item quantity, not a per-order fee, and items with
				// no chosen delivery add nothing.
				if (bean.getDelivery() != null) {
					BigDecimal mShippingUnitPrice = new BigDecimal(bean1.shippingFee);
					bg = mShippingUnitPrice.multiply(mQuantity);
					mShippingTotalBigDecimal = mShippingTotalBigDecimal.add(bg);
				}
			}
			BigDecimal totalPriceBigDecimal = mItemTotalBigDecimal
					.add(mShippingTotalBigDecimal);
			mTotalPriceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol()))
					.append(format.format(totalPriceBigDecimal)).toString());
		} else {
			// Only the item total is reset again here; with a null list, both totals were already
			// zeroed at the top of the method.
			mItemTotalBigDecimal = BigDecimal.ZERO;
			mTotalPriceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol()))
					.append("0.00").toString());
		}
	}

	/**
	 * Recomputes shipping only and keeps the existing item total, which suits a delivery-mode
	 * change where prices are unchanged.
	 */
	public void setTotalShippingFee() {
		mShippingTotalBigDecimal = BigDecimal.ZERO;
		// On an empty list, the shipping total is zeroed but the displayed total is left as it
		// was.
		if (mList == null || mList.size() == 0) {
			return;
		}
		for (ShoppingCartEntity bean : mList) {
			DeliveryBean bean1 = bean.getDelivery();
			if (bean.getDelivery() != null) {
				BigDecimal bg = new BigDecimal(bean1.shippingFee)
						.multiply(new BigDecimal(bean.getQuantity()));
				mShippingTotalBigDecimal = mShippingTotalBigDecimal.add(bg);
			}
		}
		BigDecimal totalPriceBigDecimal = mItemTotalBigDecimal
				.add(mShippingTotalBigDecimal);
		mTotalPriceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol()))
				.append(format.format(totalPriceBigDecimal)).toString());
	}

	/**
	 * Adjusts the totals by deltas instead of rescanning mList. Example: items 10.00 and shipping
	 * 3.00 followed by addPrice(5, 1) show 19.00.
	 */
	public void addPrice(BigDecimal bigDecimal, BigDecimal price) {
		mItemTotalBigDecimal = mItemTotalBigDecimal.add(bigDecimal);
		mShippingTotalBigDecimal = mShippingTotalBigDecimal.add(price);
		BigDecimal totalPriceBigDecimal = mItemTotalBigDecimal
				.add(mShippingTotalBigDecimal);
		mTotalPriceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol()))
				.append(format.format(totalPriceBigDecimal)).toString());
	}

	/**
	 * The inverse of addPrice; nothing stops either total from going below zero if more is
	 * subtracted than was added.
	 */
	public void subtractPrice(BigDecimal bigDecimal, BigDecimal price) {
		mItemTotalBigDecimal = mItemTotalBigDecimal.subtract(bigDecimal);
		mShippingTotalBigDecimal = mShippingTotalBigDecimal.subtract(price);
		BigDecimal totalPriceBigDecimal = mItemTotalBigDecimal
				.add(mShippingTotalBigDecimal);
		mTotalPriceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol()))
				.append(format.format(totalPriceBigDecimal)).toString());
	}

	public void showFocusDialog() {
		// A new dialog is created only when none is showing, so repeated taps do not stack
		// dialogs.
		if (mFocusDialog == null || !mFocusDialog.isShowing()) {
			mFocusDialog = new FocusDialog(getActivity(), R.string.authenticating);
			mFocusDialog.show();
		}
	}

	public void dismissFocusDialog() {
		if (mFocusDialog != null && mFocusDialog.isShowing()) {
			mFocusDialog.dismiss();
		}
		mFocusDialog = null;
	}

	/**
	 * The shipping picker returns the index of the cart item in "Location" and the chosen mode
	 * index in "Position".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SHIPPING_SELECT) {
			if (resultCode == Activity.RESULT_OK) {
				if (mList == null || mList.size() == 0) {
					return;
				}
				// The value -1 means no item was named, so nothing changes.
				int location = data.getIntExtra("Location", -1);
				if (location != -1) {
					ShoppingCartEntity bean = mList.get(location);
					DeliveryBean d = bean.getDelivery();
					List<DeliveryBean> ds = bean.getDeliveryModes();
					if (d == null || ds == null || ds.size() == 0) {
						return;
					}
					int position = data.getIntExtra("Position", 0);
					// A change is applied only when the chosen index differs from the current
					// mode's index; if the current mode is not in the list, indexOf gives -1 and
					// any choice is applied.
					if(position!=(ds.indexOf(d))){
						bean.setDelivery(ds.get(position));
						mAdapter.notifyDataSetChanged();
						// Only shipping is recomputed, because changing the delivery mode leaves
						// item prices untouched.
						setTotalShippingFee();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_REVIEW_ORDER) {
			// Returning from order review or from PayPal reloads the whole cart whatever the
			// result code, since an order may have removed items.
			mBottomView.setVisibility(View.INVISIBLE);
			NetworkLoadingManager.showLoadingView(getView());
			mListView.setVisibility(View.GONE);
			getShoppingCart();
		} else if (requestCode == REQUEST_CODE_PAYMENT_WEB) {
			mBottomView.setVisibility(View.INVISIBLE);
			NetworkLoadingManager.showLoadingView(getView());
			mListView.setVisibility(View.GONE);
			getShoppingCart();
		} 
	}

	/**
	 * 判断是否登录
	 */
	public boolean isLogined() {
		// No stored user bean counts as not logged in.
		UserInfoBean userBean = UserInfoBean.getResource(app);
		return null != userBean ? userBean.isLogined() : false;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		switch (v.getId()) {
		// 返回
		case R.id.back_ImageButton:
			activity.onBackPressed();
			break;
		// 返回到首页
		case R.id.startShopping_Button:
			// Inside MainActivity, going back is enough to reach the home screen; otherwise
			// MainActivity is started and this activity finished.
			if(activity instanceof MainActivity){
				activity.onBackPressed();
			}else{
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				activity.finish();
				activity.overridePendingTransition(R.anim.side_right_in,
						R.anim.side_left_out);
			}
			break;
		// checkout
		case R.id.checkout_View:
			// 登录状态
			if (isLogined()) {
				try {
					// postCheckout can throw while building the item JSON; the catch closes the
					// dialog and prompts for a shipping method.
					showFocusDialog();
					postCheckout();
				} catch (Exception e) {
					e.printStackTrace();
					dismissFocusDialog();
					SimpleToast.showErrorToast(activity, R.string.select_shipping_tip, 1);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, ForceLoginActivity.class);
				startActivity(intent);
			}
			break;
		// Unlike checkout, PayPal express does not check login first, and a failure while building
		// the request only closes the dialog.
		case R.id.paypal_View:
			try {
				showFocusDialog();
				postPayPalExpress();
			} catch (Exception e) {
				e.printStackTrace();
				dismissFocusDialog();
			}
			break;
		default:
			break;
		}
	}

	public CountryBean getCountry() {
		return mCountry;
	}

	/**
	 * 结算
	 */
	public void postCheckout() throws Exception {
		// Sends every cart item with its sku, quantity and chosen delivery type, plus a remark
		// when it has one; hasFlash goes with it as the string "true" or "false".
		int size = mList.size();
		JSONArray arry = new JSONArray();
		for (int i = 0; i < size; i++) {
			JSONObject object = new JSONObject();
			object.put("skuId", mList.get(i).getSkuId());
			object.put("quantity", mList.get(i).getQuantity());
			// An entry without a delivery throws here. onClick catches it, dismisses the dialog
			// and asks for a shipping method.
			object.put("shippingType", mList.get(i).getDelivery().type);
			if (!StringUtil.isNull(mList.get(i).getUserRemark())) {
				object.put("userRemark", mList.get(i).getUserRemark());
			}
			arry.put(object);
		}

		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpPostEntity postMain = httpMethod
				.postCheckout(arry.toString(), null, null, null, String.valueOf(hasFlash));
		CheckoutResponse r = new CheckoutResponse();
		CheckoutError e = new CheckoutError();
		GsonRequest<OrderReviewBean.OrderPreview> request = new GsonRequest<OrderReviewBean.OrderPreview>(
				Request.Method.POST, postMain.getUrl(), postMain.getParams(),
				OrderReviewBean.OrderPreview.class, r, e);
		// The dialog opened in onClick stays up through this request and the address request that
		// follows.
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * The listener runs the first step after checkout: validate the preview, convert it with
	 * buildEntity, then look up the default address.
	 */
	public class CheckoutResponse implements Response.Listener<OrderReviewBean.OrderPreview> {
		@Override
		public synchronized void onResponse(OrderReviewBean.OrderPreview response) {
			try {
				Activity activity = getActivity();
				if (activity == null) {
					dismissFocusDialog();
					return;
				}

				// 如果没有登录或者登录状态过期
				boolean needLogin = ResponseUtil.needToLogin(activity, response);
				// A login screen is started when one is needed, but processing still continues to
				// the message and error checks below.
				if (needLogin) {
					Intent i = new Intent(activity, ForceLoginActivity.class);
					activity.startActivity(i);
				}
				if (!StringUtil.isNull(response.getMessage())) {
					SimpleToast.showErrorToast(activity, response.getMessage(), 1);
				}
				// On an error the chain stops here; otherwise the dialog stays open for the
				// address lookup.
				if (response.isError()) {
					dismissFocusDialog();
					return;
				}
	
				OrderReviewBean reviewBean = response.getOrderPreview();
				CountryBean countryBean = response.getCountry();
				UseCouponResultBean couponResult = response.getUseCouponResult();
				OrderReviewEntity entity = buildEntity(reviewBean, countryBean, couponResult);
				getDefaultDeliveryAddress(entity);
			} catch (Exception e) {
				e.printStackTrace();
				dismissFocusDialog();
			}
		}
	}

	public class CheckoutError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}
	}

	/**
	 * Copies the server preview into the entity that the review screens receive. Each item's
	 * delivery becomes the first mode whose type equals its shippingType, and stays unset when
	 * none match.
	 */
	public static OrderReviewEntity buildEntity(OrderReviewBean mBean, CountryBean mCountry, UseCouponResultBean couponResult) {
		OrderReviewEntity entity = new OrderReviewEntity();
		entity.setActualPay(mBean.getActualPay());
		entity.setAvailableCoupons(mBean.getAvailableCoupons());
		entity.setOrderTotalPrice(mBean.getOrderTotalPrice());
		entity.setProductTotalPrice(mBean.getProductTotalPrice());
		entity.setTotalShippingFee(mBean.getTotalShippingFee());
		entity.setCountry(mCountry);
		entity.setCoupon(mBean.getCoupon());
		entity.setUserCouponId(mBean.getUserCouponId());
		entity.setUseCouponResult(couponResult);

		if (mBean.getShippableItems() != null) {
			int size = mBean.getShippableItems().size();
			ArrayList<OrderReviewItemEntity> shippables = new ArrayList<OrderReviewItemEntity>(size);
			for (int i = 0; i < size; i++) {
				OrderReviewItemEntity orderEntity = new OrderReviewItemEntity();
				OrderReviewItemBean orderBean = mBean.getShippableItems().get(i);
				orderEntity.productId = orderBean.productId;
				orderEntity.providerId = orderBean.providerId;
				orderEntity.providerName = orderBean.providerName;
				orderEntity.skuId = orderBean.skuId;
				orderEntity.originPrice = orderBean.originPrice;
				orderEntity.finalPrice = orderBean.finalPrice;
				orderEntity.title = orderBean.title;
				orderEntity.availableQuantity = orderBean.availableQuantity;
				orderEntity.snapshotImage = orderBean.snapshotImage;
				orderEntity.quantity = orderBean.quantity;
				orderEntity.skuAttributes = orderBean.skuAttributes;
				orderEntity.shareLinkId = orderBean.shareLinkId;
				orderEntity.purchaseQuantityPerUserUpperLimit = orderBean.purchaseQuantityPerUserUpperLimit;
				orderEntity.couponEnable = orderBean.couponEnable;
				orderEntity.deliveryModes = orderBean.deliveryModes;
				orderEntity.shippingType = orderBean.shippingType;
				orderEntity.fsUnitPrice = orderBean.fsUnitPrice;// Flash Sale
				orderEntity.userRemark = orderBean.userRemark;
				if (orderBean.deliveryModes != null) {
					int dSize = orderEntity.deliveryModes.size();
					for (int j = 0; j < dSize; j++) {
						// The mode's type is the receiver of equals, so a mode with a null type
						// throws, and the catch in CheckoutResponse closes the dialog.
						if (orderEntity.deliveryModes.get(j).type.equals(orderEntity.shippingType)) {
							orderEntity.delivery = orderEntity.deliveryModes.get(j);
							break;
						}
					}
				}
				shippables.add(orderEntity);
			}
			entity.setShippableItems(shippables);
		}
		return entity;
	}

	/**
	 * 获取默认的地址
	 */
	public void getDefaultDeliveryAddress(OrderReviewEntity bean) {
		// The result goes to AddressResponse, which carries the built order entity forward; on
		// failure, AddressError only closes the dialog.
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity getMain = httpMethod.getDefaultDeliveryAddress();
		AddressResponse r = new AddressResponse(bean);
		AddressError e = new AddressError();
		GsonRequest<AddressBean.DefalutAddress> request = new GsonRequest<AddressBean.DefalutAddress>(
				Request.Method.GET, getMain.getUrl(), AddressBean.DefalutAddress.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public class AddressResponse implements Response.Listener<AddressBean.DefalutAddress> {
		private OrderReviewEntity bean;

		public AddressResponse(OrderReviewEntity bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(AddressBean.DefalutAddress response) {
			try {
				// The dialog is closed before anything else, because this is the last step of the
				// checkout chain.
				dismissFocusDialog();
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				AddressBean mAddressBean = response.getDefalutAddress();
				// null的时候，直接跳到新建地址页面
				if (mAddressBean == null) {
					// With no default address, the new-address page is opened with the order
					// entity and the defaultAddress flag set to true.
					Intent intent = new Intent();
					intent.setClass(activity, AddNewAddressActivity.class);
					intent.putExtra("Page", 1);
					intent.putExtra("Bean", bean);
					intent.putExtra("defaultAddress", true);
					intent.putExtra("hasFlash", hasFlash);
					// Both branches use REQUEST_CODE_REVIEW_ORDER, so coming back from either
					// screen reloads the cart.
					startActivityForResult(intent, REQUEST_CODE_REVIEW_ORDER);
					activity.overridePendingTransition(R.anim.side_right_in,
							R.anim.side_left_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, ReviewOrderActivity.class);
					intent.putExtra("Bean", bean);
					intent.putExtra("Address", mAddressBean);
					intent.putExtra("hasFlash", hasFlash);
					startActivityForResult(intent, REQUEST_CODE_REVIEW_ORDER);
					activity.overridePendingTransition(R.anim.side_right_in,
							R.anim.side_left_out);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AddressError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}
	}
	
	/**
	 * 提交超时
	 * 
	 * @param skuId
	 */
	public void postTimeOutLightingDeal(String skuId) {
		// Tells the server that the flash deal for this sku has timed out; the listeners ignore
		// both success and failure.
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpPostEntity postMain = httpMethod.postLightDealTimeOut(skuId, "0", null);
		TimeOutResponse r = new TimeOutResponse();
		TimeOutError e = new TimeOutError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, postMain.getUrl(), postMain.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
	}

	public class TimeOutResponse implements Response.Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {
		}
	}

	public class TimeOutError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
	
	/**
	 * Rebuilds mList from scratch on each load, one entry per item, with the provider fields
	 * copied onto every entry.
	 */
	public class CartResponse implements Response.Listener<ShoppingCartBean.ShoppingCart> {
		@Override
		public void onResponse(ShoppingCartBean.ShoppingCart response) {
			try {
				Activity activity = getActivity();
				// The finally block below still runs after this early return.
				if (activity == null) {
					return;
				}
				boolean needLogin = ResponseUtil.needToLogin(activity, response);
				if (needLogin) {
					Intent intent = new Intent();
					intent.setClass(activity, ForceLoginActivity.class);
					activity.startActivity(intent);
				}
				
				mShowExpressPayBtn = response.isShowExpressPayBtn();
				mCountry = response.getCountry();

				// mList and hasFlash are reset before parsing, so a response that throws partway
				// leaves only the entries parsed so far.
				mList = new ArrayList<ShoppingCartEntity>();
				hasFlash = false;
				List<ShoppingCartBean> cartList = response.getCart();
				// Maps each flash sku to its countdown; a repeated sku keeps only its last
				// countdown.
				HashMap<String, Long> map = new HashMap<String, Long>();
				ValueComparator bvc = new ValueComparator(map);
				TreeMap<String, Long> sortedMap = new TreeMap<String, Long>(bvc);
				int xSize = cartList.size();
				for (int x = 0; x < xSize; x++) {
					ShoppingCartBean cartBean = cartList.get(x);
					ArrayList<ShoppingCartItemBean> cartItemList = cartBean.shoppingCartItems;
					int ySize2 = cartItemList.size();
					for (int y = 0; y < ySize2; y++) {
						ShoppingCartEntity entity = new ShoppingCartEntity();
						entity.setProviderId(cartBean.providerId);
						entity.setProviderName(cartBean.providerName);
						entity.setSelfSupport(cartBean.selfSupport);

						ShoppingCartItemBean bean = cartItemList.get(y);
						entity.setProductId(bean.productId);
						entity.setSkuId(bean.skuId);
						entity.setOriginPrice(bean.originPrice);
						entity.setFinalPrice(bean.finalPrice);
						entity.setTitle(bean.title);
						entity.setOnSale(bean.onSale);
						entity.setAvailableQuantity(bean.availableQuantity);
						entity.setSnapshotImage(bean.snapshotImage);
						entity.setUserRemark(bean.userRemark);
						entity.setFsCountDown(bean.fsCountDown);
						entity.setFsUnitPrice(bean.fsUnitPrice);
						// The countdown is added to elapsedRealtime, so it is treated as
						// milliseconds on the same clock that setPrice and the Handler delays use.
						entity.setLocalEndTime(SystemClock.elapsedRealtime() + bean.fsCountDown);
						/** "这里需要让商品跟限购量对应的问题 start" */
						int relativelyQuantity = bean.availableQuantity;
						// A limit of 0 means no per-user cap. Example: available 10, limit 3 and
						// requested 5 give quantity 3; with limit 0 and requested 12, the quantity
						// becomes 10.
						if (bean.purchaseQuantityPerUserUpperLimit != 0
								&& bean.availableQuantity > bean.purchaseQuantityPerUserUpperLimit) {
							relativelyQuantity = bean.purchaseQuantityPerUserUpperLimit;
						}
						if (bean.quantity > relativelyQuantity) {
							entity.setQuantity(relativelyQuantity);
						} else {
							entity.setQuantity(bean.quantity);
						}
						if (bean.fsCountDown > 0 && !StringUtil.isNull(bean.fsUnitPrice)) {
							// hasFlash is reset on each load and set to true here when a flash
							// item is present.
							hasFlash = true;
							map.put(bean.skuId, bean.fsCountDown);
							// A flash item is forced to quantity 1, which overrides the clamp
							// above.
							entity.setQuantity(1);
						}
						/** "这里需要让商品跟限购量对应的问题 end" */
						entity.setSkuAttributes(bean.skuAttributes);
						entity.setShareLinkId(bean.shareLinkId);
						entity.setPurchaseQuantityPerUserUpperLimit(bean.purchaseQuantityPerUserUpperLimit);
						entity.setCouponEnable(bean.couponEnable);
						entity.setDeliveryModes(bean.deliveryModes);
						ArrayList<DeliveryBean> deliveryModes = bean.deliveryModes;
						if (deliveryModes != null && deliveryModes.size() > 0) {
							int zSize = bean.deliveryModes.size();
							for (int z = 0; z < zSize; z++) {
								// The loop does not stop at a match, so the last mode with the
								// matching type wins; with no match, the item has no delivery, and
								// checkout will throw for it.
								if (deliveryModes.get(z).type.equals(bean.shippingType)) {
									entity.setDelivery(bean.deliveryModes.get(z));
								}
							}
						}
						mList.add(entity);
					}
				}
				// The values are copied only after the HashMap is complete, because the comparator
				// looks up each key in that map while sorting.
				sortedMap.putAll(map);
				// 重新排列
				String[] ids = new String[sortedMap.size()];
				long[] triggers = new long[sortedMap.size()];
				Set<Map.Entry<String, Long>> set = sortedMap.entrySet();
				Iterator<Map.Entry<String, Long>> iterator = set.iterator();
				int count = 0;
				while (iterator.hasNext()) {
					Map.Entry<String, Long> entry = iterator.next();
					ids[count] = entry.getKey();
					triggers[count] = entry.getValue();
					count++;
				}
				// The arrays are in ascending countdown order, which the timer relies on to turn
				// absolute countdowns into gaps.
				setTimerToUpdateUI(triggers, ids);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block runs even after an exception or the early return, so the
				// screen always leaves the loading state.
				if (mList == null || mList.size() == 0) {
					showEmptyView();
				} else {
					setPrice();
					mAdapter.setDataSet(mList);
					NetworkLoadingManager.hideLoadingView(getView());
					mListView.setVisibility(View.VISIBLE);
					mBottomView.setVisibility(View.VISIBLE);
					canCheckOut();
				}
			}
		}
	}
	
	/** "Flash Sale倒计时" */
	private void setTimerToUpdateUI(long[] triggers, String[] ids) {
		// Carts with no flash items start no timer.
		if (triggers == null || triggers.length == 0) {
			return;
		}
		// The Handler is bound to the calling thread's Looper; Volley delivers responses on the
		// main thread, so each run touches the views safely.
		Handler handler = new Handler();
        UpdateUIRunnable uiRunnable = new UpdateUIRunnable(this, triggers, ids, handler);
        uiRunnable.scheduleNextRun(triggers[0]);// 第一次启动定时器
	}
	/**
	 * The class is static and holds the fragment only weakly, so pending posts do not keep a
	 * destroyed fragment alive.
	 */
	static final class UpdateUIRunnable implements Runnable {
        final WeakReference<ShoppingCartFragment2> weakRefToParent;
        final Handler handler;
        final long[] triggers;
        final String[] ids;
		/**
		 * Index of the trigger whose run happens next; it only grows.
		 */
		public int position;

		public UpdateUIRunnable(ShoppingCartFragment2 parent, long[] triggers, String[] ids, final Handler mHandler) {
            this.weakRefToParent = new WeakReference<ShoppingCartFragment2>(parent);
            this.handler = mHandler;
            this.triggers = triggers;
            this.ids = ids;
            position = 0;
        }
		public void scheduleNextRun(long triggerAtMillis) {
			// The delay counts from when this is called, so each later run is posted with the gap
			// to the previous trigger.
			handler.postDelayed(this, triggerAtMillis);
		}
		@Override
		public void run() {
			try {
				ShoppingCartFragment2 parent = weakRefToParent.get();
				if (parent == null) {
					return;
				}
				// A fragment that is destroyed but not yet collected is skipped here as well.
				if(parent.hasBeenDestroyed()){
					return;
				}
				
				// The delay starts after localEndTime was stamped, so this run lands at or after
				// the end time, and setPrice now takes the final price for the expired item.
				parent.setPrice();
				if (ids == null) {
					return;
				}
				if (position < ids.length) {
					/** "评估这里有关刷新的用法，在网络中有可能会跟设备的时间线有所延迟" */
					parent.postTimeOutLightingDeal(ids[position]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The index advances and the next run is scheduled in finally, so an exception in
				// one run does not stop later countdowns.
				position = position + 1;
				// 没有下一个了，定时器结束任务
				if (triggers != null && position < triggers.length) {
					scheduleNextRun(triggers[position] - triggers[position - 1]);
				}
			}
		}
	}
	public class ValueComparator implements Comparator<String> {
		/**
		 * The same HashMap that CartResponse fills, read on every comparison.
		 */
		private Map<String, Long> base;
		public ValueComparator(Map<String, Long> base) {
			this.base = base;
		}
		// 按照值从小到大的顺序排序
		@Override
		public int compare(String a, String b) {
			// Never returns 0, so two SKUs with the same countdown both stay as separate keys.
			// Smaller countdowns sort first. It reads values from base, so every key must already
			// be in base before it goes into the TreeMap.
			if (base.get(a) <= base.get(b)) {
				return -1;
			} else {
				return 1;
			}
		}
	}
	
	public class ExpressResponse implements Response.Listener<PaypalExpressBean> {
		@Override
		public void onResponse(PaypalExpressBean response) {
			// The dialog is closed first, before the result is checked.
			dismissFocusDialog();
			try {
				if (!StringUtil.isNull(response.getPpUrl())) {
					Activity activity = getActivity();
					Intent intent = new Intent();
					intent.setClass(app, PaypalExpressActivity.class);
					intent.putExtra("PaypalUrl", response.getPpUrl());
					intent.putExtra("IsFinishSelf", false);
					// Uses REQUEST_CODE_PAYMENT_WEB, so coming back from the payment page reloads
					// the cart.
					startActivityForResult(intent, REQUEST_CODE_PAYMENT_WEB);
					activity.overridePendingTransition(R.anim.side_right_in,
							R.anim.side_left_out);
				} else {
					if (!StringUtil.isNull(response.getMessage())) {
						SimpleToast.showErrorToast(app, response.getMessage(), 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ExpressError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}
	}
	
	public class CartError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			showEmptyView();
		}
	}

	/**
	 * Builds the same per-item JSON as postCheckout, so a missing delivery throws here too.
	 */
	public void postPayPalExpress() throws Exception {
		int size = mList.size();
		JSONArray arry = new JSONArray();
		for (int i = 0; i < size; i++) {
			JSONObject object = new JSONObject();
			object.put("skuId", mList.get(i).getSkuId());
			object.put("quantity", mList.get(i).getQuantity());
			object.put("shippingType", mList.get(i).getDelivery().type);
			if (!StringUtil.isNull(mList.get(i).getUserRemark())) {
				object.put("userRemark", mList.get(i).getUserRemark());
			}
			arry.put(object);
		}

		HttpMethod httpMethod = new HttpMethod();
		// Both return URLs are passed through getH5Url before being posted with the items and
		// hasFlash.
		String url1 = Urls.getH5PayPalExpressSuccessUrl();
		url1 = httpMethod.getH5Url(app, url1, null);
		String url2 = Urls.getH5PayPalExpressCancelUrl();
		url2 = httpMethod.getH5Url(app, url2, null);
		HttpMethod.HttpPostEntity postMain = httpMethod.postPaypalExpress(arry.toString(), url1, url2, hasFlash);

		ExpressResponse r = new ExpressResponse();
		ExpressError e = new ExpressError();
		GsonRequest<PaypalExpressBean> request = new GsonRequest<PaypalExpressBean>(
				Request.Method.POST, postMain.getUrl(), postMain.getParams(),
				PaypalExpressBean.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
	}
	
	public boolean hasBeenDestroyed(){
		return mDestroyed;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the flag stops any pending flash timer runs; the dialog is closed and the
		// adapter's data cleared.
		mDestroyed = true;
		dismissFocusDialog();
		mAdapter.clearDataSet();
	}
}
