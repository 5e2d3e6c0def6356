package com.cyrotix.bean;

import java.util.List;

/**
 * Cached daily deals: the products and the local end time of the deal (elapsedRealtime based).
 */
public class DailyDealEntity {

	private long endTime;
	private List<ProductBean> data;

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public List<ProductBean> getData() {
		return data;
	}

	public void setData(List<ProductBean> data) {
		this.data = data;
	}
}
