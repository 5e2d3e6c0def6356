/*
 * Screen shown after a PayPal Express payment did not complete: it shows the order number and
 * amount passed in the launching Intent and offers to retry or cancel. Tapping the PayPal view
 * shows a progress dialog and posts an init request for the stored order id, with success and
 * cancel URLs, to the app's Volley queue. PaypalExpressResponse then opens PaypalExpressActivity
 * with the returned PayPal URL and closes this screen, while PaypalExpressError only hides the
 * dialog. The IsFinishSelf flag read in onCreate is handed on unchanged to the next screen.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotix.bean.PaypalExpressInitBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.Urls;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PaypalExpressFailedActivity extends BaseActivity implements View.OnClickListener {
	public final String TAG = PaypalExpressFailedActivity.class.getName();
	/**
	 * Tag under which the PayPal init request is queued.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	private AppAllBuy app;
	private boolean isFinishSelf;
	
	private String mOrderId;
	
	private FocusDialog mFocusDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal_express_failed);
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		Intent intent = getIntent();
		TextView noView = (TextView)findViewById(R.id.no_TextView);
		// Both labels come from Intent extras; a missing extra shows as the text null, because
		// Java string concatenation renders a null reference that way.
		noView.setText(": " + intent.getStringExtra("No"));
		TextView priceView = (TextView)findViewById(R.id.price_TextView);
		// Symbol and price are joined with no space, so Symbol "$" and Price "12.50" display as ":
		// $12.50".
		priceView.setText(": " + intent.getStringExtra("Symbol") + intent.getStringExtra("Price"));
		mOrderId = intent.getStringExtra("Id");
		isFinishSelf = intent.getBooleanExtra("IsFinishSelf", false);
		findViewById(R.id.cancel_Button).setOnClickListener(this);
		findViewById(R.id.paypal_View).setOnClickListener(this);
	}
	
	public void showFocusDialog() {
		// A new dialog is made only when none is showing, so repeated taps on the PayPal view
		// don't stack dialogs.
		if ((mFocusDialog == null) || (!mFocusDialog.isShowing())) {
			mFocusDialog = new FocusDialog(this, R.string.authenticating);
			mFocusDialog.show();
		}
	}
	
	public void dismissFocusDialog() {
		if ((mFocusDialog != null) && (mFocusDialog.isShowing())) {
			mFocusDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_Button:
			finish();
			break;
		case R.id.paypal_View:
			showFocusDialog();
			HttpMethod method = new HttpMethod();
			String success = Urls.getH5PayPalExpressSuccessUrl();
			success = method.getH5Url(app, success, null);
			String cancel = Urls.getH5PayPalExpressCancelUrl();
			cancel = method.getH5Url(app, cancel, null);
			// The request carries the order id from the launching Intent plus both callback URLs,
			// each first passed through getH5Url with the app.
			HttpMethod.HttpPostEntity entity = method.postInitPaypalExpress(mOrderId, success, cancel);
			PaypalExpressResponse r = new PaypalExpressResponse();
			PaypalExpressError e = new PaypalExpressError();
			GsonRequest<PaypalExpressInitBean> myReq = new GsonRequest<PaypalExpressInitBean>(
					Method.POST, entity.getUrl(), entity.getParams(), PaypalExpressInitBean.class, r, e);
			app.addToRequestQueue(myReq, TAG_REQUEST_CANCEL_1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Back-style slide applied whenever this screen closes, including the cancel button.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
	
	/********************************paypal***********************************/
 	public class PaypalExpressResponse implements Response.Listener<PaypalExpressInitBean> {
		@Override
		public void onResponse(PaypalExpressInitBean response) {
			dismissFocusDialog();
			try {
				// With no PayPal URL the dialog is already gone and the user stays here to retry
				// or cancel.
				if (StringUtil.isNull(response.getPpUrl())) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(PaypalExpressFailedActivity.this, PaypalExpressActivity.class);
				intent.putExtra("PaypalUrl", response.getPpUrl());
				intent.putExtra("IsFinishSelf", isFinishSelf);
				startActivityForResult(intent, 106);
				finish();
				// Called after finish(), so this forward slide replaces the back slide that the
				// overridden finish() just set.
				overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
 	}
	
	public class PaypalExpressError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Errors only hide the dialog and show nothing, leaving the PayPal view ready for
			// another tap.
			dismissFocusDialog();
		}
	}
}
