/*
 * Plain mutable holder for one SKU's payment line: amount, unit price and paid value as strings, a
 * quantity, SKU name and number, and two currency fields. It has no logic; every getter returns
 * the value its setter stored.
 */
package com.cyrotix.bean;

public class PayInfoV1SkuBean {

	 private String amount;
	 /**
	  * quantity is the only numeric field; all money values stay strings, so any sum or formatting
	  * happens in the caller.
	  */
	 private int quantity;
	 private String actualPay;
	 private String skuName;
	 private String skuNo;
	 private String unitPrice;
	 private String currentyCode;
	 private String currentyCodeNumber;//货币单位

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrentyCode() {
		return currentyCode;
	}

	public void setCurrentyCode(String currentyCode) {
		this.currentyCode = currentyCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public String getSkuNo() {
		return skuNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getActualPay() {
		return actualPay;
	}

	public void setActualPay(String actualPay) {
		this.actualPay = actualPay;
	}

	public String getCurrentyCodeNumber() {
		return currentyCodeNumber;
	}
	public void setCurrentyCodeNumber(String currentyCodeNumber) {
		this.currentyCodeNumber = currentyCodeNumber;
	}
	

}
