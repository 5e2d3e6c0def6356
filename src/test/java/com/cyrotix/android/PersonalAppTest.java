package com.cyrotix.android;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import shopstub.Model.User;

/**
 * Base of the personal-area tests (personal centre, wish list, coupons, notifications, currency):
 * the demo account logged in and a screen opened from the home screen's left menu.
 */
public abstract class PersonalAppTest extends AppTest {

	/** Logs in, starts the home screen and taps the menu entries in turn. */
	protected void openFromMenu(String... entries) {
		login();
		start(MainActivity.class);
		tap("menu_ImageButton");
		for (String entry : entries) {
			tap(entry);
		}
	}

	/** Opens the menu entry and goes back at once, before the answer to the slow path reaches the page; returns the page then shown. */
	protected Fragment openAndLeaveAtOnce(String entry, String slowPath) {
		openFromMenu();
		slow(slowPath);
		FragmentManager fm = ((FragmentActivity) top()).getSupportFragmentManager();
		view(entry).performClick();
		fm.executePendingTransactions();
		top().onBackPressed();
		fm.executePendingTransactions();
		host.settle();
		return fm.findFragmentById(R.id.content_FrameLayout);
	}

	protected User demo() {
		return host.server.store().userByAccount("demo@shop.example");
	}

	/** The first visible view under root whose id name or text is name. */
	protected static View find(View root, String name) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (name.equals(Host.idName(root)) || (root instanceof TextView && name.contentEquals(((TextView) root).getText()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The page the personal centre's pager shows. */
	protected View page() {
		ViewPager pager = (ViewPager) view("pager");
		List<View> pages = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(pager.getChildAt(i));
		}
		pages.sort((a, b) -> a.getLeft() - b.getLeft());
		return pages.get(pager.getCurrentItem());
	}

	/** The row (child of its list) holding the view with that text. */
	protected View row(String text) {
		return row(host.root(), text);
	}

	protected View row(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text + " on\n" + screen(), v);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the view named name inside root (a row, a pager page). */
	protected void tap(View root, String name) {
		View v = find(root, name);
		assertNotNull("no " + name + " on\n" + screen(), v);
		v.performClick();
		host.settle();
	}

	protected String text(String name) {
		assertNotNull("no " + name + " on\n" + screen(), view(name));
		return ((TextView) view(name)).getText().toString();
	}

	/** Picks the row through its list, as a tap on it does. */
	protected void pick(View row) {
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.settle();
	}

	protected static String text(View root, String name) {
		return ((TextView) find(root, name)).getText().toString();
	}

	/** The drawable resource an ImageView under root shows. */
	protected static int image(View root, String name) {
		return Shadows.shadowOf(((ImageView) find(root, name)).getDrawable()).getCreatedFromResId();
	}
}
