/*
 * BasicMessage response holding the delivery modes and country for a product, with plain getters
 * and setters that allow changes after parsing.
 */
package com.cyrotix.bean;

import java.util.ArrayList;

public class ProductDeatailDelivery extends BasicMessage {

	private ArrayList<DeliveryBean> deliveryModes;
	private CountryBean country;
	
	public ArrayList<DeliveryBean> getDeliveryModes() {
		return deliveryModes;
	}
	public CountryBean getCountry() {
		return country;
	}
	
	public void setDeliveryModes(ArrayList<DeliveryBean> deliveryModes) {
		this.deliveryModes = deliveryModes;
	}
	public void setCountry(CountryBean country) {
		this.country = country;
	}

	
	
}
