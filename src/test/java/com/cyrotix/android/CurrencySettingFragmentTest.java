/*
 * Picks euros on the currency settings screen and checks that the choice reaches the app's state,
 * the stored preferences and the prices on both the shop and the wish list.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrotix.common.SharedPreferencesUtil;

import org.junit.Test;

public class CurrencySettingFragmentTest extends PersonalAppTest {

	@Test
	public void chosenCurrencyPricesTheShopAndIsMarked() {
		openFromMenu("settings_View", "currency_View");
		tap("EUR  €");
		assertEquals("EUR", demo().currency);
		assertEquals("EUR", SharedPreferencesUtil.getString("currency"));
		assertTrue(screen(), text("price_TextView").startsWith("€"));
		tap("menu_ImageButton");
		tap("backToFirst_View");
		tap("wishList_View");
		assertTrue(screen(), text("price_TextView").startsWith("€"));
		host.back();
		tap("menu_ImageButton");
		tap("settings_View");
		tap("currency_View");
		// Reopened, the list must show the tick on the euro row just chosen and not on the dollar
		// row.
		assertNotNull(find(row("EUR  €"), "selected_ImageView"));
		assertNull(find(row("USD  US $"), "selected_ImageView"));
	}
}
