/*
 * Parcelable category node with an ico and a nested subCategories list, plus a wrapper holding the
 * top-level list. The parcel form carries id, name and ico only, so a node recreated from a Parcel
 * has subCategories null.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CagetoryBean implements Parcelable {
	public String id;
	public String name;
	public SnapshotBean ico;
	public ArrayList<CagetoryBean> subCategories;

	public static class Cagetory {
		private List<CagetoryBean> homeCategories;

		public List<CagetoryBean> getHomeCategories() {
			return homeCategories;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		// ico is written as a nested Parcelable and is read back with SnapshotBean's class loader.
		dest.writeParcelable(ico, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	private CagetoryBean(Parcel source) {
		id = source.readString();
		name = source.readString();
		ico = source.readParcelable(SnapshotBean.class.getClassLoader());
	}

	public static final Creator<CagetoryBean> CREATOR = new Creator<CagetoryBean>() {

		@Override
		public CagetoryBean createFromParcel(Parcel source) {
			return new CagetoryBean(source);
		}

		@Override
		public CagetoryBean[] newArray(int size) {
			return new CagetoryBean[size];
		}
	};

	/**
	 * Kept public so that code outside the class can build an instance, since the Parcel
	 * constructor is private.
	 */
	public CagetoryBean() {
	}
}
