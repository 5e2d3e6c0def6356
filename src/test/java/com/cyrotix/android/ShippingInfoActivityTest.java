/*
 * Tests the checkout's address list, opened from the order review. The cases are choosing an
 * address for the order, making one the default, deleting with a confirmation, and adding a new
 * address. The stub store begins with two addresses, 400001 in San Diego (the default) and 400002
 * in London.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class ShippingInfoActivityTest extends CheckoutTest {

	/** The checkout's address list, opened from the order review. */
	private void openList() {
		review("1005-2 1 standard");
		tap("ship_View");
		assertEquals(ShippingInfoActivity.class, top().getClass());
	}

	@Test
	public void listsMyAddressesAndTheChosenOneGoesBackToTheReview() {
		openList();
		String s = screen();
		assertTrue(s, s.contains("country_TextView: San Diego, California, 92101, United States"));
		assertTrue(s, s.contains("country_TextView: London, Greater London, NW1 6XE, United Kingdom"));
		ListView list = (ListView) view("listView");
		// The default address's check button starts selected.
		assertTrue(list.getChildAt(0).findViewById(R.id.check_Button).isSelected());
		assertFalse(list.getChildAt(1).findViewById(R.id.check_Button).isSelected());
		tap("22 Baker Row");
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertEquals("22 Baker Row", text("street_TextView"));
	}

	@Test
	public void makingAnAddressTheDefaultChoosesIt() {
		openList();
		((ListView) view("listView")).getChildAt(1).findViewById(R.id.check_Button).performClick();
		host.settle();
		assertTrue(host.server.store().address("400002").defaultAddress);
		assertFalse(host.server.store().address("400001").defaultAddress);
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertEquals("22 Baker Row", text("street_TextView"));
	}

	@Test
	public void deletingAsksFirstAndTheLastOneLeavesTheEmptyList() {
		openList();
		tap("delete_Button");
		// Here negative_Button cancels, so both addresses remain. Each positive_Button deletes the
		// first row, starting with 1200 Harbor Drive.
		tap("negative_Button");
		assertEquals(2, host.server.store().addresses.size());
		tap("delete_Button");
		tap("positive_Button");
		assertEquals(1, host.server.store().addresses.size());
		assertFalse(screen(), screen().contains("1200 Harbor Drive"));
		tap("delete_Button");
		tap("positive_Button");
		assertTrue(host.server.store().addresses.isEmpty());
		// Once the last address is gone the list shows its add button, and the review shows it has
		// no address.
		assertTrue(screen(), view("add_Button") != null);
		host.back();
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertTrue(screen(), view("empty_TextView") != null);
	}

	@Test
	public void anAddedAddressJoinsTheList() {
		openList();
		tap("add_ImageButton");
		assertEquals(AddNewAddressActivity.class, top().getClass());
		type("fullName_EditText", "Ann Lee");
		tap("country_View");
		tap("Canada");
		tap("province_View");
		tap("Ontario");
		type("city_EditText", "Toronto");
		type("street_EditText", "9 King St W");
		type("postCode_EditText", "M5H 1A1");
		type("mobile_EditText", "4165550199");
		tap("save_Button");
		assertEquals(ShippingInfoActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("street_TextView: 9 King St W"));
		assertEquals(3, host.server.store().addresses.size());
		// The new address is appended third and does not become the default.
		assertFalse(host.server.store().addresses.get(2).defaultAddress);
	}
}
