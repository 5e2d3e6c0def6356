package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows the shopping cart (ShoppingCartFragment2) on its own screen, for the "/Cart/" route and
 * the product and deal screens, and registers itself with the app's activity manager.
 */
public class ShoppingCartActivity extends FragmentActivity {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_FrameLayout, ShoppingCartFragment2.newInstance());
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		// With no earlier activity, MainActivity is started first so back does not leave the app.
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
