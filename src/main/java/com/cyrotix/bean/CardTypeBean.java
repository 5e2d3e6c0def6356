package com.cyrotix.bean;

import java.util.List;

/**
 * A credit card brand that can be paid with: its id (the card type code) and its logo.
 */
public class CardTypeBean {

	private String id;
	private SnapshotBean snapshotImage;

	public String getId() {
		return id;
	}

	public SnapshotBean getSnapshotImage() {
		return snapshotImage;
	}

	/**
	 * Reply of the card type list.
	 */
	public static class CardTypeList extends PayBasicBean {
		private List<CardTypeBean> object;

		public List<CardTypeBean> getObject() {
			return object;
		}
	}
}
