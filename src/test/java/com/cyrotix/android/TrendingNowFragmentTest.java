/*
 * Opens Trending Now from the home menu and checks the order of the article rows, that a row opens
 * its article with author and title, and that an empty list or a stopped server leaves no spinner.
 */
package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.ListView;

import com.cyrotix.bean.BeautyBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopstub.AreaData;

public class TrendingNowFragmentTest extends HomeBase {

	private void openTrendingNow() {
		openHome();
		tap("menu_ImageButton");
		tap("trendingNow_View");
		assertTrue(content() instanceof TrendingNowFragment);
	}

	@Test
	public void theMenuShowsTheArticlesNewestFirstAndARowOpensOne() {
		openTrendingNow();
		Adapter adapter = ((ListView) view("list")).getAdapter();
		List<String> ids = new ArrayList<>();
		// The adapter can hold items other than BeautyBean, so only BeautyBean items are counted
		// toward the article order.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof BeautyBean) {
				ids.add(((BeautyBean) adapter.getItem(i)).id);
			}
		}
		assertEquals(Arrays.asList("800003", "800001", "800002", "800004"), ids);
		// The row is scrolled into view before it is tapped.
		scrollTo("Building a Calm Bedroom");
		tap("Building a Calm Bedroom");
		assertEquals(BeautyDetailActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("Mia (Style Editor)"));
		assertTrue(screen(), screen().contains("Building a Calm Bedroom"));
	}

	@Test
	public void noArticlesOrAFailedLoadStopsTheSpinner() {
		// Clearing the area's advertorials makes the server return an empty list.
		AreaData.of(host.server.store()).advertorials.clear();
		openTrendingNow();
		assertNull(screen(), view("loading_View"));
		host.back();
		// The server is stopped only after returning home, so opening the page again makes its
		// load fail; the list view must still be there.
		host.server.stop();
		tap("menu_ImageButton");
		tap("trendingNow_View");
		assertNull(screen(), view("loading_View"));
		assertNotNull(view("list"));
	}
}
