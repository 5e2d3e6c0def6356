package com.cyrotix.common;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook login through the Facebook SDK's active Session: login with read permissions, then the
 * user's profile; the user's likes and picture; logout. The host activity must pass its
 * onActivityResult to Session.getActiveSession().
 */
public class FacebookCore {

	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email",
			"user_likes");

	/**
	 * Told the user's profile once the login has opened the session (null if the profile request
	 * failed).
	 */
	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private Activity activity;
	private UserInfoChangedCallback userInfoChangedCallback;

	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				fetchUserInfo(session);
			}
		}
	};

	public FacebookCore(Activity activity) {
		this.activity = activity;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		this.userInfoChangedCallback = callback;
	}

	/**
	 * Opens the active session for reading (showing the Facebook login if needed). If it is open
	 * already, the profile is fetched straight away.
	 */
	public void login() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			fetchUserInfo(session);
			return;
		}
		// A closed session cannot be opened again, so a new one takes its place.
		if (session == null || session.isClosed()) {
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		session.openForRead(new Session.OpenRequest(activity).setPermissions(READ_PERMISSIONS)
				.setCallback(statusCallback));
	}

	/**
	 * Closes the active session and clears its cached token, so the next login asks again.
	 */
	public void logout() {
		Session session = Session.getActiveSession();
		if (session == null) {
			// After a restart there is no active session yet; this one loads the cached token so it
			// can be cleared.
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		session.closeAndClearTokenInformation();
	}

	/**
	 * Asks for the pages the user likes (graph path me/likes); the response is {data:[...]}.
	 */
	public void fetchUserLikes(Request.Callback callback) {
		new Request(Session.getActiveSession(), "me/likes", null, com.facebook.HttpMethod.GET,
				callback).executeAsync();
	}

	/**
	 * Asks for the url of the user's large picture; the response is {data:{url:...}}.
	 */
	public void fetchUserPicture(Request.Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("redirect", "false");
		parameters.putString("type", "large");
		new Request(Session.getActiveSession(), "me/picture", parameters,
				com.facebook.HttpMethod.GET, callback).executeAsync();
	}

	private void fetchUserInfo(Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(user);
				}
			}
		}).executeAsync();
	}
}
