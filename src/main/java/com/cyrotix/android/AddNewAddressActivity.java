/*
 * Collects a new delivery address from a form, loads country and province choices from the server
 * on demand, checks the fields and posts the address. A tap on the country or province row either
 * opens a list dialog from a cached list or sends a Volley request behind a loading dialog. The
 * response handler stores the list and opens the dialog. Picking a different country clears the
 * province state. Saving checks the required fields in order and stops at the first empty one,
 * then posts an AddressBean. On success the bean is either returned to the caller or passed on to
 * ReviewOrderActivity. The settingOrNot flag blocks duplicate posts until a response or an error
 * arrives, and onDestroy cancels pending requests by tag.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrotix.adapter.CountryAdapter;
import com.cyrotix.adapter.ProvinceAdapter;
import com.cyrotix.bean.AddAddressBean;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.OrderReviewEntity;
import com.cyrotix.bean.ProvinceBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class AddNewAddressActivity extends Activity implements View.OnClickListener {
	private final String TAG = AddNewAddressActivity.class.getName();
	/**
	 * Each request kind has its own tag so onDestroy can cancel it: 1 for the country list, 2 for
	 * the province list, 3 for the address post.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";//cancel defined
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";//cancel defined
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";//cancel defined

	private InputMethodManager imm;
	/**
	 * Read from the intent (default false) and posted as the string "true" or "false".
	 */
	private boolean defaultAddress;
	private EditText provinceEditText;
	private EditText countryEditText;
	private View countryView, provinceView, provinceImageView;
	private FocusDialog mFoucsDialog;
	private List<CountryBean> countryList;
	private List<ProvinceBean> provinceList;
	/**
	 * selectedCountryId stays null until a country is picked from the dialog, and until then a tap
	 * on the province row only moves focus. selectedProvinceId is null when no province has been
	 * picked from a list.
	 */
	private String selectedCountryId, selectedProvinceId;
	/**
	 * True from the moment a post is queued until its response or error handler runs; while true,
	 * further save taps build nothing.
	 */
	private boolean settingOrNot = false;
	/**
	 * 0 returns the saved address to the caller as a result, and 1 forwards to
	 * ReviewOrderActivity. For any other value a successful save only closes the loading dialog.
	 */
	private int mPage;
	/**
	 * Passed through unchanged to ReviewOrderActivity when the page value is 1.
	 */
	private OrderReviewEntity mBean;
	private AddressBean mAddressBean;
	private AppAllBuy app;
	private boolean hasFlash = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_address);	
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		findViewById(R.id.save_Button).setOnClickListener(this);
		Intent mIntent = getIntent();
		// Without extras the defaults apply: not default address, page 0, no bean, hasFlash true.
		if (mIntent != null) {
			defaultAddress = mIntent.getBooleanExtra("defaultAddress", false);
			mPage = mIntent.getIntExtra("Page", 0);
			mBean = (OrderReviewEntity) mIntent.getParcelableExtra("Bean");
			hasFlash  = mIntent.getBooleanExtra("hasFlash", true) ;
		}
		countryView = findViewById(R.id.country_View);
		countryEditText = (EditText) findViewById(R.id.country_EditText);
		provinceView = findViewById(R.id.province_View);
		provinceEditText = (EditText) findViewById(R.id.province_EditText);
		provinceImageView = findViewById(R.id.province_ImageView);
		countryView.setOnClickListener(this);
		provinceView.setOnClickListener(this);
		new GoogleAnalyticsCore().setupAppview(app,
				AddNewAddressActivity.class);
		new PiwikCore().viewCartAddressAdd();
	}

	public void getCountryList() {
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity entity= method.getCountryList(app);		
		CountryResponse listener = new CountryResponse();
		CountryError errorListener = new CountryError();
		// Method 0 is Volley's GET, and CountryResponse or CountryError handles the result on the
		// main thread.
		GsonRequest<CountryBean.CountryList> jsObjRequest = new GsonRequest<CountryBean.CountryList>(0, entity.getUrl(), CountryBean.CountryList.class, listener, errorListener);
		app.addToRequestQueue(jsObjRequest, TAG_REQUEST_CANCEL_1);
	}

	public void getProvinceList() {
		HttpMethod method = new HttpMethod();
		// Relies on the caller checking selectedCountryId first, because the province list is
		// fetched per country.
		HttpMethod.HttpGetEntity entity= method.getProvinceList(app, selectedCountryId);
		ProvinceResponse listener = new ProvinceResponse();
		ProvinceError errorListener = new ProvinceError();
		GsonRequest<ProvinceBean.ProvinceList> jsObjRequest = new GsonRequest<ProvinceBean.ProvinceList>(0, entity.getUrl(), ProvinceBean.ProvinceList.class, listener, errorListener);
		app.addToRequestQueue(jsObjRequest, TAG_REQUEST_CANCEL_2);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;
		case R.id.country_View:
			countryEditText.requestFocus();
			// The country list is cached after a load with entries, so later taps open the dialog
			// directly. A null or empty list is fetched again on every tap.
			if (countryList == null || countryList.size() == 0) {
				showFocusDialog(R.string.loading);
				getCountryList();
			}else {
				showCountryDialog();
			}
			break;
		case R.id.province_View:
			provinceEditText.requestFocus();
			// Province choices depend on the country, so nothing is loaded before one is chosen.
			// provinceList is set back to null whenever the country changes, which forces a new
			// fetch here.
			if(!StringUtil.isNull(selectedCountryId)){
				if (provinceList == null || provinceList.size() == 0) {
					showFocusDialog(R.string.loading);
					getProvinceList();
				}else {
					showProvinceDialog();
				}
			}
			break;
		case R.id.save_Button:
			postSave();
			break;
		}
	}
 
	/**
	 * Checks full name, country, province, city, street, post code and mobile in that order. The
	 * first empty one gets the error background, focus and a toast, and the method returns.
	 * Passing fields get the normal background back, and telephone may be left empty.
	 */
	public void postSave() {
		EditText editText = (EditText) findViewById(R.id.fullName_EditText);
		String recipients = editText.getText().toString().trim();
		// Setting a background drawable can reset a view's padding, so the full-name field's
		// padding is saved here and put back after each background change. The city, street, post
		// code and mobile fields reuse these values too.
		int paddingLeft = editText.getPaddingLeft();
		int paddingTop = editText.getPaddingTop();
		int paddingRight = editText.getPaddingRight();
		int paddingBottom = editText.getPaddingBottom();
		if (recipients.equals("")) {
			editText.setBackgroundResource(R.drawable.ic_input_angle_err);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
			editText.requestFocus();
			SimpleToast.showErrorToast(AddNewAddressActivity.this,
					R.string.toast_recipints_null, 0);
			return;
		} else {
			editText
					.setBackgroundResource(R.drawable.ic_input_angle_selector);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
		}
		countryEditText = (EditText) findViewById(R.id.country_EditText);
		String country = countryEditText.getText().toString().trim();
		if (country.equals("")) {
			// Country and province show the error on their surrounding frame layout rather than on
			// the text field itself, with padding set to zero.
			View mBackgroundView = findViewById(R.id.country_FrameLayout);
			mBackgroundView.setBackgroundResource(R.drawable.ic_input_angle_err);
			mBackgroundView.setPadding(0, 0, 0, 0);
			countryEditText.requestFocus();
			SimpleToast.showErrorToast(AddNewAddressActivity.this,
					R.string.toast_county_null, 0);
			return;
		} else {
			View mBackgroundView = findViewById(R.id.country_FrameLayout);
			mBackgroundView .setBackgroundResource(R.drawable.ic_input_angle_selector);
			mBackgroundView.setPadding(0, 0, 0, 0);
		}
		provinceEditText = (EditText) findViewById(R.id.province_EditText);
		String province = provinceEditText.getText().toString().trim();
		// When the selected country has no provinces, ProvinceResponse makes this field typeable,
		// so a typed value satisfies the check.
		if (province.equals("")) {
			View mBackgroundView = findViewById(R.id.province_FrameLayout);
			mBackgroundView.setBackgroundResource(R.drawable.ic_input_angle_err);
			mBackgroundView.setPadding(0, 0, 0, 0);
			provinceEditText.requestFocus();
			SimpleToast.showErrorToast(AddNewAddressActivity.this,
					R.string.toast_province_null, 0);
			return;
		} else {
			View mBackgroundView = findViewById(R.id.province_FrameLayout);
			mBackgroundView .setBackgroundResource(R.drawable.ic_input_angle_selector);
			mBackgroundView.setPadding(0, 0, 0, 0);
		}
		editText = (EditText) findViewById(R.id.city_EditText);
		String city = editText.getText().toString().trim();
		if (city.equals("")) {
			editText.setBackgroundResource(R.drawable.ic_input_angle_err);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
			editText.requestFocus();
			SimpleToast.showErrorToast(AddNewAddressActivity.this,
					R.string.toast_city_null, 0);
			return;
		} else {
			editText
					.setBackgroundResource(R.drawable.ic_input_angle_selector);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
		}
		editText = (EditText) findViewById(R.id.street_EditText);
		String street = editText.getText().toString().trim();
		if (street.equals("")) {
			editText.setBackgroundResource(R.drawable.ic_input_angle_err);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
			editText.requestFocus();
			SimpleToast.showErrorToast(AddNewAddressActivity.this,
					R.string.toast_street_null, 0);
			return;
		} else {
			editText
					.setBackgroundResource(R.drawable.ic_input_angle_selector);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
		}
		editText = (EditText) findViewById(R.id.postCode_EditText);
		String postCode = editText.getText().toString().trim();
		if (postCode.equals("")) {
			editText.setBackgroundResource(R.drawable.ic_input_angle_err);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
			editText.requestFocus();
			SimpleToast.showErrorToast(AddNewAddressActivity.this,
					R.string.toast_postal_code_null, 0);
			return;
		} else {
			editText
					.setBackgroundResource(R.drawable.ic_input_angle_selector);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
		}
		editText = (EditText) findViewById(R.id.mobile_EditText);
		String mobile = editText.getText().toString().trim();
		if (mobile.equals("")) {
			editText.setBackgroundResource(R.drawable.ic_input_angle_err);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
			editText.requestFocus();
			SimpleToast.showErrorToast(AddNewAddressActivity.this,
					R.string.toast_mobile_null, 0);
			return;
		} else {
			editText
					.setBackgroundResource(R.drawable.ic_input_angle_selector);
			editText.setPadding(paddingLeft, paddingTop, paddingRight,paddingBottom);
		}
		editText = (EditText) findViewById(R.id.tel_EditText);
		String tel = editText.getText().toString().trim();
		// Hides the keyboard before the saving dialog appears.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// 避免重复提交
		if (!settingOrNot) {
			settingOrNot = true;
			mAddressBean = new AddressBean();
			mAddressBean.countryId = selectedCountryId;
			mAddressBean.country = country;
			mAddressBean.city = city;
			mAddressBean.address = street;
			mAddressBean.recipients = recipients;
			mAddressBean.mobile = mobile;
			mAddressBean.telephone = tel;
			mAddressBean.postcode = postCode;
			mAddressBean.defaultAddress = defaultAddress;
			showFocusDialog(R.string.saving);
			
			// A province id is sent only when one was picked from the list and is not "-1". A
			// typed province leaves provinceId null and sends just the name.
			if (!StringUtil.isNull(selectedProvinceId) && !selectedProvinceId.equalsIgnoreCase("-1")){
				mAddressBean.provinceId = selectedProvinceId;
			}
			if(!province.equals("")){
				mAddressBean.province = province;
			}
			HttpMethod method = new HttpMethod();
			// defaultAddress goes out as text, for example false becomes "false".
			HttpMethod.HttpPostEntity entity= method.postAddDeliveryAddress(app, selectedCountryId, mAddressBean.provinceId,mAddressBean.province, city, street, recipients, mobile, tel, postCode, String.valueOf(defaultAddress));
			AddressResponse listener = new AddressResponse();
			AddressError errorListener = new AddressError();
			// Method 1 is Volley's POST, with the entity's form parameters as the body.
			GsonRequest<AddAddressBean> jsObjRequest = new GsonRequest<AddAddressBean>(1, entity.getUrl(), entity.getParams(), AddAddressBean.class, listener, errorListener);
			app.addToRequestQueue(jsObjRequest, TAG_REQUEST_CANCEL_3);
		}
	}

	public class AddressResponse implements Response.Listener<AddAddressBean> {

		@Override
		public void onResponse(AddAddressBean response) {
			try {
				// When the body reports an error nothing navigates, but the finally block still
				// closes the dialog and clears the flag, so the user can edit and save again.
				if (!response.isError())
					{

						// The server-assigned id is stored on the bean before the bean is handed
						// on.
						mAddressBean.deliveryId = response.getDeliveryId();						
						// Page 0 hands the bean back through setResult to the activity that
						// started this screen for a result.
						if (mPage == 0)
						{
							Intent intent = new Intent();
							intent.putExtra("Bean", mAddressBean);

							setResult(Activity.RESULT_OK, intent);
							finish();
						} else if (mPage == 1) {
							Intent intent = new Intent();
							intent.setClass(AddNewAddressActivity.this, ReviewOrderActivity.class);
							intent.putExtra("Bean", mBean);
							intent.putExtra("Address", mAddressBean);
							intent.putExtra("hasFlash", hasFlash);
							startActivity(intent);
							finish();
							// Called after finish(), which set the slide-back animation, so this
							// later call replaces it with the forward slide.
							overridePendingTransition(R.anim.side_right_in,
									R.anim.side_left_out);
						}
					}
			} catch (Exception e) {
				// Any exception, such as a null response, is only printed, and the finally block
				// still resets the dialog and the flag.
				e.printStackTrace();
			}finally{
				dismissFocusDialog();
				settingOrNot = false;
			}
		}
	}
 
	public class AddressError implements Response.ErrorListener {

		/**
		 * A network or parse failure clears the dialog and the guard without any message, so the
		 * user can tap save again.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
			settingOrNot = false;
		}

	}

	/**
	 * A new dialog is created only when none is showing, so repeated loading calls don't stack
	 * dialogs.
	 */
	public void showFocusDialog(int res) {
		if (mFoucsDialog == null || !mFoucsDialog.isShowing()) {
			mFoucsDialog = new FocusDialog(this, res);
			mFoucsDialog.show();
		}
	}

	public void dismissFocusDialog() {
		if (mFoucsDialog != null) {
			if (mFoucsDialog.isShowing()) {
				mFoucsDialog.dismiss();
			}
		}
		// Cleared even when the dialog was not showing, so the next showFocusDialog always builds
		// a fresh one.
		mFoucsDialog = null;
	}

	/**
	 * The dialog reads countryList in its onCreate, so the list must be loaded before this is
	 * called.
	 */
	public void showCountryDialog() {
		CountryDialog dialog = new CountryDialog(AddNewAddressActivity.this,
				R.style.DialogTheme);
		// Only picking an item (or the back key) closes the dialog; outside taps do not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void showProvinceDialog() {
		ProvinceDialog dialog = new ProvinceDialog(AddNewAddressActivity.this,
				R.style.DialogTheme);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the back button and a result return, slides back unless a later
		// overridePendingTransition call replaces it.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	@Override
	protected void onDestroy() {
		// Pending callbacks would otherwise touch the views and dialogs of a destroyed activity.
		super.onDestroy();
		dismissFocusDialog();
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_3);
	}

	public class CountryResponse implements Response.Listener<CountryBean.CountryList> {
		@Override
		public void onResponse(CountryBean.CountryList response) {
			dismissFocusDialog();
			if (response == null) {
				// A null body is swapped for a new CountryList so that reading its countries field
				// does not throw.
				response = new CountryBean.CountryList();
			}
			countryList = response.countries;
			showCountryDialog();
		}
	}

	public class CountryError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}
	}

	public class ProvinceResponse implements Response.Listener<ProvinceBean.ProvinceList> {
		@Override
		public void onResponse(ProvinceBean.ProvinceList response) {
			dismissFocusDialog();
			if (response == null) {
				response = new ProvinceBean.ProvinceList();
			}
			provinceList = response.provinces;
			// With no provinces for the country, the province becomes free text: the overlay row
			// and arrow are hidden, the cursor is shown and the keyboard is toggled. Because the
			// overlay is gone, later taps go straight to the text field.
			if (provinceList == null || provinceList.size() == 0) {
				provinceEditText.setCursorVisible(true);
				provinceView.setVisibility(View.GONE);
				provinceImageView.setVisibility(View.GONE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else {
				showProvinceDialog();
			}
		}
	}

	public class ProvinceError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}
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

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_listview);
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			// The adapter is built from countryList as it is when the dialog is created.
			listView.setAdapter(new CountryAdapter(AddNewAddressActivity.this,
					countryList));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			dismiss();
			countryEditText.setText(countryList.get(position).countryName);
			String selected = String
					.valueOf(countryList.get(position).id);
			// Re-picking the same country keeps the province. A different one, say id 7 when "5"
			// was stored, clears the province text and id and drops the cached list. It also
			// restores the overlay row so the province is picked from a fresh list.
			if(!selected.equalsIgnoreCase(selectedCountryId)){
				selectedCountryId = selected;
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

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_listview);
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			listView.setAdapter(new ProvinceAdapter(AddNewAddressActivity.this,
					provinceList));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			dismiss();
			// The chosen id is kept as a string and sent only if it is not "-1", as checked in
			// postSave.
			provinceEditText.setText(provinceList.get(position).provinceName);
			selectedProvinceId = String
					.valueOf(provinceList.get(position).id);
		}
	}
}
