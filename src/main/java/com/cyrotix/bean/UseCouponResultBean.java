/*
 * Holds the result of applying a coupon: a message, a status and the id that marks the user's
 * coupon. It has no setters, so within this class createFromParcel is the only code that fills the
 * fields, reading them in the order writeToParcel writes them.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 使用优惠券结果
 * 
 */
public class UseCouponResultBean implements Parcelable {
	// 使用优惠券返回的消息
	private String message;
	// 返回结果状态
	private String status;
	// 券对应的id，用来标识用户券
	private String useCouponId;

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public String getUseCouponId() {
		return useCouponId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order message, status, useCouponId; createFromParcel reads the same three strings
		// in this order.
		dest.writeString(message);
		dest.writeString(status);
		dest.writeString(useCouponId);
	}

	public static final Creator<UseCouponResultBean> CREATOR = new Creator<UseCouponResultBean>() {
		@Override
		public UseCouponResultBean createFromParcel(Parcel source) {
			// The implicit no-argument constructor leaves every field null until the reads below
			// fill them.
			UseCouponResultBean useCouponResultBean = new UseCouponResultBean();
			useCouponResultBean.message = source.readString();
			useCouponResultBean.status = source.readString();
			useCouponResultBean.useCouponId = source.readString();
			return useCouponResultBean;
		}

		@Override
		public UseCouponResultBean[] newArray(int size) {
			return new UseCouponResultBean[size];
		}
	};
}
