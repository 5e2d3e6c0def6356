/*
 * Tests PayPal Express from the cart. expressFromCart creates the order and opens PayPal's page,
 * and the page's token is checked against the server's expressCheckouts. The page's approve or
 * cancel link leads to callback JSON that is passed to payCallback.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import shopstub.AreaData;
import shopstub.Model.Order;

/** X1: approving a PayPal Express payment on PayPal's page. */
public class PaypalExpressActivityTest extends PayTestBase {

	@Test
	public void approvingOnPayPalOpensTheAddressToConfirm() throws Exception {
		Order o = expressFromCart();
		String token = loadedUrl().replaceFirst("^https://m\\.shop\\.example/paypal/express\\?token=", "");
		assertEquals(o.orderId, AreaData.of(host.server.store()).expressCheckouts.get(token).orderId);
		js("payCallback", payOnPage("approve"));
		assertEquals(PaypalExpressAddressActivity.class, top().getClass());
		// Approval fills the address form with the buyer's name and street, but the order stays
		// unpaid at status 0.
		assertEquals("Demo Shopper", ((TextView) view("fullName_EditText")).getText().toString());
		assertEquals("1200 Harbor Drive, Apt 4", ((TextView) view("street_EditText")).getText().toString());
		assertEquals(0, o.status);
	}

	@Test
	public void aPageOfAnotherSiteCannotAnswerForPayPal() throws Exception {
		expressFromCart();
		String approved = payOnPage("approve");
		followLinkToAnotherSite();
		js("payCallback", approved);
		// An openView call naming the cart route must also be ignored once the page belongs to
		// another site.
		js("openView", "{\"allbuyaction\":{\"logicPage\":\"/Cart/\"}}");
		assertEquals(PaypalExpressActivity.class, top().getClass());
	}

	@Test
	public void cancellingOnPayPalReturnsToTheCart() throws Exception {
		expressFromCart();
		// Takes the same two-page walk as payOnPage, but follows the cancel link.
		js("payCallback", attr(page(attr(page(loadedUrl()), "id=\"cancel\" href")), "data-callback"));
		assertEquals(ShoppingCartActivity.class, top().getClass());
	}
}
