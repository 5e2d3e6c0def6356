package com.cyrotix.bean;

import java.util.List;

/**
 * Pay info of an order for the card payment: the address and names to bill and ship to, the
 * amounts, the currency number, the order time and the skus.
 */
public class PayInfoV1Bean {

	private String city;
	private String province;
	private String countryCode;
	private String mobile;
	private String postcode;
	private String email;
	private String recipients;
	private String address;
	private String actualPay;
	private String logisticsFee;
	private String currencyCodeNumber;
	private long createTime;
	private String firstName;
	private String lastName;
	private List<PayInfoV1SkuBean> skus;

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getEmail() {
		return email;
	}

	public String getRecipients() {
		return recipients;
	}

	public String getAddress() {
		return address;
	}

	public String getActualPay() {
		return actualPay;
	}

	public String getLogisticsFee() {
		return logisticsFee;
	}

	public String getCurrencyCodeNumber() {
		return currencyCodeNumber;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public List<PayInfoV1SkuBean> getSkus() {
		return skus;
	}

	/**
	 * Reply of the pay info (v1) request.
	 */
	public static class PayInfo extends BasicMessage {
		private PayInfoV1Bean payInfo;

		public PayInfoV1Bean getPayInfo() {
			return payInfo;
		}
	}
}
