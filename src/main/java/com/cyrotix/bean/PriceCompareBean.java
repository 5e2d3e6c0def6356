/*
 * Read-only entry of a price comparison: site logo, price, link, image, spread price and two
 * lower-price flags; PriceCompare wraps a list of them in a BasicMessage.
 */
package com.cyrotix.bean;

import java.util.ArrayList;

public class PriceCompareBean {

	private SnapshotBean websiteLogo;
	private String price;
	private boolean lowerPrice;
	private String url;
	private boolean lowerThanAllbuy;
	private String imageUrl;
	private String spreadPrice;//差价

	public SnapshotBean getWebsiteLogo() {
		return websiteLogo;
	}

	public String getPrice() {
		return price;
	}

	public boolean isLowerPrice() {
		return lowerPrice;
	}

	public String getUrl() {
		return url;
	}

	public boolean isLowerThanAllbuy() {
		return lowerThanAllbuy;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getSpreadPrice() {
		return spreadPrice;
	}

	
	/**
	 * list has no setter, so getList returns null until a parser fills it.
	 */
	public static class PriceCompare extends BasicMessage {

		private ArrayList<PriceCompareBean> list;

		public ArrayList<PriceCompareBean> getList() {
			return list;
		}
	}

}
