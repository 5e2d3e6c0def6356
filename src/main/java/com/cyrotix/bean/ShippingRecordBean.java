/*
 * Records one shipment of an order: provider, serial number, link, courier id and creation time.
 */
package com.cyrotix.bean;

/**
 * Shipping Record
 * 
 */
public class ShippingRecordBean {

	public String id;
	public String orderId;
	public String provider;
	public String serialNumber;
	public String url;
	public String courierId;
	public long createTime;
}
