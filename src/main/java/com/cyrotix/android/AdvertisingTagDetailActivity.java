/*
 * Loads the tag's product pages into a staggered grid. onCreate shows the loading view, marks a
 * request as running and asks for page 1. getProductList sets mPageNumber, builds the GET address
 * and queues a GsonRequest. Its answer goes to ProductResponse and then onProductListEnd, or to
 * ProductError. Each of these carries the RequestStatus that started the request, so it knows
 * whether to settle the loading view, the pull header or the footer. All of them share
 * mPageNumber, mList and the two flags, and every outcome clears the running flag so the next
 * request can start.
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
import com.cyrotix.common.PiwikCore;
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

/**
 * Lists all products of one advertising tag of the home page (extras "Id", the tag id, and "Tag",
 * its name shown as title), 20 per page, with pull-to-refresh and load-next paging. Only one
 * request runs at a time.
 */
public class AdvertisingTagDetailActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener, OnLoadNextListener,
		OnItemClickListener {
	public final String TAG = AdvertisingTagDetailActivity.class.getName();
	/**
	 * Every request is queued under this tag, so AppAllBuy.cancelPendingRequests can cancel them
	 * together.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

	private AppAllBuy app;
	/**
	 * 0 when the extra is missing, since getIntExtra falls back to that default.
	 */
	private int mTagId;

	private FooterViewController mFooter;
	private PullToRefreshLayout mPullView;
	private PullableStaggeredGridView mGridView;
	private SimpleProductAdapter mAdapter;
	private View mLoadingView;
	/**
	 * Replaced by the first page on INIT or REFRESH, appended to on LOADING, and handed whole to
	 * the adapter each time.
	 */
	private List<ProductBean> mList = new ArrayList<ProductBean>();

	/**
	 * The last page asked for; pages start at 1.
	 */
	private int mPageNumber = 1;
	/**
	 * mRequestingOrNot is true while a request runs; refresh and load-next are ignored then.
	 * mNoMoreItems is set when a next page comes back empty and cleared by a refresh.
	 */
	private boolean mRequestingOrNot = false, mNoMoreItems = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertising_tag_detail);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);

		Intent intent = getIntent();
		mTagId = intent.getIntExtra("Id", 0);
		TextView titleTextView = (TextView) findViewById(R.id.title_TextView);
		titleTextView.setText(intent.getStringExtra("Tag"));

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

		NetworkLoadingManager.showLoadingView(mLoadingView);
		// Set before the first request, so a pull or a load-next during the initial load is
		// ignored.
		mRequestingOrNot = true;
		getProductList(RequestStatus.INIT);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerViewCount = mGridView.getHeaderViewsCount();
		int count = mAdapter.getCount();
		// Taps on the footer are ignored.
		if (position >= headerViewCount && position - headerViewCount < count) {
			ProductBean bean = (ProductBean) mAdapter.getItem(position - headerViewCount);
			new PiwikCore().eventHomeOnProductDetail(bean.productId);
			Intent intent = new Intent();
			intent.setClass(this, ProductDetailsActivity.class);
			intent.putExtra("GoodBean", bean);
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	}

	@Override
	public void onLoadNext() {
		// A load-next does nothing while a request runs or after an empty page, until a refresh
		// clears mNoMoreItems.
		if (!mNoMoreItems && !mRequestingOrNot) {
			mRequestingOrNot = true;
			mFooter.setState(FooterViewController.State.LOADING);
			getProductList(RequestStatus.LOADING);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!mRequestingOrNot) {
			mRequestingOrNot = true;
			getProductList(RequestStatus.REFRESH);
		} else {
			// A pull during a running request is ended at once, with the same code used for an
			// empty or failed refresh.
			pullToRefreshLayout.refreshFinish(1);
		}
	}

	/**
	 * INIT and REFRESH ask for page 1; LOADING asks for the next page, and steps back if that
	 * page is empty or fails.
	 */
	public void getProductList(RequestStatus status) {
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			// For example, after pages 1 and 2 have loaded, mPageNumber is 2; the next LOADING
			// raises it to 3, and an empty page 3 puts it back to 2.
			mPageNumber = 1;
		} else {
			mPageNumber++;
		}
		// 20 products per page.
		HttpGetEntity entity = new HttpMethod().getAdvertisingProductList(mTagId, mPageNumber, 20);
		// The status is captured in both listeners so the answer can be matched to the request
		// that asked for it.
		Response.Listener<SearchProduct> r = new ProductResponse(status);
		Response.ErrorListener e = new ProductError(status);
		GsonRequest<SearchProduct> request = new GsonRequest<SearchProduct>(
				Method.GET, entity.getUrl(), SearchProduct.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public void onProductListEnd(RequestStatus status, List<ProductBean> list) {
		// Cleared first, so every outcome below allows the next request.
		mRequestingOrNot = false;
		if (status == RequestStatus.INIT) {
			NetworkLoadingManager.hideLoadingView(mLoadingView);
		}
		if (list != null && list.size() != 0) {
			if (status == RequestStatus.INIT) {
				// From here on, LOADING appends into this returned list.
				mList = list;
			} else if (status == RequestStatus.REFRESH) {
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
				mList = list;
			} else if (status == RequestStatus.LOADING) {
				mFooter.setState(FooterViewController.State.GONE);
				mList.addAll(list);
			}
			mAdapter.setData(mList);
		} else {
			// An empty refresh keeps the products already shown; an empty INIT just hides the
			// loading view and leaves the grid empty.
			if (status == RequestStatus.REFRESH) {
				mNoMoreItems = false;
				mPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				// The guard keeps the page number from dropping below 1.
				if (mPageNumber >= 2) {
					mPageNumber--;
				}
				// An empty next page ends the list until a refresh.
				mNoMoreItems = true;
				mFooter.setState(FooterViewController.State.NONE);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	public class ProductResponse implements Response.Listener<SearchProduct> {
		private RequestStatus status;

		public ProductResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(SearchProduct response) {
			// A null answer or one without products is handled like an empty page.
			if (response == null || response.getProducts() == null) {
				onProductListEnd(status, null);
			} else {
				onProductListEnd(status, response.getProducts().getData());
			}
		}
	}

	public class ProductError implements Response.ErrorListener {
		private RequestStatus status;

		public ProductError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Cleared before the UI is settled, so a refresh or load-next can retry at once.
			mRequestingOrNot = false;
			if (status == RequestStatus.INIT) {
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			} else if (status == RequestStatus.REFRESH) {
				mPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				// The same page is asked again on the next scroll to the end.
				if (mPageNumber >= 2) {
					mPageNumber--;
				}
				mFooter.setState(FooterViewController.State.GONE);
			}
		}
	}
}
