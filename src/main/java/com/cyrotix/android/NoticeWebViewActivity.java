package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.cyrotix.common.Urls;

/**
 * Shows the H5 page of a notice, banner or followed item that is to be opened as a web page. The
 * "Url" extra is a path on the H5 site ("/gotopage?logicPage=..."), loaded from Urls.HTTP_H5 in a
 * WebViewFragment.
 */
public class NoticeWebViewActivity extends FragmentActivity {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_web_view);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		String url = getIntent().getStringExtra("Url");
		if (url != null && url.startsWith("/")) {
			url = Urls.HTTP_H5 + url;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_FrameLayout,
				WebViewFragment.newInstance(url, R.string.app_name, WebViewFragment.TYPE_ACTIVITY));
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Opened from a link with nothing below it, back leads to the home screen.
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
