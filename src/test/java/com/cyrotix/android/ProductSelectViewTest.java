/*
 * Drives the product page's options panel through a user's taps and typing and checks when its
 * submit button is enabled and what the server does with a submit. Each test opens a product, taps
 * bottomBuy_Button to bring up the panel, then picks options and a quantity.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The options panel of the product page (part A's D1): what it lets through to the cart. */
public class ProductSelectViewTest extends ProductAppTest {

	/**
	 * Reads the enabled state of submit_Button as shown at that moment, so call it only after the
	 * tap or type under test.
	 */
	private boolean submitEnabled() {
		return view("submit_Button").isEnabled();
	}

	@Test
	public void submitWaitsForEveryOptionAndAQuantityWithinStockAndLimit() throws Exception {
		openProduct("1001");
		tap("bottomBuy_Button");
		tap("Red");
		assertFalse(submitEnabled());
		tap("L");
		assertTrue(submitEnabled());
		type("input_EditText", "4");
		// Red L of product 1001 has 3 in stock, so 4 is refused. The next line shows 0 is refused
		// as well.
		assertFalse("only 3 of Red L in stock", submitEnabled());
		type("input_EditText", "0");
		assertFalse(submitEnabled());
		// Two backs close the panel and then the product page before another product is opened.
		host.back();
		host.back();
		openProduct("1017");
		tap("bottomBuy_Button");
		tap("Gold");
		tap("Leather");
		type("input_EditText", "3");
		// Product 1017 allows 2 per customer, so 3 is refused even with both options chosen.
		assertFalse("2 a customer", submitEnabled());
		type("input_EditText", "2");
		assertTrue(submitEnabled());
	}

	@Test
	public void anEmptiedQuantityBlocksSubmitAndPlusOrMinusStartAgainAtOne() throws Exception {
		openProduct("1001");
		tap("bottomBuy_Button");
		tap("Blue");
		tap("S");
		// Clearing the field leaves no quantity at all. Plus and minus then count from 1 rather
		// than from the old value.
		type("input_EditText", "");
		assertFalse(submitEnabled());
		tap("plus_Button");
		assertEquals("1", ((android.widget.TextView) view("input_EditText")).getText().toString());
		assertTrue(submitEnabled());
		type("input_EditText", "");
		tap("minus_Button");
		assertEquals("1", ((android.widget.TextView) view("input_EditText")).getText().toString());
	}

	@Test
	public void theServersRefusalIsShownAndThePanelStays() throws Exception {
		openProduct("1001");
		tap("bottomBuy_Button");
		tap("Red");
		tap("L");
		type("input_EditText", "3");
		tap("submit_Button");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		host.back();
		tap("bottomBuy_Button");
		tap("Red");
		tap("L");
		// The cart already holds all 3 Red L, so this second submit is refused. The toast carries
		// the server's message and the page keeps its panel open.
		tap("submit_Button");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertEquals("Only 3 left in stock.", toast());
		assertTrue(screen(), screen().contains("submit_Button: Submit"));
	}
}
