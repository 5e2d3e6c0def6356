/*
 * Drives the address form end to end against the test shop server. One test saves the first
 * address from checkout and lands on the order review. The other walks the form's validation order
 * and the typed-province fallback.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import shopstub.Model.Address;

public class AddNewAddressActivityTest extends CheckoutTest {

	@Test
	public void theFirstAddressAtCheckoutIsSavedAndTheReviewOpens() {
		// A cart line in fill's "skuId qty shippingType" form: one of sku 1005-2 with standard
		// shipping.
		openCart("1005-2 1 standard");
		// With no saved address, checkout opens the address form instead of the review.
		host.server.store().addresses.clear();
		tap("checkout_View");
		assertEquals(AddNewAddressActivity.class, top().getClass());
		type("fullName_EditText", "Ann Lee");
		tap("country_View");
		tap("Germany");
		tap("province_View");
		tap("Bavaria");
		assertEquals("Bavaria", text("province_EditText"));
		// Changing the country clears the province picked for the old one.
		tap("country_View");
		tap("United States");
		assertEquals("", text("province_EditText"));
		tap("province_View");
		tap("New York");
		type("city_EditText", "Albany");
		type("street_EditText", "5 Elm St");
		type("postCode_EditText", "12207");
		type("mobile_EditText", "5185550100");
		tap("save_Button");
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertEquals("5 Elm St", text("street_TextView"));
		// The server keeps ids rather than names for country and province, and this first address
		// is made the default.
		Address a = host.server.store().addresses.get(0);
		assertEquals("1", a.countryId);
		assertEquals("102", a.provinceId);
		assertTrue(a.defaultAddress);
	}

	@Test
	public void theFirstEmptyFieldIsCalledOutAndAProvinceWithoutAListIsTyped() {
		login();
		start(intent(AddNewAddressActivity.class).putExtra("defaultAddress", false));
		tap("save_Button");
		assertEquals("Please enter the full name.", toast());
		type("fullName_EditText", "Ann Lee");
		tap("save_Button");
		assertEquals("Please choose the country.", toast());
		tap("country_View");
		tap("United Kingdom");
		tap("province_View");
		assertEquals(AddNewAddressActivity.class, top().getClass());
		// United Kingdom has no province list, so the tap opens nothing and the province is typed
		// instead.
		assertEquals(null, view("province_ImageView"));
		type("province_EditText", "Kent");
		tap("save_Button");
		assertEquals("Please enter the city.", toast());
		assertTrue(view("city_EditText").isFocused());
		assertEquals(2, host.server.store().addresses.size());
	}
}
