/*
 * Shows a grid of products found either by category id or by keyword, depending on whether the
 * launching intent carries a "Category" or a "Customer" extra. The first load, a pull-to-refresh
 * and a scroll to the end each call getProductList with INIT, REFRESH or LOADING. That method sets
 * the page number and queues a GET request for 20 items, and the listeners remember which status
 * started it. Every answer ends in onProductListEnd or the error listener, which replace or extend
 * mList and update the loading view, the pull indicator or the footer. The mRequestingOrNot flag
 * keeps refresh and load-next from starting while a request runs, and mNoMoreItems stops paging
 * after an empty page.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.cyrotix.adapter.SimpleProductAdapter;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.SearchProductBean.SearchProduct;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshLayout.OnRefreshListener;
import com.cyrotix.view.PullableStaggeredGridView;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener, OnLoadNextListener,
		OnItemClickListener {
	public final String TAG = SearchResultActivity.class.getName();
	/**
	 * Tag attached to every request this activity puts on the app's request queue.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

	/**
	 * These values choose which search endpoint getProductList calls.
	 */
	private static final int TYPE_SEARCH_CATEGORY = 0;
	private static final int TYPE_SEARCH_CUSTOMER = 1;

	private AppAllBuy app;
	/**
	 * Stays a keyword search, with mContent null, when the intent has neither extra.
	 */
	private int mType = TYPE_SEARCH_CUSTOMER;
	/**
	 * The category id or the keyword sent to the server.
	 */
	private String mContent;

	private FooterViewController mFooter;
	private PullToRefreshLayout mPullView;
	private PullableStaggeredGridView mGridView;
	private SimpleProductAdapter mAdapter;
	private View mLoadingView;
	private List<ProductBean> mList = new ArrayList<ProductBean>();

	/**
	 * Page last requested, counting from 1; it is raised before a LOADING request and lowered
	 * again when that page fails or comes back empty.
	 */
	private int mPageNumber = 1;
	/**
	 * mRequestingOrNot is true while a request is outstanding; mNoMoreItems is set when a
	 * next-page load returns nothing and cleared by a refresh.
	 */
	private boolean mRequestingOrNot = false, mNoMoreItems = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.title_TextView);

		mPullView = (PullToRefreshLayout) findViewById(R.id.pull);
		mGridView = (PullableStaggeredGridView) findViewById(R.id.grid);
		mAdapter = new SimpleProductAdapter(app, this);
		mFooter = new FooterViewController(getLayoutInflater(), mGridView);
		mLoadingView = findViewById(R.id.loading_View);
		mGridView.addFooterView(mFooter.getView());
		mGridView.setAdapter(mAdapter);

		mPullView.setOnRefreshListener(this);
		mGridView.setLoadNextListener(this);
		mGridView.setOnItemClickListener(this);

		// The spinner stays until the INIT answer or the INIT error hides it.
		NetworkLoadingManager.showLoadingView(mLoadingView);

		Intent intent = getIntent();
		if (intent != null) {

			String title = intent.getStringExtra("Title");
			// "Customer" is checked first, so when both extras are present the keyword search
			// wins.
			if (intent.hasExtra("Customer")) {
				mType = TYPE_SEARCH_CUSTOMER;
				mContent = intent.getStringExtra("Customer");
			} else if (intent.hasExtra("Category")) {
				mType = TYPE_SEARCH_CATEGORY;
				mContent = intent.getStringExtra("Category");
			}
			titleTextView.setText(title);
			// Set before the first request so that a pull or scroll-end during the initial load is
			// ignored.
			mRequestingOrNot = true;
			getProductList(RequestStatus.INIT, mType);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid positions count header views, so the header count is subtracted to get the adapter
		// index; the range check also skips the footer. With 1 header and 10 items, positions 1 to
		// 10 map to items 0 to 9, and position 11 (the footer) does nothing.
		int headerViewCount = mGridView.getHeaderViewsCount();
		int count = mAdapter.getCount();

		if (position >= headerViewCount && position - headerViewCount < count) {
			ProductBean bean = (ProductBean) mAdapter.getItem(position
					- headerViewCount);
			Intent intent = new Intent();
			intent.setClass(SearchResultActivity.this,
					ProductDetailsActivity.class);
			intent.putExtra("GoodBean", bean);
			intent.putExtra("Type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);

		}
	}

	@Override
	public void onLoadNext() {
		// Pages only when no request is running and the last page was not empty.
		if (mNoMoreItems == false && mRequestingOrNot == false) {
			mRequestingOrNot = true;
			mFooter.setState(FooterViewController.State.LOADING);
			getProductList(RequestStatus.LOADING, mType);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (mRequestingOrNot == false) {
			mRequestingOrNot = true;
			getProductList(RequestStatus.REFRESH, mType);

		} else {
			// A refresh that arrives while another request runs is closed at once, with the same
			// code used for an empty or failed refresh.
			pullToRefreshLayout.refreshFinish(1);
		}
	}

	public void getProductList(RequestStatus status, int type) {
		// INIT and REFRESH restart at page 1; LOADING asks for the next page, so after pages 1 and
		// 2 the counter goes from 2 to 3.
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else
			mPageNumber++;
		if (type == TYPE_SEARCH_CATEGORY) {
			HttpMethod mHttpMethod = new HttpMethod();
			HttpGetEntity mHttp = mHttpMethod.getProductListByCid(mPageNumber,
					20, mContent);
			// The status travels with the listeners so the answer knows whether to replace the
			// list or append to it.
			Response.Listener<SearchProduct> r = new ProductResponse(status);
			Response.ErrorListener e = new ProductError(status);
			GsonRequest<SearchProduct> request = new GsonRequest<SearchProduct>(
					Method.GET, mHttp.getUrl(), SearchProduct.class, r, e);
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
		} else if (type == TYPE_SEARCH_CUSTOMER) {
			HttpMethod mHttpMethod = new HttpMethod();
			HttpGetEntity mHttp = mHttpMethod.getProductListByKey(mPageNumber,
					20, mContent);
			Response.Listener<SearchProduct> r = new ProductResponse(status);
			Response.ErrorListener e = new ProductError(status);
			GsonRequest<SearchProduct> request = new GsonRequest<SearchProduct>(
					Method.GET, mHttp.getUrl(), SearchProduct.class, r, e);
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
		}
	}

	/**
	 * Handles every successful answer. It clears the busy flag first, so a new request can start
	 * whatever branch runs below.
	 */
	public synchronized void onProductListEnd(RequestStatus status,
			List<ProductBean> list) {
		mRequestingOrNot = false;
		if (list != null && list.size() != 0) {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				// INIT and REFRESH make the server's list the new mList object, and later LOADING
				// pages are appended into that same object.
				mList = list;
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
				mList = list;
			} else if (status == RequestStatus.LOADING) {
				mList.addAll(list);
			}
		} else {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				// An empty next page undoes the increment. For example, if page 3 is empty the
				// counter returns to 2, and mNoMoreItems then blocks further paging until a
				// refresh.
				if (mPageNumber >= 2)
					mPageNumber--;
				// Keeps the page number at 1 or more.
				if (mPageNumber <= 0)
					mPageNumber = 1;
				mNoMoreItems = true;
				mFooter.setState(FooterViewController.State.NONE);
			}

		}

		// The adapter receives mList in every case; after an empty answer that is the unchanged
		// list.
		mAdapter.setData(mList);
	}

	@Override
	public void finish() {
		super.finish();
		// Reverse of the slide used when a detail screen is opened.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	/**
	 * Carries the request's status into onProductListEnd.
	 */
	public class ProductResponse implements
			Response.Listener<SearchProduct> {
		private RequestStatus status;

		public ProductResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(SearchProduct response) {
			// A null body becomes an empty bean, so it takes the empty-page path rather than
			// failing.
			if (response == null)
				response = new SearchProduct();

			if (response.getProducts() == null)
				onProductListEnd(status, null);
			else
				onProductListEnd(status, response.getProducts().getData());
		}

	}

	public class ProductError implements Response.ErrorListener {
		private RequestStatus status;

		public ProductError(RequestStatus s) {
			this.status = s;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {

			// Clears the flag so the user can try again with a pull or a scroll.
			mRequestingOrNot = false;
			// For INIT, the loading view goes; a pull asks again.
			if (status == RequestStatus.INIT) {
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			} else {// error
				if (status == RequestStatus.REFRESH) {
					mPullView.refreshFinish(1);
				} else if (status == RequestStatus.LOADING) {
					// Undoes the increment so the next scroll asks for the same page again;
					// mNoMoreItems is left alone, so paging stays possible.
					if (mPageNumber >= 2)
						mPageNumber--;
					mFooter.setState(FooterViewController.State.NONE);
				}
			}

		}

	}

}
