/*
 * Parcelable list row of an advertorial, so it can travel in intents and bundles. writeToParcel
 * and CREATOR handle the same seven fields in the same order. A field added to one must be added
 * at the same position in the other, or every later read gets the wrong value. BeautyList and
 * LikeBeautyList only wrap the row lists of two replies.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One advertorial of a list: what its row shows. BeautyDetailBean is the full advertorial.
 */
public class BeautyBean implements Parcelable {
	public String id;
	public String title;
	public SnapshotBean coverImage;
	public String creatorName;
	public SnapshotBean creatorAvatar;
	public int totalLike;
	public int totalComment;

	/**
	 * CREATOR builds each bean from this no-argument constructor and then fills its public fields.
	 */
	public BeautyBean() {
	}

	/**
	 * Reply of the advertorial list.
	 */
	public static class BeautyList {
		public ArrayList<BeautyBean> list;
	}

	/**
	 * Reply of the list of advertorials the user likes.
	 */
	public static class LikeBeautyList {
		public ArrayList<BeautyBean> advertorialVos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		// Nested snapshots are written with their class name and read back with SnapshotBean's
		// class loader; a null image stays null.
		dest.writeParcelable(coverImage, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(creatorName);
		dest.writeParcelable(creatorAvatar, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(totalLike);
		dest.writeInt(totalComment);
	}

	public static final Creator<BeautyBean> CREATOR = new Creator<BeautyBean>() {

		@Override
		public BeautyBean createFromParcel(Parcel source) {
			BeautyBean bean = new BeautyBean();
			bean.id = source.readString();
			bean.title = source.readString();
			bean.coverImage = source.readParcelable(SnapshotBean.class.getClassLoader());
			bean.creatorName = source.readString();
			bean.creatorAvatar = source.readParcelable(SnapshotBean.class.getClassLoader());
			bean.totalLike = source.readInt();
			bean.totalComment = source.readInt();
			return bean;
		}

		@Override
		public BeautyBean[] newArray(int size) {
			return new BeautyBean[size];
		}
	};
}
