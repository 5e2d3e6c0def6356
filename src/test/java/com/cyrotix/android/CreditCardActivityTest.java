/*
 * Pays an order by card against the test shop server, which declines the cards used here, and
 * checks what the screen sends and shows. placeOrder and records come from PayTestBase. records
 * lists the payment attempts the server logged for a method, so an empty list shows that nothing
 * was sent. checkMarks counts the ticked card types, so the tests can check that only one is
 * chosen.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import shopstub.AreaModel.PayRecord;
import shopstub.Model.Order;

/** Y3, Y3d: paying an order by card, which the stand-in declines, or leaving it for later. */
public class CreditCardActivityTest extends PayTestBase {

	private Order payByCard() {
		Order o = placeOrder();
		tap("Pay with Credit or debit card");
		assertEquals(CreditCardActivity.class, top().getClass());
		return o;
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	/** How many card types show their check mark. */
	private int checkMarks() {
		ViewGroup types = (ViewGroup) view("card_FlowLayout");
		int n = 0;
		for (int i = 0; i < types.getChildCount(); i++) {
			// Each card-type child has its own select_ImageView, and a visible one means that type
			// is chosen.
			n += types.getChildAt(i).findViewById(R.id.select_ImageView).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theSavedCardIsDeclinedAndTheOrderStaysUnpaid() {
		Order o = payByCard();
		// The amount shown must end with the order's actualPay, whatever prefix the price text
		// carries.
		assertTrue(text("price_TextView"), text("price_TextView").endsWith(o.actualPay));
		// The saved card fills the form with its masked number and expiry, so only the CVV is
		// typed.
		assertEquals("4111 **** **** 1111", text("number_EditText"));
		assertEquals("12", text("month_EditText"));
		assertEquals("29", text("year_EditText"));
		type("securityCode_EditText", "123");
		tap("pay_Button");
		assertEquals(CreditCardActivity.class, top().getClass());
		assertEquals(top().getString(R.string.pay_failed_tip), toast());
		List<PayRecord> tries = records("card");
		assertEquals(1, tries.size());
		assertTrue(tries.get(0).content, tries.get(0).content.contains("card *1111: Your card was declined"));
		assertEquals(0, o.status);
	}

	@Test
	public void aNewCardIsSentOnlyWithATypeNumberFullDateAndCvv() {
		payByCard();
		((ViewGroup) view("card_FlowLayout")).getChildAt(1).performClick();
		host.settle();
		assertEquals(1, checkMarks());
		assertEquals("", text("number_EditText"));
		type("number_EditText", "5555555555554444");
		type("month_EditText", "5");
		type("year_EditText", "28");
		type("securityCode_EditText", "123");
		// A one-digit month is refused, and so is the missing CVV below; neither try reaches the
		// server, since records stays empty.
		tap("pay_Button");
		type("month_EditText", "05");
		type("securityCode_EditText", "");
		tap("pay_Button");
		assertTrue(records("card").isEmpty());
		type("securityCode_EditText", "123");
		tap("pay_Button");
		assertEquals(1, records("card").size());
		assertTrue(records("card").get(0).content.contains("card *4444: Your card was declined"));
	}

	@Test
	public void anotherSavedCardCanBeChosen() {
		payByCard();
		tap("changeCard_TextView");
		assertEquals(MyCreditCardsActivity.class, top().getClass());
		tap("5555 **** **** 4444");
		assertEquals(CreditCardActivity.class, top().getClass());
		assertEquals("5555 **** **** 4444", text("number_EditText"));
		assertEquals("05", text("month_EditText"));
		assertEquals(1, checkMarks());
	}

	@Test
	public void payLaterLeavesForTheUnpaidOrdersDetails() {
		Order o = payByCard();
		tap("cancel_Button");
		assertTrue(screen(), screen().contains(top().getString(R.string.cancel_pay_tip)));
		tap("negative_Button");
		assertEquals(CreditCardActivity.class, top().getClass());
		// Back raises the same dialog again, and its positive button leaves for the order details
		// with the order still at status 0.
		host.back();
		tap("positive_Button");
		assertEquals(OrderDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(o.serialNo));
		assertEquals(0, o.status);
	}
}
