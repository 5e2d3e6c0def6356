/*
 * Parcelable shipping option with ids, group and country numbers, type fields, a fee string and a
 * day range.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryBean implements Parcelable {

	public String id;
	public String templateId;
	public int groupNo;
	public int countryId;
	public String type;
	public String typeName;
	public String shippingFee;
	/**
	 * minDays and maxDays are not checked against each other, so nothing here keeps minDays at or
	 * below maxDays.
	 */
	public int minDays;
	public int maxDays;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes strings and ints interleaved. createFromParcel must call the matching readString or
	 * readInt at each step, because reading the wrong type at a position reads the wrong bytes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(templateId);
		dest.writeInt(groupNo);
		dest.writeInt(countryId);
		dest.writeString(type);
		dest.writeString(typeName);
		dest.writeString(shippingFee);
		dest.writeInt(minDays);
		dest.writeInt(maxDays);
	}

	public static final Creator<DeliveryBean> CREATOR = new Creator<DeliveryBean>() {

		@Override
		public DeliveryBean createFromParcel(Parcel in) {
			DeliveryBean deliveryBean = new DeliveryBean();
			deliveryBean.id = in.readString();
			deliveryBean.templateId = in.readString();
			deliveryBean.groupNo = in.readInt();
			deliveryBean.countryId = in.readInt();
			deliveryBean.type = in.readString();
			deliveryBean.typeName = in.readString();
			deliveryBean.shippingFee = in.readString();
			deliveryBean.minDays = in.readInt();
			deliveryBean.maxDays = in.readInt();
			return deliveryBean;
		}

		@Override
		public DeliveryBean[] newArray(int size) {
			return new DeliveryBean[size];
		}
	};
}
