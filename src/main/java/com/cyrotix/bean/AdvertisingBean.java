package com.cyrotix.bean;

import java.util.List;

/**
 * One advertisement of the home page strip. Its id asks for the advertisement's tag detail.
 */
public class AdvertisingBean {

	private int id;
	private String title;
	private SnapshotBean snapshotImage;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public SnapshotBean getSnapshotImage() {
		return snapshotImage;
	}

	/**
	 * Reply of the advertising list.
	 */
	public static class Advertising {
		private List<AdvertisingBean> advertisings;

		public List<AdvertisingBean> getAdvertisings() {
			return advertisings;
		}
	}
}
