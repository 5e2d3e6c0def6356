/*
 * Hosts a WebView that loads the URL given to newInstance, after passing it through
 * HttpMethod.getH5Url, under a title taken from a string resource id. JavaScript, DOM storage,
 * database, geolocation, file access and an app cache in the application's cache directory are
 * switched on. Every link is loaded inside the same view, and page script can call back through
 * the js2android bridge to open a native screen or go back. onPageStarted records pageUrl, which
 * both bridge methods pass to AppAllBuy.isShopPage before doing anything.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrotix.common.HttpMethod;
import com.cyrotix.util.UIUtil;

public class WebViewFragment extends Fragment implements View.OnClickListener {

    public final static String EXTRA_URL = "extra_url";
    public final static String EXTRA_TITLE = "extra_title";
    public final static String EXTRA_TYPE = "extra_type";
    public final static int TYPE_ACTIVITY = 1;
    public final static int TYPE_FRAGMENT = 2;
    
    private AppAllBuy app;
    
    /**
     * String resource id for the header text, handed to TextView.setText.
     */
    private int title;
    
    private String url;
	private WebView webview;
	/** The page the web view last started to load; its script alone may call js2android. */
	private volatile String pageUrl;
    
    private WebViewClient webviewClient = new WebViewClient() {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		view.loadUrl(url);
    		return true;
    	}

    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		pageUrl = url;
    	}
    };
    
    public static WebViewFragment newInstance(String url, int title, int type) {
    	WebViewFragment fragment = new WebViewFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString(EXTRA_URL, url);
    	bundle.putInt(EXTRA_TITLE, title);
    	bundle.putInt(EXTRA_TYPE, type);
    	fragment.setArguments(bundle);
		return fragment;
	}
	  
    private void parseArgument() {
    	Bundle bundle = getArguments();
    	url = bundle.getString(EXTRA_URL);
    	title = bundle.getInt(EXTRA_TITLE);
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parseArgument();
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		
		view.findViewById(R.id.back_ImageButton).setOnClickListener(this);
        
        webview = (WebView) view.findViewById(R.id.webview);
        
        WebSettings webSettings = webview.getSettings();
        
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);

        // H5 cache setting
        webSettings.setAppCacheEnabled(true);
        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        
        webview.setWebViewClient(webviewClient);
        // Registered before loadUrl so the page's script can reach the js2android object from the
        // first load.
        webview.addJavascriptInterface(new JavaScriptInterface(), "js2android");
        
        TextView titleTextView = (TextView) view.findViewById(R.id.title_TextView);
        titleTextView.setText(title);
        
        HttpMethod httpMethod = new HttpMethod();
        // The URL actually loaded is the one getH5Url returns, and it replaces the argument value
        // in url.
        url = httpMethod.getH5Url(app, url, null);
        webview.loadUrl(url);
        
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton: {
			Activity activty = getActivity();
			if (null != activty) {
				activty.onBackPressed();
			}
			break;
		}
		default:
			break;
		}
	}
	
	public final class JavaScriptInterface {    
		@JavascriptInterface
		public void openView(String url) {
			Activity activty = getActivity();
			if (null != activty && AppAllBuy.isShopPage(pageUrl)) {
				Intent intent = new Intent();
				Class<?> clazz = UIUtil.goActivity(intent, url);
				intent.setClass(activty, clazz);
				startActivity(intent);
				activty.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			}
		}  
		
		@JavascriptInterface
		public void returnToNative() {
			final Activity activty = getActivity();
			if (null != activty && AppAllBuy.isShopPage(pageUrl)) {
				// the bridge calls in on its own thread; Back is handled on the UI thread
				activty.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activty.onBackPressed();
					}
				});
			}
		} 
	}
	
}
