/*
 * Shows a paged, pull-to-refresh list of BeautyBean items fetched by Volley GET requests of 20
 * items each, and opens BeautyDetailActivity for a tapped item. onActivityCreated starts the first
 * load, pulling down reloads page 1, and reaching the list end asks for the next page. Each of
 * these goes through getBeautyList, whose BeautyResponse or BeautyError callback keeps the same
 * RequestStatus so the result reaches the matching UI element. mRequestingOrNot allows one request
 * at a time, and mPageNumber is moved forward before a next-page request and rolled back when it
 * fails or returns nothing.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyrotix.adapter.BeautyAdapter;
import com.cyrotix.bean.BeautyBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshList;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class TrendingNowFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener, OnLoadNextListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	public final String TAG = TrendingNowFragment.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

	public static final String EXTRA_USER_GENRE = "extra_user_genre";
	
	private AppAllBuy app;

	private PullToRefreshLayout mPullView;
	private PullToRefreshList mListView;
	private BeautyAdapter mAdapter;
	private FooterViewController mFooter;

	/**
	 * True while a request is outstanding; set before getBeautyList runs and cleared in both
	 * callbacks and in onDestroyView, so refresh and next-page triggers are ignored meanwhile.
	 */
	private boolean mRequestingOrNot = false;
	/**
	 * Set when a next-page request returns nothing, which stops onLoadNext; any successful
	 * refresh, empty or not, clears it.
	 */
	private boolean mNoMoreItems = false;
	private int mPageNumber = 1;
	private Request<?> mRequest;
	
	/**
	 * Items shown by the adapter: replaced by the first page on init or refresh, appended to for
	 * later pages.
	 */
	private ArrayList<BeautyBean> mList = new ArrayList<BeautyBean>();

	public static TrendingNowFragment newInstance() {
		TrendingNowFragment fragment = new TrendingNowFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void parseArgument() {
	}

	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);
		app = AppAllBuy.getResource();
        GoogleAnalyticsCore gaCore = new GoogleAnalyticsCore();
		gaCore.setupAppview(app, TrendingNowFragment.class);
		PiwikCore piwikCore = new PiwikCore();
    	piwikCore.viewAdvertorial();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parseArgument();
		View view = inflater.inflate(R.layout.fragment_trending_now, container,
				false);
		mPullView = (PullToRefreshLayout) view.findViewById(R.id.pull);
		mListView = (PullToRefreshList) view.findViewById(R.id.list);
		mFooter = new FooterViewController(inflater, mListView);
		
		mAdapter = new BeautyAdapter(getActivity());

		view.findViewById(R.id.back_ImageButton).setOnClickListener(this);
		mListView.addFooterView(mFooter.getView());
		mPullView.setOnRefreshListener(this);
		mListView.setLoadNextListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NetworkLoadingManager.showLoadingView(getView());
		mRequestingOrNot = true;
		getBeautyList(RequestStatus.INIT);
	}

	@Override
	public void onDestroyView() {
		// Cancelling the in-flight request keeps Volley from delivering a callback that would
		// touch getView(), mPullView or mFooter after the views are gone.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
		mRequestingOrNot = false;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton: {
			Activity activity = getActivity();
			if (null != activity) {
				activity.onBackPressed();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions passed here count header views, and the footer sits after the adapter's items,
		// so the range check skips both; with one header, position 3 maps to adapter item 2.
		int headerViews = mListView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();
		if (position >= headerViews && (position - headerViews) < adapterCount) {
			position -= headerViews;
			BeautyBean bean = mAdapter.getItem(position);
			Intent i = new Intent();
			i.setClass(getActivity(), BeautyDetailActivity.class);
			i.putExtra("Bean", bean);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!mRequestingOrNot) {
			mRequestingOrNot = true;
			getBeautyList(RequestStatus.REFRESH);
		} else {
			// A request is already running, so the pull is ended at once instead of starting a
			// second load.
			mPullView.refreshFinish(1);
		}
	}

	@Override
	public void onLoadNext() {
		if (!mNoMoreItems && !mRequestingOrNot) {
			mRequestingOrNot = true;
			mFooter.setState(FooterViewController.State.LOADING);
			getBeautyList(RequestStatus.LOADING);
		}
	}

	public class BeautyError implements Response.ErrorListener {
		private RequestStatus status;

		public BeautyError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mRequestingOrNot = false;
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mPullView.refreshFinish(1);
			} else {
				// Undoes the increment made in getBeautyList: a failed request for page 3 leaves
				// mPageNumber at 2, page 1 stays 1, and anything at or below 0 is forced back to
				// 1.
				mPageNumber -= mPageNumber >= 2 ? 1 : 0;
				mPageNumber = mPageNumber <= 0 ? 1 : mPageNumber;
				mFooter.setState(FooterViewController.State.NONE);
			}
		}
	}

	public class BeautyResponse implements Response.Listener<BeautyBean.BeautyList> {
		private RequestStatus status;

		public BeautyResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(BeautyBean.BeautyList response) {
			// A null body becomes an empty BeautyList so onBeautyListEnd takes its empty branch;
			// bean.list can still be null, which that method also handles.
			BeautyBean.BeautyList bean = response == null ? new BeautyBean.BeautyList() : response;
			onBeautyListEnd(status, bean.list);
		}
	}

	/**
	 * Picks the page from the status, builds the GET URL for that page at 20 items per page, and
	 * queues a GsonRequest whose two listeners both remember the status; mRequest keeps it so
	 * onDestroyView can cancel it.
	 */
	public void getBeautyList(RequestStatus status) {
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			++mPageNumber;
		}

		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity httpGetEntity = httpMethod.getBeautyList(mPageNumber, 20);
		Response.Listener<BeautyBean.BeautyList> listener = new BeautyResponse(status);
		Response.ErrorListener errorListener = new BeautyError(status);
		GsonRequest<BeautyBean.BeautyList> request = new GsonRequest<BeautyBean.BeautyList>(
				Request.Method.GET, httpGetEntity.getUrl(),
				BeautyBean.BeautyList.class, listener, errorListener);

		mRequest = request;
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public synchronized void onBeautyListEnd(RequestStatus status, ArrayList<BeautyBean> list) {
		mRequestingOrNot = false;
		// A null or empty list leaves mList unchanged; for LOADING it marks the end of the data,
		// so the page number is rolled back as in BeautyError and further next-page loads stop.
		if (list == null || list.size() == 0) {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				mPageNumber -= mPageNumber >= 2 ? 1 : 0;
				mPageNumber = mPageNumber <= 0 ? 1 : mPageNumber;
				mNoMoreItems = true;
				mFooter.setState(FooterViewController.State.NONE);
			}
		} else {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				// The response list itself becomes mList, so later pages are appended into that
				// same list object.
				mList = list;
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mList = list;
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
			} else if (status == RequestStatus.LOADING) {
				mList.addAll(list);
			}
		}

		// Every path, empty results included, pushes mList to the adapter.
		mAdapter.onChange(mList);
	}

}
