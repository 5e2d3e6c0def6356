/*
 * Response message holding a delivery id, readable only through its getter.
 */
package com.cyrotix.bean;

public class AddAddressBean extends BasicMessage {

	// 变量不能修改，声明为private，增加public的get方法
	private String deliveryId;

	public String getDeliveryId() {
		return deliveryId;
	}
}
