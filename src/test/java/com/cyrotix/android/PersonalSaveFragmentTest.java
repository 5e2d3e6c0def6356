/*
 * Checks the Save tab, which is shown first when the personal centre opens. Saved products read
 * "Saved", tapping a price opens product details for that product, and the row's save control
 * removes product 1003 from the server wishlist and adds it back.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyrotix.bean.ProductBean;

import org.junit.Test;

public class PersonalSaveFragmentTest extends PersonalAppTest {

	@Test
	public void savedProductsAreListedAndOpen() {
		openFromMenu("portrait_View");
		// Rows are found by price text, so each price here must be unique on the screen.
		assertEquals("Saved", text(row("US $9.99"), "save_TextView"));
		assertEquals("Saved", text(row("US $39.99"), "save_TextView"));
		tap("US $9.99");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertEquals("1003", ((ProductBean) top().getIntent().getParcelableExtra("GoodBean")).productId);
	}

	@Test
	public void saveButtonUnsavesAndSavesAgain() {
		openFromMenu("portrait_View");
		View cell = row("US $9.99");
		// The same cell view is kept across taps, so its label must update in place.
		tap(cell, "save_RelativeLayout");
		assertEquals("Save", text(cell, "save_TextView"));
		assertFalse(demo().wishlist.contains("1003"));
		tap(cell, "save_RelativeLayout");
		assertEquals("Saved", text(cell, "save_TextView"));
		assertTrue(demo().wishlist.contains("1003"));
	}
}
