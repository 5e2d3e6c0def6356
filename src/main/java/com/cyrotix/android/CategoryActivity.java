/*
 * Hosts the category fragment in the content frame and registers itself with the app's activity
 * manager. The fragment reports its search state through onUIChange, so back press first closes an
 * open search input instead of leaving, and finish adds a slide-out animation.
 */
package com.cyrotix.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class CategoryActivity extends FragmentActivity implements CategoryFragment2.Callbacks {

	private AppAllBuy app;
	
	private CategoryFragment2 fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		
		fragment = CategoryFragment2.newInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_FrameLayout, fragment);
		ft.commit();
	}
	
	/**
	 * Last status from the fragment: 1 while the search input is open, 0 otherwise.
	 */
	private int mStatus;
	@Override
	public void onBackPressed() {
		if (mStatus == 0) {
			super.onBackPressed();
		} else if (mStatus == 1) {
			fragment.closeSearchInputView();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.category_side_right_out);
	}

	@Override
	public void onUIChange(int status) {
		mStatus = status;
	}
	
}
