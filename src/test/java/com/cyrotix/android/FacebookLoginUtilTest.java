package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyrotix.util.FacebookLoginUtil;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;

import shopstub.Model;

/**
 * Facebook sign-in (launcher, forced login, log in, sign up). The SDK's sign-in service can't be
 * reached, so each screen is followed up to the SDK's hand-off (its LoginActivity started), and
 * the app's part after it runs from the profile the SDK would hand back.
 */
public class FacebookLoginUtilTest extends AccountTest {

	@Test
	public void eachScreenHandsTheSignInToTheFacebookSdk() {
		handsOff(start(LauncherActivity.class), "forcelogin_facebook");
		handsOff(host.start(ForceLoginActivity.class, null), "forcelogin_facebook");
		handsOff(host.start(LoginActivity.class, null), "facebookLogin");
		handsOff(host.start(RegisterActivity.class, null), "facebooklogin");
	}

	private void handsOff(Activity screen, String button) {
		view(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
		assertEquals(button, "com.facebook.LoginActivity", started.intent.getComponent().getClassName());
		// the SDK's screen fails here (no Facebook service) and hands back to the app's screen
		host.settle();
		assertEquals(screen, top());
	}

	@Test
	public void facebookProfileFromTheLauncherSignsInAndOpensHome() throws Exception {
		Activity launcher = start(LauncherActivity.class);
		FacebookLoginUtil util = new FacebookLoginUtil(AppAllBuy.getResource(), launcher, null, null);
		util.setLauncher(true);
		// the SDK's replies to the likes and picture requests it sends once the user is known
		util.new UserLikesCallback().onCompleted(graphReply("{\"data\":[{\"id\":\"77\",\"name\":\"Shoes\"}]}"));
		util.new PictureCallback(profile()).onCompleted(graphReply("{\"data\":{\"url\":\"https://img.shop.example/fb/1001.png\"}}"));
		host.settle();
		assertEquals(MainActivity.class, top().getClass());
		Model.User user = account("fay@mail.example");
		assertEquals("1001", user.thirdPartId);
		assertEquals("1", user.gender);
		assertEquals("https://img.shop.example/fb/1001.png", user.avatar.url);
		assertTrue(user.fbLikes, user.fbLikes.contains("Shoes"));
		assertTrue(me().isLogined());
		assertEquals(user.id, me().getUserId());
	}

	@Test
	public void facebookProfileFromTheForcedLoginClosesIt() throws Exception {
		Activity force = start(ForceLoginActivity.class);
		new FacebookLoginUtil(AppAllBuy.getResource(), force, null, null)
				.onComplete(profile(), "https://img.shop.example/fb/1001.png");
		host.settle();
		assertNull(top());
		assertEquals("Fay", me().getFirstname());
	}

	private static Response graphReply(String json) throws Exception {
		Constructor<Response> reply = Response.class.getDeclaredConstructor(Request.class, HttpURLConnection.class,
				String.class, GraphObject.class, boolean.class);
		reply.setAccessible(true);
		return reply.newInstance(null, null, json, null, false);
	}

	private static GraphUser profile() throws Exception {
		return GraphObject.Factory.create(new JSONObject("{\"id\":\"1001\",\"first_name\":\"Fay\",\"last_name\":\"Gray\","
				+ "\"email\":\"fay@mail.example\",\"gender\":\"female\"}"), GraphUser.class);
	}
}
