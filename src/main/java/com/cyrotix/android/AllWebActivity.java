package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.cyrotix.util.StringUtil;

/**
 * Shows any web page (the "Url" extra) in a WebViewFragment. The title is the String extra
 * "Title"; without one the title bar stays blank.
 */
public class AllWebActivity extends FragmentActivity {

	private AppAllBuy app;

	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_web);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		Intent intent = getIntent();
		String url = intent.getStringExtra("Url");
		mTitle = intent.getStringExtra("Title");

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_FrameLayout,
				WebViewFragment.newInstance(url, R.string.web_blank_title, WebViewFragment.TYPE_ACTIVITY));
		ft.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The fragment's view exists once onStart has run; its title takes only a string
		// resource, so a text title is set here.
		TextView titleTextView = (TextView) findViewById(R.id.title_TextView);
		if (titleTextView != null && !StringUtil.isNull(mTitle)) {
			titleTextView.setText(mTitle);
		}
	}

	@Override
	public void onBackPressed() {
		// Opened from a link with nothing below it, back leads to the home screen.
		boolean isExistPre = app.getActivityManager().isExistPreActivity();
		if (!isExistPre) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
