package com.cyrotix.android;

import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.Adapter;

import com.cyrotix.bean.ProductBean;

import java.util.ArrayList;
import java.util.List;

/** Base of the tests of product grids: a pull and a swipe, and the products a grid holds. */
public abstract class GridTest extends AppTest {

	/** Pulls the pull-to-refresh layout down from its top and lets go. */
	protected void pull() {
		assertTrue(host.pull("pull"));
	}

	/** Swipes the grid up until it moves no more. */
	protected void scrollToEnd() {
		scrollToEnd("grid");
	}

	protected void scrollToEnd(String gridName) {
		assertTrue(host.scroll(gridName));
	}

	/** The ids of the products the grid shows, in order. */
	protected List<String> shown(String gridName) {
		Adapter adapter = ((AbsListView) view(gridName)).getAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ProductBean) {
				ids.add(((ProductBean) adapter.getItem(i)).productId);
			}
		}
		return ids;
	}
}
