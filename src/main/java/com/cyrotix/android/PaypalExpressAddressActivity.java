/*
 * Collects the shipping address for a PayPal express order, submits it, then routes to the success
 * or failure screen. onCreate shows a blocking progress dialog, reads the PaypalExpressResponse
 * from the Data extra and starts a GET for the order's confirmation. ConfirmResponse stores the
 * order info in mConfirmBean and prefills the form from its address. The complete button runs
 * postFinish, which validates the form, writes it into mAddress and POSTs it as JSON;
 * FinishResponse then opens PaySucceedActivity or PaypalExpressFailedActivity. Cancel and the exit
 * dialog open the failure screen once confirmation data exists, and otherwise just close.
 */
package com.cyrotix.android;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.PaypalExpressConfirmBean;
import com.cyrotix.bean.PaypalExpressResponse;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.util.GsonUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleAlertDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PaypalExpressAddressActivity extends BaseActivity implements OnClickListener {
	public final String TAG = PaypalExpressAddressActivity.class.getName();
	/**
	 * Request tags: the first marks the confirmation GET, the second the address POST.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	private AppAllBuy app;
	/**
	 * Order info from the confirmation response. It stays null until the response arrives, or for
	 * good if the request fails, and while null, cancel and the exit dialog simply finish.
	 */
	private PaypalExpressConfirmBean mConfirmBean;
	/**
	 * Address object sent by postFinish. It comes from mConfirmBean, so fields not on the form
	 * keep the server's values; it is created empty when the server sent none.
	 */
	private PaypalExpressConfirmBean.AddressBean mAddress;
	/**
	 * Order id, payment method, token and payer id handed over from the web flow; both requests
	 * build their URLs from it.
	 */
	private PaypalExpressResponse mPaypalParam;


	private EditText mFullNameEditText;
	private TextView mCountryTextView;
	private EditText mProvinceEditText;
	private EditText mCityEditText;
	private EditText mStreetEditText;
	private EditText mPostCodeEditText;
	private EditText mMobileEditText;
	private View mCompleteView;
	private boolean isFinishSelf;

	private FocusDialog mFocusDialog;
	private SimpleAlertDialog mExitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal_express_address);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		mFullNameEditText = (EditText) findViewById(R.id.fullName_EditText);
		mCountryTextView = (TextView) findViewById(R.id.country_TextView);
		mProvinceEditText = (EditText) findViewById(R.id.province_EditText);
		mCityEditText = (EditText) findViewById(R.id.city_EditText);
		mStreetEditText = (EditText) findViewById(R.id.street_EditText);
		mPostCodeEditText = (EditText) findViewById(R.id.postCode_EditText);
		mMobileEditText = (EditText) findViewById(R.id.mobile_EditText);
		mCompleteView = findViewById(R.id.complete_TextView);

		findViewById(R.id.cancel_Button).setOnClickListener(this);
		mCompleteView.setOnClickListener(this);

		Intent mIntent = getIntent();
		if (mIntent != null) {
			// The dialog appears before the request is queued and stays up until ConfirmResponse
			// or ConfirmError closes it.
			showFocusDialog();
			isFinishSelf = mIntent.getBooleanExtra("IsFinishSelf", false);
			mPaypalParam = mIntent.getParcelableExtra("Data");
			getConfirm();
		}
	}

	/**
	 * Needs mPaypalParam to be set, since its four values go into the GET URL. The reply is parsed
	 * as an OrderInfo wrapper whose getOrderInfo yields the confirmation bean.
	 */
	public void getConfirm() {
		HttpMethod method = new HttpMethod();
		HttpGetEntity entityDetails = method.getPaypalExpressConfirm(
				mPaypalParam.getOrderId(),
				mPaypalParam.getPayMethod(),
				mPaypalParam.getToken(),
				mPaypalParam.getPayerID()
				);

		ConfirmResponse responseListener = new ConfirmResponse();
		ConfirmError errorListener = new ConfirmError();

		GsonRequest<PaypalExpressConfirmBean.OrderInfo> request = new GsonRequest<PaypalExpressConfirmBean.OrderInfo>(
				Method.GET, entityDetails.getUrl(),
				PaypalExpressConfirmBean.OrderInfo.class,
				responseListener, errorListener);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * Checks the seven fields in form order and stops at the first empty one with that field's
	 * toast, so the user sees one error at a time and no request is sent. For example, a filled
	 * name with an empty country shows toast_county_null and never reads the province. Only when
	 * all seven pass does it show the progress dialog and queue the POST; an exception after that
	 * point reaches onClick, which closes the dialog.
	 */
	public void postFinish() throws Exception {
		String fullName = mFullNameEditText.getText().toString().trim();
		if (StringUtil.isNull(fullName)) {
			SimpleToast.showErrorToast(PaypalExpressAddressActivity.this,
					R.string.toast_recipints_null, Toast.LENGTH_SHORT);
			return;
		}
		String country = mCountryTextView.getText().toString().trim();
		if (StringUtil.isNull(country)) {
			SimpleToast.showErrorToast(PaypalExpressAddressActivity.this,
					R.string.toast_county_null, Toast.LENGTH_SHORT);
			return;
		}
		String province = mProvinceEditText.getText().toString().trim();
		if (StringUtil.isNull(province)) {
			SimpleToast.showErrorToast(PaypalExpressAddressActivity.this,
					R.string.toast_province_null, Toast.LENGTH_SHORT);
			return;
		}
		String city = mCityEditText.getText().toString().trim();
		if (StringUtil.isNull(city)) {
			SimpleToast.showErrorToast(PaypalExpressAddressActivity.this,
					R.string.toast_city_null, Toast.LENGTH_SHORT);
			return;
		}
		String street = mStreetEditText.getText().toString().trim();
		if (StringUtil.isNull(street)) {
			SimpleToast.showErrorToast(PaypalExpressAddressActivity.this,
					R.string.toast_street_null, Toast.LENGTH_SHORT);
			return;
		}
		String postCode = mPostCodeEditText.getText().toString().trim();
		if (StringUtil.isNull(postCode)) {
			SimpleToast.showErrorToast(PaypalExpressAddressActivity.this,
					R.string.toast_postal_code_null, Toast.LENGTH_SHORT);
			return;
		}
		String mobile = mMobileEditText.getText().toString().trim();
		if (StringUtil.isNull(mobile)) {
			SimpleToast.showErrorToast(PaypalExpressAddressActivity.this,
					R.string.toast_mobile_null, Toast.LENGTH_SHORT);
			return;
		}

		// Reached when the confirmation carried no address or never arrived.
		if (mAddress == null) {
			mAddress = new PaypalExpressConfirmBean.AddressBean();
		}
		// Only these seven fields are overwritten, so any others the server returned are sent back
		// unchanged.
		mAddress.recipients = fullName;
		mAddress.country = country;
		mAddress.province = province;
		mAddress.city = city;
		mAddress.address = street;
		mAddress.postcode = postCode;
		mAddress.mobile = mobile;


		showFocusDialog();
		GsonUtil gson = new GsonUtil();
		HttpMethod method = new HttpMethod();
		// The whole address travels as one JSON string alongside the order id.
		HttpPostEntity entityDetails = method.postPaypalExpressFinish(
				mPaypalParam.getOrderId(),
				gson.toJson(mAddress)
				);
		FinishResponse responseListener = new FinishResponse();
		FinishError errorListener = new FinishError();
		GsonRequest<BasicMessage> gsonRequest = new GsonRequest<BasicMessage>(
				Method.POST, entityDetails.getUrl(), entityDetails.getParams(), BasicMessage.class,
				responseListener, errorListener);
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_2);
	}

	/**
	 * Creates a dialog only when none is showing, so repeated calls never stack two dialogs.
	 */
	public void showFocusDialog() {
		if (mFocusDialog == null || !mFocusDialog.isShowing()) {
			mFocusDialog = new FocusDialog(PaypalExpressAddressActivity.this,
					R.string.authenticating);
			mFocusDialog.show();
		}
	}


	public void dismissFocusDialog() {
		if (mFocusDialog != null && mFocusDialog.isShowing()) {
			mFocusDialog.dismiss();
		}
		// Dropping the reference makes the next showFocusDialog build a fresh dialog.
		mFocusDialog = null;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_Button:
			// The failure screen needs the order id plus the serial number, amount and currency
			// symbol from the confirmation, so without both objects the screen just closes.
			if (mPaypalParam == null || mConfirmBean == null) {
				finish();
			} else {
				Intent mIntent = new Intent();
				mIntent.setClass(PaypalExpressAddressActivity.this, PaypalExpressFailedActivity.class);
				mIntent.putExtra("Id", mPaypalParam.getOrderId());
				mIntent.putExtra("No", mConfirmBean.serialNo);
				mIntent.putExtra("Price", mConfirmBean.actualPay);
				mIntent.putExtra("Symbol", mConfirmBean.currencySymbol);
				mIntent.putExtra("IsFinishSelf", isFinishSelf);
				startActivity(mIntent);
				finish();
				overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			}
			break;
		case R.id.complete_TextView:
			try {
				postFinish();
			} catch (Exception e) {
				e.printStackTrace();
				dismissFocusDialog();
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		showExitDialog();
	}


	public void showExitDialog() {
		mExitDialog = new SimpleAlertDialog(PaypalExpressAddressActivity.this, R.string.cancel_pay_tip,
				R.string.pay_later, R.string.contin);

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.positive_Button:
					dismissExitDialog();
					// Only the positive button sets the flag, so the dismiss listener leaves the
					// screen in that case alone.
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
					// Same routing as the cancel button: the failure screen when confirmation data
					// is loaded, a plain close otherwise.
					if (mPaypalParam == null || mConfirmBean == null) {
						finish();
					} else {
						Intent mIntent = new Intent();
						mIntent.setClass(PaypalExpressAddressActivity.this, PaypalExpressFailedActivity.class);
						mIntent.putExtra("Id", mPaypalParam.getOrderId());
						mIntent.putExtra("No", mConfirmBean.serialNo);
						mIntent.putExtra("Price", mConfirmBean.actualPay);
						mIntent.putExtra("Symbol", mConfirmBean.currencySymbol);
						mIntent.putExtra("IsFinishSelf", isFinishSelf);
						startActivity(mIntent);
						finish();
						overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
					}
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
		// An overridePendingTransition call made after finish() replaces this backward slide with
		// a forward one.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	public class ConfirmResponse implements Response.Listener<PaypalExpressConfirmBean.OrderInfo> {
		@Override
		public void onResponse(PaypalExpressConfirmBean.OrderInfo response) {
			try {
				// A null response or a reply without order info throws here and ends in the error
				// toast; the finally block closes the progress dialog in every case.
				mConfirmBean = response.getOrderInfo();
				mAddress = mConfirmBean.orderAddress;
				// Only non-empty server values replace the form fields, so a blank value leaves
				// the field as it was.
				if (mAddress != null) {
					if (!StringUtil.isNull(mAddress.recipients))
						mFullNameEditText.setText(mAddress.recipients);

					if (!StringUtil.isNull(mAddress.country))
						mCountryTextView.setText(mAddress.country);

					if (!StringUtil.isNull(mAddress.province))
						mProvinceEditText.setText(mAddress.province);

					if (!StringUtil.isNull(mAddress.city))
						mCityEditText.setText(mAddress.city);

					if (!StringUtil.isNull(mAddress.address))
						mStreetEditText.setText(mAddress.address);

					if (!StringUtil.isNull(mAddress.postcode))
						mPostCodeEditText.setText(mAddress.postcode);

					if (!StringUtil.isNull(mAddress.mobile))
						mMobileEditText.setText(mAddress.mobile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
			} finally {
				dismissFocusDialog();
			}
		}
	}

	public class ConfirmError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// No toast is shown. The form stays empty and mConfirmBean stays null, so cancel will
			// just close the screen.
			dismissFocusDialog();
		}
	}


	public class FinishResponse implements Response.Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {
			try {
				// A reported error goes to the failure screen with the confirmation data; success
				// goes to PaySucceedActivity with the order and payer ids. Either way this screen
				// finishes.
				if (response.isError()) {
					Intent mIntent = new Intent();
					mIntent.setClass(PaypalExpressAddressActivity.this, PaypalExpressFailedActivity.class);
					mIntent.putExtra("Id", mPaypalParam.getOrderId());
					mIntent.putExtra("No", mConfirmBean.serialNo);
					mIntent.putExtra("Price", mConfirmBean.actualPay);
					mIntent.putExtra("Symbol", mConfirmBean.currencySymbol);
					mIntent.putExtra("IsFinishSelf", isFinishSelf);
					startActivity(mIntent);
					finish();
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(PaypalExpressAddressActivity.this, PaySucceedActivity.class);
					mIntent.putExtra("Id", mPaypalParam.getOrderId());
					mIntent.putExtra("PayerId", mPaypalParam.getPayerID());
					mIntent.putExtra("IsFinishSelf", isFinishSelf);
					startActivity(mIntent);
					finish();
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}
			} catch (Exception e) {
				// An exception in either branch, such as a null confirmation bean, shows the
				// failure toast and leaves this screen open.
				e.printStackTrace();
				SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
			}
			// Runs after both the normal and exception paths, so the dialog is always closed once
			// the response is handled.
			dismissFocusDialog();
		}
	}

	public class FinishError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The form stays open, so the user can retry with the complete button.
			SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
			dismissFocusDialog();
		}
	}

}
