package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopstub.AreaData;
import shopstub.AreaModel.PayRecord;
import shopstub.Model.Order;

/**
 * Helpers of the payment tests: an order placed through the cart, results handed back from the screen on top, pages fetched as
 * the web view would, and the stand-in's payment records.
 */
public abstract class PayTestBase extends AppTest {

	/** Logs in, checks the cart out and places the order; the pay-method chooser is then up. */
	protected Order placeOrder() {
		login();
		start(ShoppingCartActivity.class);
		tap("checkout_View");
		int before = host.server.store().orders.size();
		tap("placeOrder_Button");
		List<Order> orders = host.server.store().orders;
		return orders.size() > before ? orders.get(orders.size() - 1) : null;
	}

	/** The payment the PayPal SDK's screen on top was asked for (it is PaymentActivity's or one it started). */
	protected PayPalPayment sdkPayment() {
		Activity sdk = top();
		assertEquals(PaymentActivity.class.getName(), sdk instanceof PaymentActivity ? sdk.getClass().getName()
				: sdk.getCallingActivity().getClassName());
		return sdk.getIntent().getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
	}

	/** Logs in and checks the cart out with PayPal Express, which makes the order; PayPal's page is then up. */
	protected Order expressFromCart() {
		login();
		start(ShoppingCartActivity.class);
		tap("paypal_View");
		assertEquals(PaypalExpressActivity.class, top().getClass());
		List<Order> orders = host.server.store().orders;
		return orders.get(orders.size() - 1);
	}

	/** expressFromCart, and the buyer approves on PayPal: the address to confirm is then up. */
	protected Order expressApproved() throws Exception {
		Order o = expressFromCart();
		js("payCallback", payOnPage("approve"));
		assertEquals(PaypalExpressAddressActivity.class, top().getClass());
		return o;
	}

	/** The screen on top sets its result and closes, as the user leaving it would. */
	protected void handBack(int resultCode, Intent data) {
		Activity a = top();
		a.setResult(resultCode, data);
		a.finish();
		host.settle();
	}

	/** PayPal's answer for the payment on top, from the SDK's confirmation JSON. */
	protected Intent confirmation(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		JSONObject r = o.getJSONObject("response");
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
				String.class, String.class, String.class);
		proof.setAccessible(true);
		Constructor<PaymentConfirmation> conf = PaymentConfirmation.class.getDeclaredConstructor(String.class,
				PayPalPayment.class, ProofOfPayment.class);
		conf.setAccessible(true);
		PaymentConfirmation c = conf.newInstance(o.getJSONObject("client").getString("environment"), sdkPayment(),
				proof.newInstance(r.getString("state"), r.getString("id"), r.getString("create_time"),
						r.getString("intent"), r.optString("transaction_id", null)));
		return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, c);
	}

	protected static final String APPROVED = "{\"client\":{\"environment\":\"mock\",\"platform\":\"Android\"},"
			+ "\"response\":{\"state\":\"approved\",\"id\":\"PAY-18X32451H0459092JKO7KFUI\","
			+ "\"create_time\":\"2026-12-16T05:40:00Z\",\"intent\":\"sale\"},\"response_type\":\"payment\"}";

	/** The page at url, fetched from the stand-in as the web view would. */
	protected String page(String url) throws Exception {
		try (InputStream in = new URL(AppAllBuy.toServer(url)).openStream();
				Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** The address the web view on top loaded last. */
	protected String loadedUrl() {
		return shadowOf((WebView) view("webview")).getLastLoadedUrl();
	}

	/** The user follows a link of the page in the web view to another site, which loads in the same web view. */
	protected void followLinkToAnotherSite() {
		WebView web = (WebView) view("webview");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");
	}

	/** The page calls js2android.method(arg), the bridge the screen on top gave its web view. */
	protected void js(String method, String arg) throws Exception {
		assertTrue(host.page(method, arg));
	}

	/**
	 * The buyer follows the link with that id on PayPal's page in the web view, then the page it leads
	 * to sends the browser back to the shop, whose return page hands this JSON to payCallback.
	 */
	protected String payOnPage(String linkId) throws Exception {
		String done = page(attr(page(loadedUrl()), "id=\"" + linkId + "\" href"));
		return attr(page(attr(done, "id=\"continue\" href")), "data-callback");
	}

	/** The unescaped value of the first attribute written as name="value" in the page. */
	protected static String attr(String html, String name) {
		Matcher m = Pattern.compile(Pattern.quote(name) + "=\"([^\"]*)\"").matcher(html);
		if (!m.find()) {
			throw new AssertionError("no " + name + " in\n" + html);
		}
		return m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
	}

	/** The stand-in's payment records of that kind (paypal_native, paypal_web, paypal_express, card, log). */
	protected List<PayRecord> records(String kind) {
		List<PayRecord> out = new ArrayList<>();
		for (PayRecord r : AreaData.of(host.server.store()).payRecords) {
			if (r.kind.equals(kind)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Test code only: the order paid, as the billing service would have it. */
	protected void markPaid(Order o, String payMethod) {
		o.status = 1;
		o.payMethod = payMethod;
		o.payTime = host.server.store().now();
	}
}
