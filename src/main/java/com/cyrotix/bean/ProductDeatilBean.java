/*
 * Product detail fields parsed into public fields, with a Parcelable form that carries only a
 * small subset. ProductDeatil wraps one detail together with a systemTime value in a BasicMessage.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * 存放商品详情
 * 
 */
public class ProductDeatilBean implements Parcelable {

	public String id;
	public boolean onSale;
	public boolean extWishlist;
	public boolean showCompare;

	public String title;
	public String avgScore;
	public String discount;
	public int productStatus;
	public boolean guaranteedLowestPrice;
	public String description;
	public String richDescription;
	public int availableQuantity;
	public String availabilityScope;
	public String sizeChartId;
	public String originLowestPrice;
	public String originHighestPrice;
	public String finalLowestPrice;
	public String finalHighestPrice;
	public String providerId;
	public String providerName;
	public SnapshotBean snapshot;
	/**
	 * Maps each attribute name to its list of values; not parcelled.
	 */
	public Map<String, List<String>> skuAttributtes;
	public String returnPolicy;
	public long hotCakeStartTime;
	public long hotCakeEndTime;
	public List<BasicPropBean> basicPropsArray;
	public List<SkuBean> skus;
	public List<SnapshotBean> detailImages;
	public String estimatedArrival;
	public String estimatedFee;

	public int commentQuantity;
	public int soldQuantity;
	public boolean selfSupport;
	public String savedQuantity;
	public boolean hotCake;
	public boolean couponEnable;
	public int purchaseQuantityPerUserUpperLimit;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only id, title and snapshot are written; every other field of a copy rebuilt by CREATOR
	 * keeps its Java default, such as null, 0 or false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeParcelable(snapshot, PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Parcelable.Creator<ProductDeatilBean> CREATOR = new Parcelable.Creator<ProductDeatilBean>() {

		@Override
		public ProductDeatilBean createFromParcel(Parcel in) {
			// Reads the same three values in the order writeToParcel wrote them.
			ProductDeatilBean bean = new ProductDeatilBean();
			bean.id = in.readString();
			bean.title = in.readString();
			bean.snapshot = in.readParcelable(SnapshotBean.class
					.getClassLoader());
			return bean;
		}

		@Override
		public ProductDeatilBean[] newArray(int size) {
			return new ProductDeatilBean[size];
		}

	};

	public static class ProductDeatil extends BasicMessage {

		/**
		 * Neither field has a setter, so both come from parsing; systemTime stays 0 until filled.
		 */
		private long systemTime;
		private ProductDeatilBean goodDetail;

		public long getSystemTime() {
			return systemTime;
		}

		public ProductDeatilBean getGoodDetail() {
			return goodDetail;
		}

	}

}
