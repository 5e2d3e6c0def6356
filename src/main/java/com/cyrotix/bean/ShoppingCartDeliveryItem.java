/*
 * Links one product id to the list of delivery modes offered for it; both are read only through
 * getters.
 */
package com.cyrotix.bean;

import java.util.ArrayList;

/**
 * 购物车配送方式item
 * 
 * 
 */
public class ShoppingCartDeliveryItem {

	/**
	 * 商品Id
	 */
	private String productId;

	/**
	 * 配送方式
	 */
	private ArrayList<DeliveryBean> deliveryModes;

	public String getProductId() {
		return productId;
	}

	public ArrayList<DeliveryBean> getDeliveryModes() {
		return deliveryModes;
	}

}
