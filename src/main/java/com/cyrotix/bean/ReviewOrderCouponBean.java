/*
 * Holds one coupon as an id and a name, and carries it between Android components as a Parcelable:
 * writeToParcel writes the two strings and CREATOR reads them back into a new bean.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon of the user that the previewed order may use: its id (sent as userCouponId) and name.
 */
public class ReviewOrderCouponBean implements Parcelable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel keeps no field names, so the write order here, id then name, must match the
		// read order in createFromParcel.
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Creator<ReviewOrderCouponBean> CREATOR = new Creator<ReviewOrderCouponBean>() {

		@Override
		public ReviewOrderCouponBean createFromParcel(Parcel source) {
			ReviewOrderCouponBean bean = new ReviewOrderCouponBean();
			bean.id = source.readString();
			bean.name = source.readString();
			return bean;
		}

		@Override
		public ReviewOrderCouponBean[] newArray(int size) {
			return new ReviewOrderCouponBean[size];
		}
	};
}
