/*
 * Shows the user's saved products as a staggered grid, fetched from the wish-list endpoint in
 * pages of 20 through the app's request queue. onActivityCreated starts the first load, a pull
 * reloads page 1, and reaching the grid's end asks for the next page. Each of these goes through
 * getSaveList, and its response and error listeners keep the RequestStatus that started them.
 * onProductListEnd then replaces or extends mList and hands it to the adapter, or switches to the
 * empty view. Callers set mRequestingOrNot before calling getSaveList.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyrotix.adapter.SimpleProductAdapter;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullableStaggeredGridView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class PersonalSaveFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, OnLoadNextListener, AdapterView.OnItemClickListener {

	private static final String ARG_POSITION = "position";
	
	public final String TAG = PersonalSaveFragment.class.getName();
	/**
	 * Tag attached to every wish-list request this fragment adds to the queue.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	
	private PullableStaggeredGridView mGridView;
	private SimpleProductAdapter mAdapter;
	private PullToRefreshLayout mPullView;
	private FooterViewController mFooter;
	private View mEmptyView;
	
	/**
	 * Set when a next-page load returns nothing and cleared by a refresh that succeeds or returns
	 * empty; while it is set, onLoadNext returns at once.
	 */
	private boolean mNoMoreItems;
	/**
	 * Set before a request is sent and cleared by both the response and the error listener;
	 * onRefresh and onLoadNext start no request while it is set.
	 */
	private boolean mRequestingOrNot;
	/**
	 * Number of the last page asked for, starting at 1; getSaveList moves it before the request is
	 * sent, so a LOADING request that fails or comes back empty must step it back.
	 */
	private int mPageNumber = 1;
	
	/**
	 * Backing list handed to the adapter: INIT and REFRESH replace it with the response list,
	 * LOADING appends to it.
	 */
	private List<ProductBean> mList = new ArrayList<ProductBean>();
	
	/**
	 * The position is stored in the arguments bundle so it survives the fragment being recreated.
	 */
	public static PersonalSaveFragment newInstance(int position) {
		PersonalSaveFragment fragment = new PersonalSaveFragment();
		Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
	}
	
	public void parseArguments() {
		
	}

	private AppAllBuy app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		parseArguments();

		app = AppAllBuy.getResource();
		
		// Records an app-view analytics hit for this screen once per onCreate.
		GoogleAnalyticsCore core = new GoogleAnalyticsCore();
		core.setupAppview(app, PersonalSaveFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_save, container, false);

		mEmptyView = view.findViewById(R.id.empty_TextView);
		mPullView = (PullToRefreshLayout) view.findViewById(R.id.pull);
		mGridView = (PullableStaggeredGridView) view.findViewById(R.id.grid);
		mFooter = new FooterViewController(inflater, mGridView);
		mAdapter = new SimpleProductAdapter(app, getActivity());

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
		
		// The flag is set before the first request so a pull or scroll during the initial load
		// starts no second request.
		NetworkLoadingManager.showLoadingView(getView());
		
		mRequestingOrNot = true;
		getSaveList(RequestStatus.INIT);
	}
	
	/**
	 * Picks the page and sends one GET: INIT or REFRESH ask for page 1, and LOADING increments
	 * first, so with mPageNumber at 3 it asks for page 4.
	 */
	public void getSaveList(RequestStatus status) {
		if(status == RequestStatus.INIT 
				|| status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			mPageNumber ++;
		}
		
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity entity = method.getWishList(app, mPageNumber, 20, "");
		// The listeners keep the status so the reply finishes the right UI: the loading view, the
		// pull header or the footer.
		ProductResponse responseListener = new ProductResponse(status);
		ProductError errorListener = new ProductError(status);
		GsonRequest<ProductBean.WishList> request = new GsonRequest<ProductBean.WishList>(Request.Method.GET, entity.getUrl(), ProductBean.WishList.class, responseListener, errorListener);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}
	
	/**
	 * A null reply is treated as an empty one, so onProductListEnd gets null both when the body is
	 * missing and when it has no products.
	 */
	public class ProductResponse implements Response.Listener<ProductBean.WishList> {
		private RequestStatus status;
        public ProductResponse(RequestStatus status) {
            this.status = status;
        }
        @Override
        public void onResponse(ProductBean.WishList response) {
        	if(response == null) response = new ProductBean.WishList();
        	if(response.products == null) {
        		onProductListEnd(status, null);
        	} else {
                onProductListEnd(status, response.products);
        	}
        }
	}

	/**
	 * Clears the busy flag. A failed first load shows the empty view in place of the grid, and a
	 * failed refresh ends the pull with code 1 rather than the 0 used on success.
	 */
	public class ProductError implements Response.ErrorListener {
		private RequestStatus status;
        public ProductError(RequestStatus status) {
        	this.status = status;
        }
        @Override
        public void onErrorResponse(VolleyError error) {
    		mRequestingOrNot = false;
    		if(status == RequestStatus.INIT) {
    			
    			NetworkLoadingManager.hideLoadingView(getView());
    			mEmptyView.setVisibility(View.VISIBLE);
    			mPullView.setVisibility(View.GONE);
    		} else if(status == RequestStatus.REFRESH) {
    			mPullView.refreshFinish(1);
    		} else if(status == RequestStatus.LOADING){
        		mFooter.setState(FooterViewController.State.NONE);
        		// roll back the page that failed to load
        		if(mPageNumber < 2) {
        		} else {
        			mPageNumber --;
        		}
        	}
        }
	}

	/**
	 * An empty or null list shows the empty view for INIT and REFRESH and ends paging for LOADING.
	 * A non-empty one replaces the data for INIT and REFRESH or appends it for LOADING, then
	 * pushes mList to the adapter.
	 */
	public synchronized void onProductListEnd(RequestStatus status, List<ProductBean> list) {
		mRequestingOrNot = false;
		if(list == null || list.size() == 0) {
			if(status == RequestStatus.INIT) {
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(getView());
				mEmptyView.setVisibility(View.VISIBLE);
				mPullView.setVisibility(View.GONE);
			} else if(status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mList = list;
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
				mEmptyView.setVisibility(View.VISIBLE);
				mPullView.setVisibility(View.GONE);
			} else if(status == RequestStatus.LOADING) {
				// Example: page 3 comes back empty, so the number returns to 2 and further
				// scrolling is blocked until a refresh resets mNoMoreItems.
				if(mPageNumber >= 2) mPageNumber --;
				if(mPageNumber <= 0) mPageNumber = 1;
				mNoMoreItems = true;
				mFooter.setState(FooterViewController.State.NONE);
			}
		} else {
			if(status == RequestStatus.INIT) {
				mList = list;
				mPageNumber = 1;
				NetworkLoadingManager.hideLoadingView(getView());
			} else if(status == RequestStatus.REFRESH) {
				mList = list;
				mPageNumber = 1;
				mNoMoreItems = false;
				mPullView.refreshFinish(0);
			} else if(status == RequestStatus.LOADING) {
				// Appends to the list the adapter already holds, then hands the same list to the
				// adapter again below.
				mList.addAll(list);
			}
			mAdapter.setData(mList);
		}
	}

	@Override
	public void onLoadNext() {
		// Both guards return before the footer changes, so a blocked scroll leaves the footer as
		// it was.
		if(mNoMoreItems) return;
		if(mRequestingOrNot) return;
		
		mRequestingOrNot = true;
		mFooter.setState(FooterViewController.State.LOADING);
		getSaveList(RequestStatus.LOADING);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// While a request is running, the pull is ended at once with code 1 instead of being
		// queued.
		if(mRequestingOrNot) {
			pullToRefreshLayout.refreshFinish(1);
			return;
		}

		mRequestingOrNot = true;
		getSaveList(RequestStatus.REFRESH);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions include header views, and the footer sits after the last item. Example:
		// with no headers and 20 items, the footer's position 20 fails the check and is ignored.
		int headerCount = mGridView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();
		if(position < headerCount || position - headerCount >= adapterCount) {
			return;
		}
		
		ProductBean bean = mAdapter.getItem(position - headerCount);
		
		PiwikCore core = new PiwikCore();
		core.eventHomeOnProductDetail(bean.productId);

		Intent intent = new Intent();
		intent.setClass(getActivity(), ProductDetailsActivity.class);
		// The detail screen receives the clicked bean under the key GoodBean.
		intent.putExtra("GoodBean", bean);
		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
	}
}
