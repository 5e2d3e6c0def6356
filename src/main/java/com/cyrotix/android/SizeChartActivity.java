package com.cyrotix.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows a product's H5 size chart (the "Url" extra) in a WebViewFragment.
 */
public class SizeChartActivity extends FragmentActivity {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_size_chart);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		String url = getIntent().getStringExtra("Url");

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_FrameLayout,
				WebViewFragment.newInstance(url, R.string.size_chart, WebViewFragment.TYPE_ACTIVITY));
		ft.commit();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
