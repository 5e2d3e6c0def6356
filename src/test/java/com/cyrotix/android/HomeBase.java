package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

/** Shared steps of the home screen's tests: reaching home, scrolling its feed, pulling it. */
public abstract class HomeBase extends AppTest {

	/** Starts the app the way a person does and skips the log-in offer (when it is shown). */
	protected MainActivity openHome() {
		start(LauncherActivity.class);
		if (!(top() instanceof MainActivity)) {
			tap("forcelogin_close");
		}
		assertEquals(screen(), MainActivity.class, top().getClass());
		return (MainActivity) top();
	}

	/** Scrolls the home feed until a view with that id name or text shows, and returns it. */
	protected View scrollTo(String name) {
		ListView list = (ListView) view("list");
		for (int i = 0; view(name) == null && i < list.getCount(); i++) {
			list.setSelection(i);
			host.settle();
		}
		assertNotNull("no " + name + " in the feed", view(name));
		return view(name);
	}

	/** Drags the pull-to-refresh layout down and lets go, as a finger does. */
	protected void pull() {
		assertTrue(host.pull("pull"));
	}

	/** The fragment shown in the home screen's content frame. */
	protected Fragment content() {
		return ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.content_FrameLayout);
	}
}
