/*
 * Lets the user edit the shipping address of an order and then attach that address to the order.
 * onCreate fills the form from the "bean" extra and keeps the country and province ids passed in.
 * Tapping the province area loads that country's provinces and opens a picker dialog, and picks
 * update the shared selection fields. Saving checks the fields, posts the address update, then
 * sends the returned delivery id with the order id in a second request, and finishes on success.
 * settingOrNot and mFocusDialog are shared across both requests so repeat taps are ignored and
 * progress shows until either request ends.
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
import android.widget.Toast;

import com.cyrotix.adapter.CountryAdapter;
import com.cyrotix.adapter.ProvinceAdapter;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.EditOrderAddressBean;
import com.cyrotix.bean.ProvinceBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * 订单的更改地址编辑
 */
public class EditOrderAddressActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Used as the analytics screen name and as the prefix of every request tag below.
	 */
	private final String TAG = EditOrderAddressActivity.class.getSimpleName();
	private AppAllBuy app;
	private InputMethodManager imm;
	/**
	 * mDeliveryId starts as the intent extra and is replaced by the id returned from the address
	 * update, before postUpdateOrder sends it.
	 */
	private String mOrderId,mDeliveryId;
	/**
	 * When null, the form starts empty and saving falls back to mDeliveryId and a default flag of
	 * false.
	 */
	private AddressBean bean;
	private View provinceView,countryImageView,provinceImageView;
	private EditText countryEditText,provinceEditText;
	private List<CountryBean> countryList;  //国家的集合；
	private List<ProvinceBean> provinceList;//省份的集合；
	/**
	 * Kept as strings; on save a province id that is empty or "-1" is not sent.
	 */
	private String selectedCountryId,selectedProvinceId;//被选中的国家和省份ID；
	private FocusDialog mFocusDialog;
	/**
	 * One tag per request kind (1 countries, 2 provinces, 3 address update, 4 order update), so
	 * each group can be cancelled by its tag.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
	/**
	 * Set when a save request is queued and cleared by every response or error path of both
	 * requests; postSave sends nothing while it is true, so a double tap sends one request.
	 */
	private boolean settingOrNot=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //切换软键盘；
		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		findViewById(R.id.save_Button).setOnClickListener(this);
		// Extras read here: "OrderId", "DeliveryId", "bean", "countryId" and "provinceId".
		if(getIntent() != null){
			mOrderId = getIntent().getStringExtra("OrderId");
			mDeliveryId = getIntent().getStringExtra("DeliveryId");
			bean = getIntent().getParcelableExtra("bean");
			selectedCountryId = getIntent().getStringExtra("countryId");
			selectedProvinceId = getIntent().getStringExtra("provinceId");
		}
		if(bean !=null){
			EditText fullName=(EditText)findViewById(R.id.fullName_EditText);
			fullName.setText(bean.recipients);
			countryEditText=(EditText)findViewById(R.id.country_EditText);
			countryEditText.setText(bean.country);
			provinceEditText=(EditText)findViewById(R.id.province_EditText);
			provinceEditText.setText(bean.province);
			EditText city=(EditText)findViewById(R.id.city_EditText);
			city.setText(bean.city);
			EditText street=(EditText)findViewById(R.id.street_EditText);
			street.setText(bean.address);
			EditText postCode=(EditText)findViewById(R.id.postCode_EditText);
			postCode.setText(bean.postcode);
			EditText tel=(EditText)findViewById(R.id.tel_EditText);
			tel.setText(bean.telephone);
			EditText mobile=(EditText)findViewById(R.id.mobile_EditText);
			mobile.setText(bean.mobile);
		}
		// Looked up again outside the bean branch so both fields are set even with no bean, since
		// onClick and both dialogs write to them.
		countryEditText=(EditText)findViewById(R.id.country_EditText);
		provinceEditText=(EditText)findViewById(R.id.province_EditText);
		countryImageView = findViewById(R.id.country_ImageView);//国家列表判断View；
		provinceView = findViewById(R.id.province_View);
		provinceImageView = findViewById(R.id.province_ImageView);//省份列表判断View；
		// The country arrow is hidden; in this activity only the province overlay gets a click
		// listener.
		countryImageView.setVisibility(View.GONE);
		provinceView.setOnClickListener(this);
		new GoogleAnalyticsCore().setupAppview(app, TAG);
	}
	/*获取国家列表*/
	public void getCountryList(FocusDialog dialog)
	{
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity entity = method.getCountryList(app);
		CountryResponse listener = new CountryResponse(dialog);
		CountryError error = new CountryError(dialog);
		GsonRequest<CountryBean.CountryList> gsonRequest = new GsonRequest<CountryBean.CountryList>(Request.Method.GET, entity.getUrl(), CountryBean.CountryList.class, listener, error);
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	/*获取省份列表*/
	public void getProvinceList(FocusDialog dialog)
	{
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity entity = method.getProvinceList(app, selectedCountryId);
		ProvinceResponse listener = new ProvinceResponse(dialog);
		ProvinceError error = new ProvinceError(dialog);
		GsonRequest<ProvinceBean.ProvinceList> gsonRequest = new GsonRequest<ProvinceBean.ProvinceList>(
				Request.Method.GET, entity.getUrl(), ProvinceBean.ProvinceList.class, listener,error);
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_2);
	}

	/*国家列表点击更多*/
	public void showCountryDialog()
	{
		CountryDialog bankDialog=new CountryDialog(this, R.style.DialogTheme);
		bankDialog.setCanceledOnTouchOutside(false);
		bankDialog.show();
	}


	/*省份列表点击更多*/
	public void showProvinceDialog()
	{
		ProvinceDialog provinceDialog=new ProvinceDialog(this,R.style.DialogTheme);
		provinceDialog.setCanceledOnTouchOutside(false);
		provinceDialog.show();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_ImageButton:
				finish();
				break;
			case R.id.province_View:
			{
				provinceEditText.requestFocus();
				// With no country selected the tap does nothing. Provinces are fetched only when
				// the cached list is null or empty, so after a country change (which nulls the
				// list) the next tap fetches again, while a loaded list reopens the picker without
				// a request.
				if(!StringUtil.isNull(selectedCountryId)){
					if(provinceList==null || provinceList.size()==0){
						FocusDialog dialog = new FocusDialog(this, R.string.loading);
						dialog.show();
						getProvinceList(dialog);
					}else{
						showProvinceDialog();
					}
				}
			}
			break;
			case R.id.save_Button:
			{
				postSave();
			}
			break;
		}
	}
	
	/*发送保存信息*/
	public void postSave()
	{
		EditText fullNameEditText = (EditText) findViewById(R.id.fullName_EditText);
		String recipients = fullNameEditText.getText().toString().trim();
		// Padding is saved first because setBackgroundResource can replace it with the drawable's
		// own; the name field's padding is reapplied to city, street, postcode and mobile too.
		int fullNameEditTextPaddingLeft = fullNameEditText.getPaddingLeft();
		int fullNameEditTextPaddingTop = fullNameEditText.getPaddingTop();
		int fullNameEditTextPaddingRight = fullNameEditText.getPaddingRight();
		int fullNameEditTextPaddingBottom = fullNameEditText.getPaddingBottom();
		if(recipients.equals(""))
		{
			fullNameEditText.setBackgroundResource(R.drawable.ic_input_angle_err);
			fullNameEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
			fullNameEditText.requestFocus();
			SimpleToast.showErrorToast(this,R.string.toast_recipints_null, Toast.LENGTH_SHORT);
			return;
		}else{
			fullNameEditText.setBackgroundResource(R.drawable.ic_input_angle_selector);
			fullNameEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
		}
		EditText countryEditText = (EditText) findViewById(R.id.country_EditText);
		String country = countryEditText.getText().toString().trim();
		if(country.equals("")){
			// Country and province mark their surrounding frame instead of the text field, with
			// padding set to zero.
			View countryView = findViewById(R.id.country_FrameLayout);
			countryView.setBackgroundResource(R.drawable.ic_input_angle_err);
			countryView.setPadding(0, 0, 0, 0);
			countryEditText.requestFocus();
			SimpleToast.showErrorToast(this,R.string.toast_county_null, Toast.LENGTH_SHORT);
			return;
		}else{
			View countryView = findViewById(R.id.country_FrameLayout);
			countryView.setBackgroundResource(R.drawable.ic_input_angle_selector);
			countryView.setPadding(0, 0, 0, 0);
		}
		EditText provinceEditText = (EditText) findViewById(R.id.province_EditText);
		String province = provinceEditText.getText().toString().trim();
		if(province.equals("")){
			View provinceView = findViewById(R.id.province_FrameLayout);
			provinceView.setBackgroundResource(R.drawable.ic_input_angle_err);
			provinceView.setPadding(0, 0, 0, 0);
			provinceEditText.requestFocus();
			SimpleToast.showErrorToast(this,R.string.toast_province_null, Toast.LENGTH_SHORT);
			return;
		}else{
			View provinceView = findViewById(R.id.province_FrameLayout);
			provinceView.setBackgroundResource(R.drawable.ic_input_angle_selector);
			provinceView.setPadding(0, 0, 0, 0);
		}
		EditText cityEditText = (EditText) findViewById(R.id.city_EditText);
		String city = cityEditText.getText().toString().trim();
		if(city.equals("")){
			cityEditText.setBackgroundResource(R.drawable.ic_input_angle_err);
			cityEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
			cityEditText.requestFocus();
			SimpleToast.showErrorToast(this,R.string.toast_city_null, Toast.LENGTH_SHORT);
			return;
		}else{
			cityEditText.setBackgroundResource(R.drawable.ic_input_angle_selector);
			cityEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
		}
		EditText streetEditText = (EditText) findViewById(R.id.street_EditText);
		String street = streetEditText.getText().toString().trim();
		if(street.equals("")){
			streetEditText.setBackgroundResource(R.drawable.ic_input_angle_err);
			streetEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
			streetEditText.requestFocus();
			SimpleToast.showErrorToast(this,R.string.toast_street_null, Toast.LENGTH_SHORT);
			return;
		}else{
			streetEditText.setBackgroundResource(R.drawable.ic_input_angle_selector);
			streetEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
		}
		EditText postCodeEditText = (EditText) findViewById(R.id.postCode_EditText);
		String postCode = postCodeEditText.getText().toString().trim();
		if(postCode.equals("")){
			postCodeEditText.setBackgroundResource(R.drawable.ic_input_angle_err);
			postCodeEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
			postCodeEditText.requestFocus();
			SimpleToast.showErrorToast(this,R.string.toast_postal_code_null, Toast.LENGTH_SHORT);
			return;
		}else{
			postCodeEditText.setBackgroundResource(R.drawable.ic_input_angle_selector);
			postCodeEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
		}
		EditText mobileEditText = (EditText) findViewById(R.id.mobile_EditText);
		String mobile = mobileEditText.getText().toString().trim();
		if(mobile.equals("")){
			mobileEditText.setBackgroundResource(R.drawable.ic_input_angle_err);
			mobileEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
			mobileEditText.requestFocus();
			SimpleToast.showErrorToast(this,R.string.toast_mobile_null, Toast.LENGTH_SHORT);
			return;
		}else{
			mobileEditText.setBackgroundResource(R.drawable.ic_input_angle_selector);
			mobileEditText.setPadding(fullNameEditTextPaddingLeft,
					fullNameEditTextPaddingTop, fullNameEditTextPaddingRight,
					fullNameEditTextPaddingBottom);
		}
		EditText telEditText = (EditText) findViewById(R.id.tel_EditText);
		String telephone = telEditText.getText().toString().trim();
		imm.hideSoftInputFromWindow(telEditText.getWindowToken(), 0); //隐藏软键盘；
		// Validation and keyboard hiding still run on a repeat tap, but only the first tap queues
		// a request.
		if(!settingOrNot) {
			settingOrNot=true;
			showFocusDialog();
			String provinceId = null;
			String provinceName = null;
			// provinceName is always the typed or picked text, which is non-empty here, so a typed
			// province with no id is sent by name only.
			if (!StringUtil.isNull(selectedProvinceId) && !selectedProvinceId.equalsIgnoreCase("-1")) {
				provinceId = selectedProvinceId;
			}
			if (!province.equals("")) {
				provinceName = province;
			}
			// Keeps the address's existing default flag; String.valueOf turns it into "true" or
			// "false" for the request.
			boolean is_default = bean == null ? false : bean.defaultAddress;
			HttpMethod method = new HttpMethod();
			// The delivery id comes from the bean when present, otherwise from the intent.
			HttpMethod.HttpPostEntity entity = method.postUpdateAddress(app, bean == null ? mDeliveryId : bean.deliveryId, selectedCountryId,
					provinceId, provinceName, city, street, recipients, mobile, telephone, postCode, String.valueOf(is_default));
			AddressResponse listener = new AddressResponse();
			AddressError error = new AddressError();
			GsonRequest<EditOrderAddressBean> request = new GsonRequest<EditOrderAddressBean>(Request.Method.POST, entity.getUrl(),
					entity.getParams(), EditOrderAddressBean.class, listener, error);
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
		}
	}

	/**
	 * On an error reply it shows the server message if any and resets the save state; on success
	 * it leaves the progress dialog open and starts the second request.
	 */
	public class AddressResponse implements Response.Listener<EditOrderAddressBean> {
		@Override
		public void onResponse(EditOrderAddressBean response) {
			try {
				if (response.isError()) {
					if (!StringUtil.isNull(response.getMessage())) {
						SimpleToast.showTipToast(EditOrderAddressActivity.this, response.getMessage(), Toast.LENGTH_LONG);
					}
					dismissFocusDialog();
					settingOrNot = false;
				} else {
					mDeliveryId = response.getDeliveryId();
					postUpdateOrder();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				dismissFocusDialog();
				settingOrNot = false;
			}
		}
	}

	public class AddressError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dismissFocusDialog();
			settingOrNot = false;
		}
	}

	/**
	 * Sends the delivery id just stored by AddressResponse together with the order id from the
	 * intent.
	 */
	public void postUpdateOrder() {
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postUpdateOrderAddress(app, mOrderId, mDeliveryId);
		UpdateResponse listener = new UpdateResponse();
		UpdateError error = new UpdateError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(),
				entity.getParams(), BasicMessage.class, listener, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
	}

	/**
	 * The finally block closes the progress dialog and clears settingOrNot on every path, but the
	 * activity finishes only when the reply is not an error.
	 */
	public class UpdateResponse implements Response.Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage basicMessage) {
			try {
				if (basicMessage.isError()) {
					if (!StringUtil.isNull(basicMessage.getMessage())) {
						SimpleToast.showTipToast(EditOrderAddressActivity.this, basicMessage.getMessage(), Toast.LENGTH_LONG);
					}
				} else {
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

	public class UpdateError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			dismissFocusDialog();
			settingOrNot = false;
		}
	}

	/*显示设置进度框*/
	public void showFocusDialog(){
		if(mFocusDialog == null || !mFocusDialog.isShowing()){
			mFocusDialog = new FocusDialog(this, R.string.saving);
			mFocusDialog.show();
		}
	}

	/*隐藏设置进度框*/
	public void dismissFocusDialog() {
		if (mFocusDialog != null && mFocusDialog.isShowing()) {
			mFocusDialog.dismiss();
		}
		mFocusDialog = null;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
		dismissFocusDialog();
		EditText telEditText = (EditText) findViewById(R.id.tel_EditText);
		imm.hideSoftInputFromWindow(telEditText.getWindowToken(), 0); //隐藏软键盘；
	}

	/*国家列表的对话框*/
	public class CountryDialog extends Dialog implements AdapterView.OnItemClickListener
	{
		private ListView listView;

		public CountryDialog(Context context)
		{
			super(context);
		}

		public CountryDialog(Context context, int theme)
		{
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_listview);
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			listView.setAdapter(new CountryAdapter(EditOrderAddressActivity.this, countryList));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			dismiss();
			// Picking the current country again changes nothing else. A different country clears
			// the province text, id and cached list and brings back the province overlay and
			// arrow, so the next tap fetches that country's provinces.
			countryEditText.setText(countryList.get(position).countryName);
			String countryId=String.valueOf(countryList.get(position).id);
			if(!countryId.equalsIgnoreCase(selectedCountryId)){
				selectedCountryId=countryId;
				provinceList = null;
				// The cursor is hidden because taps go to the overlay, which opens the picker
				// instead of typing.
				provinceEditText.setCursorVisible(false);
				provinceView.setVisibility(View.VISIBLE);
				provinceImageView.setVisibility(View.VISIBLE);
				selectedProvinceId=null;
				provinceEditText.setText("");
			}
		}
	}



	/*国家列表集合网络连接*/
	public class CountryResponse implements Response.Listener<CountryBean.CountryList>
	{
		private FocusDialog dialog;

		public CountryResponse(FocusDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onResponse(CountryBean.CountryList countryList_)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			if(countryList_ == null)
				countryList_ = new CountryBean.CountryList();
			countryList = countryList_.countries;
			/*打开国家的列表*/
			showCountryDialog();

		}
	}

	public class CountryError implements Response.ErrorListener
	{
		private FocusDialog dialog;

		public CountryError(FocusDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onErrorResponse(VolleyError e)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

	/*省份列表的对话框*/
	public class ProvinceDialog extends Dialog implements AdapterView.OnItemClickListener
	{
		private ListView listView;

		public ProvinceDialog(Context context)
		{
			super(context);
		}

		public ProvinceDialog(Context context, int theme)
		{
			super(context, theme);
		}

		@Override protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_listview);
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			listView.setAdapter(new ProvinceAdapter(EditOrderAddressActivity.this, provinceList));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view    ,
				int position, long id) {
			dismiss();
			// Sets both the shown name and selectedProvinceId, so postSave sends the id along with
			// the name.
			provinceEditText.setText(provinceList.get(position).provinceName);
			selectedProvinceId = String.valueOf(provinceList.get(position).id);
		}
	}

	/*省份列表集合网络连接*/
	public class ProvinceResponse implements Response.Listener<ProvinceBean.ProvinceList>
	{
		private FocusDialog dialog;

		public ProvinceResponse(FocusDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onResponse(ProvinceBean.ProvinceList provinceList_)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			if(provinceList_ == null)
				provinceList_ = new ProvinceBean.ProvinceList();
			provinceList = provinceList_.provinces;
			/*是否有省份数据*/
			if(provinceList==null || provinceList.size()==0){
				provinceEditText.setCursorVisible(true);
				provinceView.setVisibility(View.GONE);
				provinceImageView.setVisibility(View.GONE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				showProvinceDialog();
			}
		}
	}

	/**
	 * Only closes the loading dialog; provinceList stays as it was, so with no list loaded the
	 * next tap tries the request again.
	 */
	public class ProvinceError implements Response.ErrorListener
	{
		private FocusDialog dialog;

		public ProvinceError(FocusDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onErrorResponse(VolleyError e)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

}
