/*
 * Holds a store coupon's code and its discount, kept as a string.
 */
package com.cyrotix.bean;

public class StoreCouponBean {

	public String code;
	public String discount;
}
