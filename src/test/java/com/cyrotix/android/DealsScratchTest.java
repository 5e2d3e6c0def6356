package com.cyrotix.android;

import org.junit.Test;

public class DealsScratchTest extends HomeBase {
	@Test
	public void look() {
		start(DailyDealActivity.class);
		System.out.println("SCR1 " + screen());
		android.content.Intent i = intent(PromotionDetailActivity.class);
		i.putExtra("Id", "P1");
		start(i);
		System.out.println("SCR2 " + screen());
		start(TrendingNowActivity.class);
		System.out.println("SCR3 " + screen());
		start(SaleTimeActivity.class);
		System.out.println("SCR4 " + screen());
		android.content.Intent r = intent(RecommendActivity.class);
		start(r);
		System.out.println("SCR5 " + screen());
		android.content.Intent b = intent(BeautyDetailActivity.class);
		com.cyrotix.bean.BeautyBean bb = new com.cyrotix.bean.BeautyBean();
		bb.id = "800001";
		b.putExtra("Bean", bb);
		start(b);
		System.out.println("SCR6 " + screen());
	}
}
