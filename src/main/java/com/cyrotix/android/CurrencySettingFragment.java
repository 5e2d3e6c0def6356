/*
 * Shows a list of currency codes loaded over the network and lets the user pick one as the active
 * currency. When the view is ready, a GET request fills the adapter and hides the loading view on
 * either outcome. Tapping a row marks the code in the adapter, posts the choice to the server and
 * asks the host activity to reload its main content. The code is written to shared preferences
 * only when that POST succeeds. The host activity must implement Callbacks, and only the list
 * request is held so it can be cancelled when the view is destroyed.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrotix.adapter.CurrencySettingAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.CurrencyBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.SharedPreferencesUtil;
import com.cyrotix.common.TipViewManager;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A simple {@link Fragment} subclass. Use the {@link CurrencySettingFragment#newInstance} factory method to create an
 * instance of this fragment.
 * 
 */
public class CurrencySettingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public final String TAG = CurrencySettingFragment.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	/**
	 * Application object taken from AppAllBuy in onCreate and used to build requests and queue
	 * them.
	 */
	private AppAllBuy app;
	/** 列表 */
	private ListView mList;
	/** 适配器 */
	private CurrencySettingAdapter mAdapter;
	/** 回调 */
	private Callbacks mCallbacks = sDummyCallbacks;
	/** 货币列表请求 */
	private Request<?> mCurrencyRequest;

	public interface Callbacks {
		void reloadMainContent();
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void reloadMainContent() {
		}
	};

	public static CurrencySettingFragment newInstance() {
		CurrencySettingFragment fragment = new CurrencySettingFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activity必须实现Callbacks接口
		if (!(activity instanceof Callbacks)) {
			// Failing at attach time keeps onItemClick from reaching a host that cannot reload its
			// content.
			throw new ClassCastException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_currency_settings, container, false);
		// 设置
		rootView.findViewById(R.id.back_ImageButton).setOnClickListener(this); // 返回

		// List
		mList = (ListView) rootView.findViewById(R.id.list);
		// The adapter is built before setAdapter so it exists when the list first asks for rows.
		mAdapter = new CurrencySettingAdapter(app, getActivity());

		// 提示
		rootView.findViewById(R.id.tip_View).setOnClickListener(this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView() is non-null here because onCreateView has already returned the root. The
		// loading view is hidden by CurrencyResponse or CurrencyError.
		super.onActivityCreated(savedInstanceState);
		// 显示loading
		NetworkLoadingManager.showLoadingView(getView());
		getCurrencyCode();
	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps the listeners from touching a view that has been torn down; clearing
		// the field stops a second cancel on the same request.
		if (mCurrencyRequest != null) {
			mCurrencyRequest.cancel();
			mCurrencyRequest = null;
		}
		super.onDestroyView();
	}

	/**
	 * 获取货币列表
	 */
	public void getCurrencyCode() {
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity getEntity = httpMethod.getCurrencyCodeList(app);
		CurrencyResponse listenerOK = new CurrencyResponse();
		CurrencyError listenerError = new CurrencyError();
		// The response JSON is parsed into CurrencyList; CurrencyResponse handles success and
		// CurrencyError handles failure.
		GsonRequest<CurrencyBean.CurrencyList> gsonRequest = new GsonRequest<CurrencyBean.CurrencyList>(Request.Method.GET, getEntity.getUrl(),
				CurrencyBean.CurrencyList.class, listenerOK, listenerError);
		mCurrencyRequest = gsonRequest;
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * 货币CODE请求成功
	 * 
	 */
	public class CurrencyResponse implements Response.Listener<CurrencyBean.CurrencyList> {
		@Override
		public void onResponse(CurrencyBean.CurrencyList response) {
			try {
				// If reading or setting the codes throws, the catch skips the hide call below and
				// only prints the stack trace.
				mAdapter.setData(response.getCurrencyCodes());
				// 隐藏loading
				NetworkLoadingManager.hideLoadingView(getView());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 货币list请求失败
	 * 
	 */
	public class CurrencyError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 隐藏loading
			NetworkLoadingManager.hideLoadingView(getView());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			// getActivity() is null once the fragment is detached, so the back press is sent only
			// while attached.
			Activity activity = getActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
			break;
		case R.id.tip_View:
			TipViewManager.hideTipView(getView());
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows, so the tap position is used directly as the adapter index.
		CurrencyBean item = mAdapter.getItem(position);
		mAdapter.setCurrencyCode(item.getName());
		mAdapter.notifyDataSetChanged();
		postSwitchCurrency(item.getName());
		if (mCallbacks != null) {
			// This runs right after the POST is queued and does not wait for its reply, so the
			// stored currency may be updated after the reload starts.
			mCallbacks.reloadMainContent();
		}
		SimpleToast.showTipToast(getActivity(), R.string.saved, Toast.LENGTH_SHORT);
	}

	/**
	 * 更改货币单位
	 * 
	 * @param currency
	 *            货币单位
	 */
	public void postSwitchCurrency(String currency) {
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpPostEntity postEntity = httpMethod.postSwitchCurrency(currency);
		// The chosen code is captured in the listener, so a reply is matched to the request that
		// sent it even after later taps.
		SwitchResponse listenerOK = new SwitchResponse(currency);
		SwitchError listenerError = new SwitchError();
		GsonRequest<BasicMessage> gsonRequest = new GsonRequest<BasicMessage>(Request.Method.POST, postEntity.getUrl(), postEntity.getParams(), BasicMessage.class,
				listenerOK, listenerError);
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * 更改货币单位成功
	 * 
	 */
	public class SwitchResponse implements Response.Listener<BasicMessage> {
		private String currency;

		public SwitchResponse(String currency) {
			this.currency = currency;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// The preference is written only on success; a failed switch leaves the earlier
				// stored value.
				SharedPreferencesUtil.put("currency", currency);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更改货币单位失败
	 * 
	 */
	public class SwitchError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
}
