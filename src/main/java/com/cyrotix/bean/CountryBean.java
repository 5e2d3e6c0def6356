/*
 * Parcelable country with an int id, a code and a name, plus a wrapper that holds a list of them.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CountryBean implements Parcelable {
	public int id;
	public String countryCode;
	public String countryName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(countryCode);
		dest.writeString(countryName);
	}

	public static final Parcelable.Creator<CountryBean> CREATOR = new Creator<CountryBean>() {

		@Override
		public CountryBean createFromParcel(Parcel in) {
			// Reads the fields back in the order writeToParcel wrote them: the int id, then the
			// code, then the name. Changing either side alone shifts every later read.
			CountryBean countryBean = new CountryBean();
			countryBean.id = in.readInt();
			countryBean.countryCode = in.readString();
			countryBean.countryName = in.readString();
			return countryBean;
		}

		@Override
		public CountryBean[] newArray(int size) {
			return new CountryBean[size];
		}
	};

	public static class CountryList {
		public List<CountryBean> countries;
	}
}
