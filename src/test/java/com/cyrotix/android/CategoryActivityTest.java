/*
 * Checks the category screen and its search panel against the test shop server's categories and
 * keywords, and reaches sub-categories and search results by tapping names. shown, from GridTest,
 * reads the product ids that a result grid shows. The last two tests check that the spinner stops
 * when the server is slow or down.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cyrotix.bean.CagetoryBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

public class CategoryActivityTest extends GridTest {

	@Test
	public void theCategoriesAreListedAndOneOpensItsSubCategories() {
		start(CategoryActivity.class);
		ListView list = (ListView) view("list");
		// The list must match the server's categories one for one and in the same order.
		assertEquals(host.server.store().categories.size(), list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals(host.server.store().categories.get(i).name, ((CagetoryBean) list.getItemAtPosition(i)).name);
		}
		assertNull(view("loading_View"));
		tap("Shoes & Bags");
		assertEquals(SecondCategoryActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("title_TextView: Shoes & Bags"));
		assertNotNull(view("Backpacks"));
	}

	@Test
	public void theSearchPanelShowsTrendingKeywordsAndOneSearchesIt() {
		start(CategoryActivity.class);
		assertNull(view("search_EditText"));
		tap("openSearch_FrameLayout");
		assertNotNull(view("search_EditText"));
		for (String keyword : host.server.store().searchKeywords) {
			assertNotNull(keyword + " missing:\n" + screen(), view(keyword));
		}
		tap("watch");
		assertEquals(SearchResultActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("title_TextView: watch"));
		assertEquals(Arrays.asList("1017", "1018"), shown("grid"));
	}

	@Test
	public void aTypedKeywordIsSearchedBySearchOrEnterAndBackReturnsToThePanel() {
		start(CategoryActivity.class);
		tap("openSearch_FrameLayout");
		type("search_EditText", "   ");
		assertNull("a blank search offers Search", view("search_Button"));
		type("search_EditText", "sneakers");
		// Once real text is typed, the Cancel button gives way to Search.
		assertNull(view("cancel_Button"));
		tap("search_Button");
		assertEquals(SearchResultActivity.class, top().getClass());
		assertEquals(Arrays.asList("1012", "1013"), shown("grid"));
		tap("back_ImageButton");
		assertEquals(CategoryActivity.class, top().getClass());
		type("search_EditText", "headphones");
		// The Enter key on the field searches too, and settle lets the new screen start before it
		// is checked.
		view("search_EditText").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle();
		assertEquals(SearchResultActivity.class, top().getClass());
		assertEquals(Arrays.asList("1029"), shown("grid"));
	}

	@Test
	public void cancelOrBackClosesThePanelAndBackLeaves() {
		start(CategoryActivity.class);
		tap("openSearch_FrameLayout");
		type("search_EditText", "x");
		// Typing and then clearing the text brings Cancel back, so the tap below closes the panel.
		type("search_EditText", "");
		tap("cancel_Button");
		assertNull(view("search_EditText"));
		assertNotNull(view("Women's Clothing"));
		tap("openSearch_FrameLayout");
		type("search_EditText", "dress");
		host.back();
		assertEquals(CategoryActivity.class, top().getClass());
		assertNotNull(view("Women's Clothing"));
		tap("openSearch_FrameLayout");
		// Leaving the panel with Back also empties the search box.
		assertEquals("the text is cleared", "", ((android.widget.EditText) view("search_EditText")).getText().toString());
		host.back();
		tap("back_ImageButton");
		// With the panel closed, the back button finishes the screen and leaves none on top.
		assertNull(top());
	}

	@Test
	public void categoriesArrivingWhileTheSearchPanelIsOpenLeaveNoSpinnerOnceItCloses() throws Exception {
		// Slowed so that the categories answer arrives after the panel is already open, which is
		// why the activity is built and driven directly here.
		slow("/product/list-home-categories");
		Activity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		activity.findViewById(R.id.openSearch_FrameLayout).performClick();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Up to 200 rounds, each with 20 ms of real sleep, give about 4 s: well past the 1 s delay
		// that slow adds.
		for (int i = 0; i < 200 && list.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(list.getCount() > 0);
		activity.findViewById(R.id.cancel_Button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After Cancel the list is shown and the loading view is gone, not left over from the load
		// that finished under the panel.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loading_View).getVisibility());
	}

	@Test
	public void withTheServerDownTheSpinnerStops() {
		host.server.stop();
		start(CategoryActivity.class);
		assertNull(view("loading_View"));
	}
}
