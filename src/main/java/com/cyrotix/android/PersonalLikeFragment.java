/*
 * Shows a paged list of advertorial items from getLikeAdvertorial, twenty per page, and opens
 * BeautyDetailActivity with the tapped item passed as the "Bean" extra. INIT from
 * onActivityCreated, REFRESH from a pull and LOADING from reaching the list end all go through
 * getBeautyList, which sets mPageNumber and queues a GsonRequest tagged TAG_REQUEST_CANCEL_1. The
 * listeners keep their status, so onBeautyListEnd can replace or append to mList and the error
 * path can step the page back. mRequesting holds off the pull and load-next triggers while a
 * request is pending.
 */
package com.cyrotix.android;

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
import com.cyrotix.common.RequestStatus;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshList;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class PersonalLikeFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener,OnLoadNextListener,AdapterView.OnItemClickListener {
	public final String TAG = PersonalLikeFragment.class.getName();
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    private AppAllBuy app;
    private View mEmptyView;
    private PullToRefreshLayout mPullView;
    private PullToRefreshList mListView;
    private FooterViewController mFooter;
    /**
     * True from queuing until a listener runs. While it is set, onRefresh and onLoadNext start
     * no request.
     */
    private boolean mRequesting =false;
    /**
     * Set when a LOADING page returns nothing; only a REFRESH, whether it returns data or not,
     * clears it again.
     */
    private boolean mNoMoreItems = false;
    /**
     * Last page requested, counting from 1; getBeautyList advances it, and an empty or failed
     * LOADING page steps it back.
     */
    private int mPageNumber = 1;
    private BeautyAdapter mAdapter;
    /**
     * Starts as an empty list rather than null; INIT and REFRESH replace it with the reply's list.
     */
    private ArrayList<BeautyBean> mList = new ArrayList<BeautyBean>();

    public static PersonalLikeFragment newInstance() {
        PersonalLikeFragment fragment = new PersonalLikeFragment();
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppAllBuy.getResource();
		new GoogleAnalyticsCore().setupAppview(app, PersonalLikeFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_personal_like, container, false);
        mEmptyView = fragment.findViewById(R.id.empty_TextView);
		mPullView = (PullToRefreshLayout) fragment.findViewById(R.id.pull);
		mListView = (PullToRefreshList) fragment.findViewById(R.id.list);
		
		mFooter = new FooterViewController(inflater, mListView);
		mAdapter = new BeautyAdapter(getActivity());
		mListView.addFooterView(mFooter.getView());
		mPullView.setOnRefreshListener(this);
		mListView.setLoadNextListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		return fragment;
    }
    
    @Override    
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NetworkLoadingManager.showLoadingView(getView());	
		// The list stays hidden behind the loading view until INIT returns data or fails; an empty
		// INIT shows only the empty view.
		mPullView.setVisibility(View.GONE);
		mRequesting = true;
		getBeautyList(RequestStatus.INIT);
	}
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = mListView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();
		// Header views come before the items and the footer after them, so only positions inside
		// the adapter's range map to a bean.
		if (position >= headerCount && position - headerCount < adapterCount) {
			BeautyBean item = mAdapter.getItem(position - headerCount);
			Intent intent = new Intent();
			intent.setClass(getActivity(), BeautyDetailActivity.class);
			// The whole bean is passed as an extra, which needs BeautyBean to be Serializable or
			// Parcelable.
			intent.putExtra("Bean", item);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	}

    @Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!mRequesting) {
			mRequesting = true;
			getBeautyList(RequestStatus.REFRESH);
		} else {
			// Ends a pull that arrives while a request is pending, with the same value the error
			// path passes.
			pullToRefreshLayout.refreshFinish(1);
		}
	}
    
    @Override
	public void onLoadNext() {
		if (!mNoMoreItems && !mRequesting) {
			mRequesting = true;
			mFooter.setState(FooterViewController.State.LOADING);
			getBeautyList(RequestStatus.LOADING);
		}

	}
   
	public void getBeautyList(RequestStatus status) {
		// INIT and REFRESH restart at page 1, and LOADING advances first, so after pages 1 and 2
		// the next request asks for page 3.
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			mPageNumber++;
		}
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity httpGetEntity = method.getLikeAdvertorial(mPageNumber, 20);	
		BeautyResponse listener = new BeautyResponse(status);
		BeautyError errorListener = new BeautyError(status);
		GsonRequest<BeautyBean.LikeBeautyList> gsonRequest = new GsonRequest<BeautyBean.LikeBeautyList>(
				Request.Method.GET, httpGetEntity.getUrl(), BeautyBean.LikeBeautyList.class, listener,errorListener);
		 app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * mRequesting is cleared before the reply is applied, and mList goes to the adapter's onChange
	 * at the end whatever the status.
	 */
	public synchronized void onBeautyListEnd(RequestStatus status, ArrayList<BeautyBean> list) {
		mRequesting = false;

		if (list == null || list.size() == 0) {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(getView());
				mEmptyView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				mList = list;
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
				NetworkLoadingManager.hideLoadingView(getView());
				mEmptyView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.LOADING) {
				 //no more items
				if(mPageNumber >=2){
					mPageNumber --;
				}
				if(mPageNumber <=0){
					mPageNumber = 1;
				}
				mNoMoreItems = true;
				mFooter.setState(FooterViewController.State.NONE);
			}

		} else {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				mList = list;
				NetworkLoadingManager.hideLoadingView(getView());	
				mPullView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				mList = list;
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
				// A REFRESH that returns data hides the empty view that an earlier empty reply may
				// have shown.
				mEmptyView.setVisibility(View.GONE);
			} else if (status == RequestStatus.LOADING) {
				if (mList == null) {
					mList = new ArrayList<BeautyBean>();
				}
				// Appends in place, so the adapter gets the same list object with the new items at
				// its end.
				mList.addAll(list);
			}
		}
		
		mAdapter.onChange(mList);
	}
    

	public class BeautyError implements Response.ErrorListener {
		private RequestStatus status;

		public BeautyError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// mRequesting is cleared for every failure; INIT shows the list, REFRESH ends the
			// pull, and LOADING sets the footer to NONE and steps the page back without setting
			// mNoMoreItems, so reaching the end again asks for the same page.
			mRequesting = false;
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(getView());
				mPullView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mPullView.refreshFinish(1);
			} else {
				mFooter.setState(FooterViewController.State.NONE);
				if(mPageNumber >= 2){
					mPageNumber --;
				}
				if(mPageNumber <= 0){
					mPageNumber = 1;
				}
			}
		}
	}

	public class BeautyResponse implements Response.Listener<BeautyBean.LikeBeautyList> {
		private RequestStatus status;

		public BeautyResponse(RequestStatus status) {
			super();
			this.status = status;
		}

		@Override
		public void onResponse(BeautyBean.LikeBeautyList response) {
			// A null body becomes an empty holder, so onBeautyListEnd takes its empty branch.
			if (response == null) {
				response = new BeautyBean.LikeBeautyList();
			}
			onBeautyListEnd(status, response.advertorialVos);
		}
	}
    
    

}
