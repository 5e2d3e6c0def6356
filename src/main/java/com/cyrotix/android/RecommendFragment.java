/*
 * Shows a genre-filtered, paged product grid whose rows come from a local store rather than
 * straight from the network. Each network page of 20 items is written into ProductHelper, and a
 * CursorLoader over that store feeds ContentFragmentAdapter. onActivityCreated starts the loader,
 * and its onCreateLoader sends the first INIT request; pull-to-refresh sends REFRESH and scrolling
 * to the end sends LOADING. All three share mPageNumber and the mRequestingOrNot flag, and their
 * responses and errors come back to update the page counter, the store and the loading indicators.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyrotix.adapter.ContentFragmentAdapter;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.ProductBean.HomeProductList;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.dao.Category;
import com.cyrotix.dao.ProductHelper;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullableStaggeredGridView;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class RecommendFragment extends Fragment implements 
        PullToRefreshLayout.OnRefreshListener, 
        OnLoadNextListener, 
        AdapterView.OnItemClickListener,
        View.OnClickListener{
    
    /**
     * Argument key under which newInstance stores the genre that parseArgument reads back in
     * onCreateView.
     */
    public static final String EXTRA_USER_GENRE = "extra_user_genre";
    public final String TAG = RecommendFragment.class.getName();
    /**
     * Tag attached to each product request in the app's request queue.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    
    private AppAllBuy app;
    private ProductHelper mDataHelper;
    private String mUserGenre;
    private ContentFragmentAdapter mAdapter;
    private PullToRefreshLayout mPullView;
    private PullableStaggeredGridView mGridView;
    private FooterViewController mFooter;
    /**
     * Created with the fragment so onActivityCreated can call refresh(false) on it before the
     * loader exists.
     */
    private LoaderCallbacks mLoaderCallbacks = new LoaderCallbacks();
    
    /**
     * 1-based page of the last request; getProductList moves it before sending, and the result
     * handlers roll it back when a next-page request returns nothing or fails.
     */
    private int mPageNumber = 1;
    /**
     * True while a product request is in flight; onLoadNext and onRefresh check it so they do not
     * start a second request.
     */
    private boolean mRequestingOrNot = false;
    /**
     * Set once a next-page request returns no items, which stops onLoadNext; a refresh result
     * clears it.
     */
    private boolean mNoMoreItems = false;
    /**
     * Only the most recently sent request, kept so onDestroy can cancel it.
     */
    private GsonRequest<HomeProductList> mRequest;
    
    /**
     * The genre travels in the arguments bundle so it is still there when the system recreates the
     * fragment.
     */
    public static RecommendFragment newInstance(String userGenre) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_GENRE, userGenre);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    private void parseArgument() {
        mUserGenre = getArguments().getString(EXTRA_USER_GENRE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppAllBuy.getResource();
        new GoogleAnalyticsCore().setupAppview(app, RecommendFragment.class);
    }
    
    @Override
    public void onDestroy() {
        // Cancelling the last request keeps its listeners, which touch this fragment's views, from
        // running after destruction.
        if (mRequest != null) {
            mRequest.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parseArgument();
        // The helper is bound to the home category; both the adapter and the cursor loader read
        // from it.
        mDataHelper = new ProductHelper(app, Category.home);
        
        View view = inflater.inflate(R.layout.fragment_recommend, container, 
                false);
        mPullView = (PullToRefreshLayout) view.findViewById(R.id.pull);
        mGridView = (PullableStaggeredGridView) view.findViewById(R.id.grid);
        // The footer controller shows the loading or none state below the last item while next
        // pages load.
        mFooter = new FooterViewController(inflater, mGridView);
        mAdapter = new ContentFragmentAdapter(app, getActivity(), 
                mDataHelper);
        
        view.findViewById(R.id.back_ImageButton).setOnClickListener(this);
        mGridView.addFooterView(mFooter.getView());
        mGridView.setAdapter(mAdapter);
        mPullView.setOnRefreshListener(this);
        mGridView.setLoadNextListener(this);
        mGridView.setOnItemClickListener(this);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refresh(false) keeps onLoadFinished from swapping in a cursor until the first network
        // result is handled; initLoader then calls onCreateLoader, which sends the INIT request.
        mLoaderCallbacks.refresh(false);
        getLoaderManager().initLoader(0, null, mLoaderCallbacks);
    }
    
    /**
     * Builds and queues one product-list request. INIT and REFRESH restart at page 1 with
     * forceRefresh set; any other status advances the page, so after INIT two LOADING calls
     * request pages 2 and 3.
     */
    public void getProductList(RequestStatus status) {
        boolean forceRefresh = false;
        if(status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
            mPageNumber = 1;
            forceRefresh = true;
        } else {
            mPageNumber++;
            forceRefresh = false;
        }
        HttpMethod method = new HttpMethod();
        HttpGetEntity entity = method.getRecommandProductList(1, mPageNumber, 
                20, forceRefresh, mUserGenre);
        // Both listeners capture the status so the result is handled according to the kind of
        // request that produced it.
        ProductResponse r = new ProductResponse(status);
        ProductError e = new ProductError(status);
        GsonRequest<HomeProductList> request = new GsonRequest<HomeProductList>(Method.GET, 
                entity.getUrl(), HomeProductList.class, r, e);
        mRequest = request;
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }
    
    /**
     * Handles a successful response for any status: it re-enables cursor delivery, then corrects
     * the page counter and the store, then updates the indicators.
     */
    public synchronized void onProductListEnd(RequestStatus status, 
            List<ProductBean> goodlist) {
        
        mRequestingOrNot = false;
        mLoaderCallbacks.refresh(true);
        new PiwikCore().eventHomeOnProductsLoadedPage(mPageNumber);

        // Nothing returned: after INIT or REFRESH the page stays 1; otherwise the increment from
        // getProductList is undone (page 3 back to 2), never going below 1.
        if (goodlist == null || goodlist.size() == 0) {
            if (status == RequestStatus.INIT || status == RequestStatus.REFRESH){
                mPageNumber = 1;
            } else if (mPageNumber >= 2)
                mPageNumber--;
            if (mPageNumber <= 0)
                mPageNumber = 1;
        } else {
            // On INIT or REFRESH, fresh data replaces the whole store; next-page results are
            // appended after the existing rows.
            if (status == RequestStatus.INIT || status == RequestStatus.REFRESH){
                mPageNumber = 1;
                mDataHelper.deleteAll();
            }

            mDataHelper.bulkInsert(goodlist);
        }

        // An empty next page marks the end of the list and hides the footer spinner; refreshFinish
        // gets 1 for an empty refresh and 0 for one with items.
        if (goodlist == null || goodlist.size() == 0) {
            if (status == RequestStatus.INIT) {
                NetworkLoadingManager.hideLoadingView(getView());
            } else if (status == RequestStatus.REFRESH) {
                mNoMoreItems = false;
                mPullView.refreshFinish(1);
            } else if (status == RequestStatus.LOADING) {
                mNoMoreItems = true;
                mFooter.setState(FooterViewController.State.NONE);
            }
        } else {
            if (status == RequestStatus.INIT){
                NetworkLoadingManager.hideLoadingView(getView());
            } else if (status == RequestStatus.REFRESH) {
                mNoMoreItems = false;
                mPullView.refreshFinish(0);
            }
        }
    }
    
    /**
     * Connects the loader to the adapter; mRefreshOrNot decides whether delivered cursors reach
     * the grid.
     */
    public class LoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>{
        
        private boolean mRefreshOrNot = false;
        
        public void refresh(boolean refreshOrNot) {
            mRefreshOrNot = refreshOrNot;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Runs only when the loader manager has no loader 0 yet, and it is where the INIT
            // request is sent, so the loading view and the in-flight flag are set here.
            NetworkLoadingManager.showLoadingView(getView());
            mRequestingOrNot = true;
            getProductList(RequestStatus.INIT);
            return mDataHelper.getCursorLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Cursors delivered before onProductListEnd first runs are dropped, so the grid waits
            // for network results instead of showing stored rows.
            if (mRefreshOrNot) {
                NetworkLoadingManager.hideLoadingView(getView());
                mAdapter.changeCursor(cursor);
            } 
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor once the loader's data is no longer valid.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadNext() {
        // Skips the request when the end was reached or another request is running; otherwise the
        // footer shows LOADING until the result arrives.
        if (!mNoMoreItems && !mRequestingOrNot) {
            mRequestingOrNot = true;
            mFooter.setState(FooterViewController.State.LOADING);
            getProductList(RequestStatus.LOADING);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    	// A pull made while a request is running is closed at once with the same code as an empty
    	// refresh.
    	if(!mRequestingOrNot){
    		mRequestingOrNot = true;
    		getProductList(RequestStatus.REFRESH);
    	} else {
    		mPullView.refreshFinish(1);
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions count header views first, so with one header, position 3 maps to item 2;
        // header and footer clicks fall outside the adapter range and are ignored.
        int headCount = mGridView.getHeaderViewsCount();
        int adapterCount = mAdapter.getCount();
        if (position < headCount || position - headCount >= adapterCount)
            return;

        position -= headCount;
        
        ProductBean bean = mAdapter.getItem(position);
        
        new PiwikCore().eventHomeOnProductDetail(bean.productId);
        
        Intent it = new Intent();
        it.setClass(getActivity(), ProductDetailsActivity.class);
        it.putExtra("GoodBean", bean);
        it.putExtra("Type", 1);
        startActivity(it);

        // Slide transition for the detail screen, applied after startActivity.
        getActivity().overridePendingTransition(R.anim.side_right_in,
                R.anim.side_left_out);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back_ImageButton:
            Activity activity = getActivity();
            if(activity != null) {
                activity.onBackPressed();
            }
            break;
        default:
            break;
        }
    }
    
    public class ProductResponse implements Response.Listener<HomeProductList> {

        private RequestStatus status;

        public ProductResponse(RequestStatus status) {
            this.status = status;
        }

        @Override
        public void onResponse(HomeProductList response) {
            // A null body is replaced by an empty list object so reading goodListArray cannot
            // fail; onProductListEnd treats a null or empty list as no items.
            if (response == null)
                response = new HomeProductList();
            List<ProductBean> tempList = response.goodListArray;
            onProductListEnd(status, tempList);
        }

    }

    public class ProductError implements Response.ErrorListener {

        private RequestStatus status;

        public ProductError(RequestStatus status) {
            this.status = status;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures do not pass through onProductListEnd, so the in-flight flag is cleared
            // here. A failed next page undoes the page increment (3 back to 2) and leaves
            // mNoMoreItems unset, so a later scroll tries again.
            RecommendFragment.this.mRequestingOrNot = false;
            if (status == RequestStatus.INIT) {
                NetworkLoadingManager.hideLoadingView(getView());
            } else if (status == RequestStatus.REFRESH) {
                mPullView.refreshFinish(1);
            } else if (status == RequestStatus.LOADING) {
                mFooter.setState(FooterViewController.State.NONE);
                if (mPageNumber >= 2)
                    mPageNumber--;
            }
        }
    }
}
