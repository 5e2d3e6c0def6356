/*
 * Turns a navigation request into the activity class to open, filling the given Intent with extras
 * for it. A request comes either as JSON, parsed by GsonUtil into a JsonActionBean, or as a logic
 * page path with string parameters. The path is compared case-insensitively with the route
 * constants and handed to one build method, or to the web page builder when useHtml is set. Build
 * methods only add extras and return a class, and MainActivity is the result whenever parsing
 * fails, a step throws or no route matches.
 */
package com.cyrotix.util;

import android.content.Intent;

import com.cyrotix.android.AllWebActivity;
import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.BeautyDetailActivity;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.LightningDealActivity;
import com.cyrotix.android.MainActivity;
import com.cyrotix.android.MyCouponActivity;
import com.cyrotix.android.NoticeWebViewActivity;
import com.cyrotix.android.NotificationActivity;
import com.cyrotix.android.OrderDetailsActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.PromotionDetailActivity;
import com.cyrotix.android.ShoppingCartActivity;
import com.cyrotix.android.StoreActivity;
import com.cyrotix.android.TrackingInfoActivity;
import com.cyrotix.android.TrendingNowActivity;
import com.cyrotix.bean.BeautyBean;
import com.cyrotix.bean.JsonActionBean;
import com.cyrotix.bean.OrderBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.common.HttpMethod;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import org.json.JSONObject;

public class UIUtil {

	/**
	 * Route paths compared with logicPage; a match needs the full text with both slashes, so
	 * "/store/" matches STORE but "/Store" falls through to MainActivity.
	 */
	public static final String HOME = "/Home/";
	public static final String PRODUCT_DETAIL = "/ProductDetail/";
	public static final String STORE = "/Store/";
	public static final String PROMOTION_DETAIL = "/Promotion/Detail/";
	public static final String CART = "/Cart/";
	public static final String ORDER_DETAIL = "/User/Order/Detail/";
	public static final String ORDER_TRACK = "/User/Order/Detail/Track/";
	public static final String UPDATE = "/Update/";
	public static final String COUPON = "/Coupon/";
	public static final String NOTIFICATION = "/Notification/";
	public static final String ADVERTORIAL = "/Advertorial/";
	public static final String ADVERTORIAL_DETAIL = "/Advertorial/Detail/";
	public static final String ALL_WEBVIEW = "/WebView/";
	public static final String LOGIN = "/Login/";
	public static final String LIGHTING_DEAL = "/LightDeal/";
	
	/**
	 * Expects JSON read as JsonActionBean.JsonAction, holding the action under allbuyaction; its
	 * useHtml flag, logic page and parameters pick the route.
	 */
	public static Class<?> goActivity(Intent intent, String json) {
		
		// Default kept if anything below throws, so malformed JSON or a missing allbuyaction
		// object still yields MainActivity.
		Class<?> mClass = buildMainActivity(intent);
		
		try {
			GsonUtil mGson = new GsonUtil();
			JsonActionBean.JsonAction mJsonAction = mGson.fromJson(json, JsonActionBean.JsonAction.class);
			JsonActionBean mJsonActionBean = mJsonAction.getAllbuyaction();
			
			// The other branch passes false because the HTML case is already taken here.
			if(mJsonActionBean.isUseHtml()) {
				mClass = buildNoticeWebActivity(intent, mJsonActionBean.getLogicPage(), mJsonActionBean.getParameters());
			}else {
				mClass = goActivity(intent, mJsonActionBean.getLogicPage(), mJsonActionBean.getParameters(), false);
			}
			
		}catch (JsonSyntaxException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return mClass;
	}
	
	/**
	 * Dispatches on logicPage when useHtml is false; the chain is tested in order and the first
	 * case-insensitive match wins. A null logicPage throws on the first comparison and leaves
	 * MainActivity.
	 */
	public static Class<?> goActivity(Intent intent, String logicPage, Map<String, String> parameters, boolean useHtml) {
		
		Class<?> mClass = buildMainActivity(intent);
		
		try {
			
			if (useHtml) {
				mClass = buildNoticeWebActivity(intent,logicPage, parameters);
			} else {
				// Example: "/cart/" fails HOME, COUPON, STORE, NOTIFICATION and PROMOTION_DETAIL,
				// matches CART and returns ShoppingCartActivity with no extras.
				if (logicPage.equalsIgnoreCase(HOME)) {

					mClass = buildMainActivity(intent);

				} else if (logicPage.equalsIgnoreCase(COUPON)) {

					mClass = buildCouponActivity(intent);

				} else if (logicPage.equalsIgnoreCase(STORE)) {

					mClass = buildStoreActivity(intent,parameters);

				} else if (logicPage.equalsIgnoreCase(NOTIFICATION)) {

					mClass = buildNotificationActivity(intent);

				} else if (logicPage.equalsIgnoreCase(PROMOTION_DETAIL)) {

					mClass = buildPromotionDetailActivity(intent,parameters);

				} else if (logicPage.equalsIgnoreCase(CART)) {

					mClass = buildShoppingCartActivity(intent);

				} else if (logicPage.equalsIgnoreCase(PRODUCT_DETAIL)) {

					mClass = buildProductDetailsActivity(intent,parameters);

				} else if (logicPage.equalsIgnoreCase(ORDER_DETAIL)) {

					mClass = buildOrderDetailsActivity(intent,parameters);

				}else if (logicPage.equalsIgnoreCase(ORDER_TRACK)) {

					mClass = buildTrackingInfoActivity(intent,parameters);

				}else if (logicPage.equalsIgnoreCase(UPDATE)) {

					mClass = buildUpdateActivity(intent);

				}else if (logicPage.equalsIgnoreCase(ADVERTORIAL)) {

					mClass = buildAdvertorialActivity(intent);

				}else if (logicPage.equalsIgnoreCase(ADVERTORIAL_DETAIL)) {

					mClass = buildAdvertorialDetailActivity(intent,parameters);

				}else if (logicPage.equalsIgnoreCase(ALL_WEBVIEW)) {

					mClass = buildAllWebActivity(intent,parameters);

				}else if (logicPage.equalsIgnoreCase(LOGIN)) {

					mClass = buildLoginActivity(intent);

				}else if (logicPage.equalsIgnoreCase(LIGHTING_DEAL)) {

					mClass = buildLightingDealActivity(intent);

				}else {

					// Unknown paths, including "/ProductDetail" without its trailing slash, go to
					// MainActivity.
					mClass = buildMainActivity(intent);
				}
			}
			
			
		}catch(NullPointerException e) {
			// If a build method throws after putting extras, those extras stay on the intent while
			// the result stays MainActivity.
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return mClass;
	}
	
	public static Class<?> buildMainActivity(Intent intent) {
		return MainActivity.class;
	}
	
	public static Class<?> buildCouponActivity(Intent intent) {
		return MyCouponActivity.class;
	}
	
	/**
	 * Passes providerId as extra "Id"; a map without that key gives a null extra, and no map sets
	 * no extra.
	 */
	public static Class<?> buildStoreActivity(Intent intent, Map<String, String> parameters) {
		if(parameters!=null) {
			intent.putExtra("Id",parameters.get("providerId"));
		}
		return StoreActivity.class;
	}
	
	public static Class<?> buildNotificationActivity(Intent intent) {
		return NotificationActivity.class;
	}
	
	public static Class<?> buildPromotionDetailActivity(Intent intent, Map<String, String> parameters) {
		if(parameters!=null) {
			intent.putExtra("Id",parameters.get("promotionId"));
		}
		return PromotionDetailActivity.class;
	}
	
	public static Class<?> buildShoppingCartActivity(Intent inent) {
		return ShoppingCartActivity.class;
	}
	
	/**
	 * Always puts a ProductBean under "GoodBean", with productId set only when a map is given.
	 */
	public static Class<?> buildProductDetailsActivity(Intent intent, Map<String, String> parameters) {
		ProductBean mProductBean = new ProductBean();
		if(parameters!=null) {
			mProductBean.productId = parameters.get("productId");
		}
		intent.putExtra("GoodBean", mProductBean);
		return ProductDetailsActivity.class;
	}
	
	/**
	 * Same pattern for orders: an OrderBean under "bean" carrying orderId.
	 */
	public static Class<?> buildOrderDetailsActivity(Intent intent, Map<String, String> parameters) {
		OrderBean mOrderBean = new OrderBean();
		if(parameters!=null) {
			mOrderBean.orderId = parameters.get("orderId");
		}
		intent.putExtra("bean", mOrderBean);
		return OrderDetailsActivity.class;
	}
	
	/**
	 * Builds a tracking address from shippingId and passes it through HttpMethod.getH5Url before
	 * storing the result as "Url".
	 */
	public static Class<?> buildTrackingInfoActivity(Intent intent, Map<String, String> parameters) {
		AppAllBuy mContext = AppAllBuy.getResource();
		
		// Without a map the path ends at "track/"; a map lacking the key puts the text "null"
		// there through string concatenation.
		String shippingId = "";
		if(parameters!=null) {
			shippingId = parameters.get("shippingId");
		}
		
		String mUrl = "http://m.shop-app.example/order/track/"+shippingId;
		String mH5Url = new HttpMethod().getH5Url(mContext, mUrl, null);
		
		intent.putExtra("Url", mH5Url);
		return TrackingInfoActivity.class;
	}
	
	/**
	 * Update requests reopen MainActivity with PushUpdate set to true.
	 */
	public static Class<?> buildUpdateActivity(Intent intent) {
		intent.putExtra("PushUpdate", true);
		return MainActivity.class;
	}
	
	public static Class<?> buildAdvertorialActivity(Intent intent) {
		return TrendingNowActivity.class;
	}
	
	/**
	 * Wraps advertorialId in a BeautyBean stored under "Bean".
	 */
	public static Class<?> buildAdvertorialDetailActivity(Intent intent, Map<String, String> parameters) {
		BeautyBean mBeautyBean = new BeautyBean();
		if(parameters!=null) {
			mBeautyBean.id = parameters.get("advertorialId");
		}
		intent.putExtra("Bean", mBeautyBean);
		return BeautyDetailActivity.class;
	}
	
	/**
	 * Copies the url parameter unchanged into "Url": "" without a map, null if the key is missing.
	 */
	public static Class<?> buildAllWebActivity(Intent intent, Map<String, String> parameters) {
		String mUrl = "";
		if(parameters!=null) {
			mUrl = parameters.get("url");
		}
		intent.putExtra("Url", mUrl);
		return AllWebActivity.class;
	}
	
	public static Class<?> buildLoginActivity(Intent intent) {
		
		return ForceLoginActivity.class;
	}
	
	/**
	 * Sends any logic page to NoticeWebViewActivity as a relative gotopage address instead of a
	 * native screen.
	 */
	public static Class<?> buildNoticeWebActivity(Intent intent, String logicPage, Map<String, String> parameters) {
		
		String url = "/gotopage?logicPage="+logicPage;
		
		// Parameters are serialized as JSON and appended unchanged, so "/Store/" with providerId 7
		// gives /gotopage?logicPage=/Store/&parameters={"providerId":"7"}.
		if(parameters!=null) {
			JSONObject mObject = new JSONObject(parameters);
			url = url + "&parameters="+mObject.toString();
		}
		
		intent.putExtra("Url",url);
		return NoticeWebViewActivity.class;
	}
	
	public static Class<?> buildLightingDealActivity(Intent intent) {
		
		return LightningDealActivity.class;
	}
}
