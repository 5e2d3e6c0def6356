/*
 * Daily deal holding a long leftTime and a product list. DailyDeal wraps it in a message, and
 * DailyDeals wraps the list under data.
 */
package com.cyrotix.bean;

import java.util.List;

public class DailyDealBean {

	private long leftTime;
	private DailyDeals dailyDeals;

	public long getLeftTime() {
		return leftTime;
	}

	public DailyDeals getDailyDeals() {
		return dailyDeals;
	}

	public static class DailyDeal extends BasicMessage {
		private DailyDealBean dailyDeal;

		public DailyDealBean getDailyDeal() {
			return dailyDeal;
		}
	}

	public static class DailyDeals {
		private List<ProductBean> data;

		public List<ProductBean> getData() {
			return data;
		}

	}

}
