package com.cyrotix.android;

import com.cyrotix.bean.UserInfoBean;

import shopstub.Model;

/**
 * Base of the account screens' tests: the app's user and the stand-in's accounts.
 */
public abstract class AccountTest extends AppTest {

	protected static final String DEMO = "demo@shop.example";

	protected String string(int id) {
		return AppAllBuy.getResource().getString(id);
	}

	protected UserInfoBean me() {
		return UserInfoBean.getResource(AppAllBuy.getResource());
	}

	protected Model.User account(String email) {
		return host.server.store().userByAccount(email);
	}
}
