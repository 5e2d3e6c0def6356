/*
 * Full-screen host that registers itself with the app's activity manager and shows a
 * WishListFragment for the wishlist category in its content frame.
 */
package com.cyrotix.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.cyrotix.dao.Category;

public class WishListActivity extends FragmentActivity {

    private AppAllBuy app;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        
        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);
        
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.replace(R.id.content_FrameLayout, WishListFragment.newInstance(Category.wishlist));
        f.commit();
        
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
	@Override
	public void finish() {
		super.finish();
		// Plays side_left_in and side_right_out, the mirror of the side_right_in and side_left_out
		// pair used when opening screens.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
    
}
