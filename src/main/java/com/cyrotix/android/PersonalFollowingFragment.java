/*
 * Shows a paged list of followed users fetched with Volley, twenty per page, and opens the page
 * each entry points to when it is tapped. Three kinds of load share one path: onActivityCreated
 * starts INIT, a pull starts REFRESH, and reaching the list end starts LOADING. Each goes through
 * getFollowList, which sets mPageNumber and queues a GsonRequest under TAG_REQUEST_CANCEL_1. The
 * response and error listeners keep the status they were built with, so onFollowingListEnd and the
 * error handler know whether to replace mList, append to it, or step the page back. mRequesting,
 * set before each request and cleared by either listener, stops the pull and load-next triggers
 * from starting a second request while one is pending.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyrotix.adapter.FollowingAdapter;
import com.cyrotix.bean.FollowBean;
import com.cyrotix.bean.FollowingEntity;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.UIUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshList;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class PersonalFollowingFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener, OnLoadNextListener, AdapterView.OnItemClickListener {

	public final String TAG = PersonalFollowingFragment.class.getName();
    /**
     * Every request queued here carries this tag, so onDestroyView can cancel them all with one
     * call.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

	private View mEmptyView;
	private PullToRefreshLayout mPullView;
	private PullToRefreshList mListView;
	private AppAllBuy app;
	private FooterViewController mFooter;
	/**
	 * Last page asked for, counting from 1; getFollowList moves it before each request, and the
	 * listeners move it back when a LOADING page fails or comes back empty.
	 */
	private int mPageNumber = 1;
	private FollowingAdapter mAdapter;// data adapter
	private boolean mRequesting;
	/**
	 * Set once a LOADING page comes back empty and cleared by INIT or REFRESH, so only a reload
	 * lets paging resume.
	 */
	private boolean mNoMoreItems;
	/**
	 * Entities handed to the adapter; INIT and REFRESH replace the list and LOADING appends to it.
	 */
	private List<FollowingEntity> mList;

	public static PersonalFollowingFragment newInstance() {
		PersonalFollowingFragment fragment = new PersonalFollowingFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
		new GoogleAnalyticsCore().setupAppview(app,PersonalFollowingFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(
				com.cyrotix.android.R.layout.fragment_personal_following,
				container, false);
		mEmptyView = fragment.findViewById(R.id.empty_TextView);
		mPullView = (PullToRefreshLayout) fragment.findViewById(R.id.pull);
		mListView = (PullToRefreshList) fragment.findViewById(R.id.list);

		mFooter = new FooterViewController(inflater, mListView);
		// The footer stays hidden until the first load-next begins.
		mFooter.setState(FooterViewController.State.GONE);
		mListView.addFooterView(mFooter.getView());
		mAdapter = new FollowingAdapter(app, PersonalFollowingFragment.this.getActivity());
		mListView.setAdapter(mAdapter);

		mPullView.setOnRefreshListener(this);
		mListView.setLoadNextListener(this);
		mListView.setOnItemClickListener(this);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NetworkLoadingManager.showLoadingView(getView());
		// Set before the first request so that a pull or scroll during the initial load starts
		// nothing.
		mRequesting = true;
		getFollowList(RequestStatus.INIT);
	}

	@Override
	public void onDestroyView() {
		// Cancelled Volley requests deliver no callbacks, so no listener touches views after they
		// are gone.
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = mListView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();
		// Positions count header views first, and the footer sits past the adapter's items, so
		// only positions inside the adapter's range map to an entry; with one header and 5 items,
		// positions 1 to 5 map to items 0 to 4.
		if (position >= headerCount && position - headerCount < adapterCount) {
			FollowingEntity item = mAdapter.getItem(position - headerCount);
			Intent intent = new Intent();
			// The target activity comes from the entry's logic page, parameters and HTML flag, and
			// the intent is passed in as well.
			Class<?> goToClass = UIUtil.goActivity(intent, item.getLogicPage(), 
					item.getParameters(),item.isUseHtml());
			intent.setClass(getActivity(), goToClass);
			startActivity(intent);
			getActivity().overridePendingTransition(com.cyrotix.android.R.anim.side_right_in,
					com.cyrotix.android.R.anim.side_left_out);
		}
	}

	@Override
	public void onLoadNext() {
		if (!mNoMoreItems && !mRequesting) {
			mRequesting = true;
			mFooter.setState(FooterViewController.State.LOADING);
			getFollowList(RequestStatus.LOADING);
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!mRequesting) {
			mRequesting = true;
			getFollowList(RequestStatus.REFRESH);
		} else {
			// A pull that arrives while another request is pending is ended at once, with the same
			// value the error path passes; success passes 0.
			mPullView.refreshFinish(1);
		}
	}

	public void getFollowList(RequestStatus status) {
		// INIT and REFRESH always restart at page 1, and any other status advances one page first,
		// so after pages 1 and 2 have loaded the next request asks for page 3.
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			mPageNumber++;
		}
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity httpGetEntity = method.getFollowList(app, mPageNumber, 20);
		// Each request gets its own listeners bound to this status, so the reply is handled for
		// the kind of load that started it.
		FollwingResponse listener = new FollwingResponse(status);
		FollwingError errorListener = new FollwingError(status);
		GsonRequest<FollowBean.FollowList> gsonRequest = new GsonRequest<FollowBean.FollowList>(
				Request.Method.GET, httpGetEntity.getUrl(), FollowBean.FollowList.class, listener, errorListener);
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * Applies a reply for the given status to mPageNumber, mNoMoreItems, mList and the views, then
	 * hands mList to the adapter and clears mRequesting last.
	 */
	public synchronized void onFollowingListEnd(RequestStatus status, List<FollowBean> list) {
		// An absent or empty list on INIT or REFRESH swaps the list out for the empty view; on
		// LOADING it marks the end of the data.
		if (list == null || list.size() == 0) {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				mNoMoreItems = false;
				NetworkLoadingManager.hideLoadingView(getView());
				mEmptyView.setVisibility(View.VISIBLE);
				mPullView.setVisibility(View.GONE);
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
				mList = beanToEntity(list);
				mPullView.refreshFinish(0);
				mEmptyView.setVisibility(View.VISIBLE);
				mPullView.setVisibility(View.GONE);
			} else if (status == RequestStatus.LOADING) {
				// The page was advanced in getFollowList but held nothing, so it is stepped back;
				// an empty page 4 leaves mPageNumber at 3.
				if (mPageNumber > 1) {
					mPageNumber = mPageNumber - 1;
				}
				mNoMoreItems = true;
				mFooter.setState(FooterViewController.State.NONE);
			}
		} else {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				mNoMoreItems = false;
				mList = beanToEntity(list);
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
				mList = beanToEntity(list);
				mPullView.refreshFinish(0);
			} else if (status == RequestStatus.LOADING) {
				// mList stays null when INIT returned nothing, so appending first needs a new
				// list.
				if (mList == null) {
					mList = new ArrayList<FollowingEntity>();
				}
				mList.addAll(beanToEntity(list));
			}
		}
		mAdapter.setData(mList);
		mRequesting = false;
	}

	/**
	 * Copies each field of every bean into a new FollowingEntity and marks each one selected.
	 */
	public List<FollowingEntity> beanToEntity(List<FollowBean> temp) {
		List<FollowingEntity> list = new ArrayList<FollowingEntity>();
		// an empty response may carry no list at all
		if (temp == null) {
			return list;
		}
		for (int i = 0; i < temp.size(); i++) {
			FollowingEntity item = new FollowingEntity();
			item.setBeFollowedUserId(temp.get(i).beFollowedUserId);
			item.setBeFollowedUserType(temp.get(i).beFollowedUserType);
			item.setBeFollowedUserName(temp.get(i).beFollowedUserName);
			item.setImage(temp.get(i).image);
			item.setNewProductQuantity(temp.get(i).newProductQuantity);
			item.setLogicPageId(temp.get(i).logicPageId);
			item.setLogicPage(temp.get(i).logicPage);
			item.setParameters(temp.get(i).parameters);
			item.setUseHtml(temp.get(i).useHtml);
			item.setSelected(true);
			list.add(item);
		}
		return list;
	}

	public class FollwingResponse implements Response.Listener<FollowBean.FollowList> {
		private RequestStatus status;

		public FollwingResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(FollowBean.FollowList response) {
			// A null body is treated as an empty holder, so onFollowingListEnd takes its empty
			// branch.
			if (response == null) {
				response = new FollowBean.FollowList();
			}
			onFollowingListEnd(status, response.follows);
		}

	}

	public class FollwingError implements Response.ErrorListener {
		private RequestStatus status;

		public FollwingError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the shown items are kept; INIT and REFRESH reset the page to 1, and
			// LOADING steps back the page that getFollowList advanced.
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				mListView.setLoading(false);
				NetworkLoadingManager.hideLoadingView(getView());
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mRequesting = false;
				mPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				mListView.setLoading(false);
				mFooter.setState(FooterViewController.State.GONE);
				if (mPageNumber > 1) {
					mPageNumber--;
				}
			}
			mRequesting = false;
		}

	}


}
