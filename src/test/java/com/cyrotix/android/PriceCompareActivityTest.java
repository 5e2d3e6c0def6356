/*
 * Starts every test on the price comparison page for product 1001, opened from its product page.
 * An offer opens the other shop's page in an in-app web view without the user token. Sharing sends
 * the product name and link. The support text's clickable span starts a mail to support.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class PriceCompareActivityTest extends ProductAppTest {

	/**
	 * JUnit runs ProductAppTest's loggedOut first, so the comparison always opens logged out.
	 */
	@Before
	public void openComparison() throws Exception {
		openProduct("1001");
		tap("priceCompare_TextView");
		assertEquals(PriceCompareActivity.class, top().getClass());
	}

	@Test
	public void anOfferOpensTheOtherShopsPage() {
		tap("US $29.49");
		assertEquals(AllWebActivity.class, top().getClass());
		// startsWith allows query parameters after the offer URL, and the userToken check covers
		// them.
		assertTrue(webPage(), webPage().startsWith("http://www.market-a.example/item/1001"));
		assertFalse("the user's identity goes to no other shop", webPage().contains("userToken"));
	}

	@Test
	public void sharesTheComparisonWithTheProductLink() {
		tap("share_Button");
		String text = shared();
		assertTrue(text, text.contains("Floral Wrap Summer Dress"));
		assertTrue(text, text.endsWith("\nhttp://m.shopsite.example/detail/1001"));
	}

	@Test
	public void tellUsAboutALowerPriceWritesToSupport() {
		TextView tellUs = (TextView) view("tellUs_TextView");
		Spanned text = (Spanned) tellUs.getText();
		// The first ClickableSpan in the text is invoked directly, as a tap on the link would
		// invoke it.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tellUs);
		host.settle();
		Intent mail = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@shop.example", mail.getDataString());
	}
}
