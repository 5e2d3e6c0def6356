/*
 * Coupon record with validity times, remaining amount and uses, spending limits, discount settings
 * and per-platform flags, exposed through plain getters and setters. It is Parcelable, but the
 * parcel form holds id and description only. A coupon passed through a Parcel therefore comes back
 * with every other field at its Java default: null strings, zero numbers and false flags. Two
 * message wrappers carry either a list of coupons or a single coupon.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CouponBean implements Parcelable {

	private String id;
	private String description;
	/**
	 * The three times are longs, and this class does no arithmetic or comparison on them.
	 */
	private long createTime;
	private long effictiveTime;
	private long expiredTime;
	/**
	 * leftAmount and the limit and discount values below are Strings, so callers must parse them
	 * before comparing or adding.
	 */
	private String leftAmount;
	/**
	 * leftUseTimes has no range check, and its setter accepts any int, negative values included.
	 */
	private int leftUseTimes;
	/**
	 * The type and target codes are plain ints, and no constants for them are declared in this
	 * class.
	 */
	private int distributeType;
	private int discountTarget;
	private String limitOfTotalProductPrice;
	private String limitOfTotalShippingFee;
	private String limitOfOrderTotalPrice;
	private int discountType;
	private String percentDiscount;
	private String fixedDiscount;
	private String couponAmount;
	private String couponDefCreatorId;
	private String couponDefCreatorType;
	private String creatorName;
	/**
	 * Each client flag is independent of the others and defaults to false.
	 */
	private boolean canIosUse;
	private boolean canAndroidUse;
	private boolean canHtmlUse;
	private boolean canHtmlMobileUse;

	/**
	 * The accessors read or assign the field directly, with no validation.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getEffictiveTime() {
		return effictiveTime;
	}

	public void setEffictiveTime(long effictiveTime) {
		this.effictiveTime = effictiveTime;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getLeftAmount() {
		return leftAmount;
	}

	public void setLeftAmount(String leftAmount) {
		this.leftAmount = leftAmount;
	}

	public int getLeftUseTimes() {
		return leftUseTimes;
	}

	public void setLeftUseTimes(int leftUseTimes) {
		this.leftUseTimes = leftUseTimes;
	}

	public int getDistributeType() {
		return distributeType;
	}

	public void setDistributeType(int distributeType) {
		this.distributeType = distributeType;
	}

	public int getDiscountTarget() {
		return discountTarget;
	}

	public void setDiscountTarget(int discountTarget) {
		this.discountTarget = discountTarget;
	}

	public String getLimitOfTotalProductPrice() {
		return limitOfTotalProductPrice;
	}

	public void setLimitOfTotalProductPrice(String limitOfTotalProductPrice) {
		this.limitOfTotalProductPrice = limitOfTotalProductPrice;
	}

	public String getLimitOfTotalShippingFee() {
		return limitOfTotalShippingFee;
	}

	public void setLimitOfTotalShippingFee(String limitOfTotalShippingFee) {
		this.limitOfTotalShippingFee = limitOfTotalShippingFee;
	}

	public String getLimitOfOrderTotalPrice() {
		return limitOfOrderTotalPrice;
	}

	public void setLimitOfOrderTotalPrice(String limitOfOrderTotalPrice) {
		this.limitOfOrderTotalPrice = limitOfOrderTotalPrice;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public String getPercentDiscount() {
		return percentDiscount;
	}

	public void setPercentDiscount(String percentDiscount) {
		this.percentDiscount = percentDiscount;
	}

	public String getFixedDiscount() {
		return fixedDiscount;
	}

	public void setFixedDiscount(String fixedDiscount) {
		this.fixedDiscount = fixedDiscount;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(String couponAmount) {
		this.couponAmount = couponAmount;
	}

	public String getCouponDefCreatorId() {
		return couponDefCreatorId;
	}

	public void setCouponDefCreatorId(String couponDefCreatorId) {
		this.couponDefCreatorId = couponDefCreatorId;
	}

	public String getCouponDefCreatorType() {
		return couponDefCreatorType;
	}

	public void setCouponDefCreatorType(String couponDefCreatorType) {
		this.couponDefCreatorType = couponDefCreatorType;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public boolean isCanIosUse() {
		return canIosUse;
	}

	public void setCanIosUse(boolean canIosUse) {
		this.canIosUse = canIosUse;
	}

	public boolean isCanAndroidUse() {
		return canAndroidUse;
	}

	public void setCanAndroidUse(boolean canAndroidUse) {
		this.canAndroidUse = canAndroidUse;
	}

	public boolean isCanHtmlUse() {
		return canHtmlUse;
	}

	public void setCanHtmlUse(boolean canHtmlUse) {
		this.canHtmlUse = canHtmlUse;
	}

	public boolean isCanHtmlMobileUse() {
		return canHtmlMobileUse;
	}

	public void setCanHtmlMobileUse(boolean canHtmlMobileUse) {
		this.canHtmlMobileUse = canHtmlMobileUse;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any field added to the parcel here must be read at the same position in createFromParcel, or
	 * every later read shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<CouponBean> CREATOR = new Creator<CouponBean>() {

		@Override
		public CouponBean createFromParcel(Parcel in) {
			// Builds the coupon through the no-argument constructor and assigns private fields
			// directly, which is allowed because the Creator is nested in CouponBean.
			CouponBean couponBean = new CouponBean();
			couponBean.id = in.readString();
			couponBean.description = in.readString();
			return couponBean;
		}

		@Override
		public CouponBean[] newArray(int size) {
			return new CouponBean[size];
		}
	};

	/**
	 * The wrappers have no setters, so their fields can only be filled from inside the class or by
	 * reflection, and the getters return null until then.
	 */
	public static class CouponList extends BasicMessage {
		private List<CouponBean> coupons;

		public List<CouponBean> getCoupons() {
			return coupons;
		}
	}

	/**
	 * Single-coupon counterpart of CouponList.
	 */
	public static class Coupon extends BasicMessage {
		private CouponBean coupon;

		public CouponBean getCoupon() {
			return coupon;
		}
	}
}
