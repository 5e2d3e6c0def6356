/*
 * Keeps the logged-in user's id, token, names, avatar, gender, birthday and alliance flag as one
 * shared instance per process, stored as Gson JSON under the key "user" in a private preferences
 * file. getResource loads that instance from disk on first use. Callers change it through the
 * setters or clear(), and saveSelfToDiskCache writes the current instance back, so changes reach
 * disk only through that call. Both static methods lock the class, so a load and a save never
 * interleave.
 */
package com.cyrotix.bean;

import android.content.Context;

import com.cyrotix.android.AppAllBuy;
import com.google.gson.Gson;

/**
 * The user who is logged in on this device, one for the process, kept on disk between starts.
 */
public class UserInfoBean {

	private static final String PREFERENCES = "user_info";

	private static UserInfoBean instance;

	private String userId;
	private String token;
	private String firstname;
	private String lastname;
	private String username;
	private String avatarUrl;
	private double avatarWidth;
	private double avatarHeight;
	private String gender;
	private long birthday;
	private boolean alliance;

	/**
	 * The user read from disk on first use; never null.
	 */
	public static synchronized UserInfoBean getResource(AppAllBuy app) {
		if (instance == null) {
			// A missing key gives null, and Gson can also return null, so both cases fall through
			// to a fresh, empty user.
			String json = app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("user", null);
			instance = json == null ? null : new Gson().fromJson(json, UserInfoBean.class);
			if (instance == null) {
				instance = new UserInfoBean();
			}
		}
		return instance;
	}

	public static synchronized void saveSelfToDiskCache(AppAllBuy app) {
		// Goes through getResource, so a save before any load first reads the stored user and then
		// writes it back; commit writes synchronously.
		app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("user", new Gson().toJson(getResource(app))).commit();
	}

	/**
	 * Logged in once a login, sign-up or Facebook sign-in has given a token.
	 */
	public boolean isLogined() {
		// An empty token counts as logged out, as does the null that clear() leaves.
		return token != null && token.length() > 0;
	}

	/**
	 * Resets memory only; the stored copy keeps the old user until saveSelfToDiskCache runs.
	 */
	public void clear() {
		userId = null;
		token = null;
		firstname = null;
		lastname = null;
		username = null;
		avatarUrl = null;
		avatarWidth = 0;
		avatarHeight = 0;
		gender = null;
		birthday = 0;
		alliance = false;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setAvatarWidth(double avatarWidth) {
		this.avatarWidth = avatarWidth;
	}

	public void setAvatarHeight(double avatarHeight) {
		this.avatarHeight = avatarHeight;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setAlliance(boolean alliance) {
		this.alliance = alliance;
	}
}
