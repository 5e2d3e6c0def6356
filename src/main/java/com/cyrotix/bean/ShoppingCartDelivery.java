/*
 * Message result pairing per-product delivery mode lists with a country; unlike the list, the
 * country can also be replaced afterwards through setCountry.
 */
package com.cyrotix.bean;

import java.util.List;

/**
 * 配送方式
 * 
 * 
 */
public class ShoppingCartDelivery extends BasicMessage {

	private List<ShoppingCartDeliveryItem> deliveryModesList;

	private CountryBean country;

	public List<ShoppingCartDeliveryItem> getDeliveryModesList() {
		return deliveryModesList;
	}

	public CountryBean getCountry() {
		return country;
	}

	/**
	 * 设置当前国家
	 * 
	 * @param country
	 */
	public void setCountry(CountryBean country) {
		this.country = country;
	}
}
