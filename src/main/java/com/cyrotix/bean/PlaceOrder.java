/*
 * BasicMessage response adding an orderId, exposed through a getter with no setter.
 */
package com.cyrotix.bean;

public class PlaceOrder extends BasicMessage {

	private String orderId;

	public String getOrderId() {
		return orderId;
	}
}
