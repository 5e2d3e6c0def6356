/*
 * Parcelable form of one order-review line, used as the element type of OrderReviewEntity's
 * shippableItems. It carries the same fields as OrderReviewItemBean plus a single chosen delivery
 * and an isShowBottomDivider flag, and its parcel layout differs accordingly. Delivery follows
 * snapshotImage, and the boolean array holds three flags instead of two. writeToParcel and
 * createFromParcel must list the fields in the same order.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderReviewItemEntity implements Parcelable {

	public String productId;
	public String skuId;
	public String originPrice;
	public String finalPrice;
	public String title;
	public int availableQuantity;
	public int quantity;
	public int purchaseQuantityPerUserUpperLimit;
	public boolean onSale;
	public boolean couponEnable;
	/**
	 * isShowBottomDivider is parcelled alongside the data fields, so it survives being passed
	 * between components.
	 */
	public boolean isShowBottomDivider;
	public String shippingType;
	public String fsUnitPrice;// 运费
	public SnapshotBean snapshotImage;
	public List<SkuAttributeBean> skuAttributes;
	public ArrayList<DeliveryBean> deliveryModes;
	public DeliveryBean delivery;
	public String userRemark;
	public String providerId;
	public String providerName;
	public String shareLinkId;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * providerId, providerName and shareLinkId are left out of the parcel and read back as null.
	 */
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
		dest.writeParcelable(snapshotImage, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(delivery, PARCELABLE_WRITE_RETURN_VALUE);
		// Order in this array is fixed: index 0 onSale, 1 couponEnable, 2 isShowBottomDivider,
		// written after the count 3.
		boolean tempArray[] = { onSale, couponEnable,isShowBottomDivider};
		dest.writeInt(tempArray.length);// 长度
		dest.writeBooleanArray(tempArray);// 数组
		dest.writeString(shippingType);
		dest.writeString(fsUnitPrice);
		dest.writeString(userRemark);

	}

	public static final Parcelable.Creator<OrderReviewItemEntity> CREATOR = new Parcelable.Creator<OrderReviewItemEntity>() {
		@Override
		public OrderReviewItemEntity createFromParcel(Parcel in) {
			OrderReviewItemEntity bean = new OrderReviewItemEntity();
			bean.productId = in.readString();
			bean.skuId = in.readString();
			bean.originPrice = in.readString();
			bean.finalPrice = in.readString();
			bean.title = in.readString();
			bean.availableQuantity = in.readInt();
			bean.quantity = in.readInt();
			bean.purchaseQuantityPerUserUpperLimit = in.readInt();
			bean.skuAttributes = new ArrayList<SkuAttributeBean>();
			in.readList(bean.skuAttributes,
					SkuAttributeBean.class.getClassLoader());
			bean.deliveryModes = new ArrayList<DeliveryBean>();
			in.readList(bean.deliveryModes,
					DeliveryBean.class.getClassLoader());
			bean.snapshotImage = in.readParcelable(SnapshotBean.class
					.getClassLoader());
			// Read right after snapshotImage, mirroring the write order.
			bean.delivery = in.readParcelable(DeliveryBean.class
					.getClassLoader());
			// The count written before the array sizes the buffer readBooleanArray fills; with
			// three written flags tempArraySize is 3 and indexes 0 to 2 map back to the fields in
			// write order.
			int tempArraySize = in.readInt();// 读取数组长度
			boolean tempArray[] = new boolean[tempArraySize];
			in.readBooleanArray(tempArray);
			bean.onSale = tempArray[0];
			bean.couponEnable = tempArray[1];
			bean.isShowBottomDivider = tempArray[2];
			bean.shippingType = in.readString();
			bean.fsUnitPrice = in.readString();
			bean.userRemark = in.readString();
			return bean;
		}

		@Override
		public OrderReviewItemEntity[] newArray(int size) {
			return new OrderReviewItemEntity[size];
		}

	};
}
