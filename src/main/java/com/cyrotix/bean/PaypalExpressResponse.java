/*
 * Read-only Parcelable carrying an order id, payment method, token and PayerID between components.
 * The values are set only by CREATOR, which reads the four strings in the order writeToParcel
 * wrote them.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PaypalExpressResponse implements Parcelable {

	private String orderId;
	private String payMethod;
	private String token;
	private String PayerID;
	
	public String getOrderId() {
		return orderId;
	}
	
	public String getPayMethod() {
		return payMethod;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getPayerID() {
		return PayerID;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reordering these writes without changing createFromParcel would swap values silently, since
	 * all four are strings and no read would fail.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(payMethod);
		dest.writeString(token);
		dest.writeString(PayerID);
		
	}

	public static final Parcelable.Creator<PaypalExpressResponse> CREATOR = new Parcelable.Creator<PaypalExpressResponse>() {

		@Override
		public PaypalExpressResponse createFromParcel(Parcel source) {
			PaypalExpressResponse b = new PaypalExpressResponse();
			b.orderId = source.readString();
			b.payMethod = source.readString();
			b.token = source.readString();
			b.PayerID = source.readString();
			return b;
		}

		@Override
		public PaypalExpressResponse[] newArray(int size) {
			return new PaypalExpressResponse[size];
		}
	};
	
}
