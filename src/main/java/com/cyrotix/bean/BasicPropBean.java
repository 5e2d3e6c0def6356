/*
 * Parcelable triple of id, name and value. The private Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicPropBean implements Parcelable {
	public String id;
	public String name;
	public String value;

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BasicPropBean> CREATOR = new Creator<BasicPropBean>() {

		@Override
		public BasicPropBean createFromParcel(Parcel source) {
			return new BasicPropBean(source);
		}

		@Override
		public BasicPropBean[] newArray(int size) {
			return new BasicPropBean[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.value);
	}

	/**
	 * Needed because declaring the private Parcel constructor removes the implicit no-argument
	 * one.
	 */
	public BasicPropBean() {
	}

	/**
	 * Reached only through CREATOR.
	 */
	private BasicPropBean(Parcel source) {
		this.id = source.readString();
		this.name = source.readString();
		this.value = source.readString();
	}
}
