/*
 * Describes an image by id, URL, width and height, and carries it through an Android Parcel.
 * CREATOR hands the parcel to the private constructor, which reads id, width, height and url in
 * the order writeToParcel writes them.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrotix.util.StringUtil;

/**
 * Snapshot Bean
 * 
 */
public class SnapshotBean extends BaseBean implements Parcelable {

	public String id;
	public String url;
	public double height;
	public double width;

	/**
	 * Sets size and URL only; id stays null.
	 */
	public SnapshotBean(double width, double height, String url) {
		this.width = width;
		this.height = height;
		this.url = url;
	}

	public SnapshotBean() {

	}

	/**
	 * True only when StringUtil.isNull does not flag url and both sides are positive; for example
	 * width 200 with height 0 gives false.
	 */
	public boolean enabled() {
		return !StringUtil.isNull(url) && !(width <= 0.0) && !(height <= 0.0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeDouble(width);
		dest.writeDouble(height);
		dest.writeString(url);
	}

	/**
	 * Reads in write order; a change to writeToParcel needs the same change here.
	 */
	private SnapshotBean(Parcel source) {
		id = source.readString();
		width = source.readDouble();
		height = source.readDouble();
		url = source.readString();
	}

	public static final Creator<SnapshotBean> CREATOR = new Creator<SnapshotBean>() {

		@Override
		public SnapshotBean createFromParcel(Parcel source) {
			return new SnapshotBean(source);
		}

		@Override
		public SnapshotBean[] newArray(int size) {
			return new SnapshotBean[size];
		}
	};
}
