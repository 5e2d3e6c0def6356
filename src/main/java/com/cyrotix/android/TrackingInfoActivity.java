package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows the H5 tracking page of a shipment (the "Url" extra) in a WebViewFragment.
 */
public class TrackingInfoActivity extends FragmentActivity {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking_info);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		String url = getIntent().getStringExtra("Url");

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_FrameLayout,
				WebViewFragment.newInstance(url, R.string.tracking_info, WebViewFragment.TYPE_ACTIVITY));
		ft.commit();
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
