/*
 * Groups a list of order items under one seller's id and name.
 */
package com.cyrotix.bean;

import java.util.List;

public class ProviderOrderItemBean {
	public String providerId;
	public String providerName;
	public List<OrderItemBean> orderItems;
}
