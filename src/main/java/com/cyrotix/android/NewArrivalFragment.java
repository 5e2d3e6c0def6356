/*
 * Shows new-arrival products in a staggered grid with a sized header, pull-to-refresh and
 * load-more paging. onActivityCreated hides the grid behind a loading view and requests page 1.
 * getProductList builds a GET request for 20 items and gives both listeners the RequestStatus, so
 * the response or error can tell first load, refresh and load-more apart. onProductListEnd and
 * ProductError then set the page counter, the in-flight flag, the end-of-list flag, the footer and
 * the pull view. Tapping a product opens ProductDetailsActivity.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cyrotix.adapter.SimpleProductAdapter;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.SearchProductBean.SearchProduct;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.FooterViewController.State;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshLayout.OnRefreshListener;
import com.cyrotix.view.PullableStaggeredGridView;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class NewArrivalFragment extends Fragment implements
		OnClickListener, OnRefreshListener,
		OnLoadNextListener, OnItemClickListener {
	private AppAllBuy app;
	public final String TAG = NewArrivalFragment.class.getName();
	/**
	 * Tag used when adding product requests to the app's request queue.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	private PullableStaggeredGridView mGridView;
	private FooterViewController mFooter;
	private PullToRefreshLayout mPullView;
	private SimpleProductAdapter mAdapter;
	/**
	 * Page last requested. It is reset to 1 on INIT and REFRESH, raised before each load-more
	 * request and lowered again when that page fails or comes back empty.
	 */
	private int mPageNumber = 1;
	private List<ProductBean> mList = new ArrayList<ProductBean>();
	/**
	 * mRequestingOrNot is set before each request and cleared by both listeners, so refresh and
	 * load-more never overlap. mNoMoreItems stops load-more after an empty page, and a refresh
	 * clears it.
	 */
	private boolean mRequestingOrNot, mNoMoreItems;
	/**
	 * Holds the latest request so onDestroyView can cancel it.
	 */
	private GsonRequest<SearchProduct> mProductRequest;

	public NewArrivalFragment() {
	}

	public static NewArrivalFragment newInstance() {
		NewArrivalFragment fragment = new NewArrivalFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();

		// Google Analytics
		GoogleAnalyticsCore gCore = new GoogleAnalyticsCore();
		gCore.setupAppview(app, NewArrivalFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_arrival, container,
				false);
		view.findViewById(R.id.back_ImageButton).setOnClickListener(this);

		mPullView = (PullToRefreshLayout) view.findViewById(R.id.pull);
		mGridView = (PullableStaggeredGridView) view.findViewById(R.id.grid);
		mFooter = new FooterViewController(inflater, mGridView);
		mAdapter = new SimpleProductAdapter(app, getActivity());

		// header view
		View mHeaderView = inflater.inflate(R.layout.view_new_arrival_header,
				mGridView, false);
		// header height follows the display width at a 316:750 ratio
		DispalayMetricsUtil disObj = new DispalayMetricsUtil();
		int myWidth = disObj.getDisplayWidth(app);
		LayoutParams myParams = mHeaderView.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a width of 1080 gives 341280 / 750
		// = 455.
		myParams.height = myWidth * 316 / 750;
		mHeaderView.setLayoutParams(myParams);
		mGridView.addHeaderView(mHeaderView);

		mGridView.addFooterView(mFooter.getView());
		mPullView.setOnRefreshListener(this);
		mGridView.setLoadNextListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullView.setVisibility(View.INVISIBLE);
		NetworkLoadingManager.showLoadingView(getView());
		// Set before the first request, so a refresh or load-more during the initial load is
		// turned away.
		mRequestingOrNot = true;
		getProductList(RequestStatus.INIT);
	}

	public void getProductList(RequestStatus status) {
		// For example, after pages 1 to 3 are loaded, a LOADING call requests page 4.
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			++mPageNumber;
		}

		HttpGetEntity httpGetEntity = new HttpMethod().getProductListByNa(
				mPageNumber, 20);
		ProductResponse okListener = new ProductResponse(status);
		ProductError noListener = new ProductError(status);
		GsonRequest<SearchProduct> request = new GsonRequest<SearchProduct>(
				Method.GET, httpGetEntity.getUrl(), SearchProduct.class,
				okListener, noListener);
		mProductRequest = request;
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	@Override
	public void onDestroyView() {
		if (mProductRequest != null) {
			// A cancelled Volley request delivers no callbacks, so the listeners cannot touch
			// views after the view is destroyed.
			mProductRequest.cancel();
			mProductRequest = null;
		}
		super.onDestroyView();
	}

	public class ProductResponse implements Listener<SearchProduct> {
		private RequestStatus status;

		public ProductResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(SearchProduct response) {
			// A null body is treated as an empty result.
			if (response == null) {
				response = new SearchProduct();
			}
			if (response.getProducts() == null) {
				onProductListEnd(status, null);
			} else {
				onProductListEnd(status, response.getProducts().getData());
			}
		}
	}

	public class ProductError implements ErrorListener {
		private RequestStatus status;

		public ProductError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mRequestingOrNot = false;
			if (status == RequestStatus.INIT) {
				mPullView.setVisibility(View.VISIBLE);
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				// A failed load-more gives back its page increment, so the next scroll asks for
				// the same page again: page 4 fails and the counter returns to 3. mNoMoreItems
				// stays unchanged, so paging can resume.
				if (mPageNumber >= 2) {
					--mPageNumber;
				}
				mFooter.setState(State.NONE);
			}
		}
	}

	public synchronized void onProductListEnd(RequestStatus status,
			List<ProductBean> list) {
		mRequestingOrNot = false;
		// An empty list takes the same path as null. On a refresh or load-more, the grid keeps
		// what it already shows.
		if (list == null || list.size() == 0) {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				mPullView.setVisibility(View.VISIBLE);
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				// This undoes the increment from getProductList, with 1 as the floor.
				if (mPageNumber >= 2) {
					--mPageNumber;
				}
				if (mPageNumber <= 0) {
					mPageNumber = 1;
				}
				// An empty page marks the end of the list, and onLoadNext ignores later scrolls
				// until a refresh.
				mNoMoreItems = true;
				mFooter.setState(State.NONE);
			}
		} else {
			if (status == RequestStatus.INIT) {
				// The received list becomes the backing list, and later load-more pages are
				// appended to it.
				mList = list;
				mPageNumber = 1;
				mPullView.setVisibility(View.VISIBLE);
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mList = list;
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
			} else if (status == RequestStatus.LOADING) {
				mList.addAll(list);
			}
			// Every non-empty result hands the whole accumulated list to the adapter.
			mAdapter.setData(mList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions count the header view first, so one header makes position 1 adapter item
		// 0. The upper bound also excludes the footer row.
		int mStartCount = mGridView.getHeaderViewsCount();
		int mAdapterCount = mAdapter.getCount();
		if (position >= mStartCount && position - mStartCount < mAdapterCount) {
			ProductBean bean = mAdapter.getItem(position - mStartCount);
			PiwikCore eventTracking = new PiwikCore();
			eventTracking.eventHomeOnProductDetail(bean.productId);
			Intent intent = new Intent();
			intent.setClass(getActivity(), ProductDetailsActivity.class);
			intent.putExtra("GoodBean", bean);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	}

	@Override
	public void onLoadNext() {
		// Both guards must pass. This blocks a second page request while one is in flight, and any
		// request once the end is reached.
		if (!mNoMoreItems && !mRequestingOrNot) {
			mRequestingOrNot = true;
			mFooter.setState(State.LOADING);
			getProductList(RequestStatus.LOADING);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!mRequestingOrNot) {
			mRequestingOrNot = true;
			getProductList(RequestStatus.REFRESH);
		} else {
			// When a request is already running, the refresh indicator is closed at once instead
			// of starting a second request.
			mPullView.refreshFinish(1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button goes back from this fragment
		case R.id.back_ImageButton:
			Activity activity = getActivity();
			// getActivity() returns null when the fragment is detached.
			if (activity != null) {
				activity.onBackPressed();
			}
			break;
		default:
			break;
		}
	}
}
