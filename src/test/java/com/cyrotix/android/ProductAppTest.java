package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.UserInfoBean;

import org.junit.Before;

import org.robolectric.shadows.ShadowToast;

/**
 * Base of the product screens' tests: opens a product the way the home and search grids do, swipes
 * lists, and reads what the app handed outside (shares, mails), web pages and toasts.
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

	/** Swipes the list up until its last row is in view (or it moves no more). */
	protected void swipeToEnd(String name) {
		AbsListView list = (AbsListView) view(name);
		int last = -1;
		for (int i = 0; i < 40 && list.getLastVisiblePosition() != last; i++) {
			last = list.getLastVisiblePosition();
			long t = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f, from = list.getHeight() - 5f;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int step = 1; step <= 10; step++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, from - step * (from - 5f) / 10f, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 5f, 0));
			host.settle();
		}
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
		WebView web = find(top().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		return url != null ? url : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The words of the last toast shown. */
	protected String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return "";
		}
		TextView text = find(toast.getView(), TextView.class);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
