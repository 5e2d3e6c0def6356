/*
 * Detail record with a title, a cover, creator fields, like and comment counts, follow and like
 * flags and an item list. BeautyDetail wraps it under the field view.
 */
package com.cyrotix.bean;

import java.util.List;

public class BeautyDetailBean {
	public String id;
	public String title;
	public SnapshotBean coverImage;
	public long createTime;
	public String creatorId;
	public String creatorType;
	public String creatorName;
	public SnapshotBean creatorAvatar;
	public int totalLike;
	public int totalComment;
	public boolean follow;
	public boolean like;
	public List<BeautyDeatailItemBean> itemList;

	public static class BeautyDetail {
		public BeautyDetailBean view;
	}
}
