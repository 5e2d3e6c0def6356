package com.cyrotix.android;

import org.junit.Test;

public class PersonalExploreTmpTest extends PersonalAppTest {

	@Test
	public void explore() {
		login();
		start(MainActivity.class);
		host.server.store().sessions.clear();
		demo().token = null;
		for (String item : new String[] {"coupon_View", "wishList_View", "notification_View"}) {
			tap("menu_ImageButton");
			tap(item);
			System.out.println("ITEM " + item + "\n" + screen());
			while (top().getClass() != MainActivity.class) host.back();
			host.back();
			login();
			host.server.store().sessions.clear();
			demo().token = null;
			while (top().getClass() != MainActivity.class) host.back();
		}
	}
}
