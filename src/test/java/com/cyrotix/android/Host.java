package com.cyrotix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopstub.ShopServer;

/**
 * The phone's part, under Robolectric, for the tests and the start alike: starts the shop server
 * stand-in and points the app at it, starts the activities and services the app starts, closes the
 * finished ones in a phone's order and hands their results back, runs the main looper while the
 * server answers, and finds, taps, types into, drags and reads (toasts too) the screen on top.
 */
public class Host {

	/** An activity of the back stack, the request it was started with, and results waiting for it. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		final Entry caller;
		final List<Object[]> results = new ArrayList<>();
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller, int requestCode, Entry caller) {
			this.controller = controller;
			this.requestCode = requestCode;
			this.caller = caller;
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	public final ShopServer server;
	/** Intents the app started that no activity of the app answers (share choosers, browsers). */
	public final List<Intent> outside = new ArrayList<>();
	private Activity anyActivity;
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	private int starts;

	public Host() throws Exception {
		server = ShopServer.start(0);
		System.setProperty("shop.server", "http://127.0.0.1:" + server.port());
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		// a phone's window is in touch mode: lists keep their first row on top, the first focus goes to a view focusable in it
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		runServices();
	}

	/**
	 * The phone's media scanner, which Android asks when a camera intent names a file: it
	 * indexes nothing here and hands back the file's own address.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the services the app started (PayPal's) and lets the app bind to them; a running one gets the new start. */
	private void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> running = services.get(started.getComponent());
			if (running != null) {
				running.withIntent(started).startCommand(0, ++starts);
				continue;
			}
			try {
				Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				running = Robolectric.buildService(cls, started).create().startCommand(0, ++starts);
				services.put(started.getComponent(), running);
				shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), running.get().onBind(started));
			} catch (ClassNotFoundException e) {
				System.out.println("(outside the app: " + started + ")");
			}
		}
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
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	private void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
		ActivityController<Activity> next = Robolectric.buildActivity((Class<Activity>) cls, intent);
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			if (!below.stopped) {
				below.controller.pause().stop();
				below.stopped = true;
			}
			if (requestCode >= 0) {
				// started for a result: the caller is known to it, as on a phone
				shadowOf(next.get()).setCallingActivity(below.controller.get().getComponentName());
			}
		}
		anyActivity = next.get();
		stack.add(new Entry(next.setup(), requestCode, requestCode >= 0 ? below : null));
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

	/**
	 * Starts what the app asked to start and closes what it finished, in a phone's order: a finished
	 * activity that is stopped is destroyed at once, the one on top after the next is up. True if
	 * anything changed.
	 */
	private boolean step() {
		runServices();
		boolean changed = close(false);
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
		changed |= close(true);
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && top.stopped) {
			// back on top: the results of the screens it started come first, then it resumes
			for (Object[] result : top.results) {
				shadowOf(top.controller.get()).callOnActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
			}
			top.results.clear();
			top.stopped = false;
			top.controller.restart().resume();
			changed = true;
		}
		return changed;
	}

	/** Destroys the finished activities (the one on top too, if withTop); their callers get their results. */
	private boolean close(boolean withTop) {
		boolean changed = false;
		for (int i = stack.size() - (withTop ? 1 : 2); i >= 0; i--) {
			Entry entry = stack.get(i);
			Activity activity = entry.controller.get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				stack.remove(i);
				if (!activity.isDestroyed()) {
					if (!entry.stopped) {
						entry.controller.pause().stop();
					}
					entry.controller.destroy();
				}
				if (entry.caller != null && stack.contains(entry.caller)) {
					entry.caller.results.add(new Object[] { entry.requestCode, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent() });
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

	/** The root view of what is on top: a showing dialog or popup of the top activity, else the top activity. */
	public View root() {
		Activity top = top();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && ours(popup.getContentView().getContext())) {
			return popup.getContentView();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && ours(dialog.getContext())) {
			return dialog.getWindow().getDecorView();
		}
		return top == null ? null : top.getWindow().getDecorView();
	}

	/** Whether a window of that context is over the top activity (not one of an activity below it). */
	private boolean ours(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || context == top();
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
		return find(name, 1);
	}

	/** The nth (from 1) visible view on top, in the screen's order, whose id name or text is name. */
	public View find(String name, int nth) {
		List<View> found = new ArrayList<>();
		View root = root();
		if (root != null) {
			find(root, name, found);
		}
		return found.size() < nth ? null : found.get(nth - 1);
	}

	private static void find(View v, String name, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (name.equals(idName(v)) || (v instanceof TextView && name.contentEquals(((TextView) v).getText()))) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), name, found);
			}
		}
	}

	/** Taps the view: a row of a list is picked through its list, anything else is clicked. */
	public boolean tap(String name) {
		return tap(name, 1) == null;
	}

	/** Taps the nth view of that name; null if tapped, else why not. */
	public String tap(String name, int nth) {
		View v = find(name, nth);
		if (v == null) {
			return "no such view on this screen";
		}
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			if (row.hasOnClickListeners()) {
				break;
			}
			row = (View) row.getParent();
		}
		if (!v.isEnabled() || !row.isEnabled()) {
			return "not enabled";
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
		return null;
	}

	/** Types text into the field (an empty text empties it); on a rating bar, touches the star numbered text. */
	public boolean type(String name, String text) {
		View v = find(name);
		if (v instanceof RatingBar && text.matches("[0-9]+")) {
			RatingBar bar = (RatingBar) v;
			float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
			float x = bar.getPaddingLeft() + width * Math.max(0, Integer.parseInt(text) - 0.25f) / bar.getNumStars();
			drag(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f, 0);
			return true;
		}
		if (!(v instanceof EditText)) {
			return false;
		}
		v.requestFocus();
		((EditText) v).setText(text);
		settle();
		return true;
	}

	/** A finger drags over the view from (x0, y0) to (x1, y1) (the view's px) in steps, then lifts. */
	private void drag(View v, float x0, float y0, float x1, float y1, int steps) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		touch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
		for (int i = 1; i <= steps; i++) {
			touch(root, MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, at[0] + x0 + (x1 - x0) * i / steps,
					at[1] + y0 + (y1 - y0) * i / steps, 0));
		}
		touch(root, MotionEvent.obtain(down, down + steps * 16 + 40, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
		settle();
	}

	private static void touch(View root, MotionEvent e) {
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the pull-to-refresh view down from its top and lets go. */
	public boolean pull(String name) {
		View v = find(name);
		if (v == null) {
			return false;
		}
		drag(v, v.getWidth() / 2f, 5, v.getWidth() / 2f, v.getHeight() * 0.9f, 10);
		return true;
	}

	/** Swipes the list or grid up until it moves no more (what it loads on the way included). */
	public boolean scroll(String name) {
		View v = find(name);
		if (!(v instanceof AbsListView)) {
			return false;
		}
		AbsListView list = (AbsListView) v;
		String before = null;
		for (int i = 0; i < 40; i++) {
			String now = list.getFirstVisiblePosition() + " " + (list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0)
					+ " " + list.getCount();
			if (now.equals(before)) {
				break;
			}
			before = now;
			float x = list.getWidth() / 2f;
			drag(list, x, list.getHeight() * 0.8f, x, list.getHeight() * 0.2f, 10);
		}
		return true;
	}

	/**
	 * The page the top web view last loaded has started, as the web view tells its client, and its script calls
	 * js2android.method(arg) (no argument if arg is null).
	 */
	public boolean page(String method, String arg) throws ReflectiveOperationException {
		WebView web = find(root(), WebView.class);
		Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("js2android");
		if (bridge == null) {
			return false;
		}
		if (shadowOf(web).getWebViewClient() != null) {
			shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
		}
		if (arg == null) {
			bridge.getClass().getMethod(method).invoke(bridge);
		} else {
			bridge.getClass().getMethod(method, String.class).invoke(bridge, arg);
		}
		settle();
		return true;
	}

	/** The texts of the last toast shown, or null. */
	public String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		StringBuilder out = new StringBuilder();
		for (TextView text : all(toast.getView(), TextView.class)) {
			out.append(text.getText());
		}
		return out.toString();
	}

	/** The first view of that class in the tree under v, or null. */
	static <T extends View> T find(View v, Class<T> cls) {
		List<T> found = all(v, cls);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T extends View> List<T> all(View v, Class<T> cls) {
		List<T> found = new ArrayList<>();
		if (cls.isInstance(v)) {
			found.add(cls.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) v).getChildAt(i), cls));
			}
		}
		return found;
	}

	public void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && ours(dialog.getContext())) {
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
