/*
 * Shows the screen after a completed payment: a staggered grid of daily-deal products loaded page
 * by page, with a top text and a header text that both link to order details. onCreate builds the
 * grid, labels both texts by login state, reads the order id, payer id and finish flag from the
 * intent, and requests the first page. getDailyDealList queues a request whose success and error
 * listeners each carry the request's RequestStatus, so onProductListEnd or onErrorResponse can
 * adjust the page counter and loading flags. Scrolling to the end calls onLoadNext, which blocks
 * overlapping loads and loads past the last page. Tapping a detail text either leaves for the
 * orders list or starts a forced login, whose result relabels both texts.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrotix.adapter.SimpleProductAdapter;
import com.cyrotix.bean.DailyDealBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PageStaggeredGridView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付完成
 */
public class PaySucceedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadNextListener {
	
	/** 登录或注册 */
	public static final int REQUEST_CODE_FORCE_LOGIN = 100;
	
	public final String TAG = PaySucceedActivity.class.getName();//网络请求
	/**
	 * Tag under which every product-list request is queued.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG+"$1";
	
	
	
	private View mTopView;
	private FooterViewController mFooter;
	private String mOrderId;
	private String mPayerId;
	private PageStaggeredGridView mGridView;
	private SimpleProductAdapter mAdapter;
	private AppAllBuy app;
	private TextView mHeaderDetailTextView;
	private TextView mTopDetailTextView;
	/**
	 * When true, a logged-in tap on a detail text only finishes this screen instead of opening the
	 * orders list.
	 */
	private boolean isFinishSelf;//是否结束自身
	/**
	 * Set by onLoadNext and cleared by both answer paths, so a second page request cannot start
	 * while one is still in flight.
	 */
	private boolean mRequestingOrNot;//是否正在请求数据
	/**
	 * Set when a LOADING page comes back empty; it keeps onLoadNext from requesting further pages
	 * until a REFRESH answer clears it.
	 */
	private boolean mNoMoreItems;//是否已加载完全
	/**
	 * Page last requested: getDailyDealList moves it before sending, and the answer handlers roll
	 * it back when a next-page load is empty or fails.
	 */
	private int mPageNumber = 1; // 页数
	private List<ProductBean> mList = new ArrayList<ProductBean>();// 商品列表
	/**
	 * Only the most recent request is kept, and that is the one onDestroy cancels.
	 */
	private GsonRequest<DailyDealBean.DailyDeal> mRequest;// 当前商品列表请求
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paypal_express_succeed);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		
		mTopView = findViewById(R.id.top_View);
		mGridView = (PageStaggeredGridView) findViewById(R.id.grid);
		mAdapter = new SimpleProductAdapter(app, this);
		mFooter = new FooterViewController(getLayoutInflater(), mGridView);
		
		// Inflated with the grid as parent for its layout params but not attached, so that
		// addHeaderView can add it.
		View headerView = getLayoutInflater().inflate(R.layout.view_paypal_express_succeed_header, mGridView, false);
		mGridView.addHeaderView(headerView);

		// The footer stays hidden until onLoadNext starts a next-page load.
		mFooter.setState(FooterViewController.State.GONE);
		mGridView.addFooterView(mFooter.getView());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setLoadNextListener(this);
		
		findViewById(R.id.close_Button).setOnClickListener(this);
		
		//顶部详情文本
		mTopDetailTextView = (TextView) findViewById(R.id.detail_TextView);
		mTopDetailTextView.setOnClickListener(this);
		// The label depends on login state; onActivityResult applies the same choice again after
		// the forced login returns.
		if (isLogined())// 当前已登录
		{
			mTopDetailTextView.setText(R.string.view_order_detail);
		}else {
			mTopDetailTextView.setText(R.string.sign_up_view_orders);
		}
		
		//列表头部文本
		mHeaderDetailTextView = (TextView) headerView.findViewById(R.id.detailHeader_TextView);
		mHeaderDetailTextView.setOnClickListener(this);
		if (isLogined()) {
			mHeaderDetailTextView.setText(R.string.view_order_detail);
		}else {
			mHeaderDetailTextView.setText(R.string.sign_up_view_orders);
		}
		
		// 获取意图携带参数
		Intent intent = this.getIntent();
		if (intent != null) {
			// These extras can be null when absent; both ids are only forwarded to the login
			// screen.
			mOrderId = intent.getStringExtra("Id");
			mPayerId = intent.getStringExtra("PayerId");
			isFinishSelf = intent.getBooleanExtra("IsFinishSelf", false);
		}
		
		// The INIT status resets the counter to page 1.
		getDailyDealList(RequestStatus.INIT);
	}

	
	/** 获取商品列表 */
	public void getDailyDealList(RequestStatus status) { 
		// 获取页数
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			mPageNumber += 1;
		}
		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity httpGetEntity = mHttpMethod.getDailyDealList(mPageNumber, 20);
		DailyDealLResponse response = new DailyDealLResponse(status);
		DailyDealLError errorListener = new DailyDealLError(status);
		// 0 = GET
		GsonRequest<DailyDealBean.DailyDeal> request = new GsonRequest<DailyDealBean.DailyDeal>(
				0, httpGetEntity.getUrl(), DailyDealBean.DailyDeal.class, response, errorListener);
		// Kept so onDestroy can cancel it.
		mRequest = request;
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	@Override
	protected void onDestroy() {
		if (mRequest != null) {
			mRequest.cancel();
		}
		super.onDestroy();
	}
	
	
	/** 商品列表结束 */
	public synchronized void onProductListEnd(RequestStatus status, List<ProductBean> list){
		// An empty or null list rolls the state back and a non-empty one is stored. Example: a
		// LOADING request for page 3 that returns nothing moves the counter back to 2, sets
		// mNoMoreItems and shows the NONE footer.
		mRequestingOrNot = false;
		if (list == null || list.size() == 0) {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
			} else if (status == RequestStatus.LOADING) {
				// The decrement only happens from 2 upward, and the clamp below keeps the counter
				// at least 1.
				if (mPageNumber >= 2) {
					mPageNumber --;
				}
				if (mPageNumber <= 0) {
					mPageNumber = 1;
				}
				mNoMoreItems = true;
				mFooter.setState(FooterViewController.State.NONE);
			}
		} else {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				// INIT replaces the list and swaps the top view for the grid, so the grid only
				// appears once the first page has data.
				mList = list;
				mTopView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1; // 下拉刷新
				mList = list;
				mNoMoreItems = false;
			} else if (status == RequestStatus.LOADING) {
				// Appends to whatever list INIT or REFRESH last assigned.
				mList.addAll(list);// 加载数据
			}
		}
		// The adapter is refreshed on every path, including empty answers.
		mAdapter.setData(mList);
	}

	/** 加载下一页  */
	@Override
	public void onLoadNext() {
		// Both flags must be clear before a new page is requested.
		if (!mNoMoreItems && !mRequestingOrNot) {
			mRequestingOrNot = true;
			mFooter.setState(FooterViewController.State.LOADING);
			getDailyDealList(RequestStatus.LOADING);
		}
	}

	/** 商品列表选择  */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header rows. With one header, position 1 maps to adapter item 0, and
		// positions at or past header count plus item count (the footer) are ignored.
		int headerCount = mGridView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();
		if(position >= headerCount && position - headerCount < adapterCount ) {
			Intent intent = new Intent();
			intent.setClass(this, ProductDetailsActivity.class);
			intent.putExtra("GoodBean", mAdapter.getItem(position - headerCount));
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	}
	
	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_Button:
		{
			// Both the close button and the logged-in detail path report RESULT_OK to the caller.
			setResult(RESULT_OK);
			finish();
			break;
		}
		case R.id.detail_TextView:
		case R.id.detailHeader_TextView:
		{
			if (isLogined()) {//已登录跳转我的订单页
				setResult(RESULT_OK);
				// With the flag set, control goes back to the caller. Otherwise the orders list
				// opens and this screen finishes so it is not left on the back stack.
				if (isFinishSelf) {
					finish();
				}else {
					Intent intent = new Intent();
					intent.setClass(this, MyOrdersActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				}
			}else {//未登录跳转登录页
				Intent intent = new Intent();
				intent.setClass(this, ForceLoginActivity.class);
				intent.putExtra("PayerId", mPayerId);
				intent.putExtra("OrderId", mOrderId);
				// The outcome is handled in onActivityResult under this request code.
				startActivityForResult(intent, REQUEST_CODE_FORCE_LOGIN);
			}
			break;
		}
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_FORCE_LOGIN:
		{// 强制登录结束
			// Both texts are relabelled whatever the result code is, by reading login state
			// afresh.
			if (mTopDetailTextView != null) {
				mTopDetailTextView.setOnClickListener(this);
				if (isLogined()) {// 当前已登录
					mTopDetailTextView.setText(R.string.view_order_detail);
				} else { // 当前已退出
					mTopDetailTextView.setText(R.string.sign_up_view_orders);
				}
			}

			if (mHeaderDetailTextView != null) {
				mHeaderDetailTextView.setOnClickListener(this);
				if (isLogined()) {// 当前已登录
					mHeaderDetailTextView.setText(R.string.view_order_detail);
				} else { // 当前已退出
					mHeaderDetailTextView.setText(R.string.sign_up_view_orders);
				}
			}
			break;
		}	
		default:
			break;
		}
	}
	
	/** 已登录 */
	public boolean isLogined(){
		UserInfoBean userBean = UserInfoBean.getResource(app);
		// Missing user info counts as logged out.
		return userBean != null ? userBean.isLogined() : false;
	}
		
	
	/** 结束 */
	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied on every finish of this screen.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
	
	
	
	/** 获取商品列表 */
	public class DailyDealLResponse implements Response.Listener<DailyDealBean.DailyDeal> {
		private RequestStatus status;
		
		public DailyDealLResponse(RequestStatus status) {
			// Captured per request so the answer knows whether it belongs to a first, refreshed or
			// next-page load.
			this.status = status;
		}
		
		@Override
		public void onResponse(DailyDealBean.DailyDeal response) {
			try {
				// Any exception from a missing field is caught below and handled like an empty
				// list.
				DailyDealBean DailyDealBean = response.getDailyDeal();
				if (DailyDealBean.getDailyDeals() == null) {
					onProductListEnd(status, null);
				}else {
					onProductListEnd(status, DailyDealBean.getDailyDeals().getData());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onProductListEnd(status, null);
			}
		}
	}
	
	/** 获取商品列表 */
	public class DailyDealLError implements Response.ErrorListener {
		private RequestStatus status;

		public DailyDealLError(RequestStatus status) {
			this.status = status;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Clears the in-flight flag so a later scroll can retry. A failed LOADING request for
			// page 3 moves the counter back to 2 and hides the footer, without setting
			// mNoMoreItems.
			mRequestingOrNot=false;
			if (this.status == RequestStatus.LOADING) {
				if (mPageNumber >= 2) {
					mPageNumber --;
				}
				mFooter.setState(FooterViewController.State.GONE);
			}
			if (this.status != RequestStatus.INIT) {
				RequestStatus status = RequestStatus.LOADING;
			}
		}
	}
}
