/*
 * Holds one cart item as public fields and carries it through an Android Parcel; ShoppingCartBean
 * writes lists of these with writeList. Unlike ShoppingCartEntity it parcels deliveryModes, onSale
 * and shippingType, but not shareLinkId. writeToParcel and CREATOR.createFromParcel must keep the
 * same field order.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 购物车每一项
 * 
 * 
 */
public class ShoppingCartItemBean implements Parcelable {

	/**
	 * Message result wrapping a flat list of items, read through getCart.
	 */
	public class ShoppingCart extends BasicMessage {
		private ArrayList<ShoppingCartItemBean> cart;

		public ArrayList<ShoppingCartItemBean> getCart() {
			return cart;
		}
	}

	public String productId;
	public String skuId;
	public String originPrice;
	public String finalPrice;
	public String title;
	public int availableQuantity;
	public int quantity;
	public int purchaseQuantityPerUserUpperLimit;
	public ArrayList<SkuAttributeBean> skuAttributes;
	public ArrayList<DeliveryBean> deliveryModes;
	public SnapshotBean snapshotImage;
	/**
	 * Not written to the parcel, so shareLinkId is null on an item rebuilt by createFromParcel.
	 */
	public String shareLinkId;
	/**
	 * 标示是否可用
	 */
	public boolean onSale;
	/**
	 * 标示是否可使用优惠券
	 */
	public boolean couponEnable;
	/**
	 * 配送方式
	 */
	public String shippingType;
	
	/**
	 * 闪购倒计时
	 */
	public long fsCountDown;
	/**
	 * 闪购单价
	 */
	public String fsUnitPrice;
	/**
	 * 用户备注
	 */
	public String userRemark;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(skuId);
		dest.writeString(originPrice);
		dest.writeString(finalPrice);
		dest.writeString(title);
		dest.writeInt(availableQuantity);
		dest.writeInt(quantity);
		dest.writeInt(purchaseQuantityPerUserUpperLimit);
		dest.writeList(skuAttributes);
		dest.writeList(deliveryModes);
		dest.writeParcelable(snapshotImage,
				Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// Two flags follow, onSale then couponEnable; the reader allocates boolean[2] from this
		// length and takes them back by index 0 and 1 in that order.
		dest.writeInt(2);
		dest.writeBooleanArray(new boolean[] { onSale, couponEnable });
		dest.writeString(shippingType);
		dest.writeLong(fsCountDown);
		dest.writeString(fsUnitPrice);
		dest.writeString(userRemark);
	}

	public static final Creator<ShoppingCartItemBean> CREATOR = new Creator<ShoppingCartItemBean>() {

		@Override
		public ShoppingCartItemBean createFromParcel(Parcel source) {
			ShoppingCartItemBean bean = new ShoppingCartItemBean();
			bean.productId = source.readString();
			bean.skuId = source.readString();
			bean.originPrice = source.readString();
			bean.finalPrice = source.readString();
			bean.title = source.readString();
			bean.availableQuantity = source.readInt();
			bean.quantity = source.readInt();
			bean.purchaseQuantityPerUserUpperLimit = source.readInt();
			bean.skuAttributes = new ArrayList<SkuAttributeBean>();
			source.readList(bean.skuAttributes,
					SkuAttributeBean.class.getClassLoader());
			// Both lists are created before readList because it fills an existing list; each call
			// passes its element class's loader to rebuild the entries.
			bean.deliveryModes = new ArrayList<DeliveryBean>();
			source.readList(bean.deliveryModes, DeliveryBean.class.getClassLoader());
			bean.snapshotImage = source.readParcelable(SnapshotBean.class
					.getClassLoader());
			// Array length written by writeToParcel, 2 here, so readBooleanArray gets an array of
			// matching length.
			int size = source.readInt();
			boolean[] booleans = new boolean[size];
			source.readBooleanArray(booleans);
			bean.onSale = booleans[0];
			bean.couponEnable = booleans[1];
			// Remaining reads mirror the last four writes in order: shippingType, fsCountDown,
			// fsUnitPrice, userRemark.
			bean.shippingType = source.readString();
			bean.fsCountDown = source.readLong();
			bean.fsUnitPrice = source.readString();
			bean.userRemark = source.readString();
			return bean;
		}

		@Override
		public ShoppingCartItemBean[] newArray(int size) {
			return new ShoppingCartItemBean[size];
		}
	};
}
