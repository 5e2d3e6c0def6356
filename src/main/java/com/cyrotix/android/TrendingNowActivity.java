/*
 * Hosts a TrendingNowFragment in a content frame and registers itself with the app's activity
 * manager. When the manager reports no previous activity, Back opens MainActivity instead of only
 * closing this screen.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 类描述:TrendingNow界面Activity
 */
public class TrendingNowActivity extends FragmentActivity {

    private AppAllBuy app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_now);
        
        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);

        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.replace(R.id.content_FrameLayout, TrendingNowFragment.newInstance());
        f.commit();
    }

    @Override
    public void onBackPressed() {
        boolean isExistPre =app.getActivityManager().isExistPreActivity();
        // The overridePendingTransition call after finish() replaces the slide that finish() set,
        // so this path uses the right-in, left-out animation instead.
        if(!isExistPre){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.side_right_in,R.anim.side_left_out);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.side_left_in,R.anim.side_right_out);
    }
    
    
}
