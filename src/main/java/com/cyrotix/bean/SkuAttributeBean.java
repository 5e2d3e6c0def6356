/*
 * Holds a name and value pair and carries it between Android components as a Parcelable:
 * writeToParcel writes name then value, and CREATOR reads them back in that order into a new bean.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attribute of a chosen sku, e.g. name "Color" and value "Red".
 */
public class SkuAttributeBean implements Parcelable {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
	}

	public static final Creator<SkuAttributeBean> CREATOR = new Creator<SkuAttributeBean>() {

		@Override
		public SkuAttributeBean createFromParcel(Parcel source) {
			SkuAttributeBean bean = new SkuAttributeBean();
			// Reads follow the write order in writeToParcel, name first; swapping them would give
			// a bean with name and value exchanged.
			bean.name = source.readString();
			bean.value = source.readString();
			return bean;
		}

		@Override
		public SkuAttributeBean[] newArray(int size) {
			return new SkuAttributeBean[size];
		}
	};
}
