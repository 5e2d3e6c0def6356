package com.cyrotix.bean;

import java.util.List;

/**
 * What an order costs to pay: its skus, coupon, logistics fee, the amount to pay and its currency
 * code. Amounts are numeric Strings.
 */
public class PayInfoBean {

	private List<PayInfoSkuBean> skus;
	private String coupon;
	private String logisticsFee;
	private String actualPay;
	private String currentyCode;

	public List<PayInfoSkuBean> getSkus() {
		return skus;
	}

	public String getCoupon() {
		return coupon;
	}

	public String getLogisticsFee() {
		return logisticsFee;
	}

	public String getActualPay() {
		return actualPay;
	}

	public String getCurrentyCode() {
		return currentyCode;
	}

	/**
	 * Reply of the pay info request.
	 */
	public static class PayInfo extends BasicMessage {
		private PayInfoBean payInfo;

		public PayInfoBean getPayInfo() {
			return payInfo;
		}
	}
}
