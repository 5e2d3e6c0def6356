/*
 * Sends analytics hits through the app-wide Tracker from the Piwik SDK. The six low-level methods
 * (two each for screen views, events and goals) fetch the tracker from the AppAllBuy instance on
 * every call and forward the hit; when the tracker is null they do nothing. Every named helper
 * below only builds a path and title, or a category, action and name, or picks a goal id, and then
 * calls one of those six. No fields are kept, so instances are interchangeable and calls need no
 * order.
 */
package com.cyrotix.common;

import com.cyrotix.android.AppAllBuy;

import org.piwik.sdk.Tracker;

public class PiwikCore {

	public PiwikCore() {
	}

	public void trackScreenView(String screenName) {
		// The condition compares two string literals, so it holds on every call; whether a hit is
		// sent depends only on the tracker being non-null.
		if ("http://api.shop.example".contains("shop.example")) {
			// The tracker is looked up on each call rather than stored, so whatever tracker the
			// app holds at that moment is used.
			AppAllBuy app = AppAllBuy.getResource();
			Tracker tracker = app.getTracker();
			// A null tracker drops the hit silently; no exception reaches the caller.
			if (tracker != null) {
				tracker.trackScreenView(screenName);
			}
		}
	}

	/**
	 * The first argument is the path and the second is the title; for example, viewHome passes
	 * path "/Home/" and title "Home".
	 */
	public void trackScreenView(String screenPath, String actionName) {
		if ("http://api.shop.example".contains("shop.example")) {
			AppAllBuy app = AppAllBuy.getResource();
			Tracker tracker = app.getTracker();
			if (tracker != null) {
				tracker.trackScreenView(screenPath, actionName);
			}
		}
	}

	/**
	 * Helpers pass a page key such as "ProductDetail" first, the user action such as "ClickBuy"
	 * second, and an id or "" third, all in the tracker's argument order.
	 */
	public void trackEvent(String action, String target, String name) {
		if ("http://api.shop.example".contains("shop.example")) {
			AppAllBuy app = AppAllBuy.getResource();
			Tracker tracker = app.getTracker();
			if (tracker != null) {
				tracker.trackEvent(action, target, name);
			}
		}
	}

	/**
	 * The int is boxed to match the tracker's parameter; eventPromotionListOnAddToWishlist is the
	 * only helper here that uses this form, and it passes 0.
	 */
	public void trackEvent(String action, String target, String name, int value) {
		if ("http://api.shop.example".contains("shop.example")) {
			AppAllBuy app = AppAllBuy.getResource();
			Tracker tracker = app.getTracker();
			if (tracker != null) {
				tracker.trackEvent(action, target, name, Integer.valueOf(value));
			}
		}
	}

	/**
	 * The goal id is boxed for the tracker call, and the helpers in the GOAL section pass fixed
	 * ids.
	 */
	public void trackGoal(int idGoal) {
		if ("http://api.shop.example".contains("shop.example")) {
			AppAllBuy app = AppAllBuy.getResource();
			Tracker tracker = app.getTracker();
			if (tracker != null) {
				tracker.trackGoal(Integer.valueOf(idGoal));
			}
		}
	}

	/**
	 * Only the goal id is boxed; the revenue is passed on as given.
	 */
	public void trackGoal(int idGoal, int revenue) {
		if ("http://api.shop.example".contains("shop.example")) {
			AppAllBuy app = AppAllBuy.getResource();
			Tracker tracker = app.getTracker();
			if (tracker != null) {
				tracker.trackGoal(Integer.valueOf(idGoal), revenue);
			}
		}
	}
	// ///////////////////////////////////////////////////
	// Screen view

	// 首页、主页
	public void viewHome() {
		String screenName = "Home";
		// The path wraps the name in slashes and the title is the bare name, giving "/Home/" and
		// "Home".
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 促销列表
	public void viewPromotion() {
		String screenName = "Promotion";
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 广告列表
	public void viewAdvertorial() {
		String screenName = "Advertorial";
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 广告详情
	public void viewAdvertorialDetail(String title, String advertorialId) {
		// The slash in screenName gives the path "/Advertorial/Detail/". The title joins its
		// fields with "|", so title "Sale" and id "42" give "AdvertorialDetail|Sale|42". A null
		// argument appears as "null" because of string concatenation.
		String screenName = "Advertorial/" + "Detail";
		trackScreenView("/" + screenName + "/",
				"AdvertorialDetail|" + title + "|" + advertorialId);
	}

	// 推荐、分类列表
	public void viewHomeCategory(String categoryId) {
		String screenName = "Home/" + "Category";
		// For category "7" this sends path "/Home/Category/" and title "Category|7".
		trackScreenView("/" + screenName + "/", "Category|" + categoryId);
	}

	// 商品详情
	public void viewProductDetail(String productId, String productName) {
		String screenName = "ProductDetail";
		// 分别是product_id和product_name
		trackScreenView("/" + screenName + "/", screenName + "|" + productId
				+ "|" + productName);
	}

	// 商品详情-图片
	public void viewProductDetailImages(String productId, String productName) {
		// For sub-screens the title prefix is a joined word, "ProductImages", while the path keeps
		// the slash: "/ProductDetail/Images/".
		String screenName = "ProductDetail/Images";
		// 分别是product_id和product_name
		trackScreenView("/" + screenName + "/", "ProductImages" + "|"
				+ productId + "|" + productName);
	}

	// 商品详情-描述
	public void viewProductDetailDescription(String productId,
			String productName) {
		String screenName = "ProductDetail/Description";
		// 分别是product_id和product_name
		trackScreenView("/" + screenName + "/", "ProductDescription" + "|"
				+ productId + "|" + productName);
	}

	// 商品详情-尺码表
	public void viewProductDetailSizeChart(String productId, String productName) {
		String screenName = "ProductDetail/SizeChart";
		// 分别是product_id和product_name
		trackScreenView("/" + screenName + "/", "SizeChart" + "|" + productId
				+ "|" + productName);
	}

	// 店铺详情
	public void viewStore(String storeId, String storeName) {
		String screenName = "Store";
		trackScreenView("/" + screenName + "/", screenName + "|" + storeId
				+ "|" + storeName);
	}

	// 店铺-所有商品
	public void viewStoreAllItems(String storeId) {
		String screenName = "Store/AllItems";
		// For store "s9" the title is "StoreAllItems|s9" and the path is "/Store/AllItems/".
		trackScreenView("/" + screenName + "/", "StoreAllItems" + "|" + storeId);
	}

	// 店铺-最新到货
	public void viewStoreNewArrivals(String storeId) {
		String screenName = "Store/NewArrivals";
		trackScreenView("/" + screenName + "/", "StoreNewArrivals" + "|"
				+ storeId);
	}

	// 店铺-超低折扣
	public void viewStoreSuperDeals(String storeId) {
		String screenName = "Store/SuperDeals";
		trackScreenView("/" + screenName + "/", "StoreSuperDeals" + "|"
				+ storeId);
	}

	// 店铺-分类
	public void viewStoreCategory(String storeId, String categoryId) {
		String screenName = "Store/Category";
		trackScreenView("/" + screenName + "/", "StoreCategory" + "|" + storeId
				+ "|" + categoryId);
	}

	// 购物车
	public void viewCart() {
		String screenName = "Cart";
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 支付
	public void viewPay(String orderId, String method) {
		String screenName = "Pay";
		// The payment method travels in the title next to the order id, so "o1" and "card" give
		// "Pay|o1|card".
		trackScreenView("/" + screenName + "/", screenName + "|" + orderId
				+ "|" + method);
	}

	// 支付-失败
	public void viewPayFailed(String orderId, String method) {
		String screenName = "Pay/Failed";
		trackScreenView("/" + screenName + "/", "PayFailed" + "|" + orderId
				+ "|" + method);
	}

	// 支付-成功
	public void viewPaySuccess(String orderId, String method) {
		String screenName = "Pay/Success";
		trackScreenView("/" + screenName + "/", "PaySuccess" + "|" + orderId
				+ "|" + method);
	}

	// 用户订单
	public void viewOrder() {
		String screenName = "Order";
		// Order screens sit under the "/User/" prefix, so the path is "/User/Order/", and
		// "/User/Order/Detail/" in the method below.
		trackScreenView("/User/" + screenName + "/", screenName);
	}

	// 订单详情
	public void viewOrderDetail(String orderId) {
		String screenName = "Order/Detail";
		trackScreenView("/User/" + screenName + "/", "OrderDetail" + "|"
				+ orderId);
	}

	// 促销详情
	public void viewPromotionDetail(String promotionId, String promotionName) {
		String screenName = "Promotion/Detail";
		trackScreenView("/" + screenName + "/", "PromotionDetail" + "|"
				+ promotionId + "|" + promotionName);
	}

	// 注册
	public void viewRegister() {
		String screenName = "Register";
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 风格选择
	public void viewStyleSelect() {
		String screenName = "StyleSelect";
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 地址列表
	public void viewCartAddress() {
		String screenName = "Address";
		// The "/Cart/" prefix gives the path "/Cart/Address/", while the title stays "Address".
		trackScreenView("/Cart/" + screenName + "/", screenName);
	}

	// 登录
	public void viewLogin() {
		String screenName = "Login";
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 重置密码
	public void viewResetPassword() {
		String screenName = "ResetPassword";
		trackScreenView("/" + screenName + "/", screenName);
	}

	// 搜索
	public void viewHomeSearch(String searchKeywords) {
		String screenName = "Search";
		// Keywords are appended as typed, so a keyword that itself contains "|" adds an extra
		// field to the title.
		trackScreenView("/Home/" + screenName + "/", screenName + "|"
				+ searchKeywords);
	}

	// 地址添加
	public void viewCartAddressAdd() {
		String screenName = "AddressAdd";
		// The path is built from the literal "Add" rather than from screenName, giving path
		// "/Cart/Address/Add/" with title "AddressAdd".
		trackScreenView("/Cart/Address/" + "Add" + "/", screenName);
	}

	// 地址编辑
	public void viewCartAddressEdit(String addressId) {
		String screenName = "AddressEdit";
		trackScreenView("/Cart/Address/" + "Edit" + "/", screenName + "|"
				+ addressId);
	}

	// 用户个性化
	public void viewUserPersonalize() {
		String screenName = "UserPersonalize";
		// From here on, the paths are written as literals and the titles carry no ids.
		trackScreenView("/User/Personalize/", screenName);
	}

	// 用户信息
	public void viewUserProfile() {
		String screenName = "UserProfile";
		trackScreenView("/User/Profile/", screenName);
	}

	// 用户心愿单
	public void viewUserWishlist() {
		String screenName = "UserWishlist";
		trackScreenView("/User/Wishlist/", screenName);
	}

	// 用户优惠券
	public void viewUserCoupon() {
		String screenName = "UserCoupon";
		trackScreenView("/User/Coupon/", screenName);
	}

	// 联系我们
	public void viewContact() {
		String screenName = "Contact";
		trackScreenView("/Contact/", screenName);
	}

	// 服务条款
	public void viewTermsOfUse() {
		String screenName = "TermsOfUse";
		trackScreenView("/TermsOfUse/", screenName);
	}

	// 订单追踪
	public void viewOrderTrack(String orderId) {
		// The title prefix "OrderDetail" is the same one viewOrderDetail sends, so the two screens
		// differ only by their paths, "/User/Order/Detail/Track/" and "/User/Order/Detail/".
		String screenName = "OrderDetail";
		trackScreenView("/User/Order/Detail/Track/", screenName + "|"
				+ orderId);
	}

	// 退换货政策
	public void viewReturnPolicy() {
		String screenName = "ReturnPolicy";
		trackScreenView("/ReturnPolicy/", screenName);
	}

	// 关于我们
	public void viewAbout() {
		String screenName = "About";
		trackScreenView("/About/", screenName);
	}

	// ///////////////////////////////////////////////////
	// EVENT
	// 登录页-Facebook按钮
	public void eventLoginOnClickFacebook() {
		// The name is "" when no item is involved, so the event carries only its category and
		// action.
		trackEvent("Login", "ClickFacebook", "");
	}

	// 广告-Follow
	public void eventAdvertorialOnClickFollow() {
		trackEvent("Advertorial", "ClickFollow", "");
	}

	// 广告详情-产品加载完毕
	public void eventAdvertorialDetailOnProductsLoaded() {
		// The local only names the category that every advertorial-detail event shares.
		String action = "AdvertorialDetail";
		trackEvent(action, "ProductsLoaded", "");
	}

	// 广告详情-商品详情展示
	public void eventAdvertorialDetailOnShowProductDetail() {
		String action = "AdvertorialDetail";
		trackEvent(action, "ShowProductDetail", "");
	}

	// 广告详情-心愿单添加
	public void eventAdvertorialDetailOnAddToWishlist() {
		String action = "AdvertorialDetail";
		trackEvent(action, "AddToWishlist", "");
	}

	// 广告详情-点击Follow
	public void eventAdvertorialDetailOnClickFollow() {
		String action = "AdvertorialDetail";
		trackEvent(action, "ClickFollow", "");
	}

	// 广告详情-点击收藏
	public void eventAdvertorialDetailClickFavorite() {
		String action = "AdvertorialDetail";
		trackEvent(action, "ClickFavorite", "");
	}

	// 广告详情-提交评论
	public void eventAdvertorialDetailSubmitComment() {
		String action = "AdvertorialDetail";
		trackEvent(action, "SubmitComment", "");
	}

	// 首页-商品展示
	public void eventHomeOnProductDetail(String productId) {
		// Home events use the category "IndexList", not "Home" as the screen path does.
		String action = "IndexList";
		trackEvent(action, "ShowProductDetail", productId);
	}

	// 首页-心愿单添加
	public void eventHomeOnAddToWishList(String productId) {
		String action = "IndexList";
		trackEvent(action, "AddToWishlist", productId);
	}

	// 首页-点击目录
	public void eventHomeOnClickCategory(String cagetoryId, String CategoryName) {
		String action = "IndexList";
		// The id and name are joined with "|", so "12" and "Shoes" become "12|Shoes".
		// eventIndexListOnClickCategory sends the same category, action and name.
		trackEvent(action, "ClickCategory", cagetoryId + "|" + CategoryName);
	}

	// 首页-产品加载完毕
	public void eventHomeOnProductsLoadedPage(int page) {
		String action = "IndexList";
		// The page number is sent as text, so page 3 becomes the name "3".
		trackEvent(action, "ProductsLoadedPage", String.valueOf(page));
	}

	// 商品详情-购买
	public void eventProductDetailOnBuy(String productId) {
		String action = "ProductDetail";
		trackEvent(action, "ClickBuy", productId);
	}

	// 商品详情-提交
	public void eventProductDetailOnClickSubmit(String productId, String skuId) {
		String action = "ProductDetail";
		trackEvent(action, "ClickSubmit", productId + "|" + skuId);
	}

	// 商品详情-收藏
	public void eventProductDetailOnAddToWishlist(String productId) {
		String action = "ProductDetail";
		trackEvent(action, "AddToWishlist", productId);
	}

	// 购物车-完成付款（立即支付）
	public void eventCartOnPlaceOrder() {
		String action = "Cart";
		trackEvent(action, "PlaceOrder", "");
	}

	// 产品订单列表-支付
	public void eventOrderListOnPay(String orderId) {
		String action = "OrderList";
		trackEvent(action, "Pay", orderId);
	}

	// 订单详情-支付
	public void eventOrderDetailOnPay(String orderId) {
		String action = "OrderDetail";
		trackEvent(action, "Pay", orderId);
	}

	// 订单详情-确认收货
	public void eventOrderDetailOnConfirmReceipt(String orderId) {
		String action = "OrderDetail";
		trackEvent(action, "ConfirmReceipt", orderId);
	}

	// 订单详情-退货
	public void eventOrderDetailOnRefund(String orderId) {
		String action = "OrderDetail";
		trackEvent(action, "Refund", orderId);
	}

	// 促销列表-详情展示
	public void eventPromotionListOnShowPromotionDetail(String promotionId) {
		String action = "PromotionList";
		trackEvent(action, "ShowPromotionDetail", promotionId);
	}

	// 促销详情-产品详情
	public void eventPromotionDetailOnShowProductDetail(String productId) {
		String action = "PromotionDetail";
		trackEvent(action, "ShowProductDetail", productId);
	}

	// 促销详情-产品加载
	public void eventPromotionDetailOnProductsLoadedPage(int page) {
		String action = "PromotionDetail";
		trackEvent(action, "ProductsLoadedPage", String.valueOf(page));
	}

	// 促销详情-心愿单添加
	public void eventPromotionDetailOnAddToWishlist(String productId) {
		String action = "PromotionDetail";
		trackEvent(action, "AddToWishlist", productId);
	}

	// 店铺-分类
	public void eventStoreOnClickCategory(String cagetoryId, String cagetoryName) {
		String action = "Store";
		trackEvent(action, "ClickCategory", cagetoryId + "|" + cagetoryName);
	}

	// 商品详情-点击推荐
	public void eventProductDetailOnClickRecommendProduct(String productId) {
		String action = "ProductDetail";
		trackEvent(action, "ClickRecommendProduct", productId);
	}

	// 首页-点击分类
	public void eventIndexListOnClickCategory(String cagetoryId,
			String cagetoryName) {
		String action = "IndexList";
		trackEvent(action, "ClickCategory", cagetoryId + "|" + cagetoryName);
	}

	// 店铺产品-产品加载完毕
	public void eventStoreProductsOnProductsLoadedPage(int page, String storeId) {
		String action = "StoreProducts";
		// The int page is concatenated before the store id, so page 2 of store "s9" gives "2|s9".
		trackEvent(action, "ProductsLoadedPage", page + "|" + storeId);
	}

	// 促销详情-心愿单添加
	public void eventPromotionListOnAddToWishlist() {
		// This sends category "PromotionDetail" with an empty name and the value 0 through the
		// four-argument form, unlike eventPromotionDetailOnAddToWishlist, which sends no value.
		String action = "PromotionDetail";
		trackEvent(action, "AddToWishlist", "", 0);
	}

	// ///////////////////////////////////////////////////
	// GOAL
	// 注册成功页面
	public void goalRegister() {
		// Goals are sent by number only; each id must match a goal defined on the analytics
		// server.
		trackGoal(1);
	}

	// 添加进购物车
	public void goalAddToCart() {
		trackGoal(2);
	}

	// 成功提交订单
	public void goalPaySuccess() {
		trackGoal(3);
	}

	// facebook登录
	public void goalFacebookLoginIn() {
		trackGoal(5);
	}

}
