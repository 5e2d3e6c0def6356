package com.cyrotix.android;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.cyrotix.bean.ProductBean;

import java.util.ArrayList;
import java.util.List;

/** Base of the tests of product grids: a finger's pull and swipe, and the products a grid holds. */
public abstract class GridTest extends AppTest {

	/** Drags a finger over the view from fromY to toY (view coordinates, px), in steps. */
	protected void drag(String name, float fromY, float toY) {
		View v = view(name);
		float x = v.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		send(v, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			send(v, MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		send(v, MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, toY, 0));
		host.settle();
	}

	private static void send(View v, MotionEvent e) {
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pulls the pull-to-refresh layout down from its top and lets go. */
	protected void pull() {
		drag("pull", 5, view("pull").getHeight() * 0.9f);
	}

	/** Swipes the grid (in its pull-to-refresh layout) up until its last cell is in view. */
	protected void scrollToEnd() {
		scrollToEnd("grid", "pull");
	}

	protected void scrollToEnd(String gridName) {
		scrollToEnd(gridName, gridName);
	}

	private void scrollToEnd(String gridName, String touched) {
		AbsListView grid = (AbsListView) view(gridName);
		float height = view(touched).getHeight();
		for (int i = 0; i < 40 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) {
			drag(touched, height * 0.8f, height * 0.2f);
		}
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
