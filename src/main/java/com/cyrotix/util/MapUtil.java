/*
 * Builds a lookup from route path strings to activity classes, using the same path texts that
 * UIUtil holds as constants. One static map is filled on each call and returned directly, so every
 * caller shares and can change the same instance.
 */
package com.cyrotix.util;

import com.cyrotix.android.MainActivity;
import com.cyrotix.android.MyCouponActivity;
import com.cyrotix.android.NotificationActivity;
import com.cyrotix.android.OrderDetailsActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.PromotionDetailActivity;
import com.cyrotix.android.ShoppingCartActivity;
import com.cyrotix.android.StoreActivity;
import com.cyrotix.android.TrackingInfoActivity;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {
	/**
	 * Starts empty and stays empty until getAllMap has run at least once.
	 */
	private static Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Each call puts the same ten keys again, so repeat calls overwrite rather than grow the map,
	 * and a value a caller changed under one of these keys is reset. Both "/Update/" and
	 * "/Notification/" map to NotificationActivity.
	 */
	public static Map<String, Object> getAllMap() {
		map.put("/Home/", MainActivity.class);
		map.put("/ProductDetail/", ProductDetailsActivity.class);
		map.put("/Store/", StoreActivity.class);
		map.put("/Promotion/Detail/", PromotionDetailActivity.class);
		map.put("/Cart/", ShoppingCartActivity.class);
		map.put("/User/Order/Detail/", OrderDetailsActivity.class);
		map.put("/User/Order/Detail/Track/", TrackingInfoActivity.class);
		map.put("/Update/", NotificationActivity.class);
		map.put("/Coupon/", MyCouponActivity.class);
		map.put("/Notification/", NotificationActivity.class);
		return map;
	}
}
