/*
 * Shows the active promotions in a pull-to-refresh list and opens the screen each promotion points
 * to when tapped. onCreateView builds the views and starts an INIT request. onRefresh starts a
 * REFRESH request only while none is running, using mRequestingOrNot. PromotionResponse and
 * PromotionError receive the status and close the matching indicator: the loading view for INIT,
 * or the pull layout for REFRESH (refreshFinish(0) with data, 1 otherwise). A response with no
 * data keeps whatever list is already shown.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyrotix.adapter.PromotionAdapter;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.UIUtil;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullableListView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 特价时间
 */
public class SaleTimeFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	
	public static final String	EXTRA_USER_GENRE = "extra_user_genre";
	public final String TAG			   = SaleTimeFragment.class.getName();
	/**
	 * Tag attached to each promotion request when it is queued.
	 */
	public final String	TAG_REQUEST_CANCEL_1 = TAG + "$1";
	private PromotionAdapter mAdapter; //特价时间列表
	private AppAllBuy app;
	private PullableListView mListView;
	private PullToRefreshLayout mPullView;
	private boolean mRequestingOrNot = false;
	/**
	 * Starts empty rather than null, so the adapter always receives a list even when the first
	 * load returns nothing.
	 */
	private ArrayList<PromotionBean>	mList = new ArrayList<PromotionBean>();

	public static SaleTimeFragment newInstance() {
		SaleTimeFragment saleTimeFragment = new SaleTimeFragment();
		Bundle s = new Bundle();
		saleTimeFragment.setArguments(s);
		return saleTimeFragment;
	}

	private void parseArgument() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = AppAllBuy.getResource();

		// Records a screen view with both analytics services once per fragment creation.
		new GoogleAnalyticsCore().setupAppview(app, SaleTimeFragment.class);
		new PiwikCore().viewPromotion();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parseArgument();

		View v = inflater.inflate(R.layout.fragment_sale_time, container, false);
		mPullView = (PullToRefreshLayout)v.findViewById(R.id.pull);
		mListView = (PullableListView)v.findViewById(R.id.list);
		mAdapter = new PromotionAdapter(getActivity());
		
		v.findViewById(R.id.back_ImageButton).setOnClickListener(this);

		mPullView.setOnRefreshListener(this);

		mListView.setOnItemClickListener(this);

		mListView.setAdapter(mAdapter);

		// The loading view is shown over the new root view; the listeners later hide it through
		// getView(), which returns this same root.
		NetworkLoadingManager.showLoadingView(v);
		// Marked busy before the first request so that a pull during the initial load starts no
		// second request.
		mRequestingOrNot	= true;
		getPromotionList(RequestStatus.INIT);

		return v;
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			//end this activity
			Activity activity = getActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		int headerViewsCount = mListView.getHeaderViewsCount();
		final int count = mAdapter.getCount();
		// Positions count header rows, so they are subtracted: with one header, position 3 is
		// adapter item 2. Taps on headers or footers fall outside the range and are ignored.
		if (position >= headerViewsCount && position-headerViewsCount < count) {
			PromotionBean aff = mAdapter.getItem(position-headerViewsCount);
			
			final Intent i = new Intent();
			// goActivity fills the intent from the promotion's page, parameters and HTML flag and
			// returns the activity class to launch.
			Class<?> gt = UIUtil.goActivity(i, aff.logicPage, aff.parameters, aff.useHtml);
			i.setClass(getActivity(), gt);
			
			startActivity(i);
			// Slide-in animation, the reverse of the one SaleTimeActivity plays on finish.
			getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	}


	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		if (!mRequestingOrNot) {
			mRequestingOrNot = true;
			getPromotionList(RequestStatus.REFRESH);
		}
	}
	
	public void getPromotionList(final RequestStatus status) {
		
		// The promotion list is fetched whole, so there is no page number to track.
		HttpMethod.HttpGetEntity entity = new HttpMethod().getActivePromotionList(app);
		PromotionResponse r = new PromotionResponse(status);
		PromotionError e = new PromotionError(status);
		GsonRequest<PromotionBean.PromotionList> request = new GsonRequest<PromotionBean.PromotionList>(Request.Method.GET, entity.getUrl(), PromotionBean.PromotionList.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}
	
	/**
	 * 特价列表请求的返回值.
	 */
	public class PromotionResponse implements Response.Listener<PromotionBean.PromotionList> {
		
		private RequestStatus	status;
		
		public PromotionResponse(final RequestStatus s){
			status	= s;
		}

		@Override
		public void onResponse(final PromotionBean.PromotionList promotionList) {
			
			ArrayList<PromotionBean> list = null;
			
			boolean success = false;
			// A null body throws on this access; success then stays false and the response is
			// handled as empty.
			try{
				list = promotionList.promotions;
				success = true;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				//数据处理
				mRequestingOrNot	= false;
				// With no data, only the indicator is closed and mList keeps its earlier contents;
				// statuses other than INIT and REFRESH leave both indicators alone.
				if (!success || list == null || list.size()==0) {//服务器没数据
					if (status == RequestStatus.INIT) {
						NetworkLoadingManager.hideLoadingView(getView());
					}else if(status == RequestStatus.REFRESH) {
						mPullView.refreshFinish(1);
					}
				} else {//有数据
					if(status == RequestStatus.INIT){
						NetworkLoadingManager.hideLoadingView(getView());
						mList	= list;
					}else if(status == RequestStatus.REFRESH) {
						mPullView.refreshFinish(0);
						mList	= list;
					}
				}
				
				//数据填充
				mAdapter.onChange(mList);
				
			}
		}
	}
	
	/**
	 * 特价列表请求返回错误.
	 */
	public class PromotionError implements Response.ErrorListener{
		private RequestStatus status;
		
		public PromotionError(final RequestStatus s) {
			status	= s;
		}

		@Override
		public void onErrorResponse(final VolleyError error) {
			// On error the shown list is left as it is; only the busy flag and the indicator for
			// this status are reset.
			mRequestingOrNot = false;
			if (status == RequestStatus.INIT) {
				NetworkLoadingManager.hideLoadingView(getView());
			}else if(status == RequestStatus.REFRESH) {
				mPullView.refreshFinish(1);
			}
		}
	}

}
