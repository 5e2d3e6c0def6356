/*
 * Exercises the lightning deal screen against the stub shop server: ongoing and expired tabs,
 * refresh, reminders, sharing, grabbing a deal and buying at the current price. Rows are reached
 * through inRow, which scrolls the list to a title and returns a view inside that row. The click
 * helper and host.settle let the work a click starts finish before asserting. Tests change the
 * server store (limits, SKU ids, removed deals, a stopped server) to steer outcomes, and read the
 * store back to check reminders and cart lines.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LightningDealActivityTest extends AppTest {

	/**
	 * LIVE is an ongoing deal (the one changed through id 700001 below); SOON is the deal with id
	 * 700003 that offers a reminder.
	 */
	private static final String LIVE = "Wireless Noise-Cancelling Headphones";
	private static final String SOON = "Waterproof Laptop Backpack";

	/** Scrolls the list until the row with that title shows, and gives the row's view with that id. */
	private View inRow(String list, String title, String id) {
		ListView listView = (ListView) view(list);
		// Only rows on screen have views, so each position is selected and settled in turn until
		// the title appears or the list is exhausted; if it never appears the assert prints the
		// screen.
		for (int i = 0; i < listView.getCount() && view(title) == null; i++) {
			listView.setSelection(i);
			host.settle();
		}
		View v = view(title);
		assertNotNull(title + " not in\n" + screen(), v);
		// Climbs from the title view to the list's direct child, the row, so the id is searched
		// only in that row and not in another row with the same id.
		while (v.getParent() != listView) {
			v = (View) v.getParent();
		}
		View found = v.findViewById(getId(id));
		assertNotNull(id + " not in the row of " + title, found);
		return found;
	}

	private int getId(String name) {
		return top().getResources().getIdentifier(name, "id", top().getPackageName());
	}

	private void click(View v) {
		v.performClick();
		host.settle();
	}

	@Test
	public void showsCurrentAndExpiredDealsAndOpensAProduct() {
		start(LightningDealActivity.class);
		assertTrue(screen(), screen().contains("ONGOING"));
		inRow("lighting_ListView", LIVE, "buyNow_TextView");
		tap("expired_View");
		assertTrue(screen(), screen().contains("Bluetooth Mini Speaker"));
		tap("Bluetooth Mini Speaker");
		assertEquals(ProductDetailsActivity.class, top().getClass());
	}

	@Test
	public void refreshShowsTheServersNewState() {
		start(LightningDealActivity.class);
		host.server.store().flashDeals.removeIf(f -> f.id.equals("700003"));
		assertTrue(host.pull("lighting_PullView"));
		ListView list = (ListView) view("lighting_ListView");
		// Every position is selected in turn so each row gets laid out once, and the removed
		// deal's title must be absent at every step.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			host.settle();
			assertFalse(screen(), screen().contains(SOON));
		}
	}

	@Test
	public void remindMeAndCancelTheReminder() {
		login();
		start(LightningDealActivity.class);
		click(inRow("lighting_ListView", SOON, "remindMe_TextView"));
		// The reminder is checked on the server: the deal's notify list gains and then loses the
		// same user id the cart lookup uses.
		assertTrue(host.server.store().flashDeal("700003").notify.contains("500001"));
		click(inRow("lighting_ListView", SOON, "cancelRemind_TextView"));
		assertFalse(host.server.store().flashDeal("700003").notify.contains("500001"));
		assertEquals(View.VISIBLE, inRow("lighting_ListView", SOON, "remindMe_TextView").getVisibility());
	}

	@Test
	public void shareADeal() {
		start(LightningDealActivity.class);
		click(inRow("lighting_ListView", LIVE, "share_ImageView"));
		// host.outside records intents sent out of the app; the first one wraps the send intent
		// under EXTRA_INTENT, and its text must name the deal.
		Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(LIVE));
	}

	@Test
	public void grabADealShareTheWinAndLeaveToTheCart() {
		login();
		start(LightningDealActivity.class);
		click(inRow("lighting_ListView", LIVE, "buyNow_TextView"));
		assertEquals(LightningDealSucceedActivity.class, top().getClass());
		tap("share_TextView");
		Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("59.00"));
		// Backing out of the success screen raises a dialog whose negative button leads to the
		// cart, where the won deal's SKU must be.
		host.back();
		assertTrue(screen(), screen().contains("(dialog)"));
		tap("negative_Button");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		assertTrue(inCart("1029-1"));
	}

	private boolean inCart(String skuId) {
		return host.server.store().cart("500001").stream().anyMatch(line -> line.skuId.equals(skuId));
	}

	@Test
	public void checkOutAfterWinningThenASecondGrabIsRefused() {
		login();
		start(LightningDealActivity.class);
		click(inRow("lighting_ListView", LIVE, "buyNow_TextView"));
		tap("checkOut_TextView");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		host.back();
		assertEquals(LightningDealActivity.class, top().getClass());
		click(inRow("lighting_ListView", LIVE, "buyNow_TextView"));
		assertTrue(screen(), screen().contains("(dialog)"));
		tap("negative_Button");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		host.back();
		tap("cart_View");
		assertEquals(ShoppingCartActivity.class, top().getClass());
	}

	@Test
	public void aFailedGrabOffersTheCurrentPrice() {
		login();
		start(LightningDealActivity.class);
		View buy = inRow("lighting_ListView", LIVE, "buyNow_TextView");
		// The limit drops to zero after the row is found but before the click, so the screen still
		// offers the grab while the server refuses it.
		host.server.store().flashDeal("700001").fsLimit = 0;
		click(buy);
		assertTrue(screen(), screen().contains("(dialog)"));
		tap("negative_Button");
		assertEquals(ShoppingCartActivity.class, top().getClass());
		assertTrue(inCart("1029-1"));
	}

	@Test
	public void cancelWaitingClosesTheWaitingDialog() {
		login();
		start(LightningDealActivity.class);
		inRow("lighting_ListView", LIVE, "buyNow_TextView").performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		waiting.findViewById(getId("cancel_ImageView")).performClick();
		// Idling the main looper for one second runs the delayed tasks that dismiss the dialog.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(waiting.isShowing());
	}

	@Test
	public void aDealWithNoneLeftBuysAtTheCurrentPrice() {
		login();
		// Here the limit is zero before start(), so the row offers buy_TextView, which goes
		// straight to the cart.
		host.server.store().flashDeal("700001").fsLimit = 0;
		start(LightningDealActivity.class);
		click(inRow("lighting_ListView", LIVE, "buy_TextView"));
		assertEquals(ShoppingCartActivity.class, top().getClass());
		assertTrue(inCart("1029-1"));
	}

	@Test
	public void withTheServerDownTheSpinnerStopsOnBothTabs() {
		// With the server stopped, loading must still end on both tabs: no loading_View after
		// start() or after switching to expired.
		host.server.stop();
		start(LightningDealActivity.class);
		assertNull(screen(), view("loading_View"));
		tap("expired_View");
		assertNull(screen(), view("loading_View"));
	}

	@Test
	public void anExpiredDealWithoutItsSkuStillShowsAndOpensItsProduct() {
		// The expired deal points at a SKU the store lacks, yet its row must still show and open
		// the product.
		host.server.store().flashDeal("700004").skuId = "1030-gone";
		start(LightningDealActivity.class);
		tap("expired_View");
		tap("Bluetooth Mini Speaker");
		assertEquals(ProductDetailsActivity.class, top().getClass());
	}
}
