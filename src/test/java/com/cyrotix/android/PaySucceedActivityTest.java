/*
 * Tests the screen shown after a successful payment. paidWithPayPal places an order, picks PayPal,
 * marks the order paid in the store and hands an approved confirmation back from the PayPal
 * screen, after which this screen must be on top. The guest test starts the screen directly with
 * an order id and uses its deals grid, skipping the header rows by position.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrotix.bean.ProductBean;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;

import shopstub.Model.Order;

/** Y4 to Y6: the pay-succeeded screen, reached when the stand-in's order is paid. */
public class PaySucceedActivityTest extends PayTestBase {

	/** An order paid with the PayPal SDK: test code marks it paid, as only the billing service could. */
	private Order paidWithPayPal() throws Exception {
		Order o = placeOrder();
		tap("Pay with PayPal");
		// The order is marked paid before the result is handed back, so the store already reports
		// it paid when the app handles the confirmation.
		markPaid(o, "paypal");
		handBack(Activity.RESULT_OK, confirmation(APPROVED));
		assertEquals(PaySucceedActivity.class, top().getClass());
		return o;
	}

	@Test
	public void theConfirmationLeadsToMyOrders() throws Exception {
		paidWithPayPal();
		assertEquals(top().getString(R.string.view_order_detail), ((TextView) view("detailHeader_TextView")).getText().toString());
		tap("detailHeader_TextView");
		assertEquals(MyOrdersActivity.class, top().getClass());
		// The paid order now shows Awaiting shipment, with the status line directly followed by
		// place_TextView.
		assertTrue(screen(), screen().contains("status_TextView: Awaiting shipment\nplace_TextView: "));
	}

	@Test
	public void closeLeavesTheConfirmation() throws Exception {
		paidWithPayPal();
		tap("close_Button");
		// Close returns to the cart where checkout began.
		assertEquals(ShoppingCartActivity.class, top().getClass());
	}

	@Test
	public void aGuestSeesTheDailyDealsAndIsAskedToSignUp() {
		// No login happens, so the screen opens for a guest and the top view is absent.
		start(intent(PaySucceedActivity.class).putExtra("Id", "300003").putExtra("IsFinishSelf", false));
		assertNull(view("top_View"));
		StaggeredGridView grid = (StaggeredGridView) view("grid");
		// Grid positions include the header views, so the first product sits at index first; the
		// check needs at least two products after the headers.
		int first = grid.getHeaderViewsCount();
		assertTrue(grid.getAdapter().getCount() > first + 1);
		ProductBean deal = (ProductBean) grid.getAdapter().getItem(first);
		((AdapterView<?>) grid).performItemClick(null, first, 0);
		host.settle();
		assertEquals(ProductDetailsActivity.class, top().getClass());
		// The product page receives the tapped deal under the "GoodBean" extra.
		assertEquals(deal.productId, ((ProductBean) top().getIntent().getParcelableExtra("GoodBean")).productId);
		host.back();
		// For a guest the header asks the user to sign up, and tapping it leads to forced login.
		assertEquals(top().getString(R.string.sign_up_view_orders), ((TextView) view("detailHeader_TextView")).getText().toString());
		tap("detailHeader_TextView");
		assertEquals(ForceLoginActivity.class, top().getClass());
	}
}
