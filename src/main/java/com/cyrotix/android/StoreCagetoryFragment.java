/*
 * Shows a paged product grid for one store, choosing the server query from the store-category
 * kind: newest, popular, all items, or one category id. getProductList builds a URL and queues a
 * GsonRequest. ProductResponse or ProductError then calls back into this fragment, and
 * onProductListEnd writes the items through ProductHelper into local storage and adjusts the page
 * counter. LoaderListener feeds that storage's cursor to the grid adapter. The first request
 * starts in onCreateLoader, each scroll to the end asks for the next page through onLoadNext, and
 * two flags stop overlapping or useless page loads.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.cyrotix.adapter.ContentFragmentAdapter;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.SearchProductBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.common.StoreCagetory;
import com.cyrotix.dao.Category;
import com.cyrotix.dao.ProductHelper;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PageStaggeredGridView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class StoreCagetoryFragment extends Fragment  implements  View.OnClickListener,OnLoadNextListener, AdapterView.OnItemClickListener {

	public static final String EXTRA_STORE_CATEGORY = "extra_store_category";
	public static final String EXTRA_CATEGORY = "extra_category";
	public static final String EXTRA_CATEGORY_ID = "extra_category_id";
	public static final String EXTRA_PROVIDER_ID = "extra_provider_id";
	public static final String EXTRA_TITLE_NAME = "extra_title_name";
	
	/**
	 * Current 1-based page. It is advanced before a LOADING request and stepped back when that
	 * request fails or returns nothing.
	 */
	public int mPageNumber=1;
	private LoaderListener mLoader = new LoaderListener();
	private PageStaggeredGridView mGridView;
	private ContentFragmentAdapter mAdapter;
	private ProductHelper mDataHelper;
	private AppAllBuy app;
	private Category mCategory;
	private StoreActivity activity;
	private View mLoadingView;
	private FooterViewController loadingViewController;
	/**
	 * True while a next-page request is in flight. It is set only in onLoadNext and cleared on
	 * both the success path and the error path.
	 */
	private boolean requestingOrNot = false;
	/**
	 * Set when a next-page request comes back empty, which stops onLoadNext; a REFRESH result
	 * clears it.
	 */
	private boolean noMoeItems=false;

	private String providerId;
	private StoreCagetory storeCagetory;
	private String categoryId;
	private String titleName;

	public StoreCagetoryFragment() {

	}

	/**
	 * Enums are stored by name so parseArgument can restore them with valueOf. The activity field
	 * is not part of the arguments, so if the framework recreates the fragment through the empty
	 * constructor, onCreate falls back to getActivity.
	 */
	public static StoreCagetoryFragment newInstance(StoreActivity activity,StoreCagetory storeCagetory, Category category, String categoryId,String providerId,String titleName) {
		StoreCagetoryFragment fragment = new StoreCagetoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_STORE_CATEGORY, storeCagetory.name());
		bundle.putString(EXTRA_CATEGORY, category.name());
		bundle.putString(EXTRA_CATEGORY_ID, categoryId);
		bundle.putString(EXTRA_PROVIDER_ID, providerId);
		bundle.putString(EXTRA_TITLE_NAME, titleName);
		fragment.setArguments(bundle);
		fragment.activity=activity;
		return fragment;
	}

	private void parseArgument() {
		Bundle bundle = getArguments();
		
		// valueOf throws if the stored name is null or matches no constant, so the arguments must
		// come from newInstance.
		storeCagetory=StoreCagetory.valueOf(bundle.getString(EXTRA_STORE_CATEGORY));
		mCategory = Category.valueOf(bundle.getString(EXTRA_CATEGORY));
		categoryId=bundle.getString(EXTRA_CATEGORY_ID);
		providerId=bundle.getString(EXTRA_PROVIDER_ID);
		titleName=bundle.getString(EXTRA_TITLE_NAME);
	}





	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
		if(activity==null){
			activity=(StoreActivity)getActivity();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		parseArgument();
		View view = inflater.inflate(R.layout.fragment_store, container, false);
        // The helper is scoped to mCategory, so deleteAll and bulkInsert affect only that
        // category's stored products.
        mDataHelper = new ProductHelper(app, mCategory);
        
        view.findViewById(R.id.back_ImageButton).setOnClickListener(this);
        TextView title=(TextView)view.findViewById(R.id.title_TextView);
        title.setText(titleName);
        
        mGridView = (PageStaggeredGridView) view.findViewById(R.id.gridview);
        mAdapter = new ContentFragmentAdapter(app, getActivity(), mDataHelper);
        mLoadingView = view.findViewById(R.id.loading_View);
        loadingViewController = new FooterViewController(inflater, container);
        loadingViewController.setState(FooterViewController.State.NONE);
        // The footer must be added before setAdapter so the grid shows it as its last row.
        mGridView.addFooterView(loadingViewController.getView());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setLoadNextListener(this);

        // Starting with refresh off means any cursor delivered before the first network result is
        // ignored by onLoadFinished.
        mLoader.refresh(false);
        // Creating loader 0 runs onCreateLoader, which fires the INIT request.
        getLoaderManager().initLoader(0, null, mLoader);
        
		return view;
	}

	/**
	 * INIT and REFRESH reset the page to 1, and any other status advances it. For example, after
	 * pages 1 and 2 a LOADING call asks for page 3, and a failure then brings the counter back to
	 * 2.
	 */
	public void getProductList(RequestStatus status) {
		if(status==RequestStatus.INIT||status==RequestStatus.REFRESH){
			mPageNumber=1;
		}else{
			mPageNumber+=1;
		}
		HttpMethod httpMethod=new HttpMethod();
		httpMethod.getProductListProv(mPageNumber, 20, providerId);
		HttpMethod.HttpGetEntity entity=null;
		// Each branch asks for 20 items and logs a matching analytics event; any kind other than
		// NEW, SUPER or ALL uses categoryId.
		if(storeCagetory==StoreCagetory.NEW){
			entity=httpMethod.getProductListProvByNewest(mPageNumber, 20, providerId);
			new PiwikCore().viewStoreNewArrivals(providerId);
		}else if(storeCagetory==StoreCagetory.SUPER){
			entity=httpMethod.getProductListProvByPopular(mPageNumber, 20, providerId);
			new PiwikCore().viewStoreSuperDeals(providerId);
		}else if(storeCagetory==StoreCagetory.ALL){
			entity=httpMethod.getProductListProv(mPageNumber, 20, providerId);
			new PiwikCore().viewStoreAllItems(providerId);
		}else{
			entity=httpMethod.getProductListProvByCid(mPageNumber, 20, providerId,categoryId);
			new PiwikCore().viewStoreCategory(providerId, categoryId);
		}
		// Both listeners capture the status, so the reply can be handled as a first load, a
		// refresh or a next page.
		ProductResponse r=new ProductResponse(status);
		ProductError e=new ProductError(status);
		GsonRequest <SearchProductBean.SearchProduct>request=new GsonRequest<SearchProductBean.SearchProduct>(
				Request.Method.GET, entity.getUrl(), 
				SearchProductBean.SearchProduct.class, r, e);
		  app.addToRequestQueue(request, StoreCagetoryFragment.class.toString()+"$1");	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			activity.onBackPressed();
			break;

		default:
			break;
		}
	}

	public   class ProductResponse implements Response.Listener <SearchProductBean.SearchProduct> {
		private RequestStatus status;
		public ProductResponse(RequestStatus status){
			this.status=status;
		}
		@Override
		public void onResponse(SearchProductBean.SearchProduct response) {
			if (response == null) {
				response=new SearchProductBean.SearchProduct();
			}
			if(response.getProducts()==null){
				onProductListEnd(status,null);
			}else{
				onProductListEnd(status, response.getProducts().getData());				
			}

		}
	}

	public   class ProductError implements Response.ErrorListener  {
		private RequestStatus status;
		public ProductError(RequestStatus status){
			this.status=status;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			requestingOrNot=false;
			loadingViewController.setState(FooterViewController.State.NONE);
			if(status==RequestStatus.INIT){
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mGridView.setVisibility(View.VISIBLE);
			}
			if(status!=RequestStatus.INIT&&status!=RequestStatus.REFRESH){
				if(status==RequestStatus.LOADING){
					// Stepping back a failed LOADING page means the next scroll retries the same
					// page; page 1 is never decremented.
					if(mPageNumber>=2){
						mPageNumber-=1;
					}
				}
			}
		}
	}
	/**
	 * The first block handles page bookkeeping and storage, the second handles views and flags. An
	 * empty LOADING result turns page 3 back into 2, while an empty INIT or REFRESH result keeps
	 * page 1. A non-empty next page is appended, while INIT or REFRESH clears storage before
	 * inserting. refresh(true) is set before the writes so the loader's next cursor reaches the
	 * adapter.
	 */
	public synchronized void onProductListEnd(RequestStatus status,List<ProductBean> list) {
		if(list==null||list.size()==0){
			if(status!=RequestStatus.INIT&&status!=RequestStatus.REFRESH){
				if(mPageNumber>=2){
					mPageNumber-=1;
				}
			}else{
				mPageNumber=1;
			}
		}else{
			if(status!=RequestStatus.INIT&&status!=RequestStatus.REFRESH){
				mLoader.refresh(true);
				mDataHelper.bulkInsert(list);
			}else{
				mLoader.refresh(true);
				mDataHelper.deleteAll();
				mPageNumber=1;
				mDataHelper.bulkInsert(list);
			}
		}
		// Reports the page number after the rollback or reset above.
		new PiwikCore().eventStoreProductsOnProductsLoadedPage(mPageNumber,providerId);
		requestingOrNot=false;
		if(list==null||list.size()==0){
			if(status!=RequestStatus.INIT){
				if(status==RequestStatus.REFRESH){
					noMoeItems=false;
				}else if(status==RequestStatus.LOADING){
					// An empty next page marks the end of the list, so later scrolls make no
					// further requests.
					noMoeItems=true;
					loadingViewController.setState(FooterViewController.State.NONE);
				}
			}else{
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mGridView.setVisibility(View.VISIBLE);
			}
		}else{
			if(status==RequestStatus.INIT){
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mGridView.setVisibility(View.VISIBLE);
			}else if(status==RequestStatus.REFRESH){
				noMoeItems=false;
			}
		}
	}
	
	/**
	 * refreshOrNot controls whether delivered cursors reach the adapter; it stays false until a
	 * non-empty result arrives.
	 */
	public class LoaderListener  implements LoaderManager.LoaderCallbacks<Cursor> {
		private boolean refreshOrNot=false;
		
		public void refresh(boolean state) {
			this.refreshOrNot=state;
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The grid stays hidden behind the loading view until the INIT reply arrives,
			// whichever listener handles it.
			NetworkLoadingManager.showLoadingView(mLoadingView);
			mGridView.setVisibility(View.GONE);
			getProductList(RequestStatus.INIT);
			return mDataHelper.getCursorLoader();
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if(refreshOrNot){
				mAdapter.changeCursor(data);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's cursor when the loader is reset, so the adapter no longer reads
			// from it.
			mAdapter.changeCursor(null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int id, long postion) {
		// The int parameter is the grid position. It is mapped to an adapter index by subtracting
		// the headers, and the footer row is skipped. With 1 header and 20 items, position 0 and
		// position 21 do nothing, and position 5 opens item 4.
		int headerSize=mGridView.getHeaderViewsCount();
		int adapterSize=mAdapter.getCount();
		if(id>=headerSize&&(id-headerSize)<adapterSize){
			Intent intent=new Intent();
			intent.setClass(getActivity(), ProductDetailsActivity.class);
			intent.putExtra("GoodBean", mAdapter.getItem(id-headerSize));
			intent.putExtra("Type", 3);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	}
	
	@Override
	public void onLoadNext() {
		// Only one next-page request may run at a time, and none are made once the end of the list
		// is reached.
		if(!requestingOrNot&&!noMoeItems){
			requestingOrNot=true;
			loadingViewController.setState(FooterViewController.State.LOADING);
			getProductList(RequestStatus.LOADING);
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
}
