/*
 * Shows one promotion's banner image above a grid of its products, paging product lists from the
 * server into a local store that a cursor loader feeds to the grid. Starting the loader requests
 * the promotion detail; its response sizes and loads the header image, hands the bean to the
 * adapter and requests product page 1. Each product page ends in onProductListEnd, which clears
 * the store for the first page or a refresh, inserts the rows, and sets the loader flag so cursors
 * delivered afterwards reach the adapter. Pull-to-refresh and scrolling to the end request page 1
 * or the next page, guarded by requestingOrNot and noMoeItems. Pending requests under both tags
 * are cancelled when the view is destroyed.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.adapter.PromotionDetailAdapter;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionDetailBean;
import com.cyrotix.bean.SearchProductBean;
import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.dao.Category;
import com.cyrotix.dao.ProductHelper;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullableStaggeredGridView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromotionDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener, OnLoadNextListener {

	/**
	 * Request tags are built from the simple class name, so every instance of this fragment shares
	 * them and onDestroyView cancels the requests of all of them.
	 */
	private final String TAG = PromotionDetailFragment.class.getSimpleName();
	/**
	 * Tag for the promotion detail request.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	/**
	 * Tag for every product page request, whether first page, refresh or next page.
	 */
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	
	
	
	public static final String EXTRA_PROMORION_ID = "promotion_id";
	public static final String EXTRA_CATEGORY = "extra_category";
	public static final String EXTRA_TITLE = "title";
	
	private AppAllBuy app;
	
	private View mLoadingView;
	
	private PullToRefreshLayout mRefreshView;
	
	private PullableStaggeredGridView mGridView;

	private FooterViewController loadingViewController;
	
	private LoaderListener mLoader;
	
	private ProductHelper mDataHelper;

	private PromotionDetailAdapter mAdapter;
	
	private ImageView pictureImageView; //在GV 上面
	private TextView titleTextView;
	/**
	 * The server page last requested; it is raised before a next-page request and lowered again
	 * when that page fails or comes back empty, never going below 1.
	 */
	public int mPageNumber = 1;
	
	private String promotionId;
	
	private Category mCategory;
	
	/**
	 * requestingOrNot is set when a request starts and cleared by whichever listener ends it;
	 * noMoeItems stops further next-page loads once a page comes back empty and is cleared again
	 * by a refresh.
	 */
	private boolean requestingOrNot = false,
			noMoeItems = false;
	
	
	/**
	 * Stays null until a detail response with a promotion arrives; item clicks check it before
	 * sending analytics.
	 */
	private PromotionDetailBean promotionDetailBean;
	
	/**
	 * The category travels as its enum name and is turned back with valueOf in parseArgument, so
	 * the two must stay in step; a null category fails here.
	 */
	public static PromotionDetailFragment newInstance(Category category,String promotionId) {
		PromotionDetailFragment fragment = new PromotionDetailFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category.name());
		bundle.putString(EXTRA_PROMORION_ID, promotionId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private void parseArgument() {
		Bundle bundle = getArguments();
		mCategory = Category.valueOf(bundle.getString(EXTRA_CATEGORY));
		promotionId = bundle.getString(EXTRA_PROMORION_ID);
	}
	
	/**
	 * One callbacks object per fragment instance, so its refresh flag outlives view recreation.
	 */
	public PromotionDetailFragment() {
		mLoader = new LoaderListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
		new GoogleAnalyticsCore().setupAppview(app, PromotionDetailFragment.class);
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// 拿argument 給 category來用
		parseArgument();
		View v = inflater.inflate(
				R.layout.fragment_promotion_detail,
				container, false);
		
		v.findViewById(R.id.back_ImageButton).setOnClickListener(this);
		mLoadingView = v.findViewById(R.id.loading_View);
		titleTextView = (TextView) v.findViewById(R.id.title_TextView);
		mDataHelper = new ProductHelper(app, mCategory);
		
		mRefreshView = (PullToRefreshLayout) v.findViewById(R.id.refresh_View);
		mGridView = (PullableStaggeredGridView) v.findViewById(R.id.gridview);
		
		// Inflated against the grid only for layout parameters; addHeaderView attaches it, which
		// shifts every item position by the header count used in onItemClick.
		View headerView = inflater.inflate(R.layout.view_promotion_detail_header, mGridView, false);
		mGridView.addHeaderView(headerView);
		pictureImageView = (ImageView) headerView.findViewById(R.id.picture_ImageView);
		
		mRefreshView.setOnRefreshListener(this);
		
		loadingViewController = new FooterViewController(inflater, mGridView);
		loadingViewController.setState(FooterViewController.State.GONE);
		mGridView.addFooterView(loadingViewController.getView());
		
		mAdapter = new PromotionDetailAdapter(app, getActivity(), mDataHelper);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setLoadNextListener(this);
		
		// Keeps the first cursor out of the adapter until a product page has been stored, so stale
		// rows from the store are not shown.
		mLoader.refresh(false);
		// Restarting the loader runs onCreateLoader, which is what starts the detail request.
		getLoaderManager().restartLoader(0, null, mLoader);
		
		return v;
	}
	public class ProductResponse implements Response.Listener<SearchProductBean.SearchProduct> {
		private RequestStatus status;

		public ProductResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(SearchProductBean.SearchProduct response) {
			// A null body is handled like a page with no products.
			if (response == null) {
				response = new SearchProductBean.SearchProduct();
			}
			if(response.getProducts()==null) {
				onProductListEnd(status, null);
			}else {
				onProductListEnd(status, response.getProducts().getData());
			}
		}

	}

	/**
	 * Undoes the UI state set up for whichever kind of product request failed, and always clears
	 * the request flag.
	 */
	public class ProductError implements Response.ErrorListener {
		private RequestStatus status;

		public ProductError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			requestingOrNot = false;
			if (status == RequestStatus.INIT) {
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mRefreshView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				// The error path ends the refresh with 1, the success path with 0.
				mRefreshView.refreshFinish(1);

			} else if (status == RequestStatus.LOADING) {
				// Gives back the page that onLoadNext raised, so the next scroll asks for the same
				// page again; for example a failed page 3 returns mPageNumber to 2.
				if (mPageNumber >= 2) {
					mPageNumber--;
				}
				mGridView.setLoading(false);
				loadingViewController.setState(FooterViewController.State.NONE);
			}
		}

	}

	public class PromotionResponse implements
			Response.Listener<PromotionDetailBean.PromotionDetail> {
		@Override
		public void onResponse(
				PromotionDetailBean.PromotionDetail response) {
			// A null response throws here and is caught, leaving promotionDetailBean as it was, so
			// the null check below decides the outcome.
			try{
				promotionDetailBean = response.promotion;
			}catch(NullPointerException e){
				e.printStackTrace();
			}finally{
				// Without a promotion no product list is requested; the flag is cleared and the
				// loading view hidden.
				if(promotionDetailBean == null) {
					requestingOrNot = false;
					NetworkLoadingManager.hideLoadingView(mLoadingView);
					mRefreshView.setVisibility(View.VISIBLE);
					return;
				}
				
				// The header image, title and analytics view are only set when the snapshot is
				// present and enabled; the product list is requested either way.
				SnapshotBean sbean = promotionDetailBean.snapshotImage;
				if( sbean != null && sbean.enabled() ){
					new PiwikCore().viewPromotionDetail(promotionId, promotionDetailBean.title);
					
					Activity activity = getActivity();
					if(activity == null){
						return;
					}
					
					if (titleTextView != null) {
						titleTextView.setText(promotionDetailBean.shortName);
					}
					
					DispalayMetricsUtil dis = new DispalayMetricsUtil();
					int iWidth = dis.getDisplayWidth(activity);
					// Scales the image height to the screen width keeping the snapshot's aspect
					// ratio, multiplying before dividing; a 1080 pixel wide screen and a 600 by
					// 300 snapshot give 1080 * 300 / 600 = 540.
					double dHeight = iWidth * sbean.height / sbean.width;
		        	ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
		        	layoutParams.height = new Double(dHeight).intValue();
		        	pictureImageView.setLayoutParams(layoutParams);
		        	
		        	Picasso.with(app).load(sbean.url).into(pictureImageView);
				}
				mAdapter.setData(promotionDetailBean);
				// requestingOrNot is still set from the detail request and is only cleared when
				// this product request ends.
				getProductList(RequestStatus.INIT);
			}
		}
	}

	public class PromotionError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			requestingOrNot = false;
			NetworkLoadingManager.hideLoadingView(mLoadingView);
			mRefreshView.setVisibility(View.VISIBLE);
		}
	}
	public class LoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * False until the first product page is stored; until then onLoadFinished drops cursors.
		 */
		private boolean refreshOrNot = false;

		public void refresh(boolean refreshOrNot) {
			this.refreshOrNot = refreshOrNot;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			// Loader creation doubles as the start of the whole load: the loading view replaces
			// the refresh layout until the first page or an error ends it.
			NetworkLoadingManager.showLoadingView(mLoadingView);
			mRefreshView.setVisibility(View.GONE);
			getPromotionDeatail();
			return mDataHelper.getCursorLoader();
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (refreshOrNot) {
				mAdapter.changeCursor(data);

				mLoadingView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Detaches the cursor that is being reset.
			mAdapter.changeCursor(null);
		}
	}
	
	/**
	 * Returns at once when another request is already running, otherwise takes the flag for this
	 * request.
	 */
	public void getPromotionDeatail(){
		if( requestingOrNot == false ){
			requestingOrNot = true;
		}else{
			return;
		}
		
		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity mGetEntity = mHttpMethod.getPromotionDeatail(app, promotionId);
		PromotionResponse responseListener = new PromotionResponse();
		PromotionError errorListener = new PromotionError();
		GsonRequest<PromotionDetailBean.PromotionDetail> request = new GsonRequest<PromotionDetailBean.PromotionDetail>(
				Request.Method.GET, mGetEntity.getUrl(),
				PromotionDetailBean.PromotionDetail.class, responseListener,
				errorListener);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}
	/**
	 * A first load or refresh always asks for page 1; any other status asks for the page after the
	 * last one, 20 items per page.
	 */
	public void getProductList(RequestStatus status) {
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			mPageNumber++;
		}

		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity mGetEntity = mHttpMethod.getProductListByPromotionId(
				mPageNumber, 20, promotionId);
		ProductResponse responseListener = new ProductResponse(status);
		ProductError errorListener = new ProductError(status);
		GsonRequest<SearchProductBean.SearchProduct> request = new GsonRequest<SearchProductBean.SearchProduct>(
				Request.Method.GET, mGetEntity.getUrl(),
				SearchProductBean.SearchProduct.class, responseListener,
				errorListener);
		// Unlike the other entry points, this method does not check requestingOrNot; its callers
		// take the flag before calling it.
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	// 下載好產品的資料的結束
	public  synchronized void onProductListEnd(RequestStatus status,
			List<ProductBean> list) {
		// 無資料(回去上一頁)
		if ( list == null || list.size() == 0) {
			// An empty page leaves the stored rows untouched; only the page counter is corrected.
			if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
				mPageNumber = 1;
			} else {
				if (mPageNumber >= 2) {
					mPageNumber--;
				}
			}
			
		} else {
			if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
				// make sure of the loader manager
				mLoader.refresh(true);
				// The first page and a refresh replace the stored products, while later pages
				// append to them.
				mDataHelper.deleteAll();

				mPageNumber = 1;
			} else {
				
				mLoader.refresh(true);
			}
			
			mDataHelper.bulkInsert(list);
		}
		// Reports the page number after the corrections above.
		new PiwikCore().eventPromotionDetailOnProductsLoadedPage(mPageNumber);
		
		requestingOrNot = false;
		// The empty case of a next-page load sets noMoeItems, so onLoadNext makes no further
		// requests until a refresh clears it.
		if (list == null || list.size() == 0) {
			if (status == RequestStatus.INIT) {
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mRefreshView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				noMoeItems = false;
				mRefreshView.refreshFinish(0);
			} else if (status == RequestStatus.LOADING) {
				noMoeItems = true;
				loadingViewController.setState(FooterViewController.State.NONE);
				mGridView.setLoading(false);
			}
		} else {
			if (status == RequestStatus.INIT) {
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mRefreshView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				noMoeItems = false;
				mRefreshView.refreshFinish(0);
			} else if (status == RequestStatus.LOADING) {
				mGridView.setLoading(false);
			}
		}
	}

	/**
	 * Only the back button is registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			Activity activity = getActivity();
			if( activity != null ){
				activity.onBackPressed();
			}
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull made while another request runs is finished at once without a request.
		if (requestingOrNot == false) {
			requestingOrNot = true;
			getProductList(RequestStatus.REFRESH);
		} else {
			pullToRefreshLayout.refreshFinish(1);
		}
	}

	@Override
	public void onLoadNext() {
		// Skips the load while any request runs or after an empty page; the footer shows loading
		// until onProductListEnd or ProductError resets it.
		if (requestingOrNot == false && noMoeItems == false) {
			requestingOrNot = true;
			mGridView.setLoading(true);
			loadingViewController.setState(FooterViewController.State.LOADING);
			
			getProductList(RequestStatus.LOADING);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if( promotionDetailBean != null ){
			new PiwikCore().eventPromotionListOnShowPromotionDetail(promotionDetailBean.id);
		}
		
		// Grid positions count the header view, so the adapter index is position minus the header
		// count; positions on the header or footer are ignored.
		int headerCount = mGridView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();

		if ((position >= headerCount)
				&& (position - headerCount < adapterCount)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ProductDetailsActivity.class);
			intent.putExtra("GoodBean",
					mAdapter.getItem(position - headerCount));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	}
	
	/**
	 * Clearing the flag after cancelling lets the next onCreateView start a new detail request,
	 * since a cancelled request never reaches a listener.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
		requestingOrNot = false;
	}

}
