package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows a web page (the "Url" extra) as it is given, with no user identity added to it: pages of
 * other shops, and pages whose address the caller already built. The title is the String extra
 * "Title"; without one the title bar stays blank.
 */
public class AllWebActivity extends Activity {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		((TextView) findViewById(R.id.title_TextView)).setText(getPageTitle());
		findViewById(R.id.back_ImageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open in place
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("Url"));
	}

	protected CharSequence getPageTitle() {
		return getIntent().getStringExtra("Title");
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
