/*
 * Saved card record with getters and setters, parcelable, plus a PayBasicBean subclass that
 * carries the list of cards. The parcel writes the strings and the long in field order, except
 * defaultCard, which goes last as a length-prefixed one-element boolean array.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CreditCardBean implements Parcelable {

	/**
	 * cardNo and expireDate are plain Strings, and no format is checked in this class.
	 */
	private String cardNo;
	private String cardType;
	private long createTime;
	private boolean defaultCard;
	private String expireDate;
	private String id;
	private String userId;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isDefaultCard() {
		return defaultCard;
	}

	public void setDefaultCard(boolean defaultCard) {
		this.defaultCard = defaultCard;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNo);
		dest.writeString(cardType);
		// createTime is written as a long and must be read with readLong at the same position.
		dest.writeLong(createTime);
		dest.writeString(expireDate);
		dest.writeString(id);
		dest.writeString(userId);
		// The flag is declared fourth but is written last, and the reader also takes it last.
		boolean[] ary = new boolean[1];
		ary[0] = defaultCard;
		dest.writeInt(ary.length);
		dest.writeBooleanArray(ary);
	}

	public static final Parcelable.Creator<CreditCardBean> CREATOR = new Creator<CreditCardBean>() {

		@Override
		public CreditCardBean createFromParcel(Parcel in) {
			CreditCardBean creditCardBean = new CreditCardBean();
			creditCardBean.cardNo = in.readString();
			creditCardBean.cardType = in.readString();
			creditCardBean.createTime = in.readLong();
			creditCardBean.expireDate = in.readString();
			creditCardBean.id = in.readString();
			creditCardBean.userId = in.readString();
			// Sizes the array from the written length. ary[0] needs that length to be at least 1,
			// which writeToParcel always gives.
			int booArryLen = in.readInt();
			boolean[] ary = new boolean[booArryLen];
			in.readBooleanArray(ary);
			creditCardBean.defaultCard = ary[0];
			return creditCardBean;
		}

		@Override
		public CreditCardBean[] newArray(int size) {
			return new CreditCardBean[size];
		}
	};

	/**
	 * Final subclass whose list has no setter; the getter returns the same ArrayList reference the
	 * object holds.
	 */
	public static final class CreditCard extends PayBasicBean {
		private ArrayList<CreditCardBean> creditCards;

		public ArrayList<CreditCardBean> getCreditCards() {
			return creditCards;
		}

	}
}
