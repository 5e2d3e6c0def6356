/*
 * Order list entry that can be parcelled between screens. The parcel code reaches the inherited
 * OrderDetailBean fields directly and writes them, followed by the two flash sale fields. CREATOR
 * reads them back one for one, in the same order and with the same types. A field added to or
 * removed from one side must change the other at the same position, or every later value is read
 * shifted. OrderList is the shape of the order list reply, whose userOrders hold these entries.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One order of the user's order list: the order fields of OrderDetailBean plus the flash sale
 * countdown (fsCountDown, ms) and unit price. Only the plain fields are parcelled; the provider
 * items and shipping records come back null.
 */
public class OrderBean extends OrderDetailBean implements Parcelable {
	public long fsCountDown;
	public String fsUnitPrice;

	/**
	 * Used by CREATOR; fields that are not in the parcel keep the defaults this constructor
	 * leaves.
	 */
	public OrderBean() {
	}

	/**
	 * Reply of the order list.
	 */
	public static class OrderList extends BasicMessage {
		private List<OrderBean> userOrders;

		public List<OrderBean> getUserOrders() {
			return userOrders;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(serialNo);
		dest.writeString(parentOrderId);
		dest.writeString(recipients);
		dest.writeString(address);
		dest.writeString(coupon);
		dest.writeString(postcode);
		dest.writeString(mobile);
		dest.writeString(telephone);
		dest.writeString(countryId);
		dest.writeString(country);
		dest.writeString(provinceId);
		dest.writeString(province);
		dest.writeString(cityId);
		dest.writeString(city);
		dest.writeString(districtId);
		// createTime is a long and travels with writeLong and readLong; using another width on
		// either side would misalign the rest of the parcel.
		dest.writeLong(createTime);
		dest.writeInt(status);
		dest.writeString(statusDescription);
		dest.writeString(deliveryId);
		dest.writeString(currencySymbol);
		dest.writeString(productTotalPrice);
		dest.writeString(totalShippingFee);
		dest.writeString(orderTotalPrice);
		dest.writeString(actualPay);
		// The flag travels as an int: true is written as 1 and read back as 1 != 0, which is true;
		// false goes from 0 back to false.
		dest.writeInt(paypalExpressPay ? 1 : 0);
		dest.writeLong(fsCountDown);
		dest.writeString(fsUnitPrice);
	}

	public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {

		@Override
		public OrderBean createFromParcel(Parcel source) {
			OrderBean bean = new OrderBean();
			bean.orderId = source.readString();
			bean.serialNo = source.readString();
			bean.parentOrderId = source.readString();
			bean.recipients = source.readString();
			bean.address = source.readString();
			bean.coupon = source.readString();
			bean.postcode = source.readString();
			bean.mobile = source.readString();
			bean.telephone = source.readString();
			bean.countryId = source.readString();
			bean.country = source.readString();
			bean.provinceId = source.readString();
			bean.province = source.readString();
			bean.cityId = source.readString();
			bean.city = source.readString();
			bean.districtId = source.readString();
			bean.createTime = source.readLong();
			bean.status = source.readInt();
			bean.statusDescription = source.readString();
			bean.deliveryId = source.readString();
			bean.currencySymbol = source.readString();
			bean.productTotalPrice = source.readString();
			bean.totalShippingFee = source.readString();
			bean.orderTotalPrice = source.readString();
			bean.actualPay = source.readString();
			bean.paypalExpressPay = source.readInt() != 0;
			bean.fsCountDown = source.readLong();
			bean.fsUnitPrice = source.readString();
			return bean;
		}

		@Override
		public OrderBean[] newArray(int size) {
			return new OrderBean[size];
		}
	};
}
