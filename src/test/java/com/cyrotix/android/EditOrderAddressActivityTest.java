/*
 * Changes the delivery address of the unpaid order 300003 by starting the editor directly with the
 * extras the order detail would pass, then checks that saving closes the editor and updates the
 * order.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotix.bean.AddressBean;

import org.junit.Test;

import shopstub.Model.Order;

public class EditOrderAddressActivityTest extends CheckoutTest {

	/** Started with the extras the order detail passes for the unpaid order 300003. */
	@Test
	public void anUnpaidOrdersAddressIsChanged() throws Exception {
		login();
		Order o = host.server.store().order("300003");
		// The bean is filled field by field from the order, so the editor opens on the order's
		// current address.
		AddressBean b = new AddressBean();
		b.deliveryId = o.deliveryId;
		b.countryId = o.countryId;
		b.country = o.country;
		b.provinceId = o.provinceId;
		b.province = o.province;
		b.city = o.city;
		b.address = o.address;
		b.recipients = o.recipients;
		b.mobile = o.mobile;
		b.telephone = o.telephone;
		b.postcode = o.postcode;
		EditOrderAddressActivity edit = (EditOrderAddressActivity) start(intent(EditOrderAddressActivity.class)
				.putExtra("OrderId", o.orderId).putExtra("DeliveryId", o.deliveryId).putExtra("bean", b)
				.putExtra("countryId", o.countryId).putExtra("provinceId", o.provinceId));
		assertEquals("San Diego", text("city_EditText"));
		tap("province_View");
		tap("Washington");
		type("city_EditText", "Seattle");
		type("postCode_EditText", "98101");
		tap("save_Button");
		assertTrue(edit.isFinishing() || edit.isDestroyed());
		// These read the Order fetched before the save, so they pass only when the save changes
		// that same object.
		assertEquals("Seattle", o.city);
		assertEquals("Washington", o.province);
		assertEquals("98101", o.postcode);
	}
}
