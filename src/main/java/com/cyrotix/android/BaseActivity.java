package com.cyrotix.android;

import android.app.Activity;

import com.adjust.sdk.Adjust;

/**
 * Base of the app's screens: reports each screen's session to Adjust, as MainActivity and the
 * other hosts that don't extend it do themselves.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
}
