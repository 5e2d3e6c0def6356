/*
 * Shows the signed-in user's wish list for one category in a paged staggered grid and lets the
 * user select items and remove them. Each page is fetched from the server, written into a local
 * table through ProductHelper, and reaches the adapter through a cursor loader rather than
 * straight from the response. Edit mode collects selected product ids by grid position; deleting
 * posts them to the server and then removes them locally. Shared flags stop overlapping page loads
 * and removals, and PAGE_NUMBEER is rolled back when a page fails or comes back empty.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cyrotix.adapter.WishListFragmentAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.ProductBean.WishList;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.dao.Category;
import com.cyrotix.dao.ProductHelper;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.FooterViewController.State;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PageStaggeredGridView;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONArray;

public class WishListFragment extends Fragment implements OnLoadNextListener, OnClickListener, OnItemClickListener {

	public static final String EXTRA_CATEGORY = "extra_category";

	public final String TAG = WishListFragment.class.getSimpleName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	
	/**
	 * Page last requested: reset to 1 for INIT or REFRESH, raised by one for LOADING, and lowered
	 * again on an empty or failed LOADING page. For example, if page 3 fails it drops back to 2,
	 * so the next scroll asks for page 3 again.
	 */
	public int PAGE_NUMBEER = 1;
	private AppAllBuy app;
	private LoaderListener mLoader = new LoaderListener();
	private PageStaggeredGridView mGridView; 
	private WishListFragmentAdapter mAdapter;
	private FooterViewController loadingViewController;
	/**
	 * Set only by onLoadNext, so the INIT request does not block scrolling; cleared by every
	 * response, error and onDestroyView.
	 */
	private boolean requestingOrNot = false;
	private View contentLinearLayout, editButton, doneButton, deleteFrameLayout, deleteButton, emptyTextView, mLoadingView;
	private boolean editOrNot = false;
	// Selected product ids keyed by grid position
	private SparseArray<String> selectedArray = new SparseArray<String>();
	/**
	 * Blocks a second postRemove until the current one gets a response or an error.
	 */
	private boolean removingOrNot = false;
	private ProductHelper mDataHelper;
	private Category mCategory;
	/**
	 * Set when a LOADING page is empty and cleared on REFRESH; while true, onLoadNext asks for
	 * nothing.
	 */
	private boolean noMoeItems = false;
	/**
	 * The latest requests are kept only so onDestroyView can cancel them.
	 */
	private Request<?> mProductRequest;
	private Request<?> mRemoveRequest;

	/**
	 * The category travels as its enum name, and parseArgument turns it back with valueOf, so the
	 * fragment must be built here to have its arguments.
	 */
	public static WishListFragment newInstance(Category category) {
		final WishListFragment f = new WishListFragment();
		final Bundle args = new Bundle();
		args.putString(EXTRA_CATEGORY, category.name());
		f.setArguments(args);
		return f;
	}

	private void parseArgument() {
		Bundle args = getArguments();
		mCategory = Category.valueOf(args.getString(EXTRA_CATEGORY));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
		GoogleAnalyticsCore ga = new GoogleAnalyticsCore();
		ga.setupAppview(app, WishListFragment.class);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs on every view creation, so the category and helper are rebuilt with each new view.
		parseArgument();
		mDataHelper = new ProductHelper(app, mCategory);

		final View view = inflater.inflate(R.layout.fragment_wish_list, container, false);
		emptyTextView = view.findViewById(R.id.empty_TextView);
		contentLinearLayout = view.findViewById(R.id.content_LinearLayout);
		editButton = view.findViewById(R.id.edit_Button);
		doneButton = view.findViewById(R.id.done_Button);
		deleteFrameLayout = view.findViewById(R.id.delete_FrameLayout);
		deleteButton = view.findViewById(R.id.delete_Button);
		
		mGridView = (PageStaggeredGridView) view.findViewById(R.id.gridview);
		
		mAdapter = new WishListFragmentAdapter(app, getActivity(), this);
		mLoadingView = view.findViewById(R.id.loading_View);
		// The footer starts hidden; it shows LOADING during a next-page request and NONE once the
		// list ends.
		loadingViewController = new FooterViewController(inflater, container);
		loadingViewController.setState(FooterViewController.State.GONE);
		mGridView.addFooterView(loadingViewController.getView());
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(this);
		mGridView.setLoadNextListener(this);

		view.findViewById(R.id.back_ImageButton).setOnClickListener(this);
		editButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// Until a network page has been stored, cursors from the loader are ignored, so rows
		// cached earlier are not shown before page 1 replaces them.
		mLoader.refresh(false);
		// onCreateLoader, and with it the page 1 request, runs only when no loader with id 0
		// exists yet.
		getLoaderManager().initLoader(0, null, mLoader);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public boolean getEditOrNot(){
		return editOrNot;
	}
	
	public SparseArray<String> getSelectedArray(){
		return selectedArray;
	}

	public class LoaderListener implements LoaderCallbacks<Cursor> {
		/**
		 * Stays false until onProudctListEnd stores a non-empty page.
		 */
		private boolean refreshOrNot = false;

		public void refresh(boolean refreshOrNot) {
			this.refreshOrNot = refreshOrNot;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			mGridView.setVisibility(View.GONE);
			NetworkLoadingManager.showLoadingView(mLoadingView);
			// Page 1 is fetched when the loader is created. The grid stays hidden behind the
			// loading view until that page arrives or fails.
			getProductList(RequestStatus.INIT);
			return mDataHelper.getCursorLoader();
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (refreshOrNot) {
				mAdapter.changeCursor(data);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's cursor when the loader is reset.
			mAdapter.changeCursor(null);
		}

	}

	/**
	 * INIT and REFRESH ask for page 1; any other status asks for the page after the last one. For
	 * example, a LOADING call after page 2 requests page 3, with 20 items per page.
	 */
	public void getProductList(RequestStatus rStatus) {
		
		if(rStatus == RequestStatus.INIT || rStatus == RequestStatus.REFRESH){
			PAGE_NUMBEER = 1;
		}else{
			PAGE_NUMBEER += 1;
		}

		HttpMethod hMethod = new HttpMethod();
		HttpGetEntity mHttpGetEntity = hMethod.getWishList(app, PAGE_NUMBEER, 20, "");
		// Both listeners keep the status, so the reply is handled as a first load, a refresh or a
		// next page.
		ProductResponse productResponse = new ProductResponse(rStatus);
		ProductError productError = new ProductError(rStatus);
		GsonRequest<WishList> request = new GsonRequest<WishList>(Method.GET, mHttpGetEntity.getUrl(), WishList.class, productResponse, productError);
		mProductRequest = request;
		// The tag groups all page requests; only the latest is kept in mProductRequest for
		// cancelling.
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public class ProductResponse implements Response.Listener<WishList> {

		private RequestStatus status;

		public ProductResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(WishList responseObj) {
			// A null reply is handled as an empty page, which skips the activity check.
			if (null == responseObj) {
				responseObj = new WishList();
			} else {
				Activity a = getActivity();
				if (null == a) {
					return;
				}
				// The login screen is opened when the reply asks for it, but the products are
				// still passed on.
				if (ResponseUtil.needToLogin(a, responseObj)) {
					Intent intent = new Intent();
					intent.setClass(a, ForceLoginActivity.class);
					startActivity(intent);
				}
			}
			onProudctListEnd(status, responseObj.products);
		}
	}

	public class ProductError implements Response.ErrorListener {

		private RequestStatus status;

		public ProductError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// On an INIT failure the loading view is replaced by the grid, which may be empty; on
			// a LOADING failure the page number goes back and the footer is hidden.
			requestingOrNot = false;
			if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
				if (status == RequestStatus.INIT) {
					NetworkLoadingManager.hideLoadingView(mLoadingView);
					mGridView.setVisibility(View.VISIBLE);
				}
			} else if (status == RequestStatus.LOADING) {
				if (PAGE_NUMBEER >= 2) {
					PAGE_NUMBEER -= 1;
				}
				loadingViewController.setState(FooterViewController.State.GONE);
			}
		}

	}

	/**
	 * Works in two steps: it first updates the stored rows and the page number, then changes the
	 * views to match the status and whether the page had items.
	 */
	public synchronized void onProudctListEnd(RequestStatus status, List<ProductBean> productList) {
		
		if (productList == null || productList.size() == 0) {
			if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
				PAGE_NUMBEER = 1;
			} else {
				if (PAGE_NUMBEER >= 2) {
					PAGE_NUMBEER -= 1;
				}
			}
		} else {
			if(status == RequestStatus.INIT || status == RequestStatus.REFRESH){
				// refresh(true) is set before the write so that the cursor holding these rows is
				// shown.
				mLoader.refresh(true);
				// A first or refreshed page replaces every stored row, while LOADING only appends.
				mDataHelper.deleteAll();
				PAGE_NUMBEER = 1;
				mDataHelper.bulkInsert(productList);
			}else{
				mLoader.refresh(true);
				mDataHelper.bulkInsert(productList);
			}
		}
		requestingOrNot = false;
		
		// An empty first load shows the empty text instead of the content; an empty next page
		// marks the end of the list.
		if (productList == null || productList.size() == 0) {
			if (status == RequestStatus.INIT) {
				contentLinearLayout.setVisibility(View.GONE);
				emptyTextView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				noMoeItems = false;
			} else if (status == RequestStatus.LOADING) {
				noMoeItems = true;
				loadingViewController.setState(FooterViewController.State.NONE);
			}
		} else {
			// A non-empty first page hides the loading view and shows the grid.
			if(status == RequestStatus.INIT){
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mGridView.setVisibility(View.VISIBLE);
			}else if(status == RequestStatus.REFRESH){
				noMoeItems = false;
			}else if(status == RequestStatus.LOADING){
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_ImageButton:
			Activity a = getActivity();
			if (a != null) {
				a.onBackPressed();
			}
			break;
		case R.id.edit_Button:
			editOrNot = true;
			editButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			deleteFrameLayout.setVisibility(View.VISIBLE);
			// The adapter reads getEditOrNot and getSelectedArray, so it is redrawn whenever edit
			// mode changes.
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.done_Button:
			editOrNot = false;
			editButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			deleteFrameLayout.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.delete_Button:
			// Delete does nothing while no item is selected.
			int size = selectedArray.size();
			if(size > 0){
				postRemove();
			}
			break;
		default:
			break;
		}
	}
	
	public void postRemove(){
		if(removingOrNot){
		}else{
			removingOrNot = true;
			int size = selectedArray.size();
			JSONArray jsonArray = new JSONArray();
			// SparseArray walks keys in ascending order, so positions {5:"a", 2:"b"} give
			// ["b","a"].
			for (int i = 0; i < size; i++) {
				int key = selectedArray.keyAt(i);
				jsonArray.put(selectedArray.get(key));
			}
			
			HttpMethod hMethod = new HttpMethod();
			// The ids go to the server as one JSON array string.
			HttpPostEntity hHttpPostEntity = hMethod.postRemoveWishList(app, jsonArray.toString());
			RemoveResponse removeResponse = new RemoveResponse();
			RemovError removeError = new RemovError();
			GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Method.POST, hHttpPostEntity.getUrl(), hHttpPostEntity.getParams(), BasicMessage.class, removeResponse, removeError);
			mRemoveRequest = request;
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
		}
	}
	
	public class RemoveResponse implements Response.Listener<BasicMessage> {

		@Override
		public void onResponse(BasicMessage response) {
			
			try {
				if (!response.isError()) {
					// Works from a copy because removing entries from selectedArray while walking
					// it by index would shift the entries not yet visited.
					SparseArray<String> a = selectedArray.clone();
					int size = a.size();
					for (int i = 0; i < size; i++) {
						int key = a.keyAt(i);
						// Each id is deleted from the local table, and the loader's cursor is what
						// updates the grid.
						mDataHelper.delete(selectedArray.get(key));
						selectedArray.remove(key);
					}
				} else {
					Activity a = getActivity();
					if (null != a) {
						if (ResponseUtil.needToLogin(a, response)) {
							Intent intent = new Intent();
							intent.setClass(a, ForceLoginActivity.class);
							startActivity(intent);
						}
					} else {
						return;
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				removingOrNot = false;
			}
		}
	}
	
	public class RemovError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed removal keeps the selection, so the user can press delete again.
			removingOrNot = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Edit mode toggles the clicked position; otherwise the product details screen opens.
		if(editOrNot){
			if(selectedArray.get(position) != null){
				selectedArray.remove(position);
			}else{
				// The grid position counts header views, so the header count is removed to find
				// the adapter row.
				String productId = mAdapter.getItem(position - mGridView.getHeaderViewsCount()).productId;
				selectedArray.put(position, productId);
			}
			mAdapter.notifyDataSetChanged();
		}else{
			Intent intent = new Intent();
			intent.setClass(getActivity(), ProductDetailsActivity.class);
			intent.putExtra("GoodBean", mAdapter.getItem(position - mGridView.getHeaderViewsCount()));
			// Type 2 and the bean under "GoodBean" are the extras the details screen is given
			// here.
			intent.putExtra("Type", 2);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.side_right_in,R.anim.side_left_out);
		}
	}

	@Override
	public void onLoadNext() {
		// Scrolling to the end starts a request only if none is running and the last page was not
		// empty.
		if (!requestingOrNot) {
			if(!noMoeItems){
				requestingOrNot = true;
				loadingViewController.setState(State.LOADING);
				getProductList(RequestStatus.LOADING);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelled Volley requests deliver no callbacks, so replies cannot touch views that are
		// being released.
		if (mProductRequest != null) {
			mProductRequest.cancel();
		}
		if (mRemoveRequest != null) {
			mRemoveRequest.cancel();
		}
		// Flags are reset so a new view can start requests again.
		requestingOrNot = false;
		removingOrNot = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
