package com.cyrotix.android;

import org.junit.Test;

public class PayExploreTest extends PayTestBase {

	@Test
	public void explore() {
		placeOrder();
		tap("Pay with PayPal");
		System.out.println("EXPLORE4 " + screen());
		System.out.println("EXPLORE5 " + top().getIntent() + top().getIntent().getExtras());
		System.out.println("EXPLORE6 " + top().getCallingActivity());
	}
}
