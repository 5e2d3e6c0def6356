/*
 * Feeds UIUtil.goActivity JSON actions and starts the class it returns on the same intent. Each
 * native route must open its activity and show text from the server, each web route must load its
 * URL, and a deep link through the launcher must reach the product page.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cyrotix.util.UIUtil;

import org.junit.Test;

/** Routes of deep links, notices, banners and pages: each logic page opens its screen with its extras. */
public class UIUtilTest extends AppTest {

	/**
	 * Gives {"allbuyaction":{"logicPage":"/Cart/","useHtml":false,"parameters":{}}} for ("/Cart/",
	 * "", false); parameters is inserted raw, so callers pass already quoted key-value pairs.
	 */
	private static String action(String logicPage, String parameters, boolean useHtml) {
		return "{\"allbuyaction\":{\"logicPage\":\"" + logicPage + "\",\"useHtml\":" + useHtml + ",\"parameters\":{"
				+ parameters + "}}}";
	}

	@Test
	public void everyRouteOpensItsScreenWithItsContent() throws Exception {
		login();
		// Each row holds a logic page, its parameters, the expected activity and text expected on
		// screen. The login row's empty text always matches, since every string contains "".
		Object[][] routes = {
				{ "/Home/", "", MainActivity.class, "Lightning Deal" },
				{ "/Coupon/", "", MyCouponActivity.class, "US $5 off orders over US $20" },
				{ "/Store/", "\"providerId\":\"12\"", StoreActivity.class, "Northwind Fashion" },
				{ "/Notification/", "", NotificationActivity.class, "Summer Sale: up to 40% off." },
				{ "/Promotion/Detail/", "\"promotionId\":\"P1\"", PromotionDetailActivity.class, "title_TextView: Summer" },
				{ "/Cart/", "", ShoppingCartActivity.class, "Quilted Puffer Jacket" },
				{ "/ProductDetail/", "\"productId\":\"1029\"", ProductDetailsActivity.class,
						"Wireless Noise-Cancelling Headphones" },
				{ "/User/Order/Detail/", "\"orderId\":\"300002\"", OrderDetailsActivity.class, "300002" },
				{ "/Advertorial/", "", TrendingNowActivity.class, "Headphones for Commuters" },
				{ "/Advertorial/Detail/", "\"advertorialId\":\"800001\"", BeautyDetailActivity.class,
						"5 Ways to Wear a Wrap Dress" },
				{ "/Login/", "", ForceLoginActivity.class, "" },
				{ "/LightDeal/", "", LightningDealActivity.class, "ONGOING" } };
		for (Object[] r : routes) {
			Intent intent = new Intent();
			// The same intent is passed to goActivity and then started, so any extras goActivity
			// puts there reach the started screen.
			intent.setClass(AppAllBuy.getResource(), UIUtil.goActivity(intent, action((String) r[0], (String) r[1], false)));
			start(intent);
			assertEquals((String) r[0], r[2], top().getClass());
			assertTrue(r[0] + "\n" + screen(), screen().contains((String) r[3]));
		}
	}

	@Test
	public void webRoutesLoadTheirPages() throws Exception {
		// The third row is the promotion route of the first test with useHtml true, which must
		// open NoticeWebViewActivity instead of PromotionDetailActivity.
		String[][] routes = { { action("/User/Order/Detail/Track/", "\"shippingId\":\"77\"", false),
				"TrackingInfoActivity", "http://m.shop-app.example/order/track/77?" },
				{ action("/WebView/", "\"url\":\"http://m.store.example/faq\"", false), "AllWebActivity",
						"http://m.store.example/faq" },
				{ action("/Promotion/Detail/", "\"promotionId\":\"P1\"", true), "NoticeWebViewActivity",
						"https://m.shop.example/gotopage?logicPage=/Promotion/Detail/" } };
		for (String[] r : routes) {
			Intent intent = new Intent();
			intent.setClass(AppAllBuy.getResource(), UIUtil.goActivity(intent, r[0]));
			start(intent);
			assertEquals(r[1], top().getClass().getSimpleName());
			String url = shadowOf((WebView) view("webview")).getLastLoadedUrl();
			// Only a prefix is checked, because the loaded URL can carry more after it, such as
			// the query after "77?".
			assertTrue(url, url.startsWith(r[2]));
		}
	}

	@Test
	public void deepLinkOpensItsScreenAfterTheStart() throws Exception {
		login();
		Intent link = intent(LauncherActivity.class).setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse("allbuy://" + action("/ProductDetail/", "\"productId\":\"1029\"", false)));
		start(link);
		assertEquals(ProductDetailsActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("Wireless Noise-Cancelling Headphones"));
	}
}
