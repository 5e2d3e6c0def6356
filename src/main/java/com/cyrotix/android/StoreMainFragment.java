/*
 * Shows a store's main page as a list, taking its data either from lists the hosting StoreActivity
 * already holds or from five tagged GET requests sent in parallel. The success and error listeners
 * of those five requests all call the synchronized onComplete. onComplete counts the answers and,
 * once all five are in, hides the loading view, fills the adapter and hands the same data back to
 * the activity. Follow and unfollow POSTs share one in-flight flag, so only one of them runs at a
 * time. Scrolling over the header fades in the back and search button backgrounds, and onDestroy
 * cancels all seven request tags.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cyrotix.adapter.StoreMainFragmentAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.bean.ProviderBean;
import com.cyrotix.bean.SearchProductBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * 类描述:店铺展示的主界面Fragment
 */
public class StoreMainFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener {

    public final String TAG = StoreMainFragment.class.getSimpleName();
    /**
     * Each request kind gets its own tag so onDestroy can cancel them one by one: 1 to 5 are the
     * page loads, 6 is follow and 7 is unfollow.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
    public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
    public final String TAG_REQUEST_CANCEL_5 = TAG + "$5";
    public final String TAG_REQUEST_CANCEL_6 = TAG + "$6";
    public final String TAG_REQUEST_CANCEL_7 = TAG + "$7";

    public static final String EXTRA_PROVIDER_ID = "extra_provider_id";

    private View mLoadingView;
    private ListView mListView;
    private StoreMainFragmentAdapter mAdapter;
    private ImageButton backImageButton;
    private ImageButton searchImageButton;

    private AppAllBuy app;
    private ProviderBean providerBean;
    private List<PromotionBean> promotionList;
    private List<ProductBean> newArrivalList;
    private List<ProductBean> superDeallList;
    private List<ProductBean> allItemlList;

    /**
     * newInstance sets this field when it creates the fragment. onCreate falls back to
     * getActivity() when the fragment was created some other way, so the field is still null.
     */
    private StoreActivity activity;

    /**
     * This is the number of load answers onComplete waits for. It must match the five get... calls
     * made in onCreateView, or the page never leaves the loading state.
     */
    private final int REQUEST_COUNT = 5;
    /**
     * Counts answers from the five load requests, whether success or error. onComplete caps it at
     * REQUEST_COUNT.
     */
    private int currentCompletedCount = 0;
    private String providerId;
    /**
     * True while a follow or unfollow POST is in flight. Both share it, so a follow tap is ignored
     * while an unfollow is pending, and the reverse.
     */
    private boolean requestingOrNot = false;

    /**
     * The provider id travels in the arguments Bundle, while the activity reference is only a
     * plain field set here.
     */
    public static StoreMainFragment newInstance(StoreActivity activity,
            String providerId) {
        StoreMainFragment fragment = new StoreMainFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PROVIDER_ID, providerId);
        fragment.setArguments(args);
        fragment.activity = activity;
        return fragment;
    }

    private void parseArgument() {
        // Needs the arguments Bundle that newInstance sets, because getArguments() returns null on
        // a fragment created without arguments.
        providerId = getArguments().getString(EXTRA_PROVIDER_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppAllBuy.getResource();
        if (activity == null) {
            activity = (StoreActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Runs before bindView and the requests, because all of them read providerId.
        parseArgument();
        View view = inflater.inflate(R.layout.fragment_store_content,
                container, false);
        bindView(view);

        // A non-null provider bean from the activity is taken as data that is already loaded. Its
        // cached lists are then shown without sending any request.
        providerBean = activity.getProviderBean();
        if (providerBean == null) {
            // 显示loading
            NetworkLoadingManager.showLoadingView(mLoadingView);
            // 获取店铺详情信息
            getProviderDetail();
            // The five requests don't wait on each other. The order in which they arrive doesn't
            // matter, because onComplete acts only on the count.
            getPromotionList();
            getProductListBySaleTime();
            getProductListBySoldQuantity();
            getProductListInAll();
        } else {
            // Repeats what onComplete does after the last answer, because no request is sent here
            // that would call it.
            NetworkLoadingManager.hideLoadingView(mLoadingView);
            mListView.setVisibility(View.VISIBLE);
            promotionList = activity.getPromotionList();
            newArrivalList = activity.getNewArrivalList();
            superDeallList = activity.getSuperDeallList();
            allItemlList = activity.getAllItemlList();
            mAdapter.setData(providerBean, promotionList, newArrivalList,
                    superDeallList, allItemlList);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the adapter before attaching it to the list, then sets the starting look: the list
     * stays invisible until data is set, and both top button backgrounds start fully transparent.
     */
    public void bindView(View view) {
        backImageButton = (ImageButton) view
                .findViewById(R.id.back_ImageButton);
        searchImageButton = (ImageButton) view
                .findViewById(R.id.right_ImageButton);
        mLoadingView = view.findViewById(R.id.loading_View);
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new StoreMainFragmentAdapter(app, activity, this, mListView);

        backImageButton.setOnClickListener(this);
        searchImageButton.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);

        mListView.setVisibility(View.INVISIBLE);
        // Alpha 0 is the same value onNewScroll gives for scroll positions up to 3, so the first
        // small scroll changes nothing visible.
        backImageButton.getBackground().setAlpha(0);
        searchImageButton.getBackground().setAlpha(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ImageButton:
                activity.onBackPressed();
                break;

            case R.id.right_ImageButton:
                activity.showMenu();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the GET URL through HttpMethod and queues a Gson-parsed request. Both listeners end
     * in onComplete, so a failed request still counts toward the five.
     */
    public void getProviderDetail() {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod.getProviderDetail(app, providerId);
        ProviderResponse response = new ProviderResponse();
        ProviderError error = new ProviderError();
        GsonRequest<ProviderBean.Provider> request = new GsonRequest<ProviderBean.Provider>(
                Request.Method.GET, entity.getUrl(),
                ProviderBean.Provider.class, response, error);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }

    public boolean isPopupShowing() {
        return mAdapter.isPopupShowing();
    }

    public void dismissPopup() {
        mAdapter.dismissPopup();
    }

    /**
     * A null response makes response.providerInfo throw. The catch swallows it and finally still
     * calls onComplete, so each answer is counted exactly once. The store view is reported to
     * PiwikCore only when provider info is present.
     */
    public class ProviderResponse implements
            Response.Listener<ProviderBean.Provider> {
        @Override
        public void onResponse(ProviderBean.Provider response) {
            try {
                providerBean = response.providerInfo;
                if (providerBean != null) {
                    PiwikCore core = new PiwikCore();
                    core.viewStore(providerId, providerBean.shopName);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                onComplete();
            }
        }
    }

    public class ProviderError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            onComplete();
        }
    }

    /**
     * Same pattern as getProviderDetail, with its own tag and listener pair.
     */
    public void getPromotionList() {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod
                .getActivePromotionListByProviderId(providerId);
        PromotionResponse response = new PromotionResponse();
        PromotionError error = new PromotionError();
        GsonRequest<PromotionBean.PromotionList> request = new GsonRequest<PromotionBean.PromotionList>(
                Request.Method.GET, entity.getUrl(),
                PromotionBean.PromotionList.class, response, error);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
    }

    /**
     * A null response leaves promotionList unchanged, and onComplete still runs from finally.
     */
    public class PromotionResponse implements
            Response.Listener<PromotionBean.PromotionList> {
        @Override
        public void onResponse(PromotionBean.PromotionList response) {
            try {
                promotionList = response.promotions;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                onComplete();
            }
        }
    }

    public class PromotionError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            onComplete();
        }
    }

    public void getProductListBySaleTime() {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod
                .getProductListProvByNewest(1, 4, providerId);
        TimeResponse response = new TimeResponse();
        TimeError error = new TimeError();
        GsonRequest<SearchProductBean.SearchProduct> request = new GsonRequest<SearchProductBean.SearchProduct>(
                Request.Method.GET, entity.getUrl(),
                SearchProductBean.SearchProduct.class, response, error);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
    }

    /**
     * Checks for null instead of catching. If the response or its products are missing,
     * newArrivalList keeps its previous value, which starts as null, and that is what the adapter
     * receives.
     */
    public class TimeResponse implements
            Response.Listener<SearchProductBean.SearchProduct> {
        @Override
        public void onResponse(SearchProductBean.SearchProduct response) {
            if (response != null && response.getProducts() != null) {
                newArrivalList = response.getProducts().getData();
            }
            onComplete();
        }
    }

    public class TimeError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            onComplete();
        }
    }

    public void getProductListBySoldQuantity() {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod.getProductListProvByPopular(1, 4,
                providerId);
        QantityResponse response = new QantityResponse();
        QantityError error = new QantityError();
        GsonRequest<SearchProductBean.SearchProduct> request = new GsonRequest<SearchProductBean.SearchProduct>(
                Request.Method.GET, entity.getUrl(),
                SearchProductBean.SearchProduct.class, response, error);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
    }

    /**
     * Same null handling as TimeResponse, but it fills superDeallList.
     */
    public class QantityResponse implements
            Response.Listener<SearchProductBean.SearchProduct> {
        @Override
        public void onResponse(SearchProductBean.SearchProduct response) {
            if (response != null && response.getProducts() != null) {
                superDeallList = response.getProducts().getData();
            }
            onComplete();
        }
    }

    public class QantityError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            onComplete();
        }
    }

    public void getProductListInAll() {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod.getProductListProv(1, 4, providerId);
        AllResponse response = new AllResponse();
        AllError error = new AllError();
        GsonRequest<SearchProductBean.SearchProduct> request = new GsonRequest<SearchProductBean.SearchProduct>(
                Request.Method.GET, entity.getUrl(),
                SearchProductBean.SearchProduct.class, response, error);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_5);
    }

    /**
     * Same null handling as TimeResponse, but it fills allItemlList.
     */
    public class AllResponse implements
            Response.Listener<SearchProductBean.SearchProduct> {
        @Override
        public void onResponse(SearchProductBean.SearchProduct response) {
            if (response != null && response.getProducts() != null) {
                allItemlList = response.getProducts().getData();
            }
            onComplete();
        }
    }

    public class AllError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            onComplete();
        }
    }

    /**
     * Called by all ten load listeners. For example, when the provider, promotion, newest, popular
     * and all-items answers arrive in any order, the fifth call raises the count to 5 and shows
     * the page with whatever lists were filled, with null for any that failed. The count is pinned
     * at 5, so any later call applies the current data again. synchronized makes the increment and
     * the check a single step for competing callers.
     */
    public synchronized void onComplete() {
        currentCompletedCount++;
        if (currentCompletedCount >= REQUEST_COUNT) {
            currentCompletedCount = REQUEST_COUNT;
            NetworkLoadingManager.hideLoadingView(mLoadingView);
            mListView.setVisibility(View.VISIBLE);
            // The adapter is filled before the activity receives the data that onCreateView reads
            // back later.
            mAdapter.setData(providerBean, promotionList, newArrivalList,
                    superDeallList, allItemlList);
            activity.setMainFragmentData(providerBean, promotionList,
                    newArrivalList, superDeallList, allItemlList);
        }
    }

    /**
     * Does nothing while any follow or unfollow request is in flight. The flag is set before the
     * request is queued, and only addResponse, addError or onDestroy clear it.
     */
    public void postAddFollow() {
        if (!requestingOrNot) {
            requestingOrNot = true;
            HttpMethod httpMethod = new HttpMethod();
            HttpMethod.HttpPostEntity entity = httpMethod.postAddFollowProvider(app,
                    providerId);
            GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
                    Request.Method.POST, entity.getUrl(), entity.getParams(),
                    BasicMessage.class, addResponse, addError);
            app.addToRequestQueue(request, TAG_REQUEST_CANCEL_6);
        }
    }

    /**
     * On success, tells the adapter the store is now followed. On an error message,
     * ForceLoginActivity starts only when ResponseUtil reports that login is needed. The early
     * returns still run finally, so requestingOrNot is cleared on every path, including a null
     * response caught as NullPointerException.
     */
    public Response.Listener<BasicMessage> addResponse = new Response.Listener<BasicMessage>() {
        @Override
        public void onResponse(BasicMessage response) {
            try {
                if (!response.isError()) {
                    mAdapter.followComplete(true);
                } else {
                    if (!ResponseUtil.needToLogin(activity, response)) {
                        return;
                    }
                    if (activity == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, ForceLoginActivity.class);
                    activity.startActivity(intent);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                requestingOrNot = false;
            }
        }
    };

    /**
     * On a network or parse failure, only the flag is reset; the adapter's follow state is left as
     * it was.
     */
    public Response.ErrorListener addError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            requestingOrNot = false;
        }
    };

    /**
     * Works like postAddFollow and shares its flag, so a follow and an unfollow cannot overlap.
     */
    public void postDeleteFollow() {
        if (!requestingOrNot) {
            requestingOrNot = true;
            HttpMethod httpMethod = new HttpMethod();
            HttpMethod.HttpPostEntity entity = httpMethod.postDeleteFollowProvider(app,
                    providerId);
            GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
                    Request.Method.POST, entity.getUrl(), entity.getParams(),
                    BasicMessage.class, deleteResponse, deleteError);
            app.addToRequestQueue(request, TAG_REQUEST_CANCEL_7);
        }
    }

    /**
     * Works like addResponse but reports followComplete(false).
     */
    public Response.Listener<BasicMessage> deleteResponse = new Response.Listener<BasicMessage>() {
        @Override
        public void onResponse(BasicMessage response) {
            try {
                if (!response.isError()) {
                    mAdapter.followComplete(false);
                } else {
                    if (!ResponseUtil.needToLogin(activity, response)) {
                        return;
                    }
                    if (activity == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, ForceLoginActivity.class);
                    activity.startActivity(intent);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                requestingOrNot = false;
            }
        }
    };

    public Response.ErrorListener deleteError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            requestingOrNot = false;
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Only the header region drives the fade. -getTop() of the first child is how many pixels it
     * has scrolled above the list top, and it is used only while the first visible item is still a
     * header view. Past the headers no update is made, so the last alpha stays. An empty list
     * resets the alpha to 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        View topChild = view.getChildAt(0);
        if (topChild == null) {
            onNewScroll(0);
        } else {
            if (firstVisibleItem < mListView.getHeaderViewsCount()) {
                onNewScroll(-topChild.getTop());
            }
        }
    }

    /**
     * Maps scrolled pixels to background alpha. A value up to 3 gives 0; otherwise it takes a
     * third of the distance and clamps it to the range 5 to 255. For example, 10 gives 3, which is
     * raised to 5; 300 gives 100; and 900 gives 300, which is capped at 255.
     */
    private void onNewScroll(int scrollPosition) {
        int alpha;
        if (scrollPosition <= 3) {
            alpha = 0;
        } else {
            alpha = scrollPosition / 3;
            if (alpha < 5) {
                alpha = 5;
            } else if (alpha > 255) {
                alpha = 255;
            }
        }
        // Both buttons always get the same alpha.
        backImageButton.getBackground().setAlpha(alpha);
        searchImageButton.getBackground().setAlpha(alpha);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This cancels the five load requests and the follow requests so their listeners do not
        // update views after the fragment is destroyed. The activity reuses this instance, so the
        // follow flag a cancelled request would have cleared is cleared here.
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_3);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_4);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_5);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_6);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_7);
        requestingOrNot = false;
    }
}
