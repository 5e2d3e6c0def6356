/*
 * Shows a two-tab flash-sale screen: a current list fetched as one page of up to 100 items, and an
 * expired list fetched 20 items per page with paging driven by scrolling. Tab taps,
 * pull-to-refresh and reaching the end of a list each send a GsonRequest tagged with a
 * RequestStatus of INIT, REFRESH or LOADING. The matching response or error listener uses that
 * status to decide whether to replace or append adapter data and which progress view to close. One
 * mRequestingOrNot flag, set before list requests and cleared by every list listener, is shared by
 * both tabs to keep pulls and page loads from overlapping. Dialog helpers show waiting, failure
 * and second-purchase prompts, and the failure prompt can post an add-to-cart request that ends on
 * the cart screen.
 */
package com.cyrotix.android;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.adapter.LightningDealExpiredAdapter;
import com.cyrotix.adapter.LightningDealLightningAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.LightingDealBean;
import com.cyrotix.bean.LightingDealBean.LightingDeal;
import com.cyrotix.bean.LightingDealEntity;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.LightingDealFailedDialog;
import com.cyrotix.view.LightingDealHasFlashedDialog;
import com.cyrotix.view.LightingDealWaitingDialog;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshLayout.OnRefreshListener;
import com.cyrotix.view.PullToRefreshList;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:秒杀
 */

public class LightningDealActivity extends BaseActivity implements OnClickListener, OnRefreshListener, OnLoadNextListener {
	/**
	 * Base for the three request tags below, so each kind of request (current list, expired list,
	 * add to cart) is queued under its own tag.
	 */
	public final String TAG = LightningDealActivity.class.getName();
	//关闭请求
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	
	//全局变量
	private AppAllBuy app;
	//控件变量
	private View mExpiredView;
	private TextView mExpiredTextView;
	private View mExpiredSelView;
	private View mLightningView;
	private TextView mLightningTextView;
	private View mLightningSelView;
	private PullToRefreshLayout mLightningPullView;//秒杀刷新条目
	private PullToRefreshList mLightningListView;//秒杀列表
	private LightningDealLightningAdapter mLightningAdapter;//秒杀适配器
	private PullToRefreshLayout mExpiredPullView;//已结束刷新条目
	private PullToRefreshList mExpiredListView;//已结束列表
	private LightningDealExpiredAdapter mExpiredAdapter;//已结束适配器
	private View mLoadingView;//加载条
	private FooterViewController mFooter;//脚
	private View mEmptyView;//缺省时显示
	//流程控制变量
	private boolean mRequestingOrNot;//是否正在请求
	/**
	 * Set only by an empty LOADING reply of the expired list; a successful INIT, and any REFRESH
	 * reply with or without data, clears it again.
	 */
	private boolean mNoMoreItems;
	private FocusDialog mFocusDialog;
	private LightingDealWaitingDialog mFlashDialog;
	private LightingDealFailedDialog mFailedDialog;
	private LightingDealHasFlashedDialog mHasFlashedDialog;
	/**
	 * Only the expired list uses this page counter; the current list always asks for page 1.
	 */
	private int mPageNumber = 1;//列表页，目标值
	//公共属性
	private int mNorColor = Color.rgb(102, 102, 102);
	private int mSelColor = Color.rgb(255, 102, 0);
	/**
	 * Set in onDestroy and read only through hasBeenDestroyed.
	 */
	private boolean mDestroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lightning_deal);
		
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		
		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		
		mExpiredView = findViewById(R.id.expired_View);
		mExpiredView.setOnClickListener(this);
		mExpiredTextView = (TextView) findViewById(R.id.expired_TextView);
		mExpiredSelView = findViewById(R.id.expiredSel_View);
		
		mLightningView = findViewById(R.id.lightning_View);
		mLightningView.setOnClickListener(this);
		mLightningTextView = (TextView) findViewById(R.id.lightning_TextView);
		mLightningSelView = findViewById(R.id.lightningSel_View);
		
		mLightningPullView = (PullToRefreshLayout) findViewById(R.id.lighting_PullView);
		mLightningListView = (PullToRefreshList) findViewById(R.id.lighting_ListView);
		
		mLightningAdapter = new LightningDealLightningAdapter(app, this);
		// The current list gets a fixed footer view, while the expired list's footer is switched
		// between states through mFooter.
		View view = getLayoutInflater().inflate(
				R.layout.view_lightning_deal_footer, mLightningListView, false);
		mLightningListView.addFooterView(view);
		
		mLightningPullView.setOnRefreshListener(this);
		mLightningListView.setAdapter(mLightningAdapter);
		
		mExpiredPullView = (PullToRefreshLayout) findViewById(R.id.expired_PullView);
		mExpiredListView = (PullToRefreshList) findViewById(R.id.expired_ListView);
		mExpiredAdapter = new LightningDealExpiredAdapter(app, this);
		mFooter = new FooterViewController(getLayoutInflater(), mExpiredListView);
		mExpiredListView.addFooterView(mFooter.getView());
		
		mExpiredPullView.setOnRefreshListener(this);
		// Only the expired list reports reaching its end, so paging exists on that tab alone.
		mExpiredListView.setLoadNextListener(this);
		mExpiredListView.setAdapter(mExpiredAdapter);
		
		mLoadingView = findViewById(R.id.loading_View);
		mEmptyView = findViewById(R.id.empty_View);
		findViewById(R.id.cart_View).setOnClickListener(this);
		
		// Opening through the same click path as a tab tap sets the current tab's styling, shows
		// the loading view and sends the first INIT request.
		onClick(mLightningView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;
		// A tab tap hides both lists and the empty view and reloads the chosen tab from page 1
		// every time. It sets mRequestingOrNot without checking it first, so a tap can start a
		// request while another is still pending.
		case R.id.expired_View:
			mEmptyView.setVisibility(View.GONE);
			mExpiredTextView.setTextColor(mSelColor);
			mExpiredSelView.setVisibility(View.VISIBLE);
			mLightningTextView.setTextColor(mNorColor);
			mLightningSelView.setVisibility(View.GONE);
			NetworkLoadingManager.showLoadingView(mLoadingView);
			mExpiredPullView.setVisibility(View.INVISIBLE);
			mLightningPullView.setVisibility(View.INVISIBLE);
			mRequestingOrNot = true;
			getExpiredList(RequestStatus.INIT);
			break;
		case R.id.lightning_View:
			mEmptyView.setVisibility(View.GONE);
			mLightningTextView.setTextColor(mSelColor);
			mLightningSelView.setVisibility(View.VISIBLE);
			mExpiredTextView.setTextColor(mNorColor);
			mExpiredSelView.setVisibility(View.GONE);
			NetworkLoadingManager.showLoadingView(mLoadingView);
			mLightningPullView.setVisibility(View.INVISIBLE);
			mExpiredPullView.setVisibility(View.INVISIBLE);
			mRequestingOrNot = true;
			getLightingList(RequestStatus.INIT);
			break;
		case R.id.cart_View:
			Intent intent = new Intent();
			intent.setClass(this, ShoppingCartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every finish, including the one reached from onBackPressed through the default back
	 * handling, plays the slide animation that mirrors the one used when opening the cart.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
	
	/**
	 * Always asks for page 1 with 100 items, so a REFRESH replaces the whole list; the status is
	 * carried only to the listeners built here.
	 */
	public void getLightingList(RequestStatus status) {
		HttpMethod method = new HttpMethod();
		HttpGetEntity entity = method.getLightingDealList(1, 100);
		LightingResponse r = new LightingResponse(status);
		LightingError e = new LightingError(status);
		GsonRequest<LightingDeal> request = new GsonRequest<LightingDeal> (
				Method.GET, entity.getUrl(), LightingDeal.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}
	
	/**
	 * Each listener object keeps the status of the request that created it, so overlapping replies
	 * are still handled by their own kind.
	 */
	public class LightingResponse implements Listener<LightingDeal> {
		private RequestStatus status;
		
		public LightingResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(LightingDeal response) {
			try {
				// Cleared before any parsing, so a reply that throws below still lets the next
				// pull or load start.
				mRequestingOrNot = false;
				List<LightingDealBean> temp = response.getResults().getData();
				if (temp == null || temp.size() == 0) {
					if (status == RequestStatus.INIT) {
						// The selection bar's visibility tells whether this tab is still on
						// screen; if the user switched tabs meanwhile, the empty and loading views
						// now belong to the other tab and are left alone.
						if (mLightningSelView.getVisibility() == View.VISIBLE) {
							mEmptyView.setVisibility(View.VISIBLE);
							NetworkLoadingManager.hideLoadingView(mLoadingView);
						}
					} else if (status == RequestStatus.REFRESH) {
						mLightningPullView.refreshFinish(0);
					} else if (status == RequestStatus.LOADING) {
						// no more!
					}
					// An empty reply leaves whatever the adapter already held.
					return;
				}
				List<LightingDealEntity> list = beanToEntity(temp);
				if (status == RequestStatus.INIT) {
					// The adapter is filled whether or not this tab is showing; only the view
					// changes below depend on the check.
					mLightningAdapter.setDataSet(list);
					
					if (mLightningSelView.getVisibility() == View.VISIBLE) {
						NetworkLoadingManager.hideLoadingView(mLoadingView);
						mLightningPullView.setVisibility(View.VISIBLE);
						
					}
				} else if (status == RequestStatus.REFRESH) {
					mLightningAdapter.setDataSet(list);
					if (mLightningPullView.getVisibility() == View.VISIBLE) {
						mLightningPullView.refreshFinish(0);
						
					}
				} else if (status == RequestStatus.LOADING) {
					mLightningAdapter.addDataSet(list);
					
				}
			} catch (Exception e) {
				// Any exception, such as a NullPointerException from a reply without results, is
				// logged and dropped; the request flag was already cleared above.
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * On failure an INIT request shows the empty view if its tab is still selected, and a REFRESH
	 * closes the pull header passing 1. A LOADING error only clears the request flag.
	 */
	public class LightingError implements Response.ErrorListener {
		private RequestStatus status;

		public LightingError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mRequestingOrNot = false;
			if (status == RequestStatus.INIT) {
				if (mLightningSelView.getVisibility() == View.VISIBLE) {
					mEmptyView.setVisibility(View.VISIBLE);
					NetworkLoadingManager.hideLoadingView(mLoadingView);
				}
			} else if (status == RequestStatus.REFRESH) {
				mLightningPullView.refreshFinish(1);
			}
			
		}
	}
	
	/**
	 * Copies each bean into a new entity and adds local start and end times on the
	 * SystemClock.elapsedRealtime scale, keeping the input order.
	 */
	public List<LightingDealEntity> beanToEntity(List<LightingDealBean> list) {
		int size = list.size();
		List<LightingDealEntity> res = new ArrayList<LightingDealEntity>(size);
		LightingDealBean bean = null;
		LightingDealEntity entity = null;
		for (int i = 0; i < size; i++) {
			bean = list.get(i);
			entity = new LightingDealEntity();
			
			entity.setFsStartTime(bean.getFsStartTime());
			entity.setFsEndTime(bean.getFsEndTime());
			entity.setFsLimit(bean.getFsLimit());
			entity.setFsPrice(bean.getFsPrice());
			
			entity.setId(bean.getId());
			entity.setProductId(bean.getProductId());
			entity.setOnFlashSale(bean.isOnFlashSale());
			entity.setProductSummary(bean.getProductSummary());
			entity.setServerTime(bean.getServerTime());
			entity.setEnableNotify(bean.isEnableNotify());
			entity.setFlashSku(bean.getFlashSku());
			entity.setFlashImg(bean.getFlashImg());
			
			// map server times onto the local elapsed-realtime clock
			long now = SystemClock.elapsedRealtime();
			// Example: with serverTime 1000, fsStartTime 1600, fsEndTime 2200 and elapsedRealtime
			// returning 50, localStart is 650, localEnd 1250 and the duration 600. Since
			// elapsedRealtime does not follow wall-clock changes, times measured against it are
			// unaffected if the device clock is changed. The clock is read again for each item.
			long localStart = now + (bean.getFsStartTime() - bean.getServerTime());
			entity.setLocalStartTime(localStart);
			long localEnd = now + (bean.getFsEndTime() - bean.getServerTime());
			entity.setLocalEndTime(localEnd);
			
			// Taken from server times alone, so it does not depend on when the clock was read.
			entity.setLocalDuration(bean.getFsEndTime() - bean.getFsStartTime());
			res.add(entity);
		}
		return res;
	}
	
	/**
	 * INIT and REFRESH restart at page 1; LOADING asks for the next page of 20. Example: with
	 * pages 1 and 2 shown, mPageNumber is 2, a LOADING call requests page 3, and an empty reply
	 * steps it back to 2.
	 */
	public void getExpiredList(RequestStatus status) {
		if (status == RequestStatus.INIT || status ==RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			// The page moves forward before the request is sent. An empty or failed LOADING reply
			// steps it back.
			mPageNumber++;
		}
		HttpMethod method = new HttpMethod();
		HttpGetEntity entity = method.getLightingDealExpiredList(mPageNumber, 20);
		ExpiredResponse r = new ExpiredResponse(status);
		ExpiredError e = new ExpiredError(status);
		GsonRequest<LightingDeal> request = new GsonRequest<LightingDeal> (
				Method.GET, entity.getUrl(), LightingDeal.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
		
	}
	
	/**
	 * Handles expired-list replies; unlike the current list, the page counter and the no-more flag
	 * are kept in step with each status.
	 */
	public class ExpiredResponse implements Listener<LightingDeal> {
		private RequestStatus status;
		
		public ExpiredResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(LightingDeal response) {
			try {
				mRequestingOrNot = false;
				List<LightingDealBean> list = response.getResults().getData();
				if (list == null || list.size() == 0) {
					if (status == RequestStatus.INIT) {
						mPageNumber = 1;
						if (mExpiredSelView.getVisibility() == View.VISIBLE) {
							mEmptyView.setVisibility(View.VISIBLE);
							NetworkLoadingManager.hideLoadingView(mLoadingView);
						}
					} else if (status == RequestStatus.REFRESH) {
						mPageNumber = 1;
						mNoMoreItems = false;
						// An empty REFRESH passes 1 to refreshFinish, the same value the error
						// paths pass, and leaves the old rows in the adapter.
						mExpiredPullView.refreshFinish(1);
					} else if (status == RequestStatus.LOADING) {
						// The two checks keep the page at least 1: a failed page 3 becomes 2, and
						// a failed page 1 stays 1.
						if (mPageNumber >= 2) {
							mPageNumber--;
						}
						if (mPageNumber <= 0) {
							mPageNumber = 1;
						}
						// Blocks onLoadNext until a first load or a REFRESH clears this flag.
						mNoMoreItems = true;
						mFooter.setState(FooterViewController.State.NONE);
					}
					return;
				}
				if (status == RequestStatus.INIT) {
					mPageNumber = 1;
					mNoMoreItems = false;
					mExpiredAdapter.setDataSet(list);
					if (mExpiredSelView.getVisibility() == View.VISIBLE) {
						NetworkLoadingManager.hideLoadingView(mLoadingView);
						mExpiredPullView.setVisibility(View.VISIBLE);
					}
				} else if (status == RequestStatus.REFRESH) {
					mPageNumber = 1;
					mNoMoreItems = false;
					mExpiredAdapter.setDataSet(list);
					if (mExpiredPullView.getVisibility() == View.VISIBLE) {
						mExpiredPullView.refreshFinish(0);
					}
				} else if (status == RequestStatus.LOADING) {
					// Appends the page; mNoMoreItems stays false, so the next scroll to the end
					// fetches the following page.
					mExpiredAdapter.addDataSet(list);
					mFooter.setState(FooterViewController.State.NONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * A LOADING error steps the page back but leaves mNoMoreItems unset, so the next scroll to the
	 * end asks for the same page again.
	 */
	public class ExpiredError implements Response.ErrorListener {
		private RequestStatus status;

		public ExpiredError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mRequestingOrNot = false;
			if (status == RequestStatus.INIT) {
				if (mExpiredSelView.getVisibility() == View.VISIBLE) {
					mEmptyView.setVisibility(View.VISIBLE);
					NetworkLoadingManager.hideLoadingView(mLoadingView);
				}
			} else if (status == RequestStatus.REFRESH) {
				mExpiredPullView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				if (mPageNumber >= 2) {
					mPageNumber--;
				}
				mFooter.setState(FooterViewController.State.NONE);
			}
			
		}
		
	}

	@Override
	public void onLoadNext() {
		// Both must be clear: no list request pending on either tab, and no empty page seen since
		// the last reset.
		boolean canLoad = !mNoMoreItems && !mRequestingOrNot;
		if (!canLoad) {
			return;
		}
		
		// Set before sending, so further end-of-list callbacks during this request return early.
		mRequestingOrNot = true;
		mFooter.setState(FooterViewController.State.LOADING);
		getExpiredList(RequestStatus.LOADING);
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull on either list is ended at once while any list request is pending.
		if (mRequestingOrNot) {
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		
		mRequestingOrNot = true;
		// The pull layout's id picks which list reloads.
		switch (pullToRefreshLayout.getId()) {
		case R.id.lighting_PullView:
			getLightingList(RequestStatus.REFRESH);
			break;
		case R.id.expired_PullView:
			getExpiredList(RequestStatus.REFRESH);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Builds a new dialog only when none is showing, so repeated calls keep a single one on
	 * screen.
	 */
	public void showFocusDialog() {
		if (mFocusDialog == null || !mFocusDialog.isShowing()) {
			mFocusDialog = new FocusDialog(this, R.string.authenticating);
			mFocusDialog.show();
		}
	}
	
	public void dismissFocusDialog() {
		if (mFocusDialog != null && mFocusDialog.isShowing()) {
			mFocusDialog.dismiss();
		}
		// Unlike the other dialog fields, this one is reset to null, so the next show always
		// builds a fresh dialog.
		mFocusDialog = null;
	}
	
	public void showFlashDialog() {
		if (mFlashDialog == null || !mFlashDialog.isShowing()) {
			mFlashDialog = new LightingDealWaitingDialog(this);
			mFlashDialog.show();
		}
		// Attached on every call, including when the dialog was already showing and not rebuilt;
		// only the cancel view closes it.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel_ImageView:
					dismissFlashDialog();
					break;
				default:
					break;
				}
				
			}
		};
		mFlashDialog.setOnClickListener(clickListener);
	}
	
	public void dismissFlashDialog() {
		if (mFlashDialog != null && mFlashDialog.isShowing()) {
			mFlashDialog.dismiss();
		}
	}
	
	/**
	 * The negative button records its id as the dialog's result and closes the dialog; the
	 * positive button only closes it. The dismiss listener then reads that result to decide
	 * whether to add skuId to the cart.
	 */
	public void showFailedDialog(final String skuId) {
		if (mFailedDialog == null || !mFailedDialog.isShowing()) {
			mFailedDialog = new LightingDealFailedDialog(this);
			mFailedDialog.show();
		}
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.positive_Button:
					dismissFailedDialog();
					break;
				case R.id.negative_Button:
					mFailedDialog.setFinishedResult(v.getId());
					dismissFailedDialog();
					break;
				default:
					break;
				}
				
			}
		};
		mFailedDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {

					// Checked in onDismiss, so the cart request is sent only after the dialog has
					// closed; the focus dialog shown here stays up until CartResponse or CartError
					// closes it.
					if (mFailedDialog.getFinishedResult() == R.id.negative_Button) {
						showFocusDialog();
						postAddShoppingCart(skuId);
						
					}
				} catch (Exception e) {
					// If the result lookup or the post throws, the focus dialog just shown is
					// closed, since no reply will come to close it.
					dismissFocusDialog();
				}
				
			}
		});
		mFailedDialog.setOnClickListener(clickListener);
	}
	
	public void dismissFailedDialog() {
		if (mFailedDialog != null && mFailedDialog.isShowing()) {
			mFailedDialog.dismiss();
		}
	}
	
	/**
	 * Same pattern as the failure dialog: a negative-button result read on dismiss opens the cart
	 * with the forward slide animation.
	 */
	public void showHasFlashedDialog() {
		if (mHasFlashedDialog == null || !mHasFlashedDialog.isShowing()) {
			mHasFlashedDialog = new LightingDealHasFlashedDialog(this);
			mHasFlashedDialog.show();
		}
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.positive_Button:
					dismissHasFlashedDialog();
					break;
				case R.id.negative_Button:
					mHasFlashedDialog.setFinishedResult(v.getId());
					dismissHasFlashedDialog();
					break;
				default:
					break;
				}
				
			}
		};
		mHasFlashedDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mHasFlashedDialog.getFinishedResult() == R.id.negative_Button) {
					Intent intent = new Intent();
					intent.setClass(LightningDealActivity.this, ShoppingCartActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
					
				}
				
			}
		});
		mHasFlashedDialog.setOnClickListener(clickListener);
	}
	
	public void dismissHasFlashedDialog() {
		if (mHasFlashedDialog != null && mHasFlashedDialog.isShowing()) {
			mHasFlashedDialog.dismiss();
		}
	}
	
	public boolean hasBeenDestroyed() {
		return mDestroyed;
	}
	
	/**
	 * Sends skuId with "1" as the second argument under its own tag; it does not touch
	 * mRequestingOrNot, so it can overlap list requests.
	 */
	public void postAddShoppingCart(final String skuId) {
		HttpMethod method = new HttpMethod();
		HttpPostEntity entity = method.postAddToShoppingCart(skuId, "1");
		CartResponse r = new CartResponse();
		CartError e = new CartError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage> (
				Method.POST, entity.getUrl(), entity.getParams(), BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
		
	}
	
	public class CartResponse implements Listener<BasicMessage> {

		@Override
		public void onResponse(BasicMessage response) {
			try {
				dismissFocusDialog();
				// On an error reply, a non-empty message is shown as a long toast, and
				// ResponseUtil.needToLogin then decides whether the forced login screen opens; a
				// success opens the cart.
				if (response.isError()) {
					if (!StringUtil.isNull(response.getMessage())) {
						SimpleToast.showErrorToast(LightningDealActivity.this,
								response.getMessage(), Toast.LENGTH_LONG);					
					}
					if (ResponseUtil.needToLogin(LightningDealActivity.this, response)) {
						Intent intent = new Intent();
						intent.setClass(LightningDealActivity.this, ForceLoginActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(LightningDealActivity.this, ShoppingCartActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
					
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Only closes the focus dialog; no message is shown for a failed add-to-cart request.
	 */
	public class CartError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// If the activity manager reports no earlier activity, MainActivity is started before this
		// one finishes, so back leads to the main screen instead of leaving the app.
		boolean isExistPre = app.getActivityManager().isExistPreActivity();
		if (!isExistPre) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the dialogs are closed; only the current list's adapter is
		// cleared, while the expired adapter keeps its data.
		mDestroyed = true;
		dismissFocusDialog();
		dismissFlashDialog();
		dismissFailedDialog();
		dismissHasFlashedDialog();
		mLightningAdapter.clearDataSet();
		
	}
	
}
