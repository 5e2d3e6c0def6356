/*
 * Represents one cart product line together with the seller it belongs to, as a mutable bean with
 * plain getters and setters. Seller fields sit beside product fields, and three flags say whether
 * a seller title and top or bottom dividers are shown. writeToParcel and CREATOR.createFromParcel
 * form a pair that must write and read the same fields in the same order, so a change to one needs
 * the matching change to the other.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商品
 */
public class ShoppingCartEntity implements Parcelable {

	/**
	 * 卖家ID
	 */
	private String providerId;
	/**
	 * Seller data kept beside the product fields in memory only; writeToParcel does not write
	 * providerId, providerName or selfSupport.
	 */
	private String providerName;
	private boolean selfSupport;
	
	/**
	 * Product and SKU identifiers; prices are kept as strings as received, and nothing in this
	 * class parses them as numbers.
	 */
	private String productId;
	private String skuId;
	private String originPrice;
	private String finalPrice;
	private String title;
	/**
	 * Stock count kept apart from quantity; this class never compares quantity with
	 * availableQuantity or with purchaseQuantityPerUserUpperLimit.
	 */
	private int availableQuantity;
	private boolean onSale;
	private SnapshotBean snapshotImage;
	private int quantity;
	private List<SkuAttributeBean> skuAttributes;
	private String shareLinkId;
	private int purchaseQuantityPerUserUpperLimit;
	private boolean couponEnable;
	/**
	 * deliveryModes holds the choices and delivery the picked one; only delivery is written to the
	 * parcel, so deliveryModes is null on an unparceled entity.
	 */
	private ArrayList<DeliveryBean> deliveryModes;
	private DeliveryBean delivery;
	
	private boolean isShowProviderTitile;	//是否显示供应商名称
	private boolean isShowTopDivider;		//是否显示顶部分割线
	private boolean isShowBottomDivider;	//是否显示底部分割线
	
	/**
	 * 闪购倒计时
	 */
	private long fsCountDown;
	/**
	 * 闪购单价
	 */
	private String fsUnitPrice;
	/**
	 * 商品当前结束时间
	 */
	private long localEndTime;
	/**
	 * 用户备注
	 */
	private String userRemark;



	/**
	 * Every accessor below stores or returns the field as given, with no checks and no copying of
	 * lists or beans.
	 */
	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public boolean isSelfSupport() {
		return selfSupport;
	}

	public void setSelfSupport(boolean selfSupport) {
		this.selfSupport = selfSupport;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public String getFinalPrice() {
		return finalPrice;
	}

	public void setFinalPrice(String finalPrice) {
		this.finalPrice = finalPrice;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAvailableQuantity() {
		return availableQuantity;
	}

	public void setAvailableQuantity(int availableQuantity) {
		this.availableQuantity = availableQuantity;
	}

	public boolean isOnSale() {
		return onSale;
	}

	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}

	public SnapshotBean getSnapshotImage() {
		return snapshotImage;
	}

	public void setSnapshotImage(SnapshotBean snapshotImage) {
		this.snapshotImage = snapshotImage;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<SkuAttributeBean> getSkuAttributes() {
		return skuAttributes;
	}

	public void setSkuAttributes(List<SkuAttributeBean> skuAttributes) {
		this.skuAttributes = skuAttributes;
	}

	public String getShareLinkId() {
		return shareLinkId;
	}

	public void setShareLinkId(String shareLinkId) {
		this.shareLinkId = shareLinkId;
	}

	public int getPurchaseQuantityPerUserUpperLimit() {
		return purchaseQuantityPerUserUpperLimit;
	}

	public void setPurchaseQuantityPerUserUpperLimit(
			int purchaseQuantityPerUserUpperLimit) {
		this.purchaseQuantityPerUserUpperLimit = purchaseQuantityPerUserUpperLimit;
	}

	public boolean isCouponEnable() {
		return couponEnable;
	}

	public void setCouponEnable(boolean couponEnable) {
		this.couponEnable = couponEnable;
	}

	public ArrayList<DeliveryBean> getDeliveryModes() {
		return deliveryModes;
	}

	public void setDeliveryModes(ArrayList<DeliveryBean> deliveryModes) {
		this.deliveryModes = deliveryModes;
	}

	public DeliveryBean getDelivery() {
		return delivery;
	}

	public void setDelivery(DeliveryBean delivery) {
		this.delivery = delivery;
	}

	public boolean isShowProviderTitile() {
		return isShowProviderTitile;
	}

	public void setShowProviderTitile(boolean isShowProviderTitile) {
		this.isShowProviderTitile = isShowProviderTitile;
	}

	public boolean isShowTopDivider() {
		return isShowTopDivider;
	}

	public void setShowTopDivider(boolean isShowTopDivider) {
		this.isShowTopDivider = isShowTopDivider;
	}

	public boolean isShowBottomDivider() {
		return isShowBottomDivider;
	}

	public void setShowBottomDivider(boolean isShowBottomDivider) {
		this.isShowBottomDivider = isShowBottomDivider;
	}

	public long getFsCountDown() {
		return fsCountDown;
	}

	public void setFsCountDown(long fsCountDown) {
		this.fsCountDown = fsCountDown;
	}

	public String getFsUnitPrice() {
		return fsUnitPrice;
	}

	public void setFsUnitPrice(String fsUnitPrice) {
		this.fsUnitPrice = fsUnitPrice;
	}

	public long getLocalEndTime() {
		return localEndTime;
	}

	public void setLocalEndTime(long localEndTime) {
		this.localEndTime = localEndTime;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order, matched by createFromParcel: five strings, availableQuantity, the snapshot,
		// quantity, the attribute list, the limit, the coupon flag array, the delivery, then
		// fsCountDown, fsUnitPrice, localEndTime and userRemark.
		dest.writeString(productId);
		dest.writeString(skuId);
		dest.writeString(originPrice);
		dest.writeString(finalPrice);
		dest.writeString(title);
		dest.writeInt(availableQuantity);
		// writeParcelable records the object's class before its data, so a null snapshot comes
		// back as null and a non-null one is rebuilt through SnapshotBean.CREATOR.
		dest.writeParcelable(snapshotImage, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(quantity);
		dest.writeList(skuAttributes);
		dest.writeInt(purchaseQuantityPerUserUpperLimit);
		// Array length for the flag array; the reader allocates a boolean array of this length,
		// since readBooleanArray only fills an array whose length matches the stored one.
		dest.writeInt(1);
		dest.writeBooleanArray(new boolean[] { couponEnable });
		dest.writeParcelable(delivery, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeLong(fsCountDown);
		dest.writeString(fsUnitPrice);
		dest.writeLong(localEndTime);
		dest.writeString(userRemark);
	}

	public static final Creator<ShoppingCartEntity> CREATOR = new Creator<ShoppingCartEntity>() {

		@Override
		public ShoppingCartEntity createFromParcel(Parcel source) {
			// Fields not read below, namely the seller data, selfSupport, onSale, shareLinkId,
			// deliveryModes and the three display flags, stay at their Java defaults of null,
			// false or 0.
			ShoppingCartEntity bean = new ShoppingCartEntity();
			bean.productId = source.readString();
			bean.skuId = source.readString();
			bean.originPrice = source.readString();
			bean.finalPrice = source.readString();
			bean.title = source.readString();
			bean.availableQuantity = source.readInt();
			// Each Parcelable is read with its own class's loader so the framework can locate that
			// class's CREATOR.
			bean.snapshotImage = source.readParcelable(SnapshotBean.class.getClassLoader());
			bean.quantity = source.readInt();
			// readList appends into an existing list, so a fresh ArrayList is created first; the
			// result is a new list, not the sender's instance.
			bean.skuAttributes = new ArrayList<SkuAttributeBean>();
			source.readList(bean.skuAttributes, SkuAttributeBean.class.getClassLoader());
			bean.purchaseQuantityPerUserUpperLimit = source.readInt();
			// Reads back the length written before the array; with the 1 written by writeToParcel
			// this builds boolean[1] and couponEnable comes from index 0.
			int size = source.readInt();
			boolean[] array = new boolean[size];
			source.readBooleanArray(array);
			bean.couponEnable = array[0];
			bean.delivery = source.readParcelable(DeliveryBean.class.getClassLoader());
			bean.fsCountDown = source.readLong();
			bean.fsUnitPrice = source.readString();
			bean.localEndTime = source.readLong();
			bean.userRemark = source.readString();
			return bean;
		}

		@Override
		public ShoppingCartEntity[] newArray(int size) {
			return new ShoppingCartEntity[size];
		}
	};
}
