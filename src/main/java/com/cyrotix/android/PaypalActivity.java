/*
 * Runs a web payment for an order inside a WebView. onCreate configures the WebView, registers the
 * js2android bridge, and reads the order id, pay method, payment URL template and finish flag.
 * getPlaceInfo fetches the order's pay info; InfoResponse trims long SKU names and serialises it;
 * getPaypalToken posts that JSON with success and cancel callback URLs; PaypalResponse puts the
 * returned token into the URL template and loads the page. The page reports back through the
 * bridge, which opens the success screen, returns an error result, or leaves for order details.
 * Cancel and Back both go through a confirmation dialog, and onDestroy cancels both queued
 * requests by tag.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyrotix.bean.OrderBean;
import com.cyrotix.bean.PayInfoBean;
import com.cyrotix.bean.PayInfoSkuBean;
import com.cyrotix.bean.PaypalTokenBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.Urls;
import com.cyrotix.util.GsonUtil;
import com.cyrotix.util.UIUtil;
import com.cyrotix.view.SimpleAlertDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Paypal
 * 
 * 具备返回，取消功能
 * onBackPressed + onClick
 */
public class PaypalActivity extends BaseActivity implements View.OnClickListener {
	public final String TAG = PaypalActivity.class.getName();// 网络请求
	/**
	 * The info request and the token request use separate tags so onDestroy can cancel each one.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	
	/** 支付成功 */
	public static final int REQUEST_CODE_SUCCESS = 103;
	/** 请求错误 */
	public static final int REQUEST_ERROR = 200;


	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String mOrderId;
	private String mPayMethod;
	private String mPaypalUrl;
	private String mPayJson;
	/**
	 * Starts as RESULT_CANCELED and changes only in payCallback. returnToNative, the dialog and
	 * parse errors return whatever value it holds.
	 */
	private int mResult = RESULT_CANCELED;
	private boolean isFinishSelf;// 是否结束自身
	/** The page the web view last started to load; its script alone may call js2android. */
	private volatile String mPageUrl;
	private AppAllBuy app;
	private SimpleAlertDialog mExitDialog;
	
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paypal);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		
		findViewById(R.id.cancel_Button).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);

		mWebView.setWebViewClient(webviewClient);
		mWebView.setWebChromeClient(chormeClent);
		// Every bridge method first checks mPageUrl with isShopPage and does nothing for other
		// pages.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "js2android");

		// 获取意图携带参数
		Intent intent = this.getIntent();
		if (intent != null) {
			mOrderId = intent.getStringExtra("Id");
			mPayMethod = intent.getStringExtra("PayMethod");
			mPaypalUrl = intent.getStringExtra("PaypalUrl");
			isFinishSelf = intent.getBooleanExtra("IsFinishSelf", false);
			// The request chain only starts when an intent is present.
			getPlaceInfo();
		}
	}
	
	
	/** 获取下单信息 */
	public void getPlaceInfo(){
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity httpGetEntity = method.getPlaceInfo(mOrderId);
		InfoResponse response = new InfoResponse();
		InfoError errorListener = new InfoError();
		// 0 = GET
		GsonRequest<PayInfoBean.PayInfo> request = new GsonRequest<PayInfoBean.PayInfo>(
				0, httpGetEntity.getUrl(), PayInfoBean.PayInfo.class, response, errorListener);
		// Only a successful answer continues the chain to the token request.
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);	
	}
	
	
	/** 获取下单信息 */
	public class InfoResponse implements Response.Listener<PayInfoBean.PayInfo> {
		
		public InfoResponse() {
		}
		
		@Override
		public void onResponse(PayInfoBean.PayInfo response) {
			try {
				PayInfoBean mPayInfoBean = response.getPayInfo();
				List<PayInfoSkuBean> skus = mPayInfoBean.getSkus();
				// A missing SKU list throws a NullPointerException, which the catch below turns
				// into a failure toast.
				int len = skus.size();
				String skuName = "";
				for (int i = 0; i < len; i++) {
					skuName = skus.get(i).getSkuName();
					// A name longer than 120 characters is cut to its first 119; for example, a
					// 150-character name becomes 119 characters.
					if (skuName.length() > 120) {
						skuName = skuName.substring(0, 119);
						skus.get(i).setSkuName(skuName);
					}
				}
				GsonUtil gsonUtil = new GsonUtil();
				// mPayJson must be set before getPaypalToken runs, because it is the body posted
				// there.
				mPayJson = gsonUtil.toJson(mPayInfoBean);
				getPaypalToken();
			} catch (NullPointerException e) {
				// an answer without the order's pay info (an error answer) leaves nothing to pay
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
				SimpleToast.showErrorToast(PaypalActivity.this, R.string.pay_failed_tip, Toast.LENGTH_LONG);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/** 获取下单信息 */
	public class InfoError implements Response.ErrorListener {
		
		@Override
		public void onErrorResponse(VolleyError error) {
		}
		
	}

	
	/** 获取PaypalToken */
	public void getPaypalToken() {
		HttpMethod method = new HttpMethod();
		Map<String, String> noAuthorization = new HashMap<String, String>();
		// Both callback URLs go through getH5Url with an empty header map before being sent.
		String successUrl = Urls.getH5PayCallbackSuccessUrl(mOrderId, mPayMethod);
		successUrl = method.getH5Url(app, successUrl, noAuthorization);
		String cancleUrl = Urls.getH5PayCallbackCancelUrl(mOrderId, mPayMethod);
		cancleUrl = method.getH5Url(app, cancleUrl, noAuthorization);
		HttpMethod.HttpPostEntity httpPostEntity = method.postPaypalToken(app, mPayMethod, successUrl, cancleUrl, mPayJson);
		PaypalResponse response = new PaypalResponse();
		PaypalError errorListener = new PaypalError();
		// 1 = POST
		GsonRequest<PaypalTokenBean> request = new GsonRequest<PaypalTokenBean>(
				1, httpPostEntity.getUrl(), httpPostEntity.getParams(), PaypalTokenBean.class, response, errorListener);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);		
	}

	
	/** 获取PaypalToken */
	public class PaypalResponse implements Response.Listener<PaypalTokenBean> {
		
		public PaypalResponse() {
		}
		
		@Override
		public void onResponse(PaypalTokenBean response) {
			try {
				// The greedy pattern spans from the first "{{" to the last "}}" on a line, so
				// "a=1&t={{t}}" becomes "a=1&t=" followed by the token. A URL without braces loads
				// unchanged, and a null template or token ends in the catch.
				Pattern pattern = Pattern.compile("\\{\\{.*\\}\\}");
				Matcher matcher = pattern.matcher(mPaypalUrl);
				mPaypalUrl = matcher.replaceAll(response.getObject());
				mWebView.loadUrl(mPaypalUrl);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	/** 获取PaypalToken */
   public class PaypalError implements Response.ErrorListener {
		
		@Override
		public void onErrorResponse(VolleyError error) {
		}
		
	}
	
	

	// WebClient主要帮助WebView处理各种通知、请求事件 
	private WebViewClient webviewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, so navigation never leaves the activity.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the page as it starts loading, so bridge calls are checked against the page
			// currently shown.
			mPageUrl = url;
		}
	};

	// 帮助WebView处理Javascript的对话框、网站图标、网站标题以及网页加载进度等
	private WebChromeClient chormeClent = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is hidden only at 100 percent and is never shown again afterwards.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}; 
	
	/** H5调用Android方法 */
	public final class JavaScriptInterface {

		/**
		 * 1.打开新页 
		 * js2android.openView('{"action" : "PlaceInfo", "ctrl" : "DailyDeal", "param" : { "DailyDealId" : 5, "PsId" : 0, "IsSuccess" : true }}')
		 * 2.支付接口回调 
		 * js2android.payCallback('{"success" : true, "message" : "提示 信息", "data" : { "OrderNo" : "AB100000001"}}')
		 * 3.返回上一页 
		 * js2android.returnToNative();
		 */
		@JavascriptInterface
		public void openView(String params) {
			// Calls from pages that fail the check are ignored.
			if (!AppAllBuy.isShopPage(mPageUrl)) {
				return;
			}
			Intent intent = new Intent();
			// UIUtil.goActivity reads the params JSON and returns the activity class to start.
			Class<?> cls = UIUtil.goActivity(intent, params);
			intent.setClass (PaypalActivity.this, cls);
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
		
		@JavascriptInterface
		public void payCallback(String result) {
			if (!AppAllBuy.isShopPage(mPageUrl)) {
				return;
			}
			try {
				JSONObject response = new JSONObject(result);
				// getBoolean throws when "success" is missing or not a boolean, so that case lands
				// in the catch.
				boolean isSuccess = response.getBoolean("success");
				
				PiwikCore tracker = new PiwikCore();
				
				if (isSuccess) 
				{
					tracker.goalPaySuccess();
					tracker.viewPaySuccess(mOrderId, mPayMethod);
					// The result is set before finish so the caller receives RESULT_OK; the
					// success screen gets the order id and the same finish flag.
					mResult = RESULT_OK;
					setResult(mResult);
					Intent intent = new Intent(PaypalActivity.this, PaySucceedActivity.class);
					intent.putExtra("Id", mOrderId);
					intent.putExtra("IsFinishSelf", isFinishSelf);
					startActivityForResult(intent, REQUEST_CODE_SUCCESS);
					finish();
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				} 
				else 
				{
					tracker.viewPayFailed(mOrderId, mPayMethod);
					// On failure the caller gets REQUEST_ERROR along with the original callback
					// string.
					mResult = REQUEST_ERROR;
					Intent intent = new Intent();
					intent.putExtra("Data", result);
					setResult(mResult, intent);
					finish();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				
				// Unparsable callback JSON is handled the same way as returnToNative.
				setResult(mResult);
				if (isFinishSelf) {
					finish();
				} else {
					Intent intent = new Intent(PaypalActivity.this, OrderDetailsActivity.class);
					OrderBean orderBean = new OrderBean();
					orderBean.orderId = mOrderId;
					intent.putExtra("bean", orderBean);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}
			}
		}

		@JavascriptInterface
		public void returnToNative() {
			if (!AppAllBuy.isShopPage(mPageUrl)) {
				return;
			}
			// Either returns to the caller or opens the order details with only the order id
			// filled in.
			setResult(mResult);
			if (isFinishSelf) {
				finish();
			} else {
				Intent intent = new Intent(PaypalActivity.this, OrderDetailsActivity.class);
				OrderBean orderBean = new OrderBean();
				orderBean.orderId = mOrderId;
				intent.putExtra("bean", orderBean);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			}
		}
	}
	

	/** 点击事件  */
	@Override
	public void onClick(View view) {	
		switch (view.getId()) {
		case R.id.cancel_Button:
		{
			showExitDialog();
			break;
		}
		default:
			break;
		}
	}
	
	
	/** 返回键弹出退出确认 */
	@Override
	public void onBackPressed() {
		// Back never finishes directly; only the dialog's pay-later choice leaves the screen.
		showExitDialog();
	}
	
	public void showExitDialog(){
		// A new dialog is built on each call and replaces the previous reference.
		mExitDialog = new SimpleAlertDialog(this, R.string.cancel_pay_tip, R.string.pay_later, R.string.contin);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The dismiss listener below checks isFinishParent, so only this button makes the
				// activity leave when the dialog closes.
				case R.id.positive_Button: { // 等待支付
					dismissExitDialog();
					mExitDialog.setFinishParent(true);
					break;
				}
				case R.id.negative_Button: { // 继续支付 
					dismissExitDialog();
					break;
				}
				default:{
					break;
				}
				}
			}
		};
		
		mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing by the continue button or any other way leaves the payment page open.
				if (mExitDialog.isFinishParent()) {
					if (isFinishSelf) {
						finish();
					}else {
						Intent intent = new Intent(PaypalActivity.this, OrderDetailsActivity.class);
						OrderBean orderBean = new OrderBean();
						orderBean.orderId = mOrderId;
						intent.putExtra("bean", orderBean);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
					}
				}
			}
		});
		mExitDialog.setOnClickListener(clickListener);
		mExitDialog.show();
	}
	
	
	public void dismissExitDialog(){
		// Guards against a call made before any dialog was created.
		if (mExitDialog != null) {
			mExitDialog.dismiss();
		}
	}
	
	
	/** 结束  */
	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied on every finish of this screen.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
	
	
	/** 结束 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any info or token request still queued once the activity is gone.
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
	}
}
