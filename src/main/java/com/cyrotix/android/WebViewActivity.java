package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows the web page of the "Url" extra in a WebViewFragment, under the title whose string
 * resource id is the int extra "Title".
 */
public class WebViewActivity extends FragmentActivity {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		Intent intent = getIntent();
		String url = intent.getStringExtra("Url");
		int title = intent.getIntExtra("Title", 0);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_FrameLayout,
				WebViewFragment.newInstance(url, title, WebViewFragment.TYPE_ACTIVITY));
		ft.commit();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
