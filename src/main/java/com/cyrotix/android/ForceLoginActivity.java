/*
 * Presents a sign-in choice screen and passes the order and payer ids it was started with to
 * whichever login path the user picks. The underlined link opens LoginActivity, the email option
 * opens RegisterActivity, and the Facebook option runs FacebookLoginUtil with this activity as its
 * result callback. The Facebook start, complete and error callbacks show and dismiss a single
 * "authenticating" dialog. Activity results go to the active Facebook Session only once the
 * Facebook path has been chosen.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.FacebookLoginUtil;
import com.cyrotix.view.FocusDialog;
import com.facebook.Session;

public class ForceLoginActivity extends BaseActivity implements View.OnClickListener, FacebookLoginUtil.IFacebookResult {

	private AppAllBuy app;
	private TextView login;
	private TextView facebookLayout;
	private TextView emailLayout;
	private ImageView forceLoginClose;

	/**
	 * Holds at most one dialog at a time; it is null whenever no dialog is showing.
	 */
	private FocusDialog mLoginDialog;

	/**
	 * Both ids come from the launching intent and stay null when an extra is absent; they are
	 * forwarded to the next screen unchanged.
	 */
	private String mOrderId;
	private String mPayerId;

	// 0 = none, 1 = Facebook
	private int thirdPartLoginSource = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_login);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		Intent intent = getIntent();
		if (intent != null) {
			mOrderId = intent.getStringExtra("OrderId");
			mPayerId = intent.getStringExtra("PayerId");
		}

		initView();
		initListener();
		// Passing 0 for both animations opens this screen with no transition.
		overridePendingTransition(0, 0);
	}

	private void initView() {
		login = (TextView) findViewById(R.id.login);
		// setFlags replaces the whole flag set with underline, so any paint flags set before this
		// point are dropped.
		login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		facebookLayout = (TextView) findViewById(R.id.forcelogin_facebook);
		emailLayout = (TextView) findViewById(R.id.forcelogin_email);
		forceLoginClose = (ImageView) findViewById(R.id.forcelogin_close);
	}

	private void initListener() {
		login.setOnClickListener(this);
		facebookLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		forceLoginClose.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored until the Facebook button has set the source to 1, and are then
		// handed to the active Session so it can finish its login.
		if (thirdPartLoginSource == 1) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			Intent intentLogin = new Intent(this, LoginActivity.class);
			intentLogin.putExtra("OrderId", mOrderId);
			intentLogin.putExtra("PayerId", mPayerId);
			startActivity(intentLogin);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			break;
		case R.id.forcelogin_facebook:
			new PiwikCore().eventLoginOnClickFacebook();
			// Set before facebookLogin starts so that the result arriving later in
			// onActivityResult is forwarded to the Session.
			thirdPartLoginSource = 1;
			FacebookLoginUtil util = new FacebookLoginUtil(app, this, mOrderId, mPayerId);
			util.facebookLogin(this);
			break;
		case R.id.forcelogin_email:
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("OrderId", mOrderId);
			intent.putExtra("PayerId", mPayerId);
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			break;
		case R.id.forcelogin_close:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it does not outlive the activity's window.
		dismissLoginDialog();
	}

	@Override
	public void onFacebookStart() {
		showLoginDialog();
	}

	@Override
	public void onFacebookComplete() {
		dismissLoginDialog();
	}

	@Override
	public void onFacebookError() {
		dismissLoginDialog();
	}

	/**
	 * A new dialog is built only when none is showing, so repeated onFacebookStart calls do not
	 * stack dialogs; synchronized keeps the check and the assignment together.
	 */
	private synchronized void showLoginDialog() {
		if (null == mLoginDialog || !mLoginDialog.isShowing()) {
			mLoginDialog = new FocusDialog(this, R.string.authenticating);
			mLoginDialog.show();
		}
	}

	private synchronized void dismissLoginDialog() {
		if (null != mLoginDialog && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show always builds a fresh
		// dialog.
		mLoginDialog = null;
	}
}
