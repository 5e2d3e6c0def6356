/*
 * Product summary that moves three ways: as a Parcelable between components, from a JSON string
 * with Gson, and from the json column of a database Cursor. The Parcel constructor reads fields in
 * the same order writeToParcel writes them, ending with a counted one-element boolean array for
 * extWishlist. WishList and HomeProductList only wrap lists of products.
 */
package com.cyrotix.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class ProductBean extends BaseBean implements Parcelable {

	public String productId;
	public String finalHighestPrice;
	public String finalLowestPrice;
	public String originHighestPrice;
	public String originLowestPrice;
	public String discount;
	public String title;
	public SnapshotBean snapshot;
	public int availableQuantity;
	public boolean extWishlist;

	/**
	 * Explicit because declaring the Parcel constructor removes the implicit one; new
	 * ProductBean() depends on it, and Gson uses it when present.
	 */
	public ProductBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(finalHighestPrice);
		dest.writeString(finalLowestPrice);
		dest.writeString(originHighestPrice);
		dest.writeString(originLowestPrice);
		dest.writeString(discount);
		dest.writeString(title);
		dest.writeParcelable(snapshot, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(availableQuantity);
		// For extWishlist=true the parcel gets 1 then {true}; the reader sizes its array from that
		// 1 and takes index 0.
		boolean tempArray[] = { extWishlist };
		dest.writeInt(tempArray.length);// 长度
		dest.writeBooleanArray(tempArray);// 数组
	}

	private ProductBean(Parcel source) {
		productId = source.readString();
		finalHighestPrice = source.readString();
		finalLowestPrice = source.readString();
		originHighestPrice = source.readString();
		originLowestPrice = source.readString();
		discount = source.readString();
		title = source.readString();
		snapshot = source.readParcelable(SnapshotBean.class.getClassLoader());
		availableQuantity = source.readInt();
		int tempArraySize = source.readInt();// 读取数组长度
		boolean tempArray[] = new boolean[tempArraySize];
		source.readBooleanArray(tempArray);
		extWishlist = tempArray[0];
	}

	public static final Parcelable.Creator<ProductBean> CREATOR = new Parcelable.Creator<ProductBean>() {

		@Override
		public ProductBean createFromParcel(Parcel source) {
			return new ProductBean(source);
		}

		@Override
		public ProductBean[] newArray(int size) {
			return new ProductBean[size];
		}

	};

	public static ProductBean fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, ProductBean.class);
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row; the column
	 * named json must hold the product serialized as JSON.
	 */
	public static ProductBean fromCursor(Cursor cursor) {
		Gson gson = new Gson();
		ProductBean item = gson.fromJson(
				cursor.getString(cursor.getColumnIndex("json")),
				ProductBean.class);
		return item;
	}

	public static class WishList extends BasicMessage {
		public List<ProductBean> products;
	}

	public static class HomeProductList {
		public List<ProductBean> goodListArray;
	}

}
