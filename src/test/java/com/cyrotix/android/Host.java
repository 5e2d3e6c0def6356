package com.cyrotix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;

/**
 * The phone's part, under Robolectric: starts the shop server stand-in and points the app at it,
 * starts the activities the app starts, hands results back, runs the main looper while the server
 * answers, and finds, taps and types into the views of the screen on top.
 */
public class Host {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	public final ShopServer server;
	/** Intents the app started that no activity of the app answers (share choosers, browsers). */
	public final List<Intent> outside = new ArrayList<>();
	private Activity anyActivity;

	public Host() throws Exception {
		server = ShopServer.start(0);
		System.setProperty("shop.server", "http://127.0.0.1:" + server.port());
	}

	public void stop() {
		System.clearProperty("shop.server");
		server.stop();
		// the next test's application sets up Picasso and Parse again, each allowed once per process
		try {
			java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
			java.lang.reflect.Method destroy = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
			destroy.setAccessible(true);
			destroy.invoke(null);
			// the logged-in user and the cookie store are process singletons: the next test starts logged out
			for (Class<?> c : new Class<?>[] { com.cyrotix.bean.UserInfoBean.class, com.cyrotix.common.CookieManager.class }) {
				java.lang.reflect.Field one = c.getDeclaredField(c == com.cyrotix.bean.UserInfoBean.class ? "instance" : "mInstance");
				one.setAccessible(true);
				one.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity start(Class<? extends Activity> cls, Intent intent) {
		push(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
		ActivityController<Activity> next = Robolectric.buildActivity((Class<Activity>) cls, intent);
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.pause().stop();
			if (requestCode >= 0) {
				// started for a result: the caller is known to it, as on a phone
				shadowOf(next.get()).setCallingActivity(below.get().getComponentName());
			}
		}
		anyActivity = next.get();
		stack.add(next.setup());
		requestCodes.add(requestCode);
	}

	/**
	 * Runs the app until it has nothing more to do: the looper idle, the server's answers
	 * delivered, new activities started and finished ones closed.
	 */
	public void settle() {
		long quietSince = System.currentTimeMillis();
		long deadline = quietSince + 30000;
		String last = null;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			boolean changed = step() || requestsInFlight();
			// countdowns tick every second: the screen counts as still when only digits change
			String now = screen().replaceAll("[0-9]", "");
			if (changed || !now.equals(last)) {
				last = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 400) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** True while the app's Volley queue holds requests whose answers are not yet delivered. */
	private static boolean requestsInFlight() {
		try {
			java.lang.reflect.Field queueField = AppAllBuy.class.getDeclaredField("mRequestQueue");
			queueField.setAccessible(true);
			Object queue = queueField.get(AppAllBuy.getResource());
			java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			java.util.Set<?> requests = (java.util.Set<?>) current.get(queue);
			synchronized (requests) {
				return !requests.isEmpty();
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			return false;
		}
	}

	/** Starts what the app asked to start and closes what it finished; true if anything changed. */
	private boolean step() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		while ((next = nextStarted()) != null) {
			Intent intent = next.intent;
			if (intent.getComponent() == null) {
				outside.add(intent);
				System.out.println("(outside the app: " + intent + ")");
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				push(cls, intent, next.requestCode);
			} catch (ClassNotFoundException e) {
				outside.add(intent);
				System.out.println("(outside the app: " + intent + ")");
				continue;
			}
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				ActivityController<? extends Activity> controller = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				if (!activity.isDestroyed()) {
					controller.pause().stop().destroy();
				}
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					if (requestCode >= 0) {
						shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
								shadowOf(activity).getResultIntent());
					}
					below.restart().resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	private ShadowActivity.IntentForResult nextStarted() {
		// Robolectric logs each start twice, in one list with its request code and in one without
		// (both shared by every activity and the application): take it from both, or it comes back
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (anyActivity == null || intent == null) {
			return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1, null);
		}
		return shadowOf(anyActivity).getNextStartedActivityForResult();
	}

	/** The root view of what is on top: a showing dialog or popup, else the top activity. */
	public View root() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			return popup.getContentView();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		Activity top = top();
		return top == null ? null : top.getWindow().getDecorView();
	}

	/** The visible texts of the screen on top, each with its view's id name. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity top = top();
		out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName());
		View root = root();
		if (top != null && root != top.getWindow().getDecorView()) {
			out.append(" (dialog)");
		}
		out.append('\n');
		if (root != null) {
			print(root, out);
		}
		return out.toString();
	}

	private void print(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() > 0 || id != null) {
				out.append(id == null ? "-" : id).append(": ").append(text.toString().replace('\n', ' ')).append('\n');
			}
		} else if (id != null && v.isClickable()) {
			out.append(id).append(" [").append(v.getClass().getSimpleName()).append("]\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), out);
			}
		}
	}

	static String idName(View v) {
		if (v.getId() <= 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The first visible view on top whose id name or text is name. */
	public View find(String name) {
		View root = root();
		return root == null ? null : find(root, name);
	}

	private static View find(View v, String name) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (name.equals(idName(v)) || (v instanceof TextView && name.contentEquals(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view: a row of a list is picked through its list, anything else is clicked. */
	public boolean tap(String name) {
		View v = find(name);
		if (v == null) {
			return false;
		}
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			if (row.hasOnClickListeners()) {
				break;
			}
			row = (View) row.getParent();
		}
		if (!v.hasOnClickListeners() && row.getParent() instanceof AdapterView && !row.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			// not getPositionForView: etsy's staggered grid keeps its own first position
			int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			row.performClick();
		}
		settle();
		return true;
	}

	public boolean type(String name, String text) {
		View v = find(name);
		if (!(v instanceof EditText)) {
			return false;
		}
		v.requestFocus();
		((EditText) v).setText(text);
		settle();
		return true;
	}

	public void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
		} else if (top() != null) {
			top().onBackPressed();
		}
		settle();
	}

	/** A PNG of the screen on top. */
	public void shot(String file) throws Exception {
		View root = root();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File(file);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
