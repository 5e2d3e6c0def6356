package com.cyrotix.android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.robolectric.annotation.Config;

import java.util.List;

import shopstub.Model.CartLine;
import shopstub.Store;

/**
 * Shared steps of the cart, checkout and address tests: the demo user's cart filled on the
 * stand-in, the cart opened and checked out. A tall phone, so a whole cart or order fits.
 */
@Config(qualifiers = "h1600dp")
public abstract class CheckoutTest extends AppTest {

	static final String DEMO = "500001";

	/** Puts lines "skuId qty shippingType" into the cart of the owner on the stand-in. */
	static void fill(Store store, String owner, String... lines) {
		List<CartLine> cart = store.cart(owner);
		cart.clear();
		for (String line : lines) {
			String[] f = line.split(" ");
			CartLine l = new CartLine();
			l.skuId = f[0];
			l.quantity = Integer.parseInt(f[1]);
			l.shippingType = f[2];
			cart.add(l);
		}
	}

	/** Logs in, fills the cart and opens it. */
	protected void openCart(String... lines) {
		login();
		fill(host.server.store(), DEMO, lines);
		start(ShoppingCartActivity.class);
	}

	/** Opens the cart with these lines and checks out to the order review. */
	protected void review(String... lines) {
		openCart(lines);
		tap("checkout_View");
		assertEquals(screen(), ReviewOrderActivity.class, top().getClass());
	}

	protected String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}
}
