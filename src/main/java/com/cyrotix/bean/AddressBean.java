/*
 * Address record that can pass between Android components as a Parcelable, plus two wrappers that
 * hold one address or a list of them. writeToParcel and CREATOR must write and read the same
 * fields in the same order, because a parcel stores values by position and has no field names.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AddressBean implements Parcelable {
	public String deliveryId;
	public String countryId;
	public String country;
	public String provinceId;
	public String province;
	public String cityId;
	public String city;
	public String address;
	public String recipients;
	public String mobile;
	public String telephone;
	public String postcode;
	public boolean defaultAddress;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deliveryId);
		dest.writeString(countryId);
		dest.writeString(country);
		dest.writeString(provinceId);
		dest.writeString(province);
		dest.writeString(cityId);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(recipients);
		dest.writeString(mobile);
		dest.writeString(telephone);
		dest.writeString(postcode);
		// The flag goes out as a length-prefixed boolean array of one element, and the reader uses
		// that length to size its own array.
		boolean[] ary = new boolean[1];
		ary[0] = defaultAddress;
		dest.writeInt(ary.length);
		dest.writeBooleanArray(ary);
	}

	public static final Parcelable.Creator<AddressBean> CREATOR = new Creator<AddressBean>() {

		@Override
		public AddressBean createFromParcel(Parcel in) {
			AddressBean addressBean = new AddressBean();
			addressBean.deliveryId = in.readString();
			addressBean.countryId = in.readString();
			addressBean.country = in.readString();
			addressBean.provinceId = in.readString();
			addressBean.province = in.readString();
			addressBean.cityId = in.readString();
			addressBean.city = in.readString();
			addressBean.address = in.readString();
			addressBean.recipients = in.readString();
			addressBean.mobile = in.readString();
			addressBean.telephone = in.readString();
			addressBean.postcode = in.readString();
			// Reads back the length written above and sizes the array from it. ary[0] needs that
			// length to be at least 1, which writeToParcel always gives.
			int booArryLen = in.readInt();
			boolean[] ary = new boolean[booArryLen];
			in.readBooleanArray(ary);
			addressBean.defaultAddress = ary[0];
			return addressBean;
		}

		@Override
		public AddressBean[] newArray(int size) {
			return new AddressBean[size];
		}
	};

	public static class DefalutAddress {
		private AddressBean defalutAddress;

		public AddressBean getDefalutAddress() {
			return defalutAddress;
		}
	}

	/**
	 * Message wrapper whose list has no setter, so the getter returns null until the field is
	 * filled from inside the class or by reflection.
	 */
	public static class AddressList extends BasicMessage {
		private List<AddressBean> addressList;

		public List<AddressBean> getAddressList() {
			return addressList;
		}
	}
}
