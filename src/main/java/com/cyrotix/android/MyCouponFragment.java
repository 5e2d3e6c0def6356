/*
 * Shows the user's coupons in one list, grouped into available, expired and used-up sections.
 * Creating the view shows a loading view and queues three GET requests, each under its own cancel
 * tag. Each success listener stores its coupon list. Every listener, on success or error, calls
 * onComplete. onComplete counts finished requests and, once all three are in, hides the loading
 * view, rebuilds a flat Item list with a title row before each non-empty section, passes it to the
 * adapter and switches the empty view. Destroying the view cancels the three tagged requests.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyrotix.adapter.MyCouponAdapter;
import com.cyrotix.bean.CouponBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class MyCouponFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MyCouponFragment.class.getSimpleName();
    /**
     * Each tag is used by exactly one get...CouponList method, so onDestroyView can cancel each of
     * the three requests by its own tag.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1", TAG_REQUEST_CANCEL_2 = TAG + "$2", TAG_REQUEST_CANCEL_3 = TAG + "$3";

    private AppAllBuy app;
    private MyCouponAdapter mAdapter;
    private ListView mListView;
    private ArrayList<Item> mList;
    private View mEmptyView;

    private List<CouponBean> mAvailableList;
    private List<CouponBean> mExpiredList;
    private List<CouponBean> mUseOutList;

    /**
     * Must equal the number of requests getData starts, because onComplete builds the list only
     * when the completed count reaches this value.
     */
    private final int REQUEST_COUNT = 3;
    /**
     * Counts finished requests, successful or failed, over the fragment's lifetime. Nothing resets
     * it to zero.
     */
    private int currentCompletedCount = 0;


    public static MyCouponFragment newInstance() {
        MyCouponFragment fragment = new MyCouponFragment();
        return fragment;
    }

    public MyCouponFragment() {
        // Created once and reused for every rebuild; onComplete clears and refills this same
        // instance.
        mList = new ArrayList<Item>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppAllBuy.getResource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        // 后退
        View backBtn = view.findViewById(R.id.back_ImageButton);
        backBtn.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.list);
        mAdapter = new MyCouponAdapter(app, getActivity());
        mEmptyView = view.findViewById(R.id.empty);
        mListView.setAdapter(mAdapter);

        // The loading view goes up before any request is queued, and only onComplete hides it,
        // after the last of the three requests finishes.
        NetworkLoadingManager.showLoadingView(view);
        getData();
        return view;
    }

    /**
     * All three requests are queued at once and may finish in any order; onComplete's counter is
     * the only point where they join.
     */
    public void getData() {
        getAvailableCouponList();
        getExpiredCouponList();
        getUseOutCouponList();
    }

    public void getAvailableCouponList() {
        HttpMethod getMethod = new HttpMethod();
        HttpMethod.HttpGetEntity getData = getMethod.getAvailableCouponList(app);
        AvailableResponse responsea = new AvailableResponse();
        AvailableError errora = new AvailableError();
        GsonRequest<CouponBean.CouponList> request = new GsonRequest<CouponBean.CouponList>(Request.Method.GET, getData.getUrl(),
                CouponBean.CouponList.class, responsea, errora);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }

    public class AvailableResponse implements Response.Listener<CouponBean.CouponList> {
        @Override
        public void onResponse(CouponBean.CouponList response) {
            // Any NullPointerException here, such as from a null response, is caught so that
            // finally still counts this request. Without that, the counter would never reach three
            // and the loading view would stay up.
            try {
                Activity activity = MyCouponFragment.this.getActivity();
                // The login check runs only while the fragment is attached. If a login is needed,
                // ForceLoginActivity is started, but the coupons from the response are still
                // stored.
                if (null != activity) {
                    boolean flag = ResponseUtil.needToLogin(activity, response);
                    if (flag) {
                        Intent intent = new Intent(activity, ForceLoginActivity.class);
                        MyCouponFragment.this.startActivity(intent);
                    }
                }
                mAvailableList = response.getCoupons();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                onComplete();
            }
        }
    }

    public class AvailableError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure still counts as completed, so one failed request does not hold back the
            // others. The available list keeps its previous value, which is null on the first
            // load, so that section is skipped.
            onComplete();
        }
    }

    public void getExpiredCouponList() {
        HttpMethod getMethod = new HttpMethod();
        HttpMethod.HttpGetEntity getData = getMethod.getExpiredCouponList(app);

        ExpiredResponse responsea = new ExpiredResponse();
        ExpiredError errora = new ExpiredError();
        GsonRequest<CouponBean.CouponList> request = new GsonRequest<CouponBean.CouponList>(Request.Method.GET, getData.getUrl(),
                CouponBean.CouponList.class, responsea, errora);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
    }

    public class ExpiredResponse implements Response.Listener<CouponBean.CouponList> {
        @Override
        public void onResponse(CouponBean.CouponList response) {
            try {
                // Same catch-and-count pattern as the available list: a null response is logged
                // and still counted in finally.
                mExpiredList = response.getCoupons();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                onComplete();
            }
        }
    }

    public class ExpiredError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Counts the failed expired request, and the expired section keeps whatever list it
            // had before.
            onComplete();
        }
    }

    public void getUseOutCouponList() {
        HttpMethod getMethod = new HttpMethod();
        HttpMethod.HttpGetEntity getData = getMethod.getUseOutCouponList(app);

        UseOutResponse responsea = new UseOutResponse();
        UseOutError errora = new UseOutError();
        GsonRequest<CouponBean.CouponList> request = new GsonRequest<CouponBean.CouponList>(Request.Method.GET, getData.getUrl(),
                CouponBean.CouponList.class, responsea, errora);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
    }

    public class UseOutResponse implements Response.Listener<CouponBean.CouponList> {
        @Override
        public void onResponse(CouponBean.CouponList response) {
            try {
                // Stores the used-up coupons; a null response is caught and counted in the same
                // way.
                mUseOutList = response.getCoupons();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                onComplete();
            }
        }
    }

    public class UseOutError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Counts the failed used-up request so the other two results are still shown.
            onComplete();
        }
    }

    /**
     * Synchronized so that counting and rebuilding happen one call at a time. Example: 2 available
     * coupons, a failed expired request and 1 used-up coupon give 5 rows: a title, 2 AVAILABLE
     * rows, a title and 1 USEOUT row.
     */
    public synchronized void onComplete() {
        currentCompletedCount++;
        if (currentCompletedCount >= REQUEST_COUNT) {
            // Clamps the counter so that every later call also meets the threshold and rebuilds
            // the list again from the stored lists.
            currentCompletedCount = REQUEST_COUNT;
            NetworkLoadingManager.hideLoadingView(getView());

            // Clears first, so a rebuild replaces the earlier rows instead of appending to them.
            mList.clear();


            Item item;
            int len;

            // 可使用的优惠券
            if (mAvailableList != null && mAvailableList.size() > 0) {
                item = new Item();
                item.setTag(Tag.TITLE);
                item.setTitle(getString(R.string.unused_coupons));
                mList.add(item);
                len = mAvailableList.size();
                for (int i = 0; i < len; i++) {
                    item = new Item();
                    item.setTag(Tag.AVAILABLE);
                    item.setBean(mAvailableList.get(i));
                    mList.add(item);
                }
            }

            // 过期
            if (mExpiredList != null && mExpiredList.size() > 0) {
                item = new Item();
                item.setTag(Tag.TITLE);
                item.setTitle(getString(R.string.expired_coupons));
                mList.add(item);
                len = mExpiredList.size();
                for (int i = 0; i < len; i++) {
                    item = new Item();
                    item.setTag(Tag.EXPIRED);
                    item.setBean(mExpiredList.get(i));
                    mList.add(item);
                }
            }

            // 已用完的优惠券
            if (mUseOutList != null && mUseOutList.size() > 0) {
                item = new Item();
                item.setTag(Tag.TITLE);
                item.setTitle(getString(R.string.used_coupons));
                mList.add(item);
                len = mUseOutList.size();
                for (int i = 0; i < len; i++) {
                    item = new Item();
                    item.setTag(Tag.USEOUT);
                    item.setBean(mUseOutList.get(i));
                    mList.add(item);
                }
            }

            // The adapter gets the same mList instance each time, already filled in section order.
            mAdapter.setData(mList);

            // mList is never null here, so the empty view shows only when all three lists are null
            // or empty.
            if (null == mList || mList.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the three requests that getData queued, using the tags it queued them under,
        // before the view is torn down.
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_3);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener in onCreateView.
        switch (v.getId()) {
            case R.id.back_ImageButton:
                Activity activity = getActivity();
                if (null != activity) {
                    // The null check covers a click that arrives after the fragment has been
                    // detached.
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Sets a row's kind. TITLE rows carry only a title; the other three kinds carry only a coupon
     * bean.
     */
    public enum Tag {
        TITLE, AVAILABLE, EXPIRED, USEOUT
    }

    /**
     * One row of the flat list passed to the adapter. The tag decides whether title or bean is
     * filled in.
     */
    public final class Item {
        private Tag tag;
        private String title;
        private CouponBean bean;

        public Tag getTag() {
            return tag;
        }

        public void setTag(Tag tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public CouponBean getBean() {
            return bean;
        }

        public void setBean(CouponBean bean) {
            this.bean = bean;
        }
    }

}
