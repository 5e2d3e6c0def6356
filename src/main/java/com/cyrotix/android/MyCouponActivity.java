/*
 * Hosts MyCouponFragment in a standalone activity: onCreate registers the activity with the
 * application's activity manager and puts the fragment into the content frame. When back is
 * pressed and isExistPreActivity returns false, MainActivity is started before the default back
 * handling runs, so the user lands on the main screen; finish adds a slide-out transition.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class MyCouponActivity extends FragmentActivity {
	
	private AppAllBuy app;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.activity_coupon);
    	
    	app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
    	
    	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_FrameLayout, MyCouponFragment.newInstance());
		fragmentTransaction.commit();
    }
	
	@Override
	public void onBackPressed() {
		
		boolean isExistPre = app.getActivityManager().isExistPreActivity();
		if(!isExistPre) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// 动画过度效果
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
