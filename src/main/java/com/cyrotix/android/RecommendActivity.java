/*
 * Hosts a RecommendFragment built from the intent's "UserGenre" extra, registers itself with the
 * app's activity manager, and plays a slide transition when it finishes.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class RecommendActivity extends FragmentActivity { //此程式用fragmentactivity
	private AppAllBuy app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend); //設定為activity_recommend
		
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		Intent intent = getIntent();
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		// The container is replaced, not added to, so recreating the activity does not stack a
		// second fragment.
		f.replace(R.id.content_FrameLayout, RecommendFragment.newInstance(intent.getStringExtra("UserGenre")));
		f.commit(); //把實作RecommendFragment 的 newInstance 進R.id.content_FrameLayout 覆蓋成現在這個
	}
	@Override
	public void finish() {
		super.finish();
		// Runs right after finish so the closing transition uses these slide animations.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);//(in是新的跑到旁邊來,out是舊的跑到旁邊去)
		//in跟out是代表一個切換的效果
	}
}
