/*
 * Opens a promotion page the way a banner or sale-time row routes to it, and checks its title and
 * product grid, opening a product, saving to the wishlist, and how it copes with an empty, unknown
 * or unreachable promotion. Expected ids come straight from the stub server's AreaData, so the
 * tests follow its data.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyrotix.bean.ProductBean;
import com.cyrotix.util.UIUtil;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import shopstub.AreaData;
import shopstub.AreaModel.Promotion;

public class PromotionDetailActivityTest extends GridTest {

	/** Opens the promotion the way a banner or a sale-time row does: through UIUtil. */
	private void open(String promotionId) {
		Intent i = new Intent();
		// goActivity fills the intent's extras from the route and the promotionId map and returns
		// the class to launch. The class is then set against the application context.
		Class<?> target = UIUtil.goActivity(i, "/Promotion/Detail/", Collections.singletonMap("promotionId", promotionId), false);
		i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), target);
		start(i);
		assertEquals(PromotionDetailActivity.class, top().getClass());
	}

	/**
	 * The wishlist of user 500001 in the stub store, read directly so a save or unsave can be
	 * checked on the server side.
	 */
	private List<String> wishlist() {
		return host.server.store().user("500001").wishlist;
	}

	@Test
	public void showsThePromotionAndItsProductsAndOpensOne() {
		open("P1");
		assertEquals("Summer", ((TextView) view("title_TextView")).getText().toString());
		assertEquals(AreaData.of(host.server.store()).promotion("P1").productIds, shown("gridview"));
		tap("price_TextView");
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains(host.server.store().product("1001").title));
	}

	@Test
	public void saveAndUnsaveAProductLoggedInOrAskToLogIn() {
		open("P1");
		tap("save_RelativeLayout");
		// A guest's save goes to the login page. After login() the promotion must be reopened to
		// get a logged-in page.
		assertEquals(ForceLoginActivity.class, top().getClass());
		login();
		open("P1");
		// The save control's tag holds the ProductBean of its cell, which gives the id the server
		// should record.
		String id = ((ProductBean) view("save_RelativeLayout").getTag()).productId;
		assertFalse(wishlist().contains(id));
		tap("save_RelativeLayout");
		assertTrue(wishlist().contains(id));
		assertEquals("Saved", ((TextView) view("save_TextView")).getText().toString());
		tap("save_RelativeLayout");
		assertFalse(wishlist().contains(id));
		assertEquals("Save", ((TextView) view("save_TextView")).getText().toString());
	}

	@Test
	public void anEmptyUnknownOrUnreachablePromotionStopsTheSpinner() {
		// Emptying P5's product list in the store makes the page load an empty promotion. P9 is an
		// id with no promotion, and stopping the server covers a failed request.
		Promotion p = AreaData.of(host.server.store()).promotion("P5");
		p.productIds.clear();
		open("P5");
		assertNull(screen(), view("loading_View"));
		open("P9");
		assertNull(screen(), view("loading_View"));
		host.server.stop();
		open("P1");
		assertNull(screen(), view("loading_View"));
	}

	@Test
	public void aFailedPromotionLoadCanBePulledAgain() {
		String server = System.getProperty("shop.server");
		// Points the app at port 1 on loopback so the first load fails. The real address is
		// restored before the pull, so the retry reaches the stub server.
		System.setProperty("shop.server", "http://127.0.0.1:1");
		open("P1");
		System.setProperty("shop.server", server);
		assertTrue(screen(), host.pull("refresh_View"));
		assertEquals(AreaData.of(host.server.store()).promotion("P1").productIds, shown("gridview"));
	}
}
