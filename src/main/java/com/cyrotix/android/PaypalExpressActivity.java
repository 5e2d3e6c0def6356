/*
 * Hosts a JavaScript-enabled web view that loads the PayPal URL from the launching intent and
 * waits for the page script to call back through the js2android bridge. A callback that carries an
 * order id hands the parsed response to PaypalExpressAddressActivity and closes this screen. A
 * callback that fails closes it with REQUEST_ERROR. The cancel button and Back both open a
 * confirmation dialog. mPageUrl is updated each time a page starts loading and is checked by every
 * bridge method.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyrotix.bean.PaypalExpressResponse;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.GsonUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.util.UIUtil;
import com.cyrotix.view.SimpleAlertDialog;

public class PaypalExpressActivity extends BaseActivity implements OnClickListener {
	public final String TAG = PaypalExpressActivity.class.getName();
	/**
	 * Tags passed to cancelPendingRequests when this screen is destroyed.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	/* RequestCode values */
	public static final int REQUEST_CODE_SUCCESS = 103;
	/**
	 * Result code handed back to the caller when payCallback cannot parse the data or finds no
	 * order id.
	 */
	public static final int REQUEST_ERROR = 200;

	private AppAllBuy app;
	private String mPaypalUrl;
	/**
	 * Passed on unchanged to the next screen in the IsFinishSelf extra; false when the extra is
	 * absent.
	 */
	private boolean isFinishSelf;
	/** The page the web view last started to load; its script alone may call js2android. */
	private volatile String mPageUrl;
	/**
	 * Result code that returnToNative reports. payCallback sets it to RESULT_OK or REQUEST_ERROR;
	 * otherwise it stays 0, which equals Activity.RESULT_CANCELED.
	 */
	private int mResult = 0;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private SimpleAlertDialog mExitDialog;


	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal_express);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.cancel_Button).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setAppCacheEnabled(true);
		String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
		webSetting.setAppCachePath(appCacheDir);
		mWebView.setWebViewClient(webviewClient);
		mWebView.setWebChromeClient(chormeClent);

		// Page script reaches the inner class under the name js2android. Its methods are called on
		// a WebView background thread, not the UI thread, which is why mPageUrl is volatile.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "js2android");


		Intent mIntent = getIntent();
		if (mIntent != null) {
			// Missing extras leave the URL null and the flag false.
			mPaypalUrl = mIntent.getStringExtra("PaypalUrl");
			isFinishSelf = mIntent.getBooleanExtra("IsFinishSelf", false);
		}
		mWebView.loadUrl(mPaypalUrl);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_Button:
			showExitDialog();
			break;
		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		showExitDialog();
	}


	/**
	 * Builds a fresh dialog on each call and stores it in mExitDialog, where the listeners below
	 * and dismissExitDialog read it.
	 */
	public void showExitDialog() {
		mExitDialog = new SimpleAlertDialog(PaypalExpressActivity.this, R.string.cancel_pay_tip,
				R.string.pay_later, R.string.contin);

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.positive_Button:
					dismissExitDialog();
					// Only the positive button sets this flag, so the dismiss listener closes the
					// activity in that case alone; the negative button just dismisses the dialog.
					mExitDialog.setFinishParent(true);
					break;
				case R.id.negative_Button:
					dismissExitDialog();
					break;
				default:
					break;
				}
			}

		};

		mExitDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mExitDialog.isFinishParent()) {
					finish();
				}
			}
		});


		mExitDialog.setOnClickListener(clickListener);

		mExitDialog.show();
	}


	public void dismissExitDialog() {
		if (mExitDialog != null) {
			mExitDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the backward slide on every close. Callers that want a forward slide call
		// overridePendingTransition again after finish(), and that later call replaces this one.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
	}


	private WebViewClient webviewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the page as soon as it starts loading, so bridge calls are checked against
			// the page now loading.
			mPageUrl = url;
		}
	};

	private WebChromeClient chormeClent = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	};

	public final class JavaScriptInterface {

		@JavascriptInterface
		public void payCallback(String jsonData) {
			if (!AppAllBuy.isShopPage(mPageUrl)) {
				return;
			}
			try {
				GsonUtil gson = new GsonUtil();
				PaypalExpressResponse data = gson.fromJson(jsonData, PaypalExpressResponse.class);
				PiwikCore piwik = new PiwikCore();
				// An order id marks success. A missing id throws into the catch block, so
				// malformed JSON and an empty id end the same way.
				if (!StringUtil.isNull(data.getOrderId())) {
					mResult = Activity.RESULT_OK;

					piwik.goalPaySuccess();
					piwik.viewPaySuccess(data.getOrderId(), data.getPayMethod());

					Intent mIntent = new Intent(PaypalExpressActivity.this, PaypalExpressAddressActivity.class);
					mIntent.putExtra("Data", data);
					mIntent.putExtra("IsFinishSelf", isFinishSelf);
					startActivity(mIntent);
					finish();
					// Issued after finish() so the forward slide replaces the backward one set
					// there.
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				} else {
					throw new Exception();
				}
			} catch (Exception e) {
				e.printStackTrace();

				mResult = REQUEST_ERROR;
				setResult(mResult);
				finish();
			}
		}

		@JavascriptInterface
		public void openView(String json) {
			if (!AppAllBuy.isShopPage(mPageUrl)) {
				return;
			}
			Intent mIntent = new Intent();
			// UIUtil.goActivity fills the intent from the JSON and returns the class to open; this
			// screen stays underneath.
			Class<?> cls = UIUtil.goActivity(mIntent, json);
			mIntent.setClass(PaypalExpressActivity.this, cls);
			startActivity(mIntent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}

		@JavascriptInterface
		public void returnToNative() {
			if (!AppAllBuy.isShopPage(mPageUrl)) {
				return;
			}
			// Reports whatever mResult holds now, 0 unless payCallback changed it.
			setResult(mResult);
			finish();
		}

	}

}
