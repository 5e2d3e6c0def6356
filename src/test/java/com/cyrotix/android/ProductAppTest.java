package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.UserInfoBean;

import org.junit.Before;


/**
 * Base of the product screens' tests: opens a product the way the home and search grids do, swipes
 * lists, and reads what the app handed outside (shares, mails) and web pages.
 */
public abstract class ProductAppTest extends AppTest {

	/** Each test starts logged out: the app keeps its user in a static across tests. */
	@Before
	public void loggedOut() {
		UserInfoBean.getResource(AppAllBuy.getResource()).clear();
	}

	/** Opens the product page with the "GoodBean" and "Type" extras a search grid cell passes. */
	protected void openProduct(String id) throws Exception {
		ProductBean bean = new ProductBean();
		bean.productId = id;
		Intent intent = intent(ProductDetailsActivity.class);
		intent.putExtra("GoodBean", bean);
		intent.putExtra("Type", ProductDetailsActivity.TYPE_HOME_PRODUCT);
		start(intent);
	}

	/** Swipes the list up until it moves no more. */
	protected void swipeToEnd(String name) {
		assertTrue(host.scroll(name));
	}

	/** The text the app last handed to a share chooser. */
	protected String shared() {
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The URL (or, for loaded HTML, the HTML) shown by the WebView of the screen on top. */
	protected String webPage() {
		WebView web = Host.find(top().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		return url != null ? url : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
