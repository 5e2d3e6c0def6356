/*
 * Lets the user pick a delivery address loaded from the server, showing either the list or an
 * empty view while a spinner covers the load. The choice goes back to the caller as an AddressBean
 * in the "Bean" extra. Tapping a row returns that address. Back returns the address whose id
 * matches the "Id" extra, or else the first one, or else null. A failed load also sets a null
 * result. The list is fetched again in onRestart, so an address added in AddNewAddressActivity
 * shows up on return.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.cyrotix.adapter.ShippingInfoAdapter;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.AddressBean.AddressList;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class ShippingInfoActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	public static final int REQUEST_CODE_LOGIN = 100;

	private final String TAG = ShippingInfoActivity.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

	private AppAllBuy app;
	private ListView mListView;
	private View mEmptyView;
	private Button addButton;
	private ShippingInfoAdapter adapter;

	private View mLoadingView;

	private List<AddressBean> addressList;
	/**
	 * Holds only the latest request, so onDestroy can cancel it.
	 */
	private GsonRequest<AddressList> addressRequest;
	/**
	 * Id of the address the caller has selected; the adapter receives it and back press looks it
	 * up. It becomes null when the intent lacks "Id", and then the search on back is skipped.
	 */
	private String deliveryId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_info);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		findViewById(R.id.add_ImageButton).setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null)
			deliveryId = intent.getStringExtra("Id");

		mListView = (ListView) findViewById(R.id.listView);
		adapter = new ShippingInfoAdapter(app, this, deliveryId);
		mEmptyView = findViewById(R.id.empty_LinearLayout);
		addButton = (Button) findViewById(R.id.add_Button);
		mLoadingView = findViewById(R.id.loading_View);

		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adapter);
		addButton.setOnClickListener(this);

		// Both views stay hidden until the response decides which one to show.
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);

		NetworkLoadingManager.showLoadingView(mLoadingView);
		getDeliveryAddressList();

		new GoogleAnalyticsCore().setupAppview(app, ShippingInfoActivity.class);
		new PiwikCore().viewCartAddress();

	}

	/**
	 * Used on a load error. It sets a null Bean result without finishing, so leaving afterwards
	 * still reports that there is no address.
	 */
	public void showEmptyView() {
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		NetworkLoadingManager.hideLoadingView(mLoadingView);
		Intent intent = new Intent();
		AddressBean bean = null;
		intent.putExtra("Bean", bean);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on return from another screen, such as the add-address screen, so the refreshed
		// list includes any new entry.
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		NetworkLoadingManager.showLoadingView(mLoadingView);
		getDeliveryAddressList();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getDeliveryAddressList() {
		HttpMethod mHttpMethod = new HttpMethod();
		HttpGetEntity mHttp = mHttpMethod.getDeliveryAddressList();
		Response.Listener<AddressList> r = new AddressResponse();
		Response.ErrorListener e = new AddressError();
		GsonRequest<AddressList> request = new GsonRequest<AddressList>(Method.GET, mHttp.getUrl(),
				AddressList.class, r, e);
		addressRequest = request;
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			// Routed through onBackPressed so that the on-screen back button sets the same result
			// as the system back key.
			onBackPressed();
			break;
		case R.id.add_ImageButton: {
			Intent intent = new Intent();
			intent.setClass(this, AddNewAddressActivity.class);
			// The header add button passes false; the add_Button path below passes true.
			intent.putExtra("defaultAddress", false);
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
			break;
		case R.id.add_Button: {
			Intent intent = new Intent();
			intent.setClass(this, AddNewAddressActivity.class);
			intent.putExtra("defaultAddress", true);
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		if (addressRequest != null)
			addressRequest.cancel();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The row position indexes addressList directly; addressList is set only by a successful
		// response.
		intent.putExtra("Bean", addressList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {

		AddressBean addressBean = null;
		if (addressList != null && deliveryId != null) {
			for (int i = 0; i < addressList.size(); i++) {
				if (addressList.get(i).deliveryId.equals(deliveryId)) {
					addressBean = addressList.get(i);
					break;
				}
			}
		}
		// Falls back to the first address; with an empty or unloaded list the result Bean is null.
		if (addressBean == null && addressList != null && addressList.size() > 0)
			addressBean = addressList.get(0);

		Intent intent = new Intent();
		intent.putExtra("Bean", addressBean);
		setResult(RESULT_OK, intent);
		// Sets the result before the default back handling finishes the activity and runs the
		// animation in finish.
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	public class AddressResponse implements Response.Listener<AddressList> {

		@Override
		public void onResponse(AddressList response) {
			try {
				// When a login is needed, the login screen opens but this response is still
				// processed.
				boolean mTemp = ResponseUtil.needToLogin(ShippingInfoActivity.this, response);
				if (mTemp == true) {
					Intent intent = new Intent(ShippingInfoActivity.this, ForceLoginActivity.class);
					startActivity(intent);
				}

				// A null response throws here and the exception is caught; addressList then keeps
				// its earlier value, and the finally block shows views based on it.
				addressList = response.getAddressList();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				// The finally block runs on both paths, so the spinner is always hidden.
				if (addressList == null || addressList.size() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					adapter.onChange(addressList);

				}
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			}
		}

	}

	public class AddressError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Shows the empty view and sets a null result.
			showEmptyView();
		}

	}

}
