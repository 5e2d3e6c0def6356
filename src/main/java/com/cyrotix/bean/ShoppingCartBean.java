/*
 * Groups cart items under one seller and carries the group through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must keep the same order: id, name, a count, the flag
 * array, then the item list. ShoppingCart wraps a list of these groups with a country and an
 * express pay flag.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 购物车商品
 *
 */
public class ShoppingCartBean implements Parcelable {

	public String providerId;
	public String providerName;
	public boolean selfSupport;
	public ArrayList<ShoppingCartItemBean> shoppingCartItems;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(providerId);
		dest.writeString(providerName);
		// Writing the array length first lets the reader allocate an array of that length, because
		// readBooleanArray only fills an array whose length matches the stored one.
		dest.writeInt(1);
		dest.writeBooleanArray(new boolean[] { selfSupport });
		dest.writeList(shoppingCartItems);
	}

	public static final Creator<ShoppingCartBean> CREATOR = new Creator<ShoppingCartBean>() {

		@Override
		public ShoppingCartBean createFromParcel(Parcel source) {
			ShoppingCartBean shoppingCartBean = new ShoppingCartBean();
			shoppingCartBean.providerId = source.readString();
			shoppingCartBean.providerName = source.readString();
			int size = source.readInt();
			boolean[] result = new boolean[size];
			source.readBooleanArray(result);
			shoppingCartBean.selfSupport = result[0];
			shoppingCartBean.shoppingCartItems = new ArrayList<ShoppingCartItemBean>();
			// readList fills an existing list, so one is created first; the item class's loader is
			// used to rebuild each ShoppingCartItemBean.
			source.readList(shoppingCartBean.shoppingCartItems,
					ShoppingCartItemBean.class.getClassLoader());
			return shoppingCartBean;
		}

		@Override
		public ShoppingCartBean[] newArray(int size) {
			return new ShoppingCartBean[size];
		}
	};

	public class ShoppingCart extends BasicMessage {
		private CountryBean country;
		private ArrayList<ShoppingCartBean> cart;

		public ArrayList<ShoppingCartBean> getCart() {
			return cart;
		}

		public CountryBean getCountry() {
			return country;
		}

		private boolean showExpressPayBtn;

		public boolean isShowExpressPayBtn() {
			return showExpressPayBtn;
		}
	}
}
