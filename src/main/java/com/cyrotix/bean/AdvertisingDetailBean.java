/*
 * Advertising detail made of tags, each tag holding an id, a name and a list of products.
 */
package com.cyrotix.bean;

import java.util.List;

public class AdvertisingDetailBean {

	private List<TagBean> tags;

	public List<TagBean> getTags() {
		return tags;
	}

	/**
	 * Non-static inner class, so building one by hand needs an enclosing AdvertisingDetailBean
	 * instance.
	 */
	public class TagBean {
		private int id;

		private String name;

		public List<ProductBean> products;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<ProductBean> getProducts() {
			return products;
		}

	}

	public class AdvertisingDetail {
		private AdvertisingDetailBean advertising;

		public AdvertisingDetailBean getAdvertising() {
			return advertising;
		}
	}
}
