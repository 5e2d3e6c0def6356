package com.cyrotix.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows MyOrdersFragment on its own screen (opened after a payment) and registers itself with the
 * app's activity manager.
 */
public class MyOrdersActivity extends FragmentActivity {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_FrameLayout, MyOrdersFragment.newInstance());
		fragmentTransaction.commit();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
