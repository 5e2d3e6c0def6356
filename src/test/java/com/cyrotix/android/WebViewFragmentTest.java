/*
 * Opens the terms page through the settings menu as a logged-in user. It checks the query the page
 * is loaded with, the page's openView and returnToNative calls, that these calls have no effect
 * once the web view moves to another site, and that the back button returns home.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

public class WebViewFragmentTest extends HomeBase {

	/** Logs in, opens the terms page from the menu and returns its web view. */
	private WebView openTerms() {
		login();
		openHome();
		tap("menu_ImageButton");
		tap("settings_View");
		tap("supportToSecond_View");
		tap("termsOfUse_View");
		assertTrue(content() instanceof WebViewFragment);
		return (WebView) view("webview");
	}

	@Test
	public void pageGetsTheUserAndTheDevice() {
		// The URL must carry the demo user's id and token and the device info as URL-encoded JSON,
		// where "%7B" is an encoded "{".
		String url = shadowOf(openTerms()).getLastLoadedUrl();
		assertTrue(url, url.contains("userId=500001"));
		assertTrue(url, url.contains("userToken=7d1c0b6e2f4a4c39a1e5b8d0c2f3e4a5"));
		assertTrue(url, url.contains("deviceInfo=%7B"));
	}

	@Test
	public void pageOpensAScreenAndReturnsToTheApp() throws Exception {
		openTerms();
		// The page asks for the cart route, and the cart must open on top.
		assertTrue(host.page("openView", "{\"allbuyaction\":{\"logicPage\":\"/Cart/\"}}"));
		assertEquals(ShoppingCartActivity.class, top().getClass());
		host.back();
		// returnToNative takes no argument and must bring back the home content fragment.
		assertTrue(host.page("returnToNative", null));
		assertTrue(content() instanceof MainContentFragment2);
	}

	@Test
	public void aPageOfAnotherSiteCannotCallTheApp() throws Exception {
		WebView web = openTerms();
		// the user follows a link of the terms page to another site, which loads in the same web view
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");
		assertTrue(host.page("openView", "{\"allbuyaction\":{\"logicPage\":\"/Cart/\"}}"));
		assertTrue(host.page("returnToNative", null));
		// Neither call takes effect: MainActivity stays on top with the web page still shown.
		assertEquals(MainActivity.class, top().getClass());
		assertTrue(content() instanceof WebViewFragment);
	}

	@Test
	public void backButtonReturnsHome() {
		openTerms();
		tap("back_ImageButton");
		assertTrue(content() instanceof MainContentFragment2);
	}
}
