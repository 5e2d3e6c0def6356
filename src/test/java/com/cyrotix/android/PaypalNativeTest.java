/*
 * Runs the native PayPal SDK payment from the review, order-details and my-orders screens. Each
 * test taps "Pay with PayPal", reads the PayPalPayment the app handed to the SDK through
 * sdkPayment(), then returns the SDK's answer with handBack. It then checks the toast, the screen
 * on top and the server's records. An approved confirmation still ends in "Payment failed." with
 * the order at status 0.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyrotix.bean.OrderBean;
import com.paypal.android.sdk.payments.PayPalService;

import org.junit.Test;

import java.util.List;

import shopstub.AreaModel.PayRecord;
import shopstub.Model.Order;

/** Y1, MO3, OD2: paying with the PayPal SDK, which the stand-in never verifies. */
public class PaypalNativeTest extends PayTestBase {

	@Test
	public void reviewOrderPaysThroughTheSdkAndShowsTheUnpaidAnswer() throws Exception {
		Order o = placeOrder();
		tap("Pay with PayPal");
		// The amount in the payment JSON must equal the order's actualPay string exactly, so any
		// change in amount formatting fails here.
		assertEquals(o.actualPay, sdkPayment().toJSONObject().getString("amount"));
		String config = top().getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString();
		// The configuration extra must name the mock environment and the client id from resources.
		assertTrue(config, config.contains("environment:mock, client_id:" + top().getString(R.string.paypal_client_id)));

		handBack(Activity.RESULT_OK, confirmation(APPROVED));
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertEquals("Payment failed.", toast());
		List<PayRecord> tries = records("paypal_native");
		assertEquals(1, tries.size());
		// The record must carry the payment id from the approved confirmation, which shows the app
		// forwarded the SDK's answer to the server.
		assertTrue(tries.get(0).content, tries.get(0).content.contains("PAY-18X32451H0459092JKO7KFUI"));
		assertEquals(0, o.status);
	}

	@Test
	public void cancellingTheSdkLeavesTheOrderUnpaidOnTheReviewScreenToPayAgain() throws Exception {
		Order o = placeOrder();
		tap("Pay with PayPal");
		handBack(Activity.RESULT_CANCELED, null);
		assertEquals(ReviewOrderActivity.class, top().getClass());
		// No "(dialog)" in the screen dump means the wait dialog was dismissed.
		assertFalse(screen(), screen().contains("(dialog)"));
		assertTrue(records("paypal_native").isEmpty());
		assertEquals(0, o.status);
		// Placing the order again must reuse the unpaid order rather than create one, so the order
		// count is unchanged and the SDK gets the same amount.
		int orders = host.server.store().orders.size();
		tap("placeOrder_Button");
		assertEquals(orders, host.server.store().orders.size());
		tap("Pay with PayPal");
		assertEquals(o.actualPay, sdkPayment().toJSONObject().getString("amount"));
	}

	@Test
	public void aNetworkErrorOnThePayInfoClosesTheWaitDialogAndSaysSo() throws Exception {
		placeOrder();
		// With the server stopped, the pay-info request fails, so the app must stay on the review
		// screen with the failure tip.
		host.server.stop();
		tap("Pay with PayPal");
		assertEquals(ReviewOrderActivity.class, top().getClass());
		assertFalse(screen(), screen().contains("(dialog)"));
		assertEquals(top().getString(R.string.pay_failed_tip), toast());
	}

	@Test
	public void orderDetailsPaysAnUnpaidOrderAndLogsTheFailure() throws Exception {
		login();
		OrderBean bean = new OrderBean();
		// assertLogged reads order 300003 by this same id, so the two must match.
		bean.orderId = "300003";
		start(intent(OrderDetailsActivity.class).putExtra("bean", bean));
		tap("payOrConfirm_Button");
		tap("Pay with PayPal");
		// sdkPayment() is called here only to require that the SDK was launched.
		sdkPayment();
		handBack(Activity.RESULT_OK, confirmation(APPROVED));
		assertEquals(OrderDetailsActivity.class, top().getClass());
		assertEquals("Payment failed.", toast());
		assertLogged();
	}

	@Test
	public void myOrdersPaysAnUnpaidOrderAndLogsTheFailure() throws Exception {
		login();
		start(MyOrdersActivity.class);
		// The first "Pay Now" shown is tapped, and assertLogged assumes it belongs to order
		// 300003.
		tap("Pay Now");
		tap("Pay with PayPal");
		sdkPayment();
		handBack(Activity.RESULT_OK, confirmation(APPROVED));
		assertEquals(MyOrdersActivity.class, top().getClass());
		assertEquals("Payment failed.", toast());
		assertLogged();
	}

	/**
	 * Requires exactly one log record whose content equals the first paypal_native record, with
	 * order 300003 still at status 0.
	 */
	private void assertLogged() {
		List<PayRecord> logs = records("log");
		assertEquals(1, logs.size());
		assertEquals(records("paypal_native").get(0).content, logs.get(0).content);
		assertEquals(0, host.server.store().order("300003").status);
	}
}
