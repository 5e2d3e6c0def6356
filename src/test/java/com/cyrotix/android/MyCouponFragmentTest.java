/*
 * Checks the coupon screen opened from the personal menu. The first test reads the rendered screen
 * text line by line and keeps each title_TextView value, which proves the order of the section
 * headings and the coupons under them. It then looks inside single rows for the amount left and
 * the overdue badge. The other two tests leave the screen before its list request answers, and
 * reach the screen from a push route that UIUtil.goActivity resolves after login.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrotix.util.UIUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Config(qualifiers = "h1000dp")
public class MyCouponFragmentTest extends PersonalAppTest {

	@Test
	public void couponsShowUnderAvailableExpiredAndUsedUpTitles() {
		openFromMenu("coupon_View");
		List<String> titles = new ArrayList<>();
		// Only lines that start with the view's prefix count, and the prefix is cut off, so the
		// list holds plain titles in the order they appear on screen.
		for (String line : screen().split("\n")) {
			if (line.startsWith("title_TextView: ")) {
				titles.add(line.substring("title_TextView: ".length()));
			}
		}
		assertEquals(List.of("Available Coupons", "Maple Home & Tech: US $8 off over US $60", "US $5 off orders over US $20",
				"Expired Coupons", "US $20 off (spring sale)",
				"Used Coupons", "Northwind Fashion: US $3 off over US $15"), titles);
		assertEquals("Available: US $5.00", text(row("US $5 off orders over US $20"), "left_TextView"));
		// The expired coupon has no overdue badge but the used one does, so this test ties the
		// badge to the used section rather than to expiry.
		assertNull(find(row("US $20 off (spring sale)"), "overdue_ImageView"));
		assertNotNull(find(row("Northwind Fashion: US $3 off over US $15"), "overdue_ImageView"));
	}

	@Test
	public void leavingBeforeTheCouponsArriveLeavesTheAppRunning() {
		// openAndLeaveAtOnce is given the list's request path; the main content fragment must
		// still be on top once that late answer arrives.
		assertTrue(openAndLeaveAtOnce("coupon_View", "/promotion/coupon/list-use-out-coupons") instanceof MainContentFragment2);
	}

	@Test
	public void pushRouteOpensMyCoupons() throws Exception {
		login();
		Intent intent = new Intent();
		// goActivity maps the "/Coupon/" route to an activity class, and that class becomes the
		// intent's target.
		intent.setClass(RuntimeEnvironment.getApplication(), UIUtil.goActivity(intent, "/Coupon/", new HashMap<String, String>(), false));
		start(intent);
		assertEquals(MyCouponActivity.class, top().getClass());
		assertNotNull(screen(), view("US $5 off orders over US $20"));
	}
}
