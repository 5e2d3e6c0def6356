/*
 * Describes one payment option (its id, name, checkout and sandbox checkout URLs, image and a
 * useNative flag) through plain getters and setters; the nested PayMethod wraps a list of them.
 */
package com.cyrotix.bean;

import java.util.List;

public class PayMethodBean {

	private String id;
	private String name;
	private String checkOutUrl;
	private String sandboxCheckOutUrl;
	private boolean useNative;
	private SnapshotBean snapshotImage;

	public String getSandboxCheckOutUrl() {
		return sandboxCheckOutUrl;
	}

	public void setSandboxCheckOutUrl(String sandboxCheckOutUrl) {
		this.sandboxCheckOutUrl = sandboxCheckOutUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCheckOutUrl() {
		return checkOutUrl;
	}

	public void setCheckOutUrl(String checkOutUrl) {
		this.checkOutUrl = checkOutUrl;
	}

	public SnapshotBean getSnapshotImage() {
		return snapshotImage;
	}

	public void setSnapshotImage(SnapshotBean snapshotImage) {
		this.snapshotImage = snapshotImage;
	}

	public boolean isUseNative() {
		return useNative;
	}

	public void setUseNative(boolean useNative) {
		this.useNative = useNative;
	}

	public static class PayMethod {
		
		/**
		 * Has no setter, so the list is filled only by reflection-based parsing; until then
		 * getObject returns null.
		 */
		private List<PayMethodBean> object;

		public List<PayMethodBean> getObject() {
			return object;
		}

	}

}
