/*
 * Public-field holder for a confirmed order: serial number, totals as strings, payer name and id,
 * coupon, currency and shipping address.
 */
package com.cyrotix.bean;

public class PaypalExpressConfirmBean {

	public String serialNo;
	public String orderTotalPrice;
	public String productTotalPrice;
	public String totalShippingFee;
	public String actualPay;
	public String firstName;
	public String lastName;
	public String payerID;
	public String coupon;
	public String currencyCode;
	public String currencySymbol;

	public AddressBean orderAddress;
	
	/**
	 * Address that stores city, country, district and province both as names and as int ids.
	 */
	public static class AddressBean {
		public String recipients;
		public String address;
		public String addressId;
		public String countryCode;
		public String email;
		public String mobile;
		public String city;
		public int cityId;
		public String country;
		public int countryId;
		public String district;
		public int districtId;
		public String postcode;
		public String province;
		public int provinceId;
	}
	
	/**
	 * Wrapper whose private orderInfo has no setter and is read through getOrderInfo.
	 */
	public static class OrderInfo{
		private PaypalExpressConfirmBean orderInfo;

		public PaypalExpressConfirmBean getOrderInfo() {
			return orderInfo;
		}

	}
	
	
}
