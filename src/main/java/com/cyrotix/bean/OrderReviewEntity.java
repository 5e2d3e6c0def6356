/*
 * Holds the order-review totals, the chosen coupon, the destination country, the shippable items
 * and the coupons on offer, and lets them pass between Android components as a Parcelable.
 * writeToParcel emits six strings, then the coupon list, the item list, and finally the country
 * and coupon-result objects. CREATOR.createFromParcel reads them back in exactly that order, so
 * the two methods must change together. Prices are kept as strings, so no arithmetic happens here.
 * The nested OrderPreview type adds a parsed OrderReviewBean to BasicMessage.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderReviewEntity implements Parcelable {

	private String actualPay;// 实付
	private String orderTotalPrice;// 订单总价
	private String productTotalPrice;// 产品总价
	private String totalShippingFee;// 运费
	private String coupon;//优惠券code
	private String userCouponId;// 优惠券Id
	private CountryBean country;
	private List<OrderReviewItemEntity> shippableItems;
	private List<ReviewOrderCouponBean> availableCoupons;
	private UseCouponResultBean useCouponResult;

	public String getActualPay() {
		return actualPay;
	}

	public void setActualPay(String actualPay) {
		this.actualPay = actualPay;
	}

	public String getOrderTotalPrice() {
		return orderTotalPrice;
	}

	public void setOrderTotalPrice(String orderTotalPrice) {
		this.orderTotalPrice = orderTotalPrice;
	}

	public String getProductTotalPrice() {
		return productTotalPrice;
	}

	public void setProductTotalPrice(String productTotalPrice) {
		this.productTotalPrice = productTotalPrice;
	}

	public String getTotalShippingFee() {
		return totalShippingFee;
	}

	public void setTotalShippingFee(String totalShippingFee) {
		this.totalShippingFee = totalShippingFee;
	}

	public List<OrderReviewItemEntity> getShippableItems() {
		return shippableItems;
	}

	public void setShippableItems(List<OrderReviewItemEntity> shippableItems) {
		this.shippableItems = shippableItems;
	}

	public List<ReviewOrderCouponBean> getAvailableCoupons() {
		return availableCoupons;
	}

	public void setAvailableCoupons(List<ReviewOrderCouponBean> availableCoupons) {
		this.availableCoupons = availableCoupons;
	}

	public CountryBean getCountry() {
		return country;
	}

	public void setCountry(CountryBean country) {
		this.country = country;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getUserCouponId() {
		return userCouponId;
	}

	public void setUserCouponId(String userCouponId) {
		this.userCouponId = userCouponId;
	}

	public UseCouponResultBean getUseCouponResult() {
		return useCouponResult;
	}

	public void setUseCouponResult(UseCouponResultBean useCouponResult) {
		this.useCouponResult = useCouponResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is the wire format: a field added here must be read at the same position in
	 * createFromParcel, or every later read shifts. availableCoupons goes before shippableItems,
	 * the reverse of their declaration order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(actualPay);
		dest.writeString(orderTotalPrice);
		dest.writeString(productTotalPrice);
		dest.writeString(totalShippingFee);
		dest.writeString(coupon);
		dest.writeString(userCouponId);
		dest.writeList(availableCoupons);
		dest.writeList(shippableItems);
		dest.writeParcelable(country, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(useCouponResult, PARCELABLE_WRITE_RETURN_VALUE);

	}

	public static final Parcelable.Creator<OrderReviewEntity> CREATOR = new Parcelable.Creator<OrderReviewEntity>() {
		@Override
		public OrderReviewEntity createFromParcel(Parcel in) {
			OrderReviewEntity bean = new OrderReviewEntity();

			bean.actualPay = in.readString();
			bean.orderTotalPrice = in.readString();
			bean.productTotalPrice = in.readString();
			bean.totalShippingFee = in.readString();
			bean.coupon = in.readString();
			bean.userCouponId = in.readString();
			// readList adds into the list it is given, so a fresh ArrayList is made first; a list
			// that was null or empty when written comes back as an empty list rather than null.
			bean.availableCoupons = new ArrayList<ReviewOrderCouponBean>();
			in.readList(bean.availableCoupons,
					ReviewOrderCouponBean.class.getClassLoader());
			bean.shippableItems = new ArrayList<OrderReviewItemEntity>();
			in.readList(bean.shippableItems, OrderReviewItemEntity.class.getClassLoader());
			// The class loader lets readParcelable rebuild the CountryBean; a null written by
			// writeParcelable reads back as null.
			bean.country = in.readParcelable(CountryBean.class.getClassLoader());
			bean.useCouponResult = in
					.readParcelable(UseCouponResultBean.class.getClassLoader());

			return bean;
		}

		@Override
		public OrderReviewEntity[] newArray(int size) {
			return new OrderReviewEntity[size];
		}

	};

	/**
	 * Has no setter for orderPreview, so the field is filled only by reflection such as a JSON
	 * parser; otherwise getOrderPreview returns null.
	 */
	public static final class OrderPreview extends BasicMessage {

		private OrderReviewBean orderPreview;

		public OrderReviewBean getOrderPreview() {
			return orderPreview;
		}
	}

}
