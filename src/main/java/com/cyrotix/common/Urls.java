/*
 * Holds the request addresses the app uses, built on three base URLs: an API host, a payment host
 * and a mobile web host. Each base URL joins its own subdomain to HTTP_HOST and PORT. Static
 * constants hold most endpoints and static methods return the rest. Two of the methods take an
 * order id and a pay method to build web payment callbacks. Every value is fixed when the class
 * loads except defaultPlatform, which is shared mutable state.
 */
package com.cyrotix.common;

public class Urls {
	
	public static final String PORT = "";
	/**
	 * Shared domain for all three base URLs. Each one prefixes its own subdomain, so changing this
	 * moves the API, payment and web hosts together.
	 */
	public static final String HTTP_HOST = "shop.example";
	/**
	 * Base for most endpoint constants and methods below. These fields are compile-time constant
	 * expressions, so Java inlines their values into other classes, and editing them needs those
	 * classes recompiled too.
	 */
	public static final String HTTP_ROOT = "https://api." + HTTP_HOST + PORT;
	public static final String HTTP_PAY = "https://pay." + HTTP_HOST + PORT;
	public static final String HTTP_H5 = "https://m." + HTTP_HOST + PORT;
	public static final String H5_DETAIL = HTTP_H5 + "/detail/";
	public static final String H5_SIZE_CHART = HTTP_H5 + "/size-chart/";
	public static final String H5_TRACKING_INFO = HTTP_H5 + "/order/track/";
	public static final String H5_POLICY = HTTP_H5 + "/policy";
	public static final String H5_RETURN_POLICY = HTTP_H5 + "/return-policy";
	public static final String H5_TERMS_OF_USE = HTTP_H5 + "/terms-of-use";
	public static final String H5_FEEDBACk = HTTP_H5 + "/feedback";
	public static final String H5_ABOUT = HTTP_H5 + "/about";
	public static final String H5_ALLIANCE = HTTP_H5 + "/user/alliance";
	/**
	 * Prefix for the web payment callbacks built by getH5PayCallbackSuccessUrl and
	 * getH5PayCallbackCancelUrl.
	 */
	public static final String H5_PAY = HTTP_H5 + "/pay/";
	public static final String H5_TREND = HTTP_H5 + "/trend/";
	public static final String H5_COUPON = HTTP_H5 + "/user/coupon";
	
    public static final String HOME_BANNER = HTTP_ROOT + "/promotion/home-banner";
	////home page
	public static final String LIST_HOME_BANNERS = HTTP_ROOT + "/promotion/list-home-banners";
	public static final String LIST_HOME_CATEGORIES = HTTP_ROOT + "/product/list-home-categories";
	////product
	public static final String SHOW_PRODUCT = HTTP_ROOT + "/product/show-product";
	public static final String GET_TODAY_SOLD_QUANTITY = HTTP_ROOT + "/product/get-today-sold-quantity";
	public static final String ADD_TO_WISH_LIST = HTTP_ROOT + "/wishlist/add-to-wish-list";
	public static final String REMOVE_PRODUCTS = HTTP_ROOT + "/wishlist/remove-products";
	public static final String LIST_WISH_PRODUCTS = HTTP_ROOT + "/wishlist/list-wish-products";
	////category
	public static final String LIST_PRODUCT_COMMENTS = HTTP_ROOT + "/product/comment/list";
	public static final String PRODUCT_LIST_STYLES = HTTP_ROOT + "/product/list-styles";
	public static final String USER_LIST_STYLES = HTTP_ROOT + "/user/list-styles";
	public static final String USER_UPDATE_STYLES = HTTP_ROOT + "/user/update-styles";
	////notification
	public static final String NOTIFICATION_UNREAD = HTTP_ROOT + "/message/get-unread-notice-quantity";
	public static final String NOTIFICATION_LIST = HTTP_ROOT + "/message/list-unexpired-notices";
	public static final String NOTIFICATION_READNOTICE = HTTP_ROOT + "/message/read-notice";
	public static final String NOTIFICATION_DELETE = HTTP_ROOT + "/message/delete-notices";
	public static final String LIST_PROVINCES = HTTP_ROOT + "/logistics/list-provinces";
	public static final String LIST_USE_OUT_COUPONS = HTTP_ROOT + "/promotion/coupon/list-use-out-coupons";
	////profile
	public static final String UPDATE_AVATAR = HTTP_ROOT + "/user/update-avatar";
	public static final String UPDATE_USER_PROFILE = HTTP_ROOT + "/user/update-user-profile";
	public static final String GET_USER_INFO = HTTP_ROOT + "/user/get-user-info";
	public static final String LIST_COUNTRIES = HTTP_ROOT + "/logistics/list-countries";
	public static final String UPLOAD_COMMENT_IMAGE = HTTP_ROOT + "/fileupload/upload-image";
	public static final String ADD_FOLLOWED_PROVIDER = HTTP_ROOT + "/user/add-followed-provider";
	public static final String DELETE_FOLLOWED_PROVIDER = HTTP_ROOT + "/user/delete-followed-provider";
	public static final String LIST_FOLLOWED_PROVIDERS = HTTP_ROOT + "/user/list-followed-providers";

	////address
	public static final String LIST_DELIVERY_ADDRESS = HTTP_ROOT + "/user/list-delivery-addresses";
	public static final String SET_DEFAULT_ADDRESS = HTTP_ROOT + "/user/set-default-address";
	public static final String DELETE_ADDRESS = HTTP_ROOT + "/user/delete-address";
	public static final String UPDATE_ADDRESS = HTTP_ROOT + "/user/update-address";
	public static final String ADD_DELIVERY_ADDRESS = HTTP_ROOT + "/user/add-delivery-address";
    public static final String GET_DEFAULT_DELIVERY_ADDRESS = HTTP_ROOT + "/user/get-default-delivery-address";
	public static final String GET_DELIVERY_ADDRESS = HTTP_ROOT + "/user/get-delivery-address";
	////order
	public static final String GET_PRODUCT_SHIPPING_TEMPLATE = HTTP_ROOT + "/product/get-product-shipping-template";
    public static final String LIST_ORDERS = HTTP_ROOT + "/order/list-orders";
    public static final String SHOW_ORDER = HTTP_ROOT + "/order/show-order";
    public static final String PLACE_ORDER = HTTP_ROOT + "/order/place-order";
    /**
     * Resolves to '/order/get-pay-info'. getPayInfoV1 returns the '/order/get-pay-info-v-1' path
     * on the same host.
     */
    public static final String GET_PLACE_INFO = HTTP_ROOT + "/order/get-pay-info";
    public static final String CANCEL_ORDER = HTTP_ROOT + "/order/cancel-order";
    public static final String REFOUND = HTTP_ROOT + "/order/refund";
    public static final String RECEIPT_CONFIRM = HTTP_ROOT + "/order/receipt-confirm";
    ////cart
    public static final String GET_COUPON_BY_CODE = HTTP_ROOT + "/promotion/coupon/get-coupon-by-code";
    public static final String LIST_AVAILABLE_COUPONS = HTTP_ROOT + "/promotion/coupon/list-available-coupons";
    public static final String LIST_QUANTITIES = HTTP_ROOT + "/order/list-quantities";
    public static final String LIST_CURRENCY_CODES = HTTP_ROOT + "/sys/list-currency-codes";
    public static final String LIST_EXPIRED_COUPONS = HTTP_ROOT + "/promotion/coupon/list-expired-coupons";
    /**
     * Served from the payment host, like the PAY_ constants and the easy-pay and card methods at
     * the end, not from HTTP_ROOT.
     */
    public static final String PAY_GET_COMPLETED_ORDER_INFO = HTTP_PAY + "/getcompletedorderpayinfo";
    
    ////login
    public static final String THIRD_PART_LOGIN = HTTP_ROOT + "/userlogin/third-part-login";
	public static final String USER_LOGIN = HTTP_ROOT + "/userlogin/login";
	public static final String USER_REGISTER = HTTP_ROOT + "/userlogin/regist";
	public static final String GET_PROVIDER_INFO = HTTP_ROOT + "/provider/get-provider-info";
	public static final String IS_AVAILABLE_ACCOUNT = HTTP_ROOT + "/userlogin/is-available-account";
	public static final String SAVE_FACEBOOK_LIKES = HTTP_ROOT + "/user/save-fb-likes";
	public static final String RESET_PASSWORD = HTTP_ROOT + "/userlogin/reset-password";
	public static final String REGISTER_DEVICE = HTTP_ROOT + "/userlogin/register-device";
	public static final String GET_ONLINE_QUANTITY = HTTP_ROOT + "/userlogin/get-online-quantity";
	////comment
	public static final String GET_PRODUCT_COMMENT_QUANTITY = HTTP_ROOT + "/product/get-product-comment-quantity";
	public static final String COMMENT = HTTP_ROOT + "/product/comment/add";
	public static final String APP_UPDATE = HTTP_ROOT + "/sys/check-update";
	////pay
	public static final String PAY_GET_PAY_METHOD = HTTP_PAY + "/getpaymethod";
	public static final String PAY_INITCHECKOUT = HTTP_PAY + "/initcheckout";
	public static final String PAY_SUCC = HTTP_PAY + "/doMobileCheckOut";
	public static final String PAY_FAIL_RECORD = HTTP_PAY + "/logPayFailRecord";
	public static final String PAY_IS_NATIVE_PAYPAL_API_VALIDE = HTTP_PAY + "/isNativePaypalApiValide";
	
	public static final String LIKE_ADVERTORIAL = HTTP_ROOT + "/promotion/like-advertorial";
	public static final String UNLIKE_ADVERTORIAL = HTTP_ROOT + "/promotion/unlike-advertorial";
	public static final String FOLLOW_ADVERTORIAL = HTTP_ROOT + "/user/follow/follow";
	public static final String UN_FOLLOW_ADVERTORIAL = HTTP_ROOT + "/user/follow/unfollow";
	public static final String LIST_FOLLOWS = HTTP_ROOT + "/user/follow/list-follows";
	public static final String ADD_ADVERTORIAL_COMMENT = HTTP_ROOT + "/promotion/add-advertorial-comment";
	public static final String LIST_ADVERTORIAL_COMMENT = HTTP_ROOT + "/promotion/list-advertorial-comments";
	public static final String LIST_ADVERTORIAL = HTTP_ROOT + "/promotion/list-advertorials";
	public static final String SHOW_ADVERTORIAL = HTTP_ROOT + "/promotion/show-advertorial";
	
	
	
	public static final String SHOW_PROMOTION = HTTP_ROOT + "/promotion/show-promotion";
	/**
	 * Same string that getListActivePromotions returns, so either one reaches this endpoint.
	 */
	public static final String LIST_ACTIVE_PROMOTIONS = HTTP_ROOT + "/promotion/list-active-promotions";

    /**
     * This method and the parameterless ones that follow return HTTP_ROOT joined to a fixed path.
     * Both parts are constants, so every call gives the same string.
     */
    public static String getCheckout(){
        return HTTP_ROOT + "/order/get-preview";
    }

	public static String addFalshItem(){
		return HTTP_ROOT + "/cart/add-flash-item";
	}

	/**
	 * Not final, so any code can reassign it at run time. It is a single static field, so every
	 * reader in the process sees the change.
	 */
	public static AdjustPostPlatform defaultPlatform = AdjustPostPlatform.GooglePlay;
	/**
	 * Only these two values can be held by defaultPlatform; adding a constant here widens that
	 * set.
	 */
	public enum AdjustPostPlatform {
		OPPO, GooglePlay
	}

	public static String getCompareProductList(){
		return HTTP_ROOT + "/product/list-compare-products";
	}

    public static String getItemFromShoppingCart(){
    	return HTTP_ROOT + "/cart/list";
    }

    public static String addItemToShoppingCart(){
    	return HTTP_ROOT + "/cart/add-item";
    }

    public static String deleteItemFromShoppingCart() {
    	return HTTP_ROOT + "/cart/remove-item";
    }
	public static String getCountLikeAdvertorial() {
		return HTTP_ROOT + "/promotion/count-like-advertorial";
	}
	public static String getLikeAdvertorialList() {
		return HTTP_ROOT + "/promotion/list-like-advertorials";
	}
    public static String getAdvertisingProductList() {
    	return HTTP_ROOT + "/promotion/advertising/list-products";
    }
    public static String getSwitchCurrency() {
    	return HTTP_ROOT + "/userlogin/switch-currency";
    }
    public static String getLogout() {
    	return HTTP_ROOT + "/userlogin/logout";
    }
    public static String getSearchProductList() {
    	return HTTP_ROOT + "/product/search";
    }
    public static String getRecommandProductList() {
    	return HTTP_ROOT + "/product/recommand/list";
    }
    public static String getRelatedProductList() {
    	return HTTP_ROOT + "/product/related/list";
    }
	public static String getAdvertorialProductList() {
		return HTTP_ROOT + "/promotion/advertorial/list-products";
	}
	public static String getPromotionProductList() {
		return HTTP_ROOT + "/promotion/list-products";
	}
	public static String getListActivePromotions() {
		return HTTP_ROOT + "/promotion/list-active-promotions";
	}
	
	public static String getListSearchKeywords() {
		return HTTP_ROOT + "/product/list-search-keywords";
	}
	
	public static String getListInterestedCategories() {
		return HTTP_ROOT + "/userlogin/list-interested-categories";
	}
	
	public static String saveListInterestedCategories() {
		return HTTP_ROOT + "/userlogin/save-interested-categories";
	}
	public static String getUpdateOrderDeliveryAddress() {
		return HTTP_ROOT + "/order/update-order-delivery-address";
	}
	// lighting deal
	public static String getDailyDealList() {
		// Daily deals sit under '/promotion/dailydeal/', while the current lightning deal, the
		// lightning-deal lists and the deal notification calls use '/flashbuy/'.
		return  HTTP_ROOT + "/promotion/dailydeal/get";
	}
	public static String getLightingDealCurrent() {
		return  HTTP_ROOT + "/flashbuy/get";
	}
	public static String getLightingDealList()
	{
		return  HTTP_ROOT + "/flashbuy/list";
	}
	public static String getLightingDealExpiredList()
	{
		return  HTTP_ROOT + "/flashbuy/list-expired";
	}
	// advertising
	public static String getAdvertisingList()
	{
		return HTTP_ROOT + "/promotion/advertising/list";
	}
	
	public static String getAdvertisingDetail()
	{
		return HTTP_ROOT + "/promotion/advertising/get";
	}
	
	// lighting deal notifications
	public static String timeOutLightingDeal() {
		return  HTTP_ROOT + "/flashbuy/timeout-notification";
	}
	public static String setNotificationLightingDeal() {
		return  HTTP_ROOT + "/flashbuy/set-notification";
	}
	public static String cancelNotificationLightingDeal() {
		return  HTTP_ROOT + "/flashbuy/cancel-notification";
	}
	
	/**
	 * The PayPal Express start, init, confirm and finish endpoints share the '/pay/express/'
	 * prefix on the API host, not on the payment host.
	 */
	public static String startPaypalExpress()
	{
		return HTTP_ROOT + "/pay/express/start-express-checkout";
	}
	
	public static String getPayInfoV1()
	{
		return HTTP_ROOT + "/order/get-pay-info-v-1";
	}
	
	public static String getPaypalExpressConfirm()
	{
		return HTTP_ROOT + "/pay/express/confirm";
	}
	public static String getPaypalExpressFinish()
	{
		return HTTP_ROOT + "/pay/express/finish";
	}
	public static String getPaypalExpressInit()
	{
		return HTTP_ROOT + "/pay/express/init";
	}

	public static String getRelateExpressOrder()
	{
		return HTTP_ROOT + "/user/relate-express-order";
	}
	public static String getH5PayCallbackSuccessUrl(String orderId, String payMethod)
	{
		return H5_PAY + orderId + "/callback?payMethod=" + payMethod;
	}
	
	public static String getH5PayCallbackCancelUrl(String orderId, String payMethod)
	{
		// Builds the success callback and adds '&success=false', so '1001' and 'paypal' give
		// '.../pay/1001/callback?payMethod=paypal&success=false'. The success form carries no
		// success parameter at all.
		return H5_PAY + orderId + "/callback?payMethod=" + payMethod + "&success=false";
	}
	
	
	// paypal express checkout; "$orderId" is a literal placeholder in the URL
	public static String getH5PayPalExpressSuccessUrl()
	{
		// Fixes payMethod to 'paypal_express' and substitutes nothing for the order id.
		return Urls.HTTP_H5 + "/pay/$orderId/callback?payMethod=paypal_express";
	}
	
	public static String getH5PayPalExpressCancelUrl()
	{
		// Unlike the success URL, a cancelled express checkout goes to the order detail page with
		// payFailed=true rather than to the pay callback.
		return Urls.HTTP_H5 + "/order/detail/$orderId?payFailed=true";
	}
	
	// lightning deal
	public static String getH5LightningDeal()
	{
		// A web page address rather than an API endpoint, so it is built on HTTP_H5.
		return Urls.HTTP_H5 + "/flashbuy";
	}
	// pay
	public static String submitEasyPay()
	{
		return HTTP_PAY + "/easypay/submitEasyPay";
	}
	public static String getCreditTypeList()
	{
		return HTTP_PAY + "/listCreditType";
	}
	public static String getMyCreditCardList()
	{
		return HTTP_PAY + "/creditcard/list-cards";
	}
}
