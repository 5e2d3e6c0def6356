/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh, and handles payment
 * results and flash-sale countdowns around that list. getOrderList sends a paged GET request.
 * OrderResponse or OrderError then updates the page number, flags and views, mostly through
 * onOrderListEnd, which turns orders into one row per item with buildEntity. buildEntity also
 * gathers flash-sale items and starts a Handler chain of UpdateUIRunnable; as each countdown ends,
 * a run posts a timeout for that item and reloads the list from page one. mRequestingOrNot is
 * shared by refresh, load-next, timer runs and activity results, and onActivityResult sends PayPal
 * SDK confirmations to the server and reloads the list when other screens return.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyrotix.adapter.MyOrdersAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.OrderBean;
import com.cyrotix.bean.OrderEntity;
import com.cyrotix.bean.OrderItemBean;
import com.cyrotix.bean.ProviderOrderItemBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshList;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Registered in onCreateView as the click listener for the back and start-shopping buttons, the
 * pull-to-refresh listener and the list's load-next listener.
 */
public class MyOrdersFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
        OnLoadNextListener {

    /**
     * Request codes matched in onActivityResult. Codes 103 to 109, apart from 107, each have a
     * branch there that reloads the list from page one, while 102 handles the PayPal SDK result.
     */
    public static final int REQUEST_CODE_PAYPAL = 102;

    public static final int REQUEST_CODE_SUCCESS = 103;

    public static final int REQUEST_CODE_PAYMENT_WEB = 104;

    public static final int REQUEST_CODE_COMMENT = 105;

    public static final int REQUEST_CODE_ADD_RATING = 106;

    public static final int REQUEST_CODE_VIEW_RATING = 107;

    public static final int REQUEST_CODE_ORDER_RATING = 108;

    public static final int REQUEST_CODE_PAYPAL_EXPRESS = 109;

    public final String TAG = MyOrdersFragment.class.getSimpleName();

    /**
     * Tags given to app.addToRequestQueue, one per request kind: 1 for the order list, 2 for the
     * payment success post, 3 for the payment error log and 4 for the flash-sale timeout.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

    public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";

    public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";

    private PullToRefreshLayout mPullView;

    private PullToRefreshList mListView;

    private View mEmptyView;

    private MyOrdersAdapter mAdapter;

    private FooterViewController mFooter;

    private FocusDialog mFocusDialog;

    /**
     * 1-based page of the latest list request. INIT and REFRESH set it to 1 and LOADING increments
     * it before sending. An empty or failed LOADING result steps it back, but only when it is 2 or
     * more, so it never drops below 1 there.
     */
    private int mPageNumber = 1;

    /**
     * True while an order list request is outstanding, and cleared by both OrderResponse and
     * OrderError. onRefresh and onLoadNext check it before sending, while timer runs and
     * onActivityResult set it and fetch without checking.
     */
    private boolean mRequestingOrNot = false;

    /**
     * Set when a LOADING page returns no orders, which makes onLoadNext do nothing. Any REFRESH
     * result clears it, and so does an INIT result that has orders.
     */
    private boolean mNoMoeItems = false;

    private AppAllBuy app;

    /**
     * Set in onDestroy and read through hasBeenDestroyed, so pending timer runs stop before
     * touching views.
     */
    private boolean mDestroyed = false;

    /**
     * Created lazily by setTimerToUpdateUI on the looper of the thread that first calls it. All
     * timer chains share it, so onOrderListEnd can drop every pending run with one
     * removeCallbacksAndMessages(null).
     */
    private Handler mTimerHandler;

    public static MyOrdersFragment newInstance() {
        MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
        return myOrdersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = AppAllBuy.getResource();

        // GA
        GoogleAnalyticsCore ga = new GoogleAnalyticsCore();
        ga.setupAppview(app, MyOrdersFragment.class);

        // Piwik
        PiwikCore piwikCore = new PiwikCore();
        piwikCore.viewOrder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);

        mPullView = (PullToRefreshLayout) view.findViewById(R.id.pull);
        mListView = (PullToRefreshList) view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty_LinearLayout);

        mAdapter = new MyOrdersAdapter(app, MyOrdersFragment.this, mListView);

        mFooter = new FooterViewController(inflater, mListView);
        // The footer stays hidden until onLoadNext switches it to LOADING.
        mFooter.setState(FooterViewController.State.GONE);
        mListView.addFooterView(mFooter.getView());

        View headerView = inflater.inflate(R.layout.view_my_orders_header, mListView, false);
        mListView.addHeaderView(headerView);

        View btnBack = view.findViewById(R.id.back_ImageButton);
        btnBack.setOnClickListener(MyOrdersFragment.this);

        View btnStartShopping = view.findViewById(R.id.startShopping_Button);
        btnStartShopping.setOnClickListener(MyOrdersFragment.this);

        mPullView.setOnRefreshListener(MyOrdersFragment.this);
        mListView.setLoadNextListener(MyOrdersFragment.this);

        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks the first load as in flight, so a pull or scroll cannot start a second list
        // request, and hides the list behind the loading view until onOrderListEnd or OrderError
        // shows a result.
        mRequestingOrNot = true;
        NetworkLoadingManager.showLoadingView(getView());
        mPullView.setVisibility(View.GONE);
        getOrderList(RequestStatus.INIT);
    }

    /**
     * Lets outside code set the in-flight flag that onRefresh and onLoadNext check.
     */
    public void setRequestingOrNot(boolean orNot) {
        mRequestingOrNot = orNot;
    }

    public void getOrderList(RequestStatus status) {
        // INIT and REFRESH restart at page 1, and any other status asks for the next page (page 3
        // after page 2). The page size is fixed at 20.
        if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
            mPageNumber = 1;
        } else {
            mPageNumber++;
        }

        HttpMethod api = new HttpMethod();
        HttpMethod.HttpGetEntity ge = api.getOrderList(mPageNumber, 20);
        OrderResponse listener = new OrderResponse(status);
        OrderError errorListener = new OrderError();
        // The error listener gets the same status as the response listener, so a failure undoes
        // the matching UI state.
        errorListener.status = status;

        GsonRequest<OrderBean.OrderList> request = new GsonRequest<OrderBean.OrderList>(Request.Method.GET,
                ge.getUrl(), OrderBean.OrderList.class, listener, errorListener);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }

    /**
     * ORDER Listener
     */
    public class OrderResponse implements Response.Listener<OrderBean.OrderList> {

        private RequestStatus status;

        public OrderResponse(RequestStatus status) {
            this.status = status;
        }

        @Override
        public void onResponse(OrderBean.OrderList response) {
            List<OrderBean> orderBeans = null;

            try {
                Activity activity = getActivity();
                // Returning here still runs the finally block, so onOrderListEnd gets a null list
                // (handled as an empty page) and the in-flight flag is cleared.
                if (activity == null) {
                    return;
                }

                // The message is only shown as a toast; processing continues and the order list is
                // still read from the response.
                if (response.isError() && !StringUtil.isNull(response.getMessage())) {
                    SimpleToast.showErrorToast(activity, response.getMessage(), Toast.LENGTH_LONG);
                }

                // When ResponseUtil reports that a login is needed, the login screen is started,
                // but the list below is still applied.
                boolean isNeed = ResponseUtil.needToLogin(activity, response);
                if (isNeed) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ForceLoginActivity.class);
                    activity.startActivity(intent);
                }

                orderBeans = response.getUserOrders();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after an exception or an early return as well, so every response reaches
                // onOrderListEnd and clears the in-flight flag.
                onOrderListEnd(status, orderBeans);
                mRequestingOrNot = false;
            }
        }
    }

    /**
     * 订单列表响应处理
     * 
     * @param status
     * @param orderList
     */
    public synchronized void onOrderListEnd(RequestStatus status, List<OrderBean> orderList) {
        // An INIT or REFRESH result drops every pending timer run. The buildEntity call further
        // down then schedules a fresh chain from the new countdowns. A LOADING result keeps the
        // existing chains and may add another one.
        if (status != RequestStatus.LOADING && mTimerHandler != null) {
            mTimerHandler.removeCallbacksAndMessages(null);
        }
        // Null or empty orders. INIT shows the empty view and keeps the list hidden. REFRESH ends
        // the pull with refreshFinish(1) and clears all rows. LOADING marks the end of the list
        // and shows the NONE footer.
        if (orderList == null || orderList.size() == 0) {
            if (status == RequestStatus.INIT) {
                mPageNumber = 1;
                mEmptyView.setVisibility(View.VISIBLE);
                NetworkLoadingManager.hideLoadingView(getView());
                mPullView.setVisibility(View.GONE);
                mAdapter.setDataSet(null);
            } else if (status == RequestStatus.REFRESH) {
                mPageNumber = 1;
                mNoMoeItems = false;
                mPullView.refreshFinish(1);
                mAdapter.setDataSet(null);
            } else if (status == RequestStatus.LOADING) {
                // Undoes the increment made in getOrderList, so page 3 goes back to 2, matching
                // the last page that had orders.
                if (mPageNumber >= 2) {
                    mPageNumber--;
                }
                mNoMoeItems = true;
                mFooter.setState(FooterViewController.State.NONE);
            }
            return;
        }

        ArrayList<OrderEntity> dataSet = null;
        // Orders are present. INIT and REFRESH replace all rows and reset paging, while LOADING
        // appends the new page's rows to those already shown.
        if (status == RequestStatus.INIT) {
            mPageNumber = 1;
            mNoMoeItems = false;

            dataSet = new ArrayList<OrderEntity>();
            dataSet = buildEntity(orderList);

            mEmptyView.setVisibility(View.GONE);
            NetworkLoadingManager.hideLoadingView(getView());
            mPullView.setVisibility(View.VISIBLE);

            mAdapter.setDataSet(dataSet);
        } else if (status == RequestStatus.REFRESH) {
            mPageNumber = 1;
            mNoMoeItems = false;

            dataSet = new ArrayList<OrderEntity>();
            dataSet = buildEntity(orderList);

            // A successful refresh finishes the pull with 0, where an empty or failed refresh
            // passes 1.
            mPullView.refreshFinish(0);

            mAdapter.setDataSet(dataSet);
        } else if (status == RequestStatus.LOADING) {

            dataSet = new ArrayList<OrderEntity>();
            dataSet = buildEntity(orderList);

            mAdapter.addDataSet(dataSet);
        }
    }

    /**
     * Flattens orders into one OrderEntity per item, in input order. Each row repeats its order's
     * and provider's fields beside the item's own, so an order with 2 providers of 3 items each
     * yields 6 rows. It also schedules timer runs for items of orders with a positive fsCountDown,
     * a non-empty fsUnitPrice and status 0.
     */
    public ArrayList<OrderEntity> buildEntity(List<OrderBean> orderList) {
        ArrayList<OrderEntity> dataSet = new ArrayList<OrderEntity>();
        // With a null list, the result is empty and no timer is started.
        if (orderList == null) {
            return dataSet;
        }

        // Keyed by fsCountDown, so entries come out in ascending countdown order. Qualifying
        // items with the same countdown share one key and are kept together in its list.
        TreeMap<Long, List<OrderIdAndSkuId>> map = new TreeMap<Long, List<OrderIdAndSkuId>>();
        for (OrderBean orderBean : orderList) {
            for (ProviderOrderItemBean providerOrderItemBean : orderBean.providerOrderItems) {
                for (OrderItemBean orderItemBean : providerOrderItemBean.orderItems) {
                    OrderEntity entity = new OrderEntity();
                    entity.setOrderId(orderBean.orderId);
                    entity.setSerialNo(orderBean.serialNo);
                    entity.setCreateTime(orderBean.createTime);
                    entity.setTotalShippingFee(orderBean.totalShippingFee);
                    entity.setOrderTotalPrice(orderBean.orderTotalPrice);
                    entity.setCoupon(orderBean.coupon);
                    entity.setActualPay(orderBean.actualPay);
                    entity.setStatusDescription(orderBean.statusDescription);
                    entity.setStatus(orderBean.status);
                    entity.setCountryId(orderBean.countryId);
                    entity.setCountry(orderBean.country);
                    entity.setProvinceId(orderBean.provinceId);
                    entity.setProvince(orderBean.province);
                    entity.setCityId(orderBean.cityId);
                    entity.setCity(orderBean.city);
                    entity.setDistrictId(orderBean.districtId);
                    entity.setRecipients(orderBean.recipients);
                    entity.setMobile(orderBean.mobile);
                    entity.setTelephone(orderBean.telephone);
                    entity.setPostcode(orderBean.postcode);
                    entity.setAddress(orderBean.address);
                    entity.setCurrencySymbol(orderBean.currencySymbol);
                    entity.setProviderId(providerOrderItemBean.providerId);
                    entity.setProviderName(providerOrderItemBean.providerName);
                    entity.setOrderSkuMappingId(orderItemBean.orderSkuMappingId);
                    entity.setProductId(orderItemBean.productId);
                    entity.setSkuId(orderItemBean.skuId);
                    entity.setTitle(orderItemBean.title);
                    entity.setOriginalPrice(orderItemBean.originalPrice);
                    entity.setOrderPrice(orderItemBean.orderPrice);
                    entity.setQuantity(orderItemBean.quantity);
                    entity.setCommented(orderItemBean.commented);
                    entity.setEstimatedArrive(orderItemBean.estimatedArrive);
                    entity.setSnapshot(orderItemBean.snapshot);
                    entity.setSkuAttributes(orderItemBean.skuAttributes);
                    entity.setShippingType(orderItemBean.shippingType);
                    entity.setMinShippingDays(orderItemBean.minShippingDays);
                    entity.setMaxShippingDays(orderItemBean.maxShippingDays);
                    entity.setFsCountDown(orderBean.fsCountDown);
                    entity.setFsUnitPrice(orderBean.fsUnitPrice);
                    // The elapsedRealtime at which the countdown ends, in the same milliseconds
                    // used for postDelayed: 50000 now plus an fsCountDown of 30000 gives 80000.
                    // elapsedRealtime keeps counting during sleep and ignores wall-clock changes.
                    long localEndTime = SystemClock.elapsedRealtime() + orderBean.fsCountDown;
                    entity.setLocalEndTime(localEndTime);
                    entity.setPaypalExpressPay(orderBean.paypalExpressPay);

                    // Every item of a qualifying order is queued under that order's countdown, so
                    // an order with 2 items adds two entries under the same key.
                    if (orderBean.fsCountDown > 0 && !StringUtil.isNull(orderBean.fsUnitPrice)
                            && entity.getStatus() == 0) {
                        OrderIdAndSkuId idAndSkuId = new OrderIdAndSkuId();
                        idAndSkuId.orderId = orderBean.orderId;
                        idAndSkuId.skuId = orderItemBean.skuId;
                        List<OrderIdAndSkuId> ids = map.get(orderBean.fsCountDown);
                        if (ids == null) {
                            ids = new ArrayList<OrderIdAndSkuId>();
                            map.put(orderBean.fsCountDown, ids);
                        }
                        ids.add(idAndSkuId);
                    }

                    dataSet.add(entity);
                }
            }
        }

        // Counting first sizes the three parallel arrays exactly, one slot per queued item.
        int count = 0;
        for (List<OrderIdAndSkuId> ids : map.values()) {
            count += ids.size();
        }
        String[] skuIds = new String[count];
        String[] orderIds = new String[count];
        long[] triggerTimes = new long[count];

        // Walks the TreeMap in ascending key order, so the arrays come out sorted by trigger time:
        // key 5000 with [A, B] and key 12000 with [C] give triggerTimes 5000, 5000, 12000 and
        // skuIds A, B, C.
        int i = 0;
        Set<Map.Entry<Long, List<OrderIdAndSkuId>>> entrySet = map.entrySet();
        for (Map.Entry<Long, List<OrderIdAndSkuId>> entry : entrySet) {
            for (OrderIdAndSkuId idAndSkuId : entry.getValue()) {
                skuIds[i] = idAndSkuId.skuId;
                orderIds[i] = idAndSkuId.orderId;
                triggerTimes[i] = entry.getKey();
                i++;
            }
        }
        // Each call with at least one qualifying item starts a new timer chain. Chains from
        // earlier calls are cancelled when an INIT or REFRESH response arrives.
        setTimerToUpdateUI(triggerTimes, skuIds, orderIds);

        return dataSet;
    }

    public class OrderError implements Response.ErrorListener {

        /**
         * Set by getOrderList right after construction. A status that matches no branch only
         * clears the flag.
         */
        private RequestStatus status;

        @Override
        public void onErrorResponse(VolleyError error) {
            // Clearing the flag lets the user retry by pulling or scrolling. A failed next page
            // restores the page number and hides the footer, and a failed first load or refresh
            // ends its loading state.
            mRequestingOrNot = false;
            if (status == RequestStatus.LOADING) {
                if (mPageNumber >= 2) {
                    mPageNumber--;
                }
                mFooter.setState(FooterViewController.State.GONE);
            } else if (status == RequestStatus.INIT) {
                NetworkLoadingManager.hideLoadingView(getView());
                mPullView.setVisibility(View.VISIBLE);
            } else if (status == RequestStatus.REFRESH) {
                mPullView.refreshFinish(1);
            }
        }
    }

    /**
     * 显示paypal支付方式处理
     * 
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYPAL) {
            if (resultCode == Activity.RESULT_OK) {
                // The PayPal SDK returns the confirmation under this extra. The focus dialog stays
                // up on success until SuccessResponse or SuccessError dismisses it after the
                // server post.
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null && confirm.getProofOfPayment() != null) {
                    String sessionId = confirm.getProofOfPayment().getPaymentId();
                    postPaySuccess(sessionId);
                } else {
                    // 支付失败
                    dismissFocusDialog();
                    SimpleToast.showErrorToast(app, getString(R.string.pay_failed), Toast.LENGTH_LONG);
                    postPayErrorLog("The PaymentConfirmation of PayPal is null.");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled.
                dismissFocusDialog();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                // The extras were invalid;
                dismissFocusDialog();

                // Piwik
                PiwikCore piwikCore = new PiwikCore();
                // Order id and payment method are read from the adapter for the failure event.
                piwikCore.viewPayFailed(mAdapter.getOrderId(), mAdapter.getPaymentMethod());
                postPayErrorLog("The PayPal is invalid.");
            }
        } else if (requestCode == REQUEST_CODE_SUCCESS) {
            dismissFocusDialog();

            mRequestingOrNot = true;
            NetworkLoadingManager.showLoadingView(getView());
            mPullView.setVisibility(View.GONE);

            getOrderList(RequestStatus.INIT);
        } else if (requestCode == REQUEST_CODE_PAYMENT_WEB) {
            dismissFocusDialog();

            mRequestingOrNot = true;
            NetworkLoadingManager.showLoadingView(getView());
            mPullView.setVisibility(View.GONE);

            getOrderList(RequestStatus.INIT);
        } else if (requestCode == REQUEST_CODE_COMMENT) {
            dismissFocusDialog();

            mRequestingOrNot = true;
            NetworkLoadingManager.showLoadingView(getView());
            mPullView.setVisibility(View.GONE);

            getOrderList(RequestStatus.INIT);
        } else if (requestCode == REQUEST_CODE_ADD_RATING) {
            dismissFocusDialog();

            mRequestingOrNot = true;
            NetworkLoadingManager.showLoadingView(getView());
            mPullView.setVisibility(View.GONE);

            getOrderList(RequestStatus.INIT);
        } else if (requestCode == REQUEST_CODE_ORDER_RATING) {
            dismissFocusDialog();

            mRequestingOrNot = true;
            NetworkLoadingManager.showLoadingView(getView());
            mPullView.setVisibility(View.GONE);

            getOrderList(RequestStatus.INIT);
        } else if (requestCode == REQUEST_CODE_PAYPAL_EXPRESS) {
            dismissFocusDialog();

            mRequestingOrNot = true;
            NetworkLoadingManager.showLoadingView(getView());
            mPullView.setVisibility(View.GONE);

            getOrderList(RequestStatus.INIT);
        }
    }

    /**
     * 调用Paypal成功后，提交服务器处理
     * 
     * @param paypalSessionId
     */
    public void postPaySuccess(String paypalSessionId) {
        HttpMethod api = new HttpMethod();
        // The user id comes from UserInfoBean, and the order id and price are read from the
        // adapter when this is called, so the adapter must still hold the order being paid.
        HttpMethod.HttpPostEntity pe = api.postPaySuccess(paypalSessionId, UserInfoBean.getResource(app).getUserId(),
                mAdapter.getOrderId(), mAdapter.getOrderPrice());
        SuccessResponse listener = new SuccessResponse();
        SuccessError errorListener = new SuccessError();

        // Both the success and the failure paths of this request dismiss the focus dialog.
        GsonRequest<String> request = new GsonRequest<String>(Request.Method.POST, pe.getUrl(), pe.getParams(),
                String.class, listener, errorListener);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
    }

    public class SuccessError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure while confirming is shown as a payment failure and sent to the
            // error log.
            dismissFocusDialog();
            SimpleToast.showErrorToast(app, getString(R.string.pay_failed), Toast.LENGTH_LONG);
            postPayErrorLog("Error is " + error.toString());
        }
    }

    /**
     * Paypal Listener
     */
    public class SuccessResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            dismissFocusDialog();

            try {
                // An empty or null body, as judged by StringUtil.isNull, counts as success; any
                // other body is treated as a failure message and logged as is.
                if (StringUtil.isNull(response)) {
                    // piwik
                    PiwikCore piwikCore = new PiwikCore();
                    piwikCore.goalPaySuccess();
                    piwikCore.viewPaySuccess(mAdapter.getOrderId(), mAdapter.getPaymentMethod());

                    Intent intent = new Intent(getActivity(), PaySucceedActivity.class);
                    intent.putExtra("IsFinishSelf", false);
                    // Started with REQUEST_CODE_SUCCESS, so leaving the success screen reloads the
                    // order list. If getActivity() is null, the exception lands in the catch block
                    // and is reported as a payment failure.
                    getActivity().startActivityFromFragment(MyOrdersFragment.this, intent, REQUEST_CODE_SUCCESS);
                    getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
                } else {
                    // 支付失败
                    SimpleToast.showErrorToast(app, getString(R.string.pay_failed), Toast.LENGTH_LONG);
                    postPayErrorLog(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 支付失败
                SimpleToast.showErrorToast(app, getString(R.string.pay_failed), Toast.LENGTH_LONG);
                postPayErrorLog("Exception is " + e.getMessage());
            }
        }
    }

    public void payWithPaypal(String orderId, String paymentMethod, String paypalUrl) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(app, PaypalActivity.class);
        intent.putExtra("Id", orderId);
        intent.putExtra("PayMethod", paymentMethod);
        intent.putExtra("IsFinishSelf", false);
        intent.putExtra("PaypalUrl", paypalUrl);
        // Shares REQUEST_CODE_PAYMENT_WEB with card payment, so returning from either screen
        // reloads the list whatever the result code.
        activity.startActivityFromFragment(this, intent, REQUEST_CODE_PAYMENT_WEB);
        activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
    }

    /**
     * Same flow as payWithPaypal, but it passes the amount and currency symbol as strings to
     * CreditCardActivity.
     */
    public void payWithCreditCard(String orderId, String paymentMethod, String actualPay, String symbol) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(app, CreditCardActivity.class);
        intent.putExtra("Id", orderId);
        intent.putExtra("PayMethod", paymentMethod);
        intent.putExtra("IsFinishSelf", false);
        intent.putExtra("Price", actualPay);
        intent.putExtra("Symbol", symbol);
        activity.startActivityFromFragment(this, intent, REQUEST_CODE_PAYMENT_WEB);
        activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
    }

    /**
     * 提交支付失败的信息
     */
    public void postPayErrorLog(String responseData) {
        String userId = UserInfoBean.getResource(app).getUserId();
        String content = responseData;
        // The content is the caller's text unchanged, such as a server body, an exception message
        // or a fixed note, tagged with the android source.
        String source = "android";

        HttpMethod api = new HttpMethod();
        HttpMethod.HttpPostEntity pe = api.postPayErrorLog(userId, content, source);
        LogResponse listener = new LogResponse();
        // LogResponse and LogError ignore the outcome, so a failed log post is dropped without
        // notice.
        LogError errorListener = new LogError();

        GsonRequest<String> request = new GsonRequest<String>(Request.Method.POST, pe.getUrl(), pe.getParams(),
                String.class, listener, errorListener);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
    }

    public class LogResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

        }
    }

    public class LogError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    public void showFocusDialog() {
        // A new dialog is built only when none is showing, so repeated calls show a single dialog.
        if (mFocusDialog == null || !mFocusDialog.isShowing()) {
            mFocusDialog = new FocusDialog(getActivity(), R.string.authenticating);
            mFocusDialog.show();
        }
    }

    public void dismissFocusDialog() {
        if (mFocusDialog != null && mFocusDialog.isShowing()) {
            mFocusDialog.dismiss();
        }
        // The reference is always dropped, so the next showFocusDialog builds a new dialog.
        mFocusDialog = null;
    }

    @Override
    public void onClick(View v) {
        // Both buttons leave the screen through the activity's back handling, and do nothing while
        // the fragment is detached.
        switch (v.getId()) {
        case R.id.back_ImageButton:
            Activity activity1 = getActivity();
            if (activity1 != null) {
                activity1.onBackPressed();
            }
            break;
        case R.id.startShopping_Button:
            Activity activity2 = getActivity();
            if (activity2 != null) {
                activity2.onBackPressed();
            }
            break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshView) {
        // While a request is in flight, the pull is finished without reloading.
        if (!mRequestingOrNot) {
            // Setting the flag before the request makes a load-next during the refresh do nothing.
            mRequestingOrNot = true;
            getOrderList(RequestStatus.REFRESH);
        } else {
            pullToRefreshView.refreshFinish(1);
        }
    }

    @Override
    public void onLoadNext() {
        // Skips when the end of the list has been reached or any list request is outstanding. The
        // footer shows LOADING until a result arrives.
        if (!mNoMoeItems && !mRequestingOrNot) {
            mRequestingOrNot = true;
            mFooter.setState(FooterViewController.State.LOADING);
            getOrderList(RequestStatus.LOADING);
        }
    }

    /**
     * Handles one trigger entry per run, walking the sorted arrays. The fragment is held weakly,
     * so a pending post does not keep it alive.
     */
    static final class UpdateUIRunnable implements Runnable {
        final WeakReference<MyOrdersFragment> weakRefToParent;
        final Handler handler;
        final long[] triggerTimes;
        final String[] skuIds;
        final String[] orderIds;
        /**
         * Index of the entry this run handles; it starts at 0 and is advanced in finally.
         */
        public int position;

        public UpdateUIRunnable(MyOrdersFragment outerFragment, long[] triggerTimes, String[] skuIds,
                String[] orderIds, Handler handler) {
            this.weakRefToParent = new WeakReference<MyOrdersFragment>(outerFragment);
            this.handler = handler;
            this.triggerTimes = triggerTimes;
            this.skuIds = skuIds;
            this.orderIds = orderIds;
            this.position = 0;
        }

        public void scheduleNextRun(long delayMillis) {
            handler.postDelayed(this, delayMillis);
        }

        @Override
        public void run() {
            try {
                MyOrdersFragment outerFragment = weakRefToParent.get();
                // Returning here still runs finally, which schedules the next entry, and each
                // later run then returns here too.
                if (outerFragment == null || outerFragment.hasBeenDestroyed()) {
                    return;
                }

                // The arrays built by buildEntity all have the same length, so this index is valid
                // for orderIds as well.
                if (skuIds != null && position < skuIds.length) {
                    outerFragment.postTimeOutLightingDeal(skuIds[position], orderIds[position]);
                }

                // Each run reloads from page one. When that reload succeeds, onOrderListEnd
                // removes the rest of this chain and buildEntity starts a new one from the
                // server's countdowns.
                outerFragment.mRequestingOrNot = true;
                NetworkLoadingManager.showLoadingView(outerFragment.getView());
                outerFragment.mPullView.setVisibility(View.GONE);
                outerFragment.getOrderList(RequestStatus.INIT);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Done in finally, so an exception for one entry does not stop the remaining ones.
                // The next delay is the gap to the previous trigger time, counted from when this
                // run finishes.
                this.position++;
                // With times 5000, 5000 and 12000, entry 0 fires 5000 ms after scheduling, entry 1
                // with no delay after it, and entry 2 7000 ms later.
                if (triggerTimes != null && position < triggerTimes.length) {
                    scheduleNextRun(triggerTimes[position] - triggerTimes[position - 1]);
                }
            }
        }
    }

    public void postTimeOutLightingDeal(String skuId, String orderId) {
        HttpMethod api = new HttpMethod();
        HttpMethod.HttpPostEntity pe = api.postLightDealTimeOut(skuId, "1", orderId);
        TimeOutResponse listener = new TimeOutResponse();
        TimeOutError errorListener = new TimeOutError();

        GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, pe.getUrl(),
                pe.getParams(), BasicMessage.class, listener, errorListener);
        // TimeOutResponse and TimeOutError ignore the outcome; the run that sent this also reloads
        // the list.
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
    }

    public class TimeOutResponse implements Response.Listener<BasicMessage> {

        @Override
        public void onResponse(BasicMessage response) {

        }
    }

    public class TimeOutError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Item queued in buildEntity's TreeMap for a flash-sale countdown, one per item of a
     * qualifying order.
     */
    public class OrderIdAndSkuId {
        public String skuId;

        public String orderId;
    }

    private void setTimerToUpdateUI(long[] triggerTimes, String[] skuIds, String[] orderIds) {
        // Empty arrays, meaning no qualifying items, schedule nothing.
        if (triggerTimes == null || triggerTimes.length == 0) {
            return;
        }

        if (mTimerHandler == null) {
            mTimerHandler = new Handler();
        }
        UpdateUIRunnable runnable = new UpdateUIRunnable(MyOrdersFragment.this, triggerTimes, skuIds, orderIds,
                mTimerHandler);
        // The first run fires triggerTimes[0] ms from now, the smallest countdown; every later gap
        // is scheduled by the run before it.
        runnable.scheduleNextRun(triggerTimes[0]);
    }

    public boolean hasBeenDestroyed() {
        return mDestroyed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timer posts are not removed here; each remaining run returns at its
        // hasBeenDestroyed check.
        mDestroyed = true;
        mAdapter.clearDataSet();
    }
}
