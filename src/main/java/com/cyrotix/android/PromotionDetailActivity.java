/*
 * Hosts the promotion detail fragment for the id passed in the "Id" extra and keeps three update
 * flags from the launching Intent. The flags matter only when back is pressed with no earlier
 * activity: they are passed on to MainActivity. Adjust is told of each resume and pause.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.cyrotix.dao.Category;

public class PromotionDetailActivity extends FragmentActivity {

    private AppAllBuy app;
    private boolean appUpdateUsable;
    private boolean latestOrNot;
    private boolean forceUpdateOrNot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_promotion_detail);

        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);

        Intent intent = getIntent();
        appUpdateUsable = intent.getBooleanExtra("appUpdateUsable", false);
        // latestOrNot defaults to true when the extra is absent; the other two flags default to
        // false.
        latestOrNot = intent.getBooleanExtra("latestOrNot", true);
        forceUpdateOrNot = intent.getBooleanExtra("forceUpdateOrNot", false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replace leaves this fragment as the only one in the container.
        fragmentTransaction.replace(R.id.content_FrameLayout, PromotionDetailFragment.newInstance(Category.promotion, intent.getStringExtra("Id")));
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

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

    @Override
    public void onBackPressed() {
        boolean isExistPre = app.getActivityManager().isExistPreActivity();
        // Both branches finish this activity. The first one starts MainActivity before that,
        // forwarding the three flags.
        if (!isExistPre) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("appUpdateUsable", appUpdateUsable);
            intent.putExtra("latestOrNot", latestOrNot);
            intent.putExtra("forceUpdateOrNot", forceUpdateOrNot);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
    }
}
