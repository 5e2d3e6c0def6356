/*
 * Detail record of one promotion, with start and expiry as longs, a main image and detail images;
 * PromotionDetail wraps one.
 */
package com.cyrotix.bean;

import java.util.List;

/**
 * 促销活动
 */
public class PromotionDetailBean {

	public String id;
	public String title;
	public String shortName;
	public String description;
	public int type;
	public int rank;
	public long startTime;// 开始时间
	public long expiredTime;// 结束时间
	public boolean valid;

	public SnapshotBean snapshotImage;
	public List<SnapshotBean> detailImages;

	public static class PromotionDetail {
		public PromotionDetailBean promotion;
	}

}
