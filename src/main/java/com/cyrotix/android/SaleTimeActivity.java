/*
 * Hosts a single SaleTimeFragment in content_FrameLayout, registers itself with the app's activity
 * manager, and plays a slide-out animation each time it finishes.
 */
package com.cyrotix.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class SaleTimeActivity extends FragmentActivity{
	private AppAllBuy 	 app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_time);
	    
	    app = AppAllBuy.getResource();
	    
		app.getActivityManager().addActivity(this);	
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		f.replace(R.id.content_FrameLayout, SaleTimeFragment.newInstance());
		f.commit();
	}

	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
