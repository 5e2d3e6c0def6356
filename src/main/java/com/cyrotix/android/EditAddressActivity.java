/*
 * Lets the user edit a delivery address, or enter a new one when no bean comes with the intent.
 * onCreate fills the form from an AddressBean and from country and province ids passed as extras.
 * Country and province are picked from lists that are fetched over Volley on the first tap, cached
 * in fields and shown in list dialogs. postSave checks the fields in a fixed order and posts them.
 * Picking a different country clears the province id, text and list, so a province lookup always
 * uses the current selectedCountryId.
 */
package com.cyrotix.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrotix.adapter.CountryAdapter;
import com.cyrotix.adapter.ProvinceAdapter;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.CountryBean.CountryList;
import com.cyrotix.bean.ProvinceBean;
import com.cyrotix.bean.ProvinceBean.ProvinceList;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * A single click listener serves the back button, the save button and the country and province
 * picker overlays, routing by view id in onClick.
 */
public class EditAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = EditAddressActivity.class.getSimpleName();
	/**
	 * Tags group queued requests so they can be cancelled by tag: $1 for the country lookup, $2
	 * for the province lookup and $3 for the address save.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";

	private InputMethodManager imm;
	private FocusDialog mFocusDialog;

	private EditText countryEditText;
	private EditText provinceEditText;
	private View countryView;
	private View provinceView;
	private View provinceImageView;

	private AddressBean bean;
	private AppAllBuy app;

	/**
	 * Starts from the intent extra and is replaced when a different country is picked. The
	 * province picker does nothing while StringUtil.isNull reports it as unset.
	 */
	private String selectedCountryId;
	private String selectedProvinceId;

	/**
	 * Once fetched, the country list is reused on later taps. A null or empty list makes the next
	 * tap fetch again.
	 */
	private List<CountryBean> countryList;
	private List<ProvinceBean> provinceList;
	/**
	 * True while a save request is in flight, so further taps on save send nothing until the
	 * response or error listener resets it.
	 */
	private boolean settingOrNot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard with HIDE_NOT_ALWAYS as the screen opens.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		findViewById(R.id.save_Button).setOnClickListener(this);

		// A null bean means a new address: the form starts empty, and the save sends a null
		// delivery id with the default flag set to false.
		if (getIntent() != null) {
			bean = getIntent().getParcelableExtra("bean");
			selectedCountryId = getIntent().getStringExtra("countryId");
			selectedProvinceId = getIntent().getStringExtra("provinceId");
		}

		if (bean != null) {
			EditText fullNameEditText = (EditText) findViewById(R.id.fullName_EditText);
			fullNameEditText.setText(bean.recipients);

			countryEditText = (EditText) findViewById(R.id.country_EditText);
			countryEditText.setText(bean.country);

			provinceEditText = (EditText) findViewById(R.id.province_EditText);
			provinceEditText.setText(bean.province);

			EditText cityEditText = (EditText) findViewById(R.id.city_EditText);
			cityEditText.setText(bean.city);

			EditText streetEditText = (EditText) findViewById(R.id.street_EditText);
			streetEditText.setText(bean.address);

			EditText postCodeEditText = (EditText) findViewById(R.id.postCode_EditText);
			postCodeEditText.setText(bean.postcode);

			EditText telEditText = (EditText) findViewById(R.id.tel_EditText);
			telEditText.setText(bean.telephone);

			EditText mobileEditText = (EditText) findViewById(R.id.mobile_EditText);
			mobileEditText.setText(bean.mobile);
		}
		// Looked up again here so both fields are set even when bean is null, because the
		// assignments above run only inside the bean branch.
		countryEditText = (EditText) findViewById(R.id.country_EditText);
		provinceEditText = (EditText) findViewById(R.id.province_EditText);

		countryView = findViewById(R.id.country_View);
		provinceView = findViewById(R.id.province_View);
		provinceImageView = findViewById(R.id.province_ImageView);

		countryView.setOnClickListener(this);
		provinceView.setOnClickListener(this);

		GoogleAnalyticsCore googleAnalytics = new GoogleAnalyticsCore();
		googleAnalytics.setupAppview(app, TAG);

		// The Piwik view is logged only when an existing address is being edited, since it needs
		// the bean's deliveryId.
		if (bean != null) {
			PiwikCore piwik = new PiwikCore();
			piwik.viewCartAddressEdit(bean.deliveryId);
		}
	}

	/**
	 * Builds the GET URL through HttpMethod and queues a Gson request parsed into CountryList
	 * under tag $1. Both listeners get the loading dialog that onClick showed and close it.
	 */
	public void getCountryList(FocusDialog dialog) {
		HttpMethod httpMethod = new HttpMethod();
		HttpGetEntity httpGetEntity = httpMethod.getCountryList(app);

		CountryResponse response = new CountryResponse(dialog);
		CountryError error = new CountryError(dialog);

		GsonRequest<CountryList> jsObjRequest = new GsonRequest<CountryList>(
				Method.GET, httpGetEntity.getUrl(), CountryList.class,
				response, error);

		app.addToRequestQueue(jsObjRequest, TAG_REQUEST_CANCEL_1);
	}

	public class CountryResponse implements Response.Listener<CountryList> {
		private FocusDialog dialog;

		public CountryResponse(FocusDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(CountryList response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null body is replaced by an empty CountryList so reading countries does not throw.
			// The picker still opens with whatever countries holds.
			if (response == null) {
				response = new CountryList();
			}
			
			countryList = response.countries; // 获取countries
			showCountryDialog();
		}
	}

	public class CountryError implements Response.ErrorListener {
		private FocusDialog dialog;

		public CountryError(FocusDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * On failure the loading dialog closes and countryList keeps its old value, so the next
		 * tap on the country field tries the fetch again.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Sends the selectedCountryId held at call time, so the list matches the country picked last.
	 * The local named httpPostEntity holds the GET entity.
	 */
	public void getProvinceList(FocusDialog dialog) {
		HttpMethod httpMethod = new HttpMethod();
		HttpGetEntity httpPostEntity = httpMethod.getProvinceList(app,
				selectedCountryId);

		ProvinceResponse response = new ProvinceResponse(dialog);
		ProvinceError error = new ProvinceError(dialog);

		GsonRequest<ProvinceList> jsObjRequest = new GsonRequest<ProvinceList>(
				Method.GET, httpPostEntity.getUrl(), ProvinceList.class,
				response, error);
		app.addToRequestQueue(jsObjRequest, TAG_REQUEST_CANCEL_2);
	}

	public class ProvinceResponse implements
			Response.Listener<ProvinceList> {
		private FocusDialog dialog;

		public ProvinceResponse(FocusDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(ProvinceList response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (response == null) {
				response = new ProvinceList();
			}
			provinceList = response.provinces; // 获取provinces

			// With no provinces, the province field becomes free text. The cursor is shown, the
			// picker overlay and arrow are hidden, and the soft keyboard is toggled so the user
			// can type a name.
			if (provinceList == null || provinceList.size() == 0) {
				provinceEditText.setCursorVisible(true);
				provinceView.setVisibility(View.GONE);
				provinceImageView.setVisibility(View.GONE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				showProvinceDialog();
			}
		}
	}

	public class ProvinceError implements Response.ErrorListener {
		private FocusDialog dialog;

		public ProvinceError(FocusDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Builds a new dialog on each call. Touching outside does not close it, but the back key still
	 * can.
	 */
	public void showCountryDialog() {
		CountryDialog dialog = new CountryDialog(EditAddressActivity.this,R.style.DialogTheme);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	public void showProvinceDialog() {
		ProvinceDialog dialog = new ProvinceDialog(EditAddressActivity.this,R.style.DialogTheme);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public class CountryDialog extends Dialog implements
			AdapterView.OnItemClickListener {
		private ListView listView;

		public CountryDialog(Context context) {
			super(context);
		}

		public CountryDialog(Context context, int theme) {
			super(context, theme);
		}

		/**
		 * The adapter is built from countryList as it stands when the dialog is created.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_listview);
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			listView.setAdapter(new CountryAdapter(EditAddressActivity.this,
					countryList));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dismiss();
			countryEditText.setText(countryList.get(position).countryName);
			String countryId = String.valueOf(countryList.get(position).id);
			// The picked id is compared with the current one as text. For example, with "12"
			// selected, picking id 12 gives "12" and nothing is reset. Picking id 7 resets the
			// province state. Since equalsIgnoreCase(null) is false, the first pick with no id set
			// always resets.
			if (!countryId.equalsIgnoreCase(selectedCountryId)) {
				selectedCountryId = countryId;
				// Nulling the list makes the next province tap fetch for the new country.
				// Restoring the overlay and hiding the cursor undo any free-text mode left by a
				// country with no provinces.
				provinceList = null;
				provinceEditText.setCursorVisible(false);
				provinceView.setVisibility(View.VISIBLE);
				provinceImageView.setVisibility(View.VISIBLE);
				selectedProvinceId = null;
				provinceEditText.setText("");
			}
		}
	}

	public class ProvinceDialog extends Dialog implements
			AdapterView.OnItemClickListener {
		private ListView listView;

		public ProvinceDialog(Context context) {
			super(context);
		}

		public ProvinceDialog(Context context, int theme) {
			super(context, theme);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_listview);
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			listView.setAdapter(new ProvinceAdapter(EditAddressActivity.this,
					provinceList));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dismiss();
			// The name goes into the visible field and the id into selectedProvinceId, which the
			// save sends.
			provinceEditText.setText(provinceList.get(position).provinceName);
			selectedProvinceId = String
					.valueOf(provinceList.get(position).id);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;
		case R.id.country_View:
			countryEditText.requestFocus();
			// The countries are loaded once, and later taps open the picker straight from the
			// cache.
			if (countryList == null || countryList.size() == 0) {
				FocusDialog dialog = new FocusDialog(EditAddressActivity.this, R.string.loading);
				dialog.show();
				getCountryList(dialog);
			} else {
				showCountryDialog();
			}
			break;
		case R.id.province_View:
			provinceEditText.requestFocus();
			// Without a chosen country, the tap only moves focus to the province field.
			if (StringUtil.isNull(selectedCountryId)) {
				return;
			}
			// The list is null after a country change, so this refetches for the new country.
			if (provinceList == null || provinceList.size() == 0) {
				FocusDialog dialog = new FocusDialog(EditAddressActivity.this, R.string.loading);
				dialog.show();
				getProvinceList(dialog);
			} else {
				showProvinceDialog();
			}
			break;
		case R.id.save_Button:
			postSave();
			break;
		}
	}

	/**
	 * Checks full name, country, province, city, street, postcode and mobile in that order. At the
	 * first empty field it sets an error background, moves focus there and shows a toast, then
	 * stops. Each field that passes gets its normal background back. Telephone is never checked
	 * and may be empty.
	 */
	public void postSave() {
		EditText fullNameEditText = (EditText) findViewById(R.id.fullName_EditText);
		String fullName = fullNameEditText.getText().toString().trim();
		// The padding is saved because setBackgroundResource can replace padding with the
		// drawable's own. These full-name values are put back on every later text field after its
		// background changes.
		int left = fullNameEditText.getPaddingLeft();
		int top = fullNameEditText.getPaddingTop();
		int right = fullNameEditText.getPaddingRight();
		int bottom = fullNameEditText.getPaddingBottom();
		if (fullName.equals("")) {
			fullNameEditText
					.setBackgroundResource(R.drawable.ic_input_angle_err);
			fullNameEditText.setPadding(left, top, right, bottom);
			fullNameEditText.requestFocus();
			SimpleToast.showErrorToast(EditAddressActivity.this,
					R.string.toast_recipints_null, 0);
		} else {
			fullNameEditText
					.setBackgroundResource(R.drawable.ic_input_angle_selector);
			fullNameEditText.setPadding(left, top, right, bottom);

			EditText countryEditText = (EditText) findViewById(R.id.country_EditText);
			String country = countryEditText.getText().toString().trim();
			if (country.equals("")) {
				View countryFrameLayout = findViewById(R.id.country_FrameLayout);
				countryFrameLayout
						.setBackgroundResource(R.drawable.ic_input_angle_err);
				// The country and province frames are given zero padding instead of the saved
				// values.
				countryFrameLayout.setPadding(0, 0, 0, 0);
				countryEditText.requestFocus();
				SimpleToast.showErrorToast(EditAddressActivity.this,
						R.string.toast_county_null, 0);
			} else {
				View countryFrameLayout = findViewById(R.id.country_FrameLayout);
				countryFrameLayout
						.setBackgroundResource(R.drawable.ic_input_angle_selector);
				countryFrameLayout.setPadding(0, 0, 0, 0);

				EditText provinceEditText = (EditText) findViewById(R.id.province_EditText);
				String province = provinceEditText.getText().toString().trim();
				if (province.equals("")) {
					View provinceFrameLayout = findViewById(R.id.province_FrameLayout);
					provinceFrameLayout
							.setBackgroundResource(R.drawable.ic_input_angle_err);
					provinceFrameLayout.setPadding(0, 0, 0, 0);
					provinceEditText.requestFocus();
					SimpleToast.showErrorToast(EditAddressActivity.this,
							R.string.toast_province_null, 0);
				} else {
					View provinceFrameLayout = findViewById(R.id.province_FrameLayout);
					provinceFrameLayout
							.setBackgroundResource(R.drawable.ic_input_angle_selector);
					provinceFrameLayout.setPadding(0, 0, 0, 0);

					EditText cityEditText = (EditText) findViewById(R.id.city_EditText);
					String city = cityEditText.getText().toString().trim();
					if (city.equals("")) {
						cityEditText
								.setBackgroundResource(R.drawable.ic_input_angle_err);
						cityEditText.setPadding(left, top, right, bottom);
						cityEditText.requestFocus();
						SimpleToast.showErrorToast(EditAddressActivity.this,
								R.string.toast_city_null, 0);
					} else {
						cityEditText
								.setBackgroundResource(R.drawable.ic_input_angle_selector);
						cityEditText.setPadding(left, top, right, bottom);

						EditText streetEditText = (EditText) findViewById(R.id.street_EditText);
						String street = streetEditText.getText().toString().trim();
						if (street.equals("")) {
							streetEditText
									.setBackgroundResource(R.drawable.ic_input_angle_err);
							streetEditText.setPadding(left, top, right, bottom);
							streetEditText.requestFocus();
							SimpleToast.showErrorToast(
									EditAddressActivity.this,
									R.string.toast_street_null, 0);
						} else {
							streetEditText
									.setBackgroundResource(R.drawable.ic_input_angle_selector);
							streetEditText.setPadding(left, top, right, bottom);

							EditText postCodeEditText = (EditText) findViewById(R.id.postCode_EditText);
							String postCode = postCodeEditText.getText().toString().trim();
							if (postCode.equals("")) {
								postCodeEditText
										.setBackgroundResource(R.drawable.ic_input_angle_err);
								postCodeEditText.setPadding(left, top, right,bottom);
								postCodeEditText.requestFocus();
								SimpleToast.showErrorToast(EditAddressActivity.this,R.string.toast_postal_code_null, 0);
							} else {
								postCodeEditText
										.setBackgroundResource(R.drawable.ic_input_angle_selector);
								postCodeEditText.setPadding(left, top, right,bottom);

								EditText mobileEditText = (EditText) findViewById(R.id.mobile_EditText);
								// Like the other fields, mobile is trimmed, so a value of
								// only spaces counts as empty.
								String mobile = mobileEditText.getText().toString().trim();
								if (mobile.equals("")) {
									mobileEditText
											.setBackgroundResource(R.drawable.ic_input_angle_err);
									mobileEditText.setPadding(left, top, right,bottom);
									mobileEditText.requestFocus();
									SimpleToast.showErrorToast(	EditAddressActivity.this,R.string.toast_mobile_null, 0);
								} else {
									mobileEditText.setBackgroundResource(R.drawable.ic_input_angle_selector);
									mobileEditText.setPadding(left, top, right,bottom);

									EditText telEditText = (EditText) findViewById(R.id.tel_EditText);
									String tel = telEditText.getText().toString().trim();

									// Hides the keyboard through the telephone field's window
									// token before the request is sent.
									imm.hideSoftInputFromWindow(telEditText.getWindowToken(), 0);

									// The flag is set before the request is queued, so a second
									// tap meanwhile only repeats the validation.
									if (!settingOrNot) {
										settingOrNot = true;
										showFocusDialog();
										String provinceIdTemp = null;
										String provinceTemp = null;

										// The province id is sent only when set and not "-1",
										// otherwise null. The province text is always non-empty
										// here because it was checked above, so provinceTemp is
										// always set.
										if (!StringUtil.isNull(selectedProvinceId) && !selectedProvinceId.equalsIgnoreCase("-1")) {
											provinceIdTemp = selectedProvinceId;
										}
										if (!province.equals("")) {
											provinceTemp = province;
										}
										// Keeps the existing default-address flag when editing,
										// and sends false for a new address.
										boolean isChecked = bean == null ? false: bean.defaultAddress;

										HttpMethod httpMethod = new HttpMethod();
										HttpPostEntity httpPostEntity = httpMethod.postUpdateAddress(app,bean == null ? null : bean.deliveryId, selectedCountryId,provinceIdTemp, 
												provinceTemp, city, street,fullName, mobile, tel, postCode,String.valueOf(isChecked));

										AddressResponse response = new AddressResponse();
										AddressError error = new AddressError();

										// The POST carries the form parameters from HttpPostEntity
										// and is parsed into BasicMessage under tag $3.
										GsonRequest<BasicMessage> jsObjRequest = new GsonRequest<BasicMessage>(
												Method.POST,httpPostEntity.getUrl(),
												httpPostEntity.getParams(),
												BasicMessage.class, response, error);

										app.addToRequestQueue(jsObjRequest,TAG_REQUEST_CANCEL_3);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Closes the screen only when isError is false. A null response makes isError throw a
	 * NullPointerException, which is caught. In every case, finally closes the progress dialog and
	 * clears settingOrNot so the user can save again.
	 */
	public class AddressResponse implements Response.Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {
			try {
				boolean error = response.isError();
				if (!error) {
					finish();
				}
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				dismissFocusDialog();
				settingOrNot = false;
			}
		}
	}

	/**
	 * On a network or parse error the screen stays open, the progress dialog closes and saving is
	 * enabled again.
	 */
	public class AddressError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
			settingOrNot = false;
		}
	}

	/**
	 * Creates a new dialog only when none is showing, so repeated calls do not stack dialogs.
	 */
	public void showFocusDialog() {
		if (mFocusDialog == null || !mFocusDialog.isShowing()) {
			mFocusDialog = new FocusDialog(EditAddressActivity.this,
					R.string.authenticating);
			mFocusDialog.show();
		}
	}
	
	/**
	 * The reference is cleared even if the dialog was not showing, so the next showFocusDialog
	 * always builds a fresh one.
	 */
	public void dismissFocusDialog() {
		if (mFocusDialog != null && mFocusDialog.isShowing()) {
			mFocusDialog.dismiss();
		}
		mFocusDialog = null;
	}

	/**
	 * Every close goes through here, both the back button and a successful save, so the slide
	 * animation always plays.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	/**
	 * Cancels the pending country and province lookups by tag, closes the progress dialog and
	 * hides the keyboard through the telephone field's window token.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
		dismissFocusDialog();

		EditText telEditText = (EditText) findViewById(R.id.tel_EditText);
		imm.hideSoftInputFromWindow(telEditText.getWindowToken(), 0);
	}
}
