/*
 * Shows the daily deal as a paged staggered grid of products, with a header holding a countdown.
 * onCreate builds the header, footer and adapter, then starts the first page request. Scrolling
 * near the end calls onLoadNext, which asks for the next page. Every reply restarts the countdown
 * and passes the products to onProductListEnd. That method keeps mPageNumber, mNoMoreItems,
 * mRequestingOrNot, the footer state and mList consistent, then hands mList to the adapter. The
 * timer is cancelled on destroy.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrotix.adapter.SimpleProductAdapter;
import com.cyrotix.bean.DailyDealBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PageStaggeredGridView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three listeners: back-button clicks, grid item taps and the grid's load-next signal.
 */
public class DailyDealActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadNextListener {

	public final String TAG = DailyDealActivity.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	private AppAllBuy app;
	private FooterViewController mFooter;
	/** 头部 */
	private View mHeaderView;
	/** 倒计时 */
	private CountDownTimer mTimer;
	/** loading */
	private View mLoadingView;
	/** mGridView */
	private PageStaggeredGridView mGridView;
	/** mAdapter */
	private SimpleProductAdapter mAdapter;
	/** 是否没有更多商品 */
	private boolean mNoMoreItems;
	/** 请求标记 */
	private boolean mRequestingOrNot;
	/** 当前页数 */
	private int mPageNumber = 1;
	/** list */
	private List<ProductBean> mList = new ArrayList<ProductBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_deal);
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		// 返回
		findViewById(R.id.back_ImageButton).setOnClickListener(this);

		// loading
		mLoadingView = findViewById(R.id.loading_View);

		// mGridView
		mGridView = (PageStaggeredGridView) findViewById(R.id.grid);

		// mAdapter
		mAdapter = new SimpleProductAdapter(app, this);

		// mFooter
		mFooter = new FooterViewController(getLayoutInflater(), mGridView);
		// 头部
		mHeaderView = getLayoutInflater().inflate(R.layout.view_daily_deal_header, mGridView, false);
		DispalayMetricsUtil metricsUtil = new DispalayMetricsUtil();
		int width = metricsUtil.getDisplayWidth(app);// 获取屏幕分辨率宽度
		View topView = mHeaderView.findViewById(R.id.top_View);
		ViewGroup.LayoutParams params = topView.getLayoutParams();
		// Multiplying before dividing keeps integer precision. For a screen 1080 pixels wide:
		// 1080*221/640 = 372 and 1080*64/640 = 108, so the banners keep their image aspect ratio.
		params.height = width * 221 / 640;// 图片原始尺寸
		topView.setLayoutParams(params);
		View bottomView = mHeaderView.findViewById(R.id.bottom_View);
		params = bottomView.getLayoutParams();
		params.height = width * 64 / 640;// 图片原始尺寸
		bottomView.setLayoutParams(params);
		mGridView.addHeaderView(mHeaderView);

		mFooter.setState(FooterViewController.State.GONE);
		mGridView.addFooterView(mFooter.getView());

		// mGridView
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setLoadNextListener(this);
		// 显示loading
		mGridView.setVisibility(View.INVISIBLE);
		NetworkLoadingManager.showLoadingView(mLoadingView);
		// Set before the first request so onLoadNext ignores scroll events while the initial page
		// loads.
		mRequestingOrNot = true;
		getDailyDealList(RequestStatus.INIT);
		new GoogleAnalyticsCore().setupAppview(app, DailyDealActivity.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyrotix.view.OnLoadNextListener#onLoadNext()
	 */
	@Override
	public void onLoadNext() {
		// Once an empty page has set mNoMoreItems, no further pages are requested for the life of
		// the screen unless a REFRESH clears it.
		if (!mNoMoreItems && !mRequestingOrNot) {
			mRequestingOrNot = true;
			mFooter.setState(FooterViewController.State.LOADING);
			getDailyDealList(RequestStatus.LOADING);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerCount = mGridView.getHeaderViewsCount();
		int dataSize = mAdapter.getCount();
		// Positions count the header rows, and taps on the header or footer fall outside the data
		// range. With one header, position 3 maps to adapter item 2.
		if (position >= headerCount && (position - headerCount) < dataSize) {
			Intent intent = new Intent();
			intent.setClass(DailyDealActivity.this, ProductDetailsActivity.class);
			intent.putExtra("GoodBean", mAdapter.getItem(position - headerCount));
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	}

	/**
	 * 获取本日特价列表
	 * 
	 * @param status
	 *            下拉刷新 or 要加载下一页
	 */
	public void getDailyDealList(final RequestStatus status) {
		// The page number moves forward before the request is sent; if that page fails or comes
		// back empty, the listeners step it back. Each page asks for 20 items.
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			mPageNumber = mPageNumber + 1;
		}
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity getEntity = httpMethod.getDailyDealList(mPageNumber, 20);
		DailyDealLResponse listenerOK = new DailyDealLResponse(status);
		DailyDealLError listenerError = new DailyDealLError(status);
		GsonRequest<DailyDealBean.DailyDeal> gsonRequest = new GsonRequest<DailyDealBean.DailyDeal>(Request.Method.GET, getEntity.getUrl(),
				DailyDealBean.DailyDeal.class, listenerOK, listenerError);
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * 商品列表请求成功
	 * 
	 */
	public class DailyDealLResponse implements Response.Listener<DailyDealBean.DailyDeal> {
		private RequestStatus status;

		public DailyDealLResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(DailyDealBean.DailyDeal response) {
			try {
				DailyDealBean dailyDeal = response.getDailyDeal();
				long mLeftTime = dailyDeal.getLeftTime();
				// The left time is added to elapsedRealtime to give a fixed end moment in
				// milliseconds, and bindHeaderView turns that back into the time remaining.
				mLeftTime += SystemClock.elapsedRealtime();
				bindHeaderView(mLeftTime);// 显示倒计时
				if (dailyDeal.getDailyDeals() == null) {
					onProductListEnd(status, null);
				} else {
					onProductListEnd(status, dailyDeal.getDailyDeals().getData());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A malformed reply is handled as an empty page, so the request flag is cleared
				// and the INIT loading view is still hidden.
				onProductListEnd(status, null);
			}
		}
	}

	/**
	 * 商品列表请求失败
	 * 
	 */
	public class DailyDealLError implements Response.ErrorListener {
		private RequestStatus status;

		public DailyDealLError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Clears the flag so that onLoadNext can try again. A failed next page restores the
			// page number and hides the footer.
			mRequestingOrNot = false;
			if (status == RequestStatus.INIT) {
				mGridView.setVisibility(View.VISIBLE);
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			} else {
				if (status == RequestStatus.REFRESH) {
				} else if (status == RequestStatus.LOADING) {
					if (mPageNumber >= 2) {
						mPageNumber = mPageNumber - 1;
					}
					mFooter.setState(FooterViewController.State.GONE);
				}
			}
		}
	}

	/**
	 * 首页商品列表请求结束
	 * 
	 * @param status
	 *            INIT || REFRESH || LOADING
	 * @param list
	 *            要主页显示的list
	 */
	public synchronized void onProductListEnd(RequestStatus status, List<ProductBean> list) {
		// Clearing the flag first lets onLoadNext run again after any outcome below.
		mRequestingOrNot = false;
		if (list == null || list.size() == 0) {
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				mGridView.setVisibility(View.VISIBLE);
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoreItems = false;
			} else if (status == RequestStatus.LOADING) {
				// An empty next page means the last page was the one before it. If page 3 comes
				// back empty, mPageNumber returns to 2 and the footer switches to NONE.
				if (mPageNumber >= 2) {
					mPageNumber = mPageNumber - 1;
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
				// INIT and REFRESH replace mList with the reply's list object; later LOADING
				// replies append to that same object.
				mList = list;
				// 显示mGridView
				mGridView.setVisibility(View.VISIBLE);
				// 隐藏loading
				NetworkLoadingManager.hideLoadingView(mLoadingView);

			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mList = list;
				mNoMoreItems = false;
			} else if (status == RequestStatus.LOADING) {
				mList.addAll(list);
			}

		}
		// Runs on every branch, so even an empty INIT reply pushes the current list, the initial
		// empty one, to the adapter.
		mAdapter.setData(mList);
	}

	/**
	 * 头部view中的倒计时
	 * 
	 * @param LeftTime
	 *            结束时刻 (elapsedRealtime)
	 */
	public void bindHeaderView(long LeftTime) {
		// 剩余的时间
		long millisInFuture = LeftTime - SystemClock.elapsedRealtime();

		final TextView mHourView = (TextView) mHeaderView.findViewById(R.id.hour_TextView);
		final TextView mMinuteView = (TextView) mHeaderView.findViewById(R.id.minute_TextView);
		final TextView mSecondView = (TextView) mHeaderView.findViewById(R.id.second_TextView);

		// Each page reply calls this method, so the old timer is stopped to keep two timers from
		// writing to the same views.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new CountDownTimer(millisInFuture, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				long timeTotal = millisUntilFinished / 1000;
				long day = timeTotal / (60 * 60 * 24);
				// Whole days are subtracted, so hours show only the part past the last full day.
				// For 90061000 ms: day 1, hour 25-24 = 1, min 1501-1440-60 = 1, sec
				// 90061-86400-3600-60 = 1, shown as 01:01:01.
				long hour = millisUntilFinished / (60 * 60 * 1000) - day * 24;
				long min = millisUntilFinished / (60 * 1000) - day * 24 * 60 - hour * 60;
				long sec = millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

				String hourText = String.valueOf(hour);
				// Single digits get a leading zero so each field is always at least two characters
				// wide.
				if (hour < 10) {
					hourText = "0" + hourText;
				}
				String minText = String.valueOf(min);
				if (min < 10) {
					minText = "0" + minText;
				}
				String secText = String.valueOf(sec);
				if (sec < 10) {
					secText = "0" + secText;
				}
				if (mHourView != null) {
					mHourView.setText(hourText);
				}
				if (mMinuteView != null) {
					mMinuteView.setText(minText);
				}
				if (mSecondView != null) {
					mSecondView.setText(secText);
				}
			}

			@Override
			public void onFinish() {
				if (mHourView != null) {
					mHourView.setText("00");
				}
				if (mMinuteView != null) {
					mMinuteView.setText("00");
				}
				if (mSecondView != null) {
					mSecondView.setText("00");
				}
			}

		};
		mTimer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Placed in finish so the back button and any other call to finish use the reverse slide
		// animation.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks from updating header views after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
