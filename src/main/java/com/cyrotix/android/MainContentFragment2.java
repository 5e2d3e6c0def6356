/*
 * Shows the home feed as a pull-to-refresh list built only from JSON that the app stores under
 * fixed keys. A load runs as a chain of requests, each started from the previous one's response or
 * error listener: banner, lighting deal, daily deals, advertising list, then the detail of the
 * first advertising. Each step saves its JSON, and the last step calls bindListView, which
 * rebuilds the rows through readCache. mRequesting covers a running chain and mDetailLoads covers
 * detail loads started by a tap, so the two kinds of load do not overlap.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.cyrotix.adapter.MainContentAdapter2;
import com.cyrotix.adapter.MainContentAdapter2.OnLoadAdvertisingDetail;
import com.cyrotix.bean.AdvertisingBean;
import com.cyrotix.bean.AdvertisingBean.Advertising;
import com.cyrotix.bean.AdvertisingDetailBean;
import com.cyrotix.bean.AdvertisingDetailBean.AdvertisingDetail;
import com.cyrotix.bean.AdvertisingDetailBean.TagBean;
import com.cyrotix.bean.DailyDealBean;
import com.cyrotix.bean.DailyDealBean.DailyDeal;
import com.cyrotix.bean.DailyDealBean.DailyDeals;
import com.cyrotix.bean.DailyDealEntity;
import com.cyrotix.bean.LightingDealBean;
import com.cyrotix.bean.LightingDealBean.LightingDeal;
import com.cyrotix.bean.LightingDealEntity;
import com.cyrotix.bean.MainContentEntity2;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.bean.PromotionBean.PromotionList;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.GsonUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshLayout.OnRefreshListener;
import com.cyrotix.view.PullToRefreshList;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class MainContentFragment2 extends Fragment implements
		OnClickListener, OnRefreshListener,
		OnLoadAdvertisingDetail {
	/**
	 * Each request kind is queued with its own tag built from the class name: banner $1, daily
	 * deals $2, advertising list $3, advertising detail $4, lighting deal $5.
	 */
	public final String TAG = MainContentFragment2.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
	public final String TAG_REQUEST_CANCEL_5 = TAG + "$5";
	/**
	 * Starts as the no-op sDummyCallbacks, so a menu click before onAttach does nothing instead of
	 * throwing; onAttach replaces it with the activity.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	private MainContentAdapter2 mAdapter;
	private PullToRefreshList mListView;
	private PullToRefreshLayout mPullView;
	private AppAllBuy app;
	/**
	 * True from the start of a request chain until its last step: an empty or failed advertising
	 * list, or the end of a non-LOADING detail request.
	 */
	private boolean mRequesting;
	/**
	 * Advertising detail requests started by a tap that have not ended yet.
	 */
	private int mDetailLoads;

	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void showLeftMenu() {
		}
	};

	public static MainContentFragment2 newInstance() {
		MainContentFragment2 fragment = new MainContentFragment2();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app object is used for the request queue and for every readObject and saveObject
		// call, so it must be set before init runs.
		app = AppAllBuy.getResource();
		GoogleAnalyticsCore ga = new GoogleAnalyticsCore();
		ga.setupAppview(app, MainContentFragment2.class);
		PiwikCore piwik = new PiwikCore();
		piwik.viewHome();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View main = inflater.inflate(R.layout.fragment_main_content2,
				container, false);
		main.findViewById(R.id.menu_ImageButton).setOnClickListener(this);
		main.findViewById(R.id.search_ImageButton).setOnClickListener(this);

		mPullView = (PullToRefreshLayout) main.findViewById(R.id.pull);
		mListView = (PullToRefreshList) main.findViewById(R.id.list);

		// The adapter gets the list view itself as well as the data; bindListView later replaces
		// it with a fresh instance on INIT and REFRESH.
		mAdapter = new MainContentAdapter2(app, getActivity(), mListView);
		mAdapter.setListenre(this);
		mPullView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mPullView, mListView and mAdapter already exist when init
		// reads the cache and binds it.
		init();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new ClassCastException(
					"Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_ImageButton:
			mCallbacks.showLeftMenu();
			break;
		case R.id.search_ImageButton:
			Activity activity = getActivity();
			Intent intent = new Intent();
			intent.setClass(activity, CategoryActivity.class);
			activity.startActivity(intent);
            // The custom transition is applied right after startActivity so it animates the switch
            // to CategoryActivity.
            activity.overridePendingTransition(R.anim.category_side_right_in, R.anim.category_side_left_out);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout layout) {
		// Pulls that arrive while a chain or a tapped detail is loading are finished at once and
		// start no second chain.
		if(!mRequesting && mDetailLoads == 0){
			mRequesting=true;
			getBannerList(RequestStatus.REFRESH);
		} else {
			// Ends the pull gesture with 1, the same value bindListView uses when the cache yields
			// no rows, so the refresh indicator does not stay open.
			mPullView.refreshFinish(1);
		}
	}

	/**
	 * First link of the chain: the response or error listener moves on to getLightingDeal with the
	 * same status.
	 */
	public void getBannerList(RequestStatus status) {
		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity entity = mHttpMethod.getHomeBannerList();
		BannerResponse response = new BannerResponse(status);
		BannerError error = new BannerError(status);
		GsonRequest<PromotionList> req = new GsonRequest<PromotionList>(
				Method.GET, entity.getUrl(), PromotionList.class,
				response, error);
		app.addToRequestQueue(req, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * Second link: its listeners go on to getDailyDealList.
	 */
	public void getLightingDeal(RequestStatus status) {
		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity entity = mHttpMethod.getLightingDealCurrent();
		LightingDealResponse response = new LightingDealResponse(status);
		LightingDealLError error = new LightingDealLError(status);
		GsonRequest<LightingDeal> req = new GsonRequest<LightingDeal>(
				Method.GET, entity.getUrl(), LightingDeal.class,
				response, error);
		app.addToRequestQueue(req, TAG_REQUEST_CANCEL_5);
	}

	/**
	 * Third link: its listeners go on to getAdvertisingList.
	 */
	public void getDailyDealList(RequestStatus status) {
		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity entity = mHttpMethod.getDailyDealList(1,4);
		DailyDealLResponse response = new DailyDealLResponse(status);
		DailyDealLError error = new DailyDealLError(status);
		GsonRequest<DailyDeal> req = new GsonRequest<DailyDeal>(Method.GET,
				entity.getUrl(), DailyDeal.class, response, error);
		app.addToRequestQueue(req, TAG_REQUEST_CANCEL_2);
	}

	/**
	 * Fourth link: its response ends the chain if the list is empty, otherwise it asks for the
	 * first item's detail; its error ends the chain.
	 */
	public void getAdvertisingList(RequestStatus status) {
		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity entity = mHttpMethod.getAdvertisingList();
		AdvertisingListResponse response = new AdvertisingListResponse(status);
		AdvertisingListError error = new AdvertisingListError(status);
		GsonRequest<Advertising> req = new GsonRequest<Advertising>(
				Method.GET, entity.getUrl(), Advertising.class, response,
				error);
		app.addToRequestQueue(req, TAG_REQUEST_CANCEL_3);
	}

	/**
	 * Used both as the last link (position 0) and for a tapped item (status LOADING); the position
	 * decides which cache key the listeners write and readCache reads.
	 */
	public void getAdvertisingDetail(RequestStatus status, int id, int position) {
		HttpMethod mHttpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity entity = mHttpMethod.getAdvertisingDetail(id);
		AdvertisingDetailResponse response = new AdvertisingDetailResponse(
				status, position);
		AdvertisingDetailError error = new AdvertisingDetailError(status,
				position);
		GsonRequest<AdvertisingDetail> req = new GsonRequest<AdvertisingDetail>(
				Method.GET, entity.getUrl(), AdvertisingDetail.class,
				response, error);
		app.addToRequestQueue(req, TAG_REQUEST_CANCEL_4);
	}

	public void init() {
		// With cached rows the list is shown without any network request; only an empty cache
		// shows the loading view and starts the INIT chain.
		List<MainContentEntity2> list=readCache(RequestStatus.INIT, 0);
		if (list == null || list.size() == 0) {
			NetworkLoadingManager.showLoadingView(getView());
			mRequesting=true;
			getBannerList(RequestStatus.INIT);
		} else {
			NetworkLoadingManager.hideLoadingView(getView());
			mPullView.setVisibility(View.VISIBLE);
			mAdapter.bindDataSet(list);
	        mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the full row list from the six stored JSON strings in a fixed order: banner, lighting
	 * deal, daily deals, advertising list, then one advertising detail. The status argument does
	 * not affect the result.
	 */
	public List<MainContentEntity2> readCache(RequestStatus status,int position) {
		List<MainContentEntity2> list = new ArrayList<MainContentEntity2>();
		try {
				// readObject results are cast to String; any exception here or in a builder stops
				// the remaining reads, and the rows added so far are still returned.
				String banner = (String) app.readObject("home_banner_list");
				list.addAll(buildHomeBannerList(banner));
				
				String lightingDeal = (String) app.readObject("home_lighting_deal");
				list.addAll(buildHomeLightinDeal(lightingDeal));

				String dailyDeals = (String) app.readObject("daily_deal_entity");
				list.addAll(buildDailyDealList(dailyDeals));
				
				String advertising = (String) app.readObject("advertising_list");
				list.addAll(buildAdvertidingList(advertising));
				
				// Position 0 uses the detail saved by the request chain, any other position uses
				// the detail saved by the last tap.
				if(position==0){
					String detail1 = (String) app.readObject("advertising_detail_first");
					list.addAll(buildAdvertidingDetail(detail1));
				}else{
					String detail2 = (String) app.readObject("advertising_detail_temp");
					list.addAll(buildAdvertidingDetail(detail2));
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Produces at most one row, holding the whole promotions list, and only when that list is
	 * non-empty.
	 */
	public List<MainContentEntity2> buildHomeBannerList(String json){
		List<MainContentEntity2> list = new ArrayList<MainContentEntity2>();
		GsonUtil mGsonUtil = new GsonUtil();
		if (!StringUtil.isNull(json)) {
			PromotionList mPromotion = mGsonUtil.fromJson(json,
					PromotionList.class);
			if (mPromotion != null && mPromotion.promotions != null) {
				int size = mPromotion.promotions.size();
				if (size > 0) {
					MainContentEntity2 bannerEntity = new MainContentEntity2();
					bannerEntity.setViewType(1);
					bannerEntity.setBanners(mPromotion.promotions);
					list.add(bannerEntity);
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Produces one row holding the stored LightingDealEntity, whose local times were set when it
	 * was saved.
	 */
	public List<MainContentEntity2> buildHomeLightinDeal(String json){
		List<MainContentEntity2> list = new ArrayList<MainContentEntity2>();
		GsonUtil mGsonUtil = new GsonUtil();
		if (!StringUtil.isNull(json)) {
			LightingDealEntity mLightingDeal = mGsonUtil.fromJson(json,
					LightingDealEntity.class);
			if (mLightingDeal != null) {
				MainContentEntity2 entity = new MainContentEntity2();
				entity.setViewType(8);
				entity.setLightingDeal(mLightingDeal);
				list.add(entity);
			}
		}
		return list;
	}
	
	/**
	 * Produces a title row with the stored end time, then product rows of two items each with a
	 * divider between rows. For five products: rows [0,1], [2,3] and [4] with two dividers; for
	 * four: two rows and one divider.
	 */
	public List<MainContentEntity2> buildDailyDealList(String json){
		List<MainContentEntity2> list = new ArrayList<MainContentEntity2>();
		GsonUtil mGsonUtil = new GsonUtil();
		if(!StringUtil.isNull(json)){
			DailyDealEntity mDailyDeals = mGsonUtil.fromJson(json,
					DailyDealEntity.class);
			if (mDailyDeals == null || mDailyDeals.getData() == null) {
				return list;
			}
			List<ProductBean> mDailyDealsList = mDailyDeals.getData();
			int size = mDailyDealsList.size();
			if (size > 0) {
				MainContentEntity2 titleEntity = new MainContentEntity2();
				titleEntity.setViewType(2);
				titleEntity.setDailyDealsEndTime(mDailyDeals
						.getEndTime());
				list.add(titleEntity);

				// Two products per row, divider between rows
				for (int i = 0; i < size; i++) {
					List<ProductBean> dailyDeals = new ArrayList<ProductBean>();
					dailyDeals.add(mDailyDealsList.get(i));
					// The loop index is advanced here as well as in the for header, so each pass
					// consumes two products and an odd last product gets a row of its own.
					if (++i < size) {
						dailyDeals.add(mDailyDealsList.get(i));
					}
					MainContentEntity2 productEntity = new MainContentEntity2();
					productEntity.setViewType(3);
					productEntity.setDailyDeals(dailyDeals);
					list.add(productEntity);

					// After the increment, i is the last index used; a divider is added only if at
					// least one more product follows, so the list never ends with a divider.
					if (i + 1 < size) {
						MainContentEntity2 dividerEntity = new MainContentEntity2();
						dividerEntity.setViewType(4);
						list.add(dividerEntity);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Produces at most one row carrying the whole advertising list.
	 */
	public List<MainContentEntity2> buildAdvertidingList(String json){
		List<MainContentEntity2> list = new ArrayList<MainContentEntity2>();
		GsonUtil mGsonUtil = new GsonUtil();
		if(!StringUtil.isNull(json)){
			Advertising mAdvertising = mGsonUtil.fromJson(json,
					Advertising.class);
			if (mAdvertising == null
					|| mAdvertising.getAdvertisings() == null) {
				return list;
			}
			List<AdvertisingBean> mAdvertisingList = mAdvertising
					.getAdvertisings();
			int size = mAdvertisingList.size();
			if (size > 0) {
				MainContentEntity2 advertisingEntity = new MainContentEntity2();
				advertisingEntity.setViewType(5);
				advertisingEntity.setAdvertisings(mAdvertisingList);
				list.add(advertisingEntity);
			}
		}
		return list;
	}
	
	/**
	 * Each tag of the advertising becomes a title row with the tag's id and name, followed by its
	 * products paired two per row with dividers between rows. The pairing follows the same rule as
	 * buildDailyDealList, restarting for each tag.
	 */
	public List<MainContentEntity2> buildAdvertidingDetail(String josn){
		List<MainContentEntity2> list = new ArrayList<MainContentEntity2>();
		GsonUtil mGsonUtil = new GsonUtil();
		if(!StringUtil.isNull(josn)){
			AdvertisingDetail mAdvertisingDetail = mGsonUtil.fromJson(josn,
					AdvertisingDetail.class);
			if (mAdvertisingDetail == null
					|| mAdvertisingDetail.getAdvertising() == null) {
				return list;
			}
			List<TagBean> searchTagProducts = mAdvertisingDetail
					.getAdvertising().getTags();
			int size = 0;
			if (searchTagProducts != null) {
				size = searchTagProducts.size();
			}
			if (size > 0) {
				for (TagBean mTagBean : searchTagProducts) {
					MainContentEntity2 titleEntity = new MainContentEntity2();
					titleEntity.setViewType(6);
					titleEntity.setAdvertisingId(mTagBean.getId());
					titleEntity.setAdvertisingTitle(mTagBean.getName());
					list.add(titleEntity);
					List<ProductBean> mProductList = mTagBean.getProducts();
					if (mProductList != null && mProductList.size() > 0) {
						int mProductSize = mProductList.size();
						for (int i = 0; i < mProductSize; i++) {
							List<ProductBean> products = new ArrayList<ProductBean>();
							products.add(mProductList.get(i));
							// As in buildDailyDealList, the extra increment pairs products; for
							// three products this gives rows [0,1] and [2] with one divider.
							if (++i < mProductSize) {
								products.add(mProductList.get(i));
							}
							MainContentEntity2 productEntity = new MainContentEntity2();
							productEntity.setViewType(7);
							productEntity.setAdvertisingProductList(products);
							list.add(productEntity);
							if (i + 1 < mProductSize) {
								MainContentEntity2 dividerEntity = new MainContentEntity2();
								dividerEntity.setViewType(4);
								list.add(dividerEntity);
							}
						}
					}
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Called when the chain or a tapped detail load ends. It always reads the rows back through
	 * readCache instead of using the response objects, so what is shown is whatever the cache
	 * holds, including older entries kept after errors.
	 */
	public void bindListView(RequestStatus status, int position) {
		if (status == RequestStatus.INIT) {
			// readCache returns a list, never null, so the loading view is hidden and the list
			// shown even when no rows were built.
			List<MainContentEntity2> list = readCache(status, 0);
			if (list != null) {
				NetworkLoadingManager.hideLoadingView(getView());
				mPullView.setVisibility(View.VISIBLE);
			}
			
			// Header View
			mListView.removeHeaderView(mAdapter.getHeaderView());
			// The old adapter's header view is removed first, then a new adapter is created and
			// set, so the list does not keep the previous header.
			mAdapter = new MainContentAdapter2(app, getActivity(), mListView);
			mAdapter.setListenre(this);
			
			mListView.setAdapter(mAdapter); // Show item
			mAdapter.bindDataSet(list); // Data
			mAdapter.notifyDataSetChanged();
		} else if (status == RequestStatus.REFRESH) {
			// The pull finishes with 1 when the cache gives no rows and with 0 otherwise.
			List<MainContentEntity2> list = readCache(status, 0);
			if (list == null || list.size()==0) {
				mPullView.refreshFinish(1);
			} else {
				mPullView.refreshFinish(0);
			}
			
			// Header View
			mListView.removeHeaderView(mAdapter.getHeaderView());
			mAdapter = new MainContentAdapter2(app, getActivity(), mListView);
			mAdapter.setListenre(this);
			
			mListView.setAdapter(mAdapter); // Show item
			mAdapter.bindDataSet(list); // Data
			mAdapter.notifyDataSetChanged();// Notify UI
			
		} else if (status == RequestStatus.LOADING) {
			// A tapped detail keeps the current adapter: the list is reread with the tap's
			// position and handed over with the loading state cleared.
			List<MainContentEntity2> list=readCache(status, position);
			mAdapter.setLoadStatus(false);
			mAdapter.notifyDataSet(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter callback for a tap on an advertising. It drops the rows of the previous detail, sets
	 * the loading state, scrolls to the last row and requests the detail with status LOADING.
	 */
	@Override
	public void loadLoadAdvertisingDetail(int id, int position) {
		// A tap while a chain runs is ignored; the chain rebuilds the list when it ends.
		if (mRequesting) {
			return;
		}
		// Remove Old
		mAdapter.removeAdvertisingDetail();
		mAdapter.setLoadStatus(true);
		mAdapter.notifyDataSetChanged();
		// Move last item
		mListView.setSelection(mAdapter.getCount() - 1);
		// Counted, so a pull-to-refresh is refused until this request ends.
		mDetailLoads++;
		getAdvertisingDetail(RequestStatus.LOADING, id, position);
	}

	/**
	 * Saves the banner JSON and always starts the lighting deal request from its finally block, so
	 * the chain continues even if reading the response throws.
	 */
	public class BannerResponse implements Listener<PromotionList> {
		private RequestStatus status;

		public BannerResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(PromotionList response) {
			boolean isInterrupt = false;
			List<PromotionBean> promotions = null;
			try {
				promotions = response.promotions;
			} catch (Exception e) {
				isInterrupt = true;
				e.printStackTrace();
			} finally {
				// A response that cannot be read, or one without promotions, overwrites the banner
				// cache with an empty string, unlike a network error, which keeps the old value.
				if (isInterrupt) {
					app.saveObject("", "home_banner_list");
				} else if (promotions != null && promotions.size() != 0) {
					GsonUtil mGsonTool = new GsonUtil();
					String JsonResult = mGsonTool.toJson(response);
					app.saveObject(JsonResult, "home_banner_list");
				} else {
					app.saveObject("", "home_banner_list");
				}
				getLightingDeal(status);
			}
		}
	}

	public class BannerError implements ErrorListener {
		private RequestStatus status;

		public BannerError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On a banner error the chain keeps the old banner cache and continues at the
			// lighting deal.
			getLightingDeal(status);
		}
	}

	/**
	 * Keeps only the first lighting deal from the response, converts its server times to local
	 * times and saves the result before moving on to the daily deals.
	 */
	public class LightingDealResponse implements Listener<LightingDeal> {
		private RequestStatus status;

		public LightingDealResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(LightingDeal response) {
			boolean isInterrupt = false;
			List<LightingDealBean> data = null;
			try {
				data = response.getResults().getData();
			} catch (Exception e) {
				isInterrupt = true;
				e.printStackTrace();
			} finally {
				if (isInterrupt) {
					app.saveObject("", "home_lighting_deal");
				} else if (data != null && data.size() != 0) {
					LightingDealBean lightingDeal = data.get(0);
					LightingDealEntity mLightingDeal = new LightingDealEntity();
					mLightingDeal.setFsStartTime(lightingDeal.getFsStartTime());
					mLightingDeal.setFsEndTime(lightingDeal.getFsEndTime());
					mLightingDeal.setFsLimit(lightingDeal.getFsLimit());
					mLightingDeal.setFsPrice(lightingDeal.getFsPrice());
					mLightingDeal.setId(lightingDeal.getId());
					mLightingDeal.setProductId(lightingDeal.getProductId());
					mLightingDeal.setOnFlashSale(lightingDeal.isOnFlashSale());
					mLightingDeal.setProductSummary(lightingDeal
							.getProductSummary());
					mLightingDeal.setServerTime(lightingDeal.getServerTime());
					mLightingDeal.setEnableNotify(lightingDeal.isEnableNotify());
					mLightingDeal.setFlashSku(lightingDeal.getFlashSku());
					// Convert server times to the local elapsed-realtime clock
					long elapsedRealtime = SystemClock.elapsedRealtime();
					// The server's start-minus-now offset is added to elapsedRealtime in
					// milliseconds. Example: serverTime 1,000,000, start 1,060,000, end 1,120,000
					// and elapsedRealtime 5,000 give local start 65,000, local end 125,000 and
					// duration 60,000.
					long startTime = elapsedRealtime
							+ (lightingDeal.getFsStartTime() - lightingDeal
									.getServerTime());
					mLightingDeal.setLocalStartTime(startTime);
					long endTime = elapsedRealtime
							+ (lightingDeal.getFsEndTime() - lightingDeal
									.getServerTime());
					mLightingDeal.setLocalEndTime(endTime);
					mLightingDeal.setLocalDuration(lightingDeal.getFsEndTime()
							- lightingDeal.getFsStartTime());

					GsonUtil mGsonTool = new GsonUtil();
					String JsonResult = mGsonTool.toJson(mLightingDeal);
					app.saveObject(JsonResult, "home_lighting_deal");
				} else {
					app.saveObject("", "home_lighting_deal");
				}
				getDailyDealList(status);
			}
		}
	}

	/**
	 * A lighting deal error keeps the old lighting deal cache and goes on to the daily deals.
	 */
	public class LightingDealLError implements ErrorListener {
		private RequestStatus status;

		public LightingDealLError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			getDailyDealList(status);
		}

	}

	/**
	 * A daily deal error keeps the old daily deal cache and goes on to the advertising list.
	 */
	public class DailyDealLError implements ErrorListener {
		private RequestStatus status;

		public DailyDealLError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			getAdvertisingList(status);
		}
	}

	public class DailyDealLResponse implements Listener<DailyDeal> {
		private RequestStatus status;

		public DailyDealLResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(DailyDeal response) {
			DailyDealBean data = null;
			try {
				data = response.getDailyDeal();
				long mLeftTime = data.getLeftTime();
				// The remaining time is turned into an elapsedRealtime deadline before saving;
				// with leftTime 3,600,000 and elapsedRealtime 10,000 the stored end time is
				// 3,610,000.
				long time = SystemClock.elapsedRealtime() + mLeftTime;
				DailyDeals mDailyDeals = data.getDailyDeals();
				if (mDailyDeals == null) {
					app.saveObject("", "daily_deal_entity");
				} else {
					List<ProductBean> list = mDailyDeals.getData();
					if (list != null && list.size() != 0) {
						DailyDealEntity mDailyDealEntity = new DailyDealEntity();
						mDailyDealEntity.setEndTime(time);
						mDailyDealEntity.setData(list);
						GsonUtil mGsonUtil = new GsonUtil();
						String json = mGsonUtil.toJson(mDailyDealEntity);
						app.saveObject(json, "daily_deal_entity");
					} else {
						app.saveObject("", "daily_deal_entity");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called after the try block, so the chain reaches the advertising list even when the
			// response has no daily deal and the cache is left as it was.
			getAdvertisingList(status);
		}
	}

	public class AdvertisingListResponse implements Listener<Advertising> {
		private RequestStatus status;

		public AdvertisingListResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(Advertising response) {
			boolean isInterrupt = false;
			List<AdvertisingBean> advertisingList = null;
			try {
				advertisingList = response.getAdvertisings();
			} catch (Exception e) {
				isInterrupt = true;
				e.printStackTrace();
			} finally {
				// An unreadable or empty list ends the chain here: the flag is cleared, the list
				// cache is emptied and the rows are rebuilt without asking for a detail.
				if (isInterrupt || advertisingList == null
						|| advertisingList.size() == 0) {
					mRequesting=false;
					app.saveObject("", "advertising_list");
					bindListView(status, 0);
				} else if (advertisingList != null
						&& advertisingList.size() != 0) {
					GsonUtil mGsonUtil = new GsonUtil();
					String json = mGsonUtil.toJson(response);
					app.saveObject(json, "advertising_list");
					// Only the first advertising's detail is requested, with position 0, so it is
					// stored under the first-detail key.
					getAdvertisingDetail(status, advertisingList.get(0).getId(),
							0);
				}
			}
		}
	}

	public class AdvertisingListError implements ErrorListener {
		private RequestStatus status;

		public AdvertisingListError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Ends the chain and rebuilds from the cache, keeping the stored advertising list and
			// details as they were.
			mRequesting=false;
			bindListView(status, 0);
		}

	}

	/**
	 * Ends either a tapped load or the chain, saves the detail JSON under the key chosen by
	 * position and rebuilds the list.
	 */
	public class AdvertisingDetailResponse implements Listener<AdvertisingDetail> {
		private RequestStatus status;
		// position == 0 caches the first detail, other positions the temporary one
		private int position;

		public AdvertisingDetailResponse(RequestStatus status, int position) {
			this.status = status;
			this.position = position;
		}

		@Override
		public void onResponse(AdvertisingDetail response) {
			boolean isInterrupt = false;
			AdvertisingDetailBean mAdvertiding = null;
			try {
				mAdvertiding = response.getAdvertising();
			} catch (Exception e) {
				isInterrupt = true;
				e.printStackTrace();
			} finally {
				// A LOADING status came from a tap, so it lowers the tap counter; any other status
				// is the chain's last step and clears mRequesting.
				if (status == RequestStatus.LOADING) {
					mDetailLoads--;
				} else {
					mRequesting=false;
				}
				// An unreadable response or one without an advertising empties the matching detail
				// cache, so the old detail's rows are not shown again.
				if (isInterrupt || mAdvertiding == null) {
					if (position == 0) {
						app.saveObject("", "advertising_detail_first");
					} else {
						app.saveObject("", "advertising_detail_temp");
					}
				} else {
					GsonUtil mGsonUtil = new GsonUtil();
					String json = mGsonUtil.toJson(response);
					if (position == 0) {
						app.saveObject(json, "advertising_detail_first");
					} else {
						app.saveObject(json, "advertising_detail_temp");
					}
				}
				bindListView(status, position);
			}

		}
	}

	/**
	 * Ends the request the same way as the response listener, but leaves the detail cache
	 * untouched before rebuilding.
	 */
	public class AdvertisingDetailError implements ErrorListener {
		private RequestStatus status;
		// position == 0 caches the first detail, other positions the temporary one
		private int position;

		public AdvertisingDetailError(RequestStatus status, int position) {
			this.status = status;
			this.position = position;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (status == RequestStatus.LOADING) {
				mDetailLoads--;
			} else {
				mRequesting=false;
			}
			bindListView(status, position);
		}

	}

	
	/**
	 * The hosting activity must implement this; onAttach throws ClassCastException if it does not.
	 */
	public interface Callbacks {
		public void showLeftMenu();
	}
	
	/**
	 * Writes an empty string under each of the six keys readCache reads.
	 */
	public void clearCache(){
		AppAllBuy app = AppAllBuy.getResource();
		app.saveObject("", "home_banner_list");
		app.saveObject("", "home_lighting_deal");
		app.saveObject("", "daily_deal_entity");
		app.saveObject("", "advertising_list");
		app.saveObject("", "advertising_detail_first");
		app.saveObject("", "advertising_detail_temp");
	}
	
	/**
	 * Clears the adapter's rows when the fragment is destroyed; the stored JSON is left in place
	 * for the next init.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.clearDataSet();
	}
	
}
