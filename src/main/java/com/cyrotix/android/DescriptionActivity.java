package com.cyrotix.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrotix.common.Urls;

/**
 * Shows a product's rich description, the HTML of the "Content" extra, in a WebView. Relative
 * links and pictures in it resolve against the H5 site.
 */
public class DescriptionActivity extends BaseActivity implements View.OnClickListener {

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.title_TextView);
		titleTextView.setText(R.string.description);

		String content = getIntent().getStringExtra("Content");
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadDataWithBaseURL(Urls.HTTP_H5, content, "text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
