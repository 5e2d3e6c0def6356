/*
 * Parcelable snapshot of one line in an order review: product and SKU ids, prices as strings,
 * quantities, two flags, SKU attributes, delivery modes, image and user remark. writeToParcel and
 * createFromParcel walk the same sequence (strings, three ints, two lists, the image, a counted
 * boolean array, then three strings) and must stay in step.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderReviewItemBean implements Parcelable {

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
	public String shippingType;
	public String fsUnitPrice;// 运费
	public SnapshotBean snapshotImage;
	public List<SkuAttributeBean> skuAttributes;
	public ArrayList<DeliveryBean> deliveryModes;
	public String userRemark;
	public String providerId;
	public String providerName;
	public String shareLinkId;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * providerId, providerName and shareLinkId are not written, so a parcelled copy has them null.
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
		// The two flags travel as one boolean array preceded by its length; for onSale=true,
		// couponEnable=false the parcel gets 2 then {true, false}.
		boolean tempArray[] = { onSale, couponEnable};
		dest.writeInt(tempArray.length);// 长度
		dest.writeBooleanArray(tempArray);// 数组
		dest.writeString(shippingType);
		dest.writeString(fsUnitPrice);
		dest.writeString(userRemark);

	}

	public static final Parcelable.Creator<OrderReviewItemBean> CREATOR = new Parcelable.Creator<OrderReviewItemBean>() {
		@Override
		public OrderReviewItemBean createFromParcel(Parcel in) {
			OrderReviewItemBean bean = new OrderReviewItemBean();
			bean.productId = in.readString();
			bean.skuId = in.readString();
			bean.originPrice = in.readString();
			bean.finalPrice = in.readString();
			bean.title = in.readString();
			bean.availableQuantity = in.readInt();
			bean.quantity = in.readInt();
			bean.purchaseQuantityPerUserUpperLimit = in.readInt();
			// readList adds into the list passed in, so each list is created before reading and
			// never ends up null.
			bean.skuAttributes = new ArrayList<SkuAttributeBean>();
			in.readList(bean.skuAttributes,
					SkuAttributeBean.class.getClassLoader());
			bean.deliveryModes = new ArrayList<DeliveryBean>();
			in.readList(bean.deliveryModes,
					DeliveryBean.class.getClassLoader());
			bean.snapshotImage = in.readParcelable(SnapshotBean.class
					.getClassLoader());
			// readBooleanArray fills an array the caller supplies, so the stored length sizes it
			// first; index 0 is onSale and index 1 couponEnable, matching the write side.
			int tempArraySize = in.readInt();// 读取数组长度
			boolean tempArray[] = new boolean[tempArraySize];
			in.readBooleanArray(tempArray);
			bean.onSale = tempArray[0];
			bean.couponEnable = tempArray[1];
			bean.shippingType = in.readString();
			bean.fsUnitPrice = in.readString();
			bean.userRemark = in.readString();
			return bean;
		}

		@Override
		public OrderReviewItemBean[] newArray(int size) {
			return new OrderReviewItemBean[size];
		}

	};
}
