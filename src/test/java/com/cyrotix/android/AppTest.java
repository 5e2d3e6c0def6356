package com.cyrotix.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/**
 * Base of the app's tests: each test gets the shop server stand-in on a free port, the app pointed
 * at it, and a Host that starts screens the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
	}

	@After
	public void stopHost() {
		host.stop();
	}

	protected Activity start(Class<? extends Activity> cls) {
		return host.start(cls, null);
	}

	protected Activity start(Intent intent) {
		try {
			return host.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected Intent intent(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Taps the view with that id name or text on the screen on top; fails if there is none. */
	protected void tap(String name) {
		String why = host.tap(name, 1);
		assertNull(name + ": " + why + " on\n" + host.screen(), why);
	}

	protected void type(String name, String text) {
		assertTrue("no field " + name + " on\n" + host.screen(), host.type(name, text));
	}

	/** The texts of the last toast shown, or null. */
	protected String toast() {
		return host.toast();
	}

	protected View view(String name) {
		return host.find(name);
	}

	protected String screen() {
		return host.screen();
	}

	protected Activity top() {
		return host.top();
	}

	/** From now on the server takes a second over each answer to the path on the API host, as over a slow network. */
	protected void slow(String path) {
		ShopServer.Handler real = host.server.find(ShopServer.API, path);
		host.server.route(ShopServer.API, path, req -> {
			Thread.sleep(1000);
			return real.handle(req);
		});
	}

	/** Logs in as the stand-in's demo account through the app's own log-in screen. */
	protected void login() {
		start(LoginActivity.class);
		type("username_EditText", "demo@shop.example");
		type("password_EditText", "secret123");
		tap("login_Button");
		assertTrue("not logged in:\n" + screen(),
				com.cyrotix.bean.UserInfoBean.getResource(AppAllBuy.getResource()).isLogined());
	}
}
