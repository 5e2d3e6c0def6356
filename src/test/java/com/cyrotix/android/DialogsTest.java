/*
 * Drives two confirmation prompts through the menu as the demo user and reads the results from the
 * store: removing a cart line and confirming an order's receipt.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shopstub.Store;

/** The two-button prompts (the update prompt's buttons are proven in MainActivityTest). */
public class DialogsTest extends HomeBase {

	@Test
	public void simplePromptCancelsOrConfirmsRemovingACartItem() {
		login();
		Store store = host.server.store();
		String owner = store.userByAccount("demo@shop.example").id;
		int lines = store.cart(owner).size();
		openHome();
		tap("menu_ImageButton");
		tap("shoppingCart_View");
		tap("delete_ImageButton");
		// On this prompt the positive button backs out and the cart keeps its line count; only the
		// negative button below removes a line.
		tap("positive_Button");
		assertFalse(screen(), screen().contains("(dialog)"));
		assertEquals(lines, store.cart(owner).size());
		tap("delete_ImageButton");
		tap("negative_Button");
		assertFalse(screen(), screen().contains("(dialog)"));
		assertEquals(lines - 1, store.cart(owner).size());
	}

	@Test
	public void twoLinePromptCancelsOrConfirmsReceipt() {
		login();
		openHome();
		tap("menu_ImageButton");
		tap("orderCenter_View");
		scrollTo("Confirm Receipt");
		tap("Confirm Receipt");
		assertTrue(screen(), screen().contains("Have you received this order?"));
		// Here the roles are the other way round: negative leaves order 300002 at status 2, and
		// positive moves it to 3.
		tap("negative_Button");
		assertFalse(screen(), screen().contains("(dialog)"));
		assertEquals(2, host.server.store().order("300002").status);
		tap("Confirm Receipt");
		tap("positive_Button");
		assertEquals(3, host.server.store().order("300002").status);
	}
}
