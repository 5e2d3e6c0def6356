/*
 * Response message holding a delivery id, readable only through its getter.
 */
package com.cyrotix.bean;

public class EditOrderAddressBean extends BasicMessage {

	private String deliveryId;

	public String getDeliveryId() {
		return deliveryId;
	}
}
