/*
 * Edits the saved address from the checkout's shipping list and checks both the screen it returns
 * to and the address record in the store. It also checks that a blank field is refused before
 * anything is sent.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shopstub.Model.Address;

public class EditAddressActivityTest extends CheckoutTest {

	/** SI3 and E1: edit an address from the checkout's address list. */
	@Test
	public void anAddressIsEditedFromTheAddressList() {
		review("1005-2 1 standard");
		tap("ship_View");
		tap("edit_Button");
		assertEquals(EditAddressActivity.class, top().getClass());
		assertEquals("1200 Harbor Drive, Apt 4", text("street_EditText"));
		assertEquals("California", text("province_EditText"));
		type("street_EditText", "77 Ocean Blvd");
		tap("province_View");
		// Picking Texas from the province list is what sets the stored province id checked below.
		tap("Texas");
		type("city_EditText", "Austin");
		tap("save_Button");
		assertEquals(ShippingInfoActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("street_TextView: 77 Ocean Blvd"));
		Address a = host.server.store().address("400001");
		assertEquals("77 Ocean Blvd", a.address);
		assertEquals("103", a.provinceId);
		assertTrue(a.defaultAddress);
	}

	@Test
	public void anEmptyFieldIsCalledOutAndNothingIsSent() {
		review("1005-2 1 standard");
		tap("ship_View");
		tap("edit_Button");
		// A city of a single space counts as empty: a toast asks for it, the editor stays open and
		// the store keeps San Diego.
		type("city_EditText", " ");
		tap("save_Button");
		assertEquals("Please enter the city.", toast());
		assertEquals(EditAddressActivity.class, top().getClass());
		assertEquals("San Diego", host.server.store().address("400001").city);
	}
}
