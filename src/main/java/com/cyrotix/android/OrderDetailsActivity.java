/*
 * Shows one order's details and lets the user pay for it or confirm its receipt. Loading runs
 * getOrderDetail into DetailResponse, which flattens the items, sets the bottom bar and, for most
 * statuses, also fetches completed-order pay info; onComplete counts the finished loads and shows
 * the list once two have come in. The bottom button either confirms receipt through a two-step
 * dialog and postConfirm, or fetches pay methods and hands off to the PayPal SDK, a web checkout
 * screen or a card screen. Results come back through onActivityResult, which posts PayPal
 * confirmations to the server and reloads the order after other successful results. A shared focus
 * dialog covers the pay and confirm steps, and requests are queued under per-kind tags that
 * onDestroy uses to cancel pending loads.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.adapter.OrdersDetailsAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.CompletedOrderPayInfoBean;
import com.cyrotix.bean.OrderBean;
import com.cyrotix.bean.OrderDetailBean;
import com.cyrotix.bean.OrderDetailEntity;
import com.cyrotix.bean.OrderItemBean;
import com.cyrotix.bean.PayInfoBean;
import com.cyrotix.bean.PayInfoSkuBean;
import com.cyrotix.bean.PayMethodBean;
import com.cyrotix.bean.ProviderOrderItemBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.MuliAlertDialog;
import com.cyrotix.view.PayMethodDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the back image button and the pay-or-confirm button, while the
 * receipt-confirm dialog uses the separate confirmListener. The caller must pass a parcelable
 * OrderBean under the extra "bean".
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. PAYMENT
     * returns a PayPal SDK confirmation that still has to be posted to the server; the other codes
     * only lead to a refetch of the order on RESULT_OK.
     */
    public static final int REQUEST_CODE_PAYMENT = 102;
    public static final int REQUEST_CODE_SUCCESS = 103;
    public static final int REQUEST_CODE_PAYMENT_WEB = 104;
    public static final int REQUEST_CODE_COMMENT = 105;
    public static final int REQUEST_CODE_PAYPAL_EXPRESS = 106;

    /**
     * Request-queue tags, one per request kind, so each kind can be cancelled on its own: 1 order
     * detail, 2 completed pay info, 3 pay-success post, 4 error log, 5 pay info for the SDK, 6
     * receipt confirm, 7 pay methods.
     */
    public final String TAG = OrderDetailsActivity.class.getName();
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
    public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
    public final String TAG_REQUEST_CANCEL_5 = TAG + "$5";
    public final String TAG_REQUEST_CANCEL_6 = TAG + "$6";
    public final String TAG_REQUEST_CANCEL_7 = TAG + "$7";

    /**
     * Number of onComplete calls needed before the list is shown. DetailResponse supplies one or
     * two of them and the pay-info callbacks supply the rest. Once the counter reaches this value
     * it is pinned there.
     */
    private final int REQUEST_COUNT = 2;
    private int currentCompletedCount = 0;

    private AppAllBuy app;
    private boolean mDestroyed = false;

    /**
     * Order passed in by the caller; only its orderId is used here, to fetch the details.
     */
    private OrderBean mOrderBean;
    /**
     * Latest server copy of the order, null until the first DetailResponse. Its status decides the
     * bottom bar and what the pay-or-confirm button does.
     */
    private OrderDetailBean mOrderDetailBean;
    private OrdersDetailsAdapter mAdapter;
    /**
     * Flat item rows built from mOrderDetailBean by setOrderDeatailEntity and handed to the
     * adapter in onComplete.
     */
    private List<OrderDetailEntity> mOrderEntity;
    private View mLoadingView;
    private ListView mListView;
    private View bottomLinearLayout;
    private TextView orderTotalTextView;
    private Button payOrConfirmButton;
    /**
     * Payment method text from the completed-order pay info, passed to the adapter. It is not
     * fetched for statuses 0 and 4.
     */
    private String paymentMethod;
    private FocusDialog mFocusDialog;
    /**
     * Amount taken from the SDK pay info, so postPaySuccess reports the same figure the PayPal
     * payment was built with.
     */
    private String mActualPay;
    /**
     * Id of the method picked in the pay dialog, reused for routing, analytics and failure logs.
     */
    private String mPayMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);

        findViewById(R.id.back_ImageButton).setOnClickListener(this);
        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);

        // Without the "bean" extra, mOrderBean stays null and all the setup below is skipped, so
        // nothing is loaded.
        if (getIntent() != null) {
            mOrderBean = (OrderBean) getIntent().getParcelableExtra("bean");
        }

        if (mOrderBean != null) {
            mLoadingView = findViewById(R.id.loading_View);
            mListView = (ListView) findViewById(R.id.listView);
            mAdapter = new OrdersDetailsAdapter(app, this);
            bottomLinearLayout = findViewById(R.id.bottom_LinearLayout);
            orderTotalTextView = (TextView) findViewById(R.id.orderTotal_TextView);
            payOrConfirmButton = (Button) findViewById(R.id.payOrConfirm_Button);

            mListView.setAdapter(mAdapter);
            payOrConfirmButton.setOnClickListener(this);

            // The loading view covers the list until onComplete. The bottom bar stays hidden until
            // setBottomStatus decides from the fetched status.
            NetworkLoadingManager.showLoadingView(mLoadingView);
            getOrderDetail();
            bottomLinearLayout.setVisibility(View.GONE);

            // Logs a screen view for Google Analytics and an order-detail view in Piwik, keyed by
            // order id.
            new GoogleAnalyticsCore().setupAppview(app, OrderDetailsActivity.class);
            new PiwikCore().viewOrderDetail(mOrderBean.orderId);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return from the stopped state refetches the order.
        reload();
    }

    public void reload() {
        UserInfoBean userInfoBean = UserInfoBean.getResource(app);
        // Refetches only for a logged-in user. Because the onComplete counter is already pinned at
        // REQUEST_COUNT after the first load, the list reappears on the first onComplete of this
        // reload.
        if (mOrderBean != null && userInfoBean != null && userInfoBean.isLogined()) {
            mListView.setVisibility(View.GONE);
            NetworkLoadingManager.showLoadingView(mLoadingView);
            getOrderDetail();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_ImageButton:
            // When the activity manager reports no earlier activity, MainActivity is started
            // before finishing so that it is left behind this screen.
            boolean isExistPre = app.getActivityManager().isExistPreActivity();
            if (!isExistPre) {
                Intent mIntent = new Intent(this, MainActivity.class);
                startActivity(mIntent);
                finish();
                return;
            }
            finish();
            break;
        case R.id.payOrConfirm_Button:
            if (mOrderDetailBean != null) {
                // Status 2 opens the receipt-confirm dialog. Status 0 starts payment by fetching
                // the pay methods behind a focus dialog. Any other status ignores the click.
                if (mOrderDetailBean.status == 2) {
                    confirmListener.onClick(v);
                } else if (mOrderDetailBean.status == 0) {
                    new PiwikCore().eventOrderDetailOnPay(mOrderDetailBean.orderId);

                    showFocusDialog();
                    getPayMethod();
                }
            }
            break;
        default:
            break;
        }
    }

    public void showFocusDialog() {
        // Creates a dialog only when none is showing, so nested steps that call this again reuse
        // the visible one instead of stacking a second.
        if (mFocusDialog == null || !mFocusDialog.isShowing()) {
            mFocusDialog = new FocusDialog(this, R.string.authenticating);
            mFocusDialog.show();
        }
    }

    public void dismissFocusDialog() {
        if (mFocusDialog != null && mFocusDialog.isShowing()) {
            mFocusDialog.dismiss();
        }
    }

    /**
     * The result goes to MethodResponse or MethodError, and each of them dismisses the focus
     * dialog opened in onClick.
     */
    public void getPayMethod() {
        HttpMethod httpMethod = new HttpMethod();
        HttpGetEntity httpGet = httpMethod.getPayMethod();
        MethodResponse r = new MethodResponse();
        MethodError e = new MethodError();
        GsonRequest<PayMethodBean.PayMethod> gsonRequest = new GsonRequest<PayMethodBean.PayMethod>(Method.GET,
                httpGet.getUrl(), PayMethodBean.PayMethod.class, r, e);
        app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_7);
    }

    @Override
    public void onBackPressed() {
        // Uses the same routing as the back image button in onClick.
        boolean isExistPre = app.getActivityManager().isExistPreActivity();
        if (!isExistPre) {
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
            finish();
            return;
        }
        finish();
    }

    public class MethodResponse implements Listener<PayMethodBean.PayMethod> {

        @Override
        public void onResponse(PayMethodBean.PayMethod response) {
            // A null response throws on getObject. The NPE is caught so list stays null, and
            // finally then dismisses the dialog and shows the failure toast instead of the method
            // picker.
            List<PayMethodBean> list = null;
            try {
                list = response.getObject();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                dismissFocusDialog();
                if (list != null) {
                    showPaymentMethodsDialog(list);
                } else {
                    SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
                }
            }
        }
    }

    public class MethodError implements ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissFocusDialog();
            SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
        }
    }

    /**
     * Reads mOrderDetailBean, so it must run after a detail load. The dialog hands back the chosen
     * method together with the order id, amount and symbol it was built with.
     */
    public void showPaymentMethodsDialog(List<PayMethodBean> list) {
        PayMethodDialog mDialog = new PayMethodDialog(this, list, mOrderDetailBean.orderId, mOrderDetailBean.actualPay,
                mOrderDetailBean.currencySymbol);
        mDialog.setOnCancelListener(new PayMethodDialog.OnCancelListener() {

            @Override
            public void onCancel(PayMethodBean bean, String orderId, String actualPay, String currencySymbol) {
                // A null bean means the picker closed without a choice, so only the focus dialog
                // has to go.
                if (bean == null) {
                    dismissFocusDialog();
                } else {
                    mPayMethod = bean.getId();
                    boolean isNative = bean.isUseNative();
                    // Routes by id. "paypal" with native support builds an SDK payment from server
                    // pay info through getOrderInfo. "paypal" without native support opens the web
                    // checkout URL. Every other id goes to the card screen with the amount and
                    // currency symbol.
                    if (mPayMethod.equals("paypal")) {
                        if (isNative) {
                            showFocusDialog();
                            getOrderInfo();
                        } else {
                            payWithPaypal(mPayMethod, bean.getCheckOutUrl());
                        }
                    } else {
                        payWithCreditCard(mPayMethod, actualPay, currencySymbol);
                    }

                    // Pay-view analytics are logged after the chosen route has started, for every
                    // route.
                    new GoogleAnalyticsCore().setupAppview(app, "PayActivity");
                    new PiwikCore().viewPay(mOrderDetailBean.orderId, mPayMethod);
                }
            }
        });

        mDialog.show();
    }

    /**
     * Fetches the per-SKU breakdown that InfoListener turns into a PayPalPayment.
     */
    public void getOrderInfo() {
        HttpMethod httpMethod = new HttpMethod();
        HttpGetEntity httpGet = httpMethod.getPlaceInfo(mOrderDetailBean.orderId);
        InfoListener r = new InfoListener();
        InfoError e = new InfoError();
        GsonRequest<PayInfoBean.PayInfo> gsonRequest = new GsonRequest<PayInfoBean.PayInfo>(Method.GET,
                httpGet.getUrl(), PayInfoBean.PayInfo.class, r, e);
        app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_5);
    }

    public class InfoListener implements Listener<PayInfoBean.PayInfo> {

        @Override
        public void onResponse(PayInfoBean.PayInfo response) {
            // Any failure while building the payment lands in the catch, which prints the trace
            // and dismisses the focus dialog. Examples are a null response, an empty SKU list or a
            // non-numeric amount.
            try {
                List<PayPalItem> paypalItems = new ArrayList<PayPalItem>();
                PayInfoBean mPayInfoBean = response.getPayInfo();

                List<PayInfoSkuBean> list = mPayInfoBean.getSkus();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    PayInfoSkuBean bean = list.get(i);
                    String skuName = bean.getSkuName();
                    // Names over 120 characters are cut to their first 119, so a 150-character
                    // name is sent as its first 119 characters.
                    if (skuName.length() > 120) {
                        skuName = skuName.substring(0, 119);
                    }
                    PayPalItem item = new PayPalItem(skuName, bean.getQuantity(),
                            new BigDecimal(bean.getUnitPrice()), bean.getCurrentyCode(), bean.getSkuNo());
                    paypalItems.add(item);
                }
                String couponPrice = mPayInfoBean.getCoupon();
                // A coupon is added as one negative-priced item, so a coupon of "5.00" becomes an
                // item at -5.00, priced in the first SKU's currency code. Empty coupons and zero
                // coupons are skipped.
                if (!StringUtil.isNull(couponPrice) && Double.valueOf(couponPrice).doubleValue() != 0.0) {
                    PayPalItem couponItem = new PayPalItem(new String("coupon"), 1, new BigDecimal("-" + couponPrice),
                            list.get(0).getCurrentyCode(), new String("coupon"));
                    paypalItems.add(couponItem);
                }
                String logisticsFee = mPayInfoBean.getLogisticsFee();
                // The logistics fee becomes a positive line item under the same rules: it is
                // skipped when empty or zero and priced in the first SKU's currency.
                if (!StringUtil.isNull(logisticsFee) && Double.valueOf(logisticsFee).doubleValue() != 0.0) {
                    PayPalItem logisticsFeeItem = new PayPalItem(new String("LogisticsFee"), 1,
                            new BigDecimal(logisticsFee), list.get(0).getCurrentyCode(), new String("LogisticsFee"));
                    paypalItems.add(logisticsFeeItem);
                }

                String itemName = "";
                // The payment's short description is the first item's possibly truncated name, or
                // empty when there are no SKUs.
                if (list.size() > 0) {
                    itemName = paypalItems.get(0).getName();
                }
                mActualPay = mPayInfoBean.getActualPay();
                // The total comes from the server's actualPay, not from the sum of the items.
                // "sale" is passed to the SDK as the payment intent.
                PayPalPayment payPalPayment = new PayPalPayment(new BigDecimal(mActualPay),
                        mPayInfoBean.getCurrentyCode(), itemName, "sale");
                payPalPayment.items(paypalItems.toArray(new PayPalItem[paypalItems.size()]));
                Intent intent = new Intent(OrderDetailsActivity.this, PaymentActivity.class);
                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payPalPayment);
                // The SDK result returns to onActivityResult under REQUEST_CODE_PAYMENT, and the
                // focus dialog stays up until that result is handled.
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            } catch (Exception e) {
                e.printStackTrace();
                dismissFocusDialog();
            }
        }
    }

    public class InfoError implements ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissFocusDialog();
            SimpleToast.showErrorToast(app, R.string.pay_failed_tip, Toast.LENGTH_LONG);
        }
    }

    /**
     * Web checkout: PaypalActivity gets the order id, method id and checkout URL. Its result
     * returns under REQUEST_CODE_PAYMENT_WEB, where RESULT_OK reloads the order.
     */
    public void payWithPaypal(String id, String url) {
        Intent intent = new Intent();
        intent.setClass(app, PaypalActivity.class);
        intent.putExtra("Id", mOrderDetailBean.orderId);
        intent.putExtra("PayMethod", id);
        intent.putExtra("PaypalUrl", url);
        intent.putExtra("IsFinishSelf", true);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT_WEB);
        overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
    }

    /**
     * Card checkout: CreditCardActivity gets the order id, method, amount and symbol. It shares
     * REQUEST_CODE_PAYMENT_WEB with the web PayPal route, so both are handled by the same branch.
     */
    public void payWithCreditCard(String paymentMethod, String actualPay, String currencySymbol) {
        Intent intent = new Intent();
        intent.setClass(app, CreditCardActivity.class);
        intent.putExtra("Id", mOrderDetailBean.orderId);
        intent.putExtra("PayMethod", paymentMethod);
        intent.putExtra("IsFinishSelf", true);
        intent.putExtra("Price", actualPay);
        intent.putExtra("Symbol", currencySymbol);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT_WEB);
        overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SDK branch. RESULT_OK with a confirmation posts it to the server, and RESULT_OK without
        // one is logged as a failure. A cancel only drops the focus dialog, and invalid extras are
        // logged as well.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    postPaySuccess(confirm);
                } else {
                    new PiwikCore().viewPayFailed(mOrderDetailBean.orderId, mPayMethod);
                    postPayErrorLog("PaymentConfirmation is null", "android");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                dismissFocusDialog();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                dismissFocusDialog();
                postPayErrorLog("invalid", "android");
            }
        } else if (requestCode == REQUEST_CODE_SUCCESS) {
            // The success screen and the web and card checkouts dismiss the focus dialog whatever
            // the result. They refetch the order only on RESULT_OK.
            dismissFocusDialog();
            if (resultCode == RESULT_OK) {
                bottomLinearLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                NetworkLoadingManager.showLoadingView(mLoadingView);
                getOrderDetail();
            }
        } else if (requestCode == REQUEST_CODE_PAYMENT_WEB) {
            dismissFocusDialog();
            if (resultCode == RESULT_OK) {
                bottomLinearLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                NetworkLoadingManager.showLoadingView(mLoadingView);
                getOrderDetail();
            }
        } else if (requestCode == REQUEST_CODE_COMMENT) {
            if (resultCode == RESULT_OK) {
                bottomLinearLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                NetworkLoadingManager.showLoadingView(mLoadingView);
                getOrderDetail();
            }
        } else if (requestCode == REQUEST_CODE_PAYPAL_EXPRESS) {
            if (resultCode == RESULT_OK) {
                bottomLinearLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                NetworkLoadingManager.showLoadingView(mLoadingView);
                getOrderDetail();
            }
        }
    }

    /**
     * Reports the SDK payment id, user id, order id and mActualPay. SuccessResponse or
     * SuccessError then closes the focus dialog still shown from the native PayPal route.
     */
    public void postPaySuccess(PaymentConfirmation confirm) {
        HttpMethod httpMethod = new HttpMethod();
        HttpPostEntity mHttpPostEntity = httpMethod.postPaySuccess(confirm.getProofOfPayment().getPaymentId(),
                UserInfoBean.getResource(app).getUserId(), mOrderDetailBean.orderId, mActualPay);
        SuccessResponse r = new SuccessResponse();
        SuccessError e = new SuccessError();
        GsonRequest<String> gsonRequest = new GsonRequest<String>(Method.POST, mHttpPostEntity.getUrl(),
                mHttpPostEntity.getParams(), String.class, r, e);
        app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_3);
    }

    public class SuccessResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            dismissFocusDialog();
            // An empty or null body counts as success. Any other text is treated as the server's
            // error message and forwarded to postPayErrorLog.
            if (StringUtil.isNull(response)) {
                PiwikCore piwikCore = new PiwikCore();
                piwikCore.goalPaySuccess();
                piwikCore.viewPaySuccess(mOrderDetailBean.orderId, mPayMethod);

                bottomLinearLayout.setVisibility(View.GONE);
                // Marks the cached order as status 6 with the shipping title and redraws without
                // waiting for a refetch. The RESULT_OK of PaySucceedActivity later reloads the
                // order from the server.
                mOrderDetailBean.status = 6;
                mOrderDetailBean.statusDescription = app.getString(R.string.shipping_title);
                mAdapter.notifyDataSetChanged();

                Intent intent = new Intent(OrderDetailsActivity.this, PaySucceedActivity.class);
                intent.putExtra("IsFinishSelf", true);
                startActivityForResult(intent, REQUEST_CODE_SUCCESS);
                overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
            } else {
                Resources r = app.getResources();
                if (r != null) {
                    SimpleToast.showErrorToast(app, r.getString(R.string.pay_failed), Toast.LENGTH_LONG);
                }

                new PiwikCore().viewPayFailed(mOrderDetailBean.orderId, mPayMethod);
                postPayErrorLog(response, "android");
            }
        }
    }

    public class SuccessError implements ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure is only reported through the error log; no toast is shown here.
            dismissFocusDialog();
            postPayErrorLog(error.toString(), "android");
        }
    }

    /**
     * Sends a payment-failure report. Both of its listeners are empty, so the outcome is ignored.
     */
    public void postPayErrorLog(String content, String source) {
        HttpMethod httpMethod = new HttpMethod();
        HttpPostEntity mHttpPostEntity = httpMethod.postPayErrorLog(UserInfoBean.getResource(app).getUserId(), content,
                source);
        LogResponse r = new LogResponse();
        LogError e = new LogError();
        GsonRequest<String> gsonRequest = new GsonRequest<String>(Method.POST, mHttpPostEntity.getUrl(),
                mHttpPostEntity.getParams(), String.class, r, e);
        app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_4);
    }

    public class LogResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
        }
    }

    public class LogError implements ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    /**
     * Posts the receipt confirmation only for a logged-in user. Otherwise it just closes the focus
     * dialog that confirmListener opened.
     */
    public void postConfirm() {
        UserInfoBean uib = UserInfoBean.getResource(app);
        if (uib != null && uib.isLogined()) {
            HttpMethod mHttpMethod = new HttpMethod();
            HttpPostEntity mHttpPostEntity = mHttpMethod.postConfirm(mOrderDetailBean.orderId);
            ConfirmResponse r = new ConfirmResponse();
            ConfirmError e = new ConfirmError();
            GsonRequest<BasicMessage> gsonRequest = new GsonRequest<BasicMessage>(Method.POST, mHttpPostEntity.getUrl(),
                    mHttpPostEntity.getParams(), BasicMessage.class, r, e);
            app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_6);
        } else {
            dismissFocusDialog();
        }
    }

    public class ConfirmResponse implements Response.Listener<BasicMessage> {

        @Override
        public void onResponse(BasicMessage response) {
            // Any parsed response, whatever its message, triggers a refetch so the new status and
            // bottom bar come from the server.
            dismissFocusDialog();
            mListView.setVisibility(View.GONE);
            NetworkLoadingManager.showLoadingView(mLoadingView);
            getOrderDetail();
        }
    }

    public class ConfirmError implements ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissFocusDialog();
        }
    }

    /**
     * Serves as the pay-or-confirm handler for status 2 and also as the click listener of the
     * alert dialog it opens, telling the cases apart by view id.
     */
    public View.OnClickListener confirmListener = new View.OnClickListener() {
        // Latest dialog opened by this listener, kept so the positive and negative buttons can
        // close it.
        private MuliAlertDialog alertDialog;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.payOrConfirm_Button:
                alertDialog = new MuliAlertDialog(OrderDetailsActivity.this, R.string.receipt_confirm_first_tip,
                        R.string.receipt_confirm_second_tip, R.string.confirm, R.string.cancel);
                alertDialog.setOnClickListener(this);
                alertDialog.show();
                break;
            case R.id.positive_Button:
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Shows the focus dialog before posting; ConfirmResponse or ConfirmError dismisses
                // it.
                showFocusDialog();
                postConfirm();
                break;
            case R.id.negative_Button:
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            }
        }

    };

    public View getLoadingView() {
        return mLoadingView;
    }

    /**
     * Requires mOrderBean. Each call leads to two onComplete calls, made through DetailResponse
     * and, for most statuses, PayInfoResponse or PayInfoError.
     */
    public void getOrderDetail() {
        HttpMethod mHttpMethod = new HttpMethod();
        HttpGetEntity mHttpGetEntity = mHttpMethod.getOrderDetail(app, mOrderBean.orderId);

        DetailResponse r = new DetailResponse();
        DetailError e = new DetailError();
        GsonRequest<OrderDetailBean.OrderDeatail> gsonRequest = new GsonRequest<OrderDetailBean.OrderDeatail>(
                Method.GET, mHttpGetEntity.getUrl(), OrderDetailBean.OrderDeatail.class, r, e);
        app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
    }

    public class DetailResponse implements Response.Listener<OrderDetailBean.OrderDeatail> {
        @Override
        public void onResponse(OrderDetailBean.OrderDeatail response) {
            try {
                // When a login is needed, ForceLoginActivity is started, but the response is still
                // parsed below, and a null order from it is caught.
                boolean needToLogin = ResponseUtil.needToLogin(OrderDetailsActivity.this, response);
                if (needToLogin) {
                    final Intent intent = new Intent();
                    intent.setClass(OrderDetailsActivity.this, ForceLoginActivity.class);
                    startActivity(intent);
                }
                mOrderDetailBean = response.getOrderDetail();
                setOrderDeatailEntity();
                // Statuses 0 and 4 skip the pay-info request and call onComplete here, and finally
                // calls it again, which reaches the count of two. Other statuses count once in
                // finally and get the second count from the pay-info callbacks.
                if (mOrderDetailBean.status != 0 && mOrderDetailBean.status != 4) {
                    getCompletedOrderPayInfo();
                } else {
                    onComplete(true);
                }
                setBottomStatus();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counts whenever an order is held, including after a caught exception. With no
                // order, the loading view stays up.
                if (mOrderDetailBean != null) {
                    onComplete(true);
                }
            }
        }
    }

    public class DetailError implements ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Hides the loading view and shows the list without calling onComplete, so the adapter
            // keeps whatever data it had.
            NetworkLoadingManager.hideLoadingView(mLoadingView);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the total as the currency symbol followed by actualPay, so "$" and "12.50" show
     * "$12.50". The bar is shown only for status 0 without PayPal Express, labelled pay now, and
     * for status 2, labelled receipt confirm; every other status hides it.
     */
    public void setBottomStatus() {
        if (mOrderDetailBean != null) {
            orderTotalTextView.setText(mOrderDetailBean.currencySymbol + mOrderDetailBean.actualPay);
            if (mOrderDetailBean.status == 0) {
                if (mOrderDetailBean.paypalExpressPay) {
                    bottomLinearLayout.setVisibility(View.GONE);
                } else {
                    payOrConfirmButton.setText(R.string.pay_now);
                    bottomLinearLayout.setVisibility(View.VISIBLE);
                }
            } else if (mOrderDetailBean.status == 6) {
                bottomLinearLayout.setVisibility(View.GONE);
            } else if (mOrderDetailBean.status == 2) {
                bottomLinearLayout.setVisibility(View.VISIBLE);
                payOrConfirmButton.setText(R.string.receipt_confirm);
            } else if (mOrderDetailBean.status == 3) {
                bottomLinearLayout.setVisibility(View.GONE);
            } else if (mOrderDetailBean.status == 4) {
                bottomLinearLayout.setVisibility(View.GONE);
            } else if (mOrderDetailBean.status == 1) {
                bottomLinearLayout.setVisibility(View.GONE);
            } else {
                bottomLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flattens the provider groups into one row per item and copies the provider id and name onto
     * each row. Providers with null item lists add nothing, and a null providerOrderItems keeps
     * the previous list.
     */
    public void setOrderDeatailEntity() {
        if (mOrderDetailBean != null && mOrderDetailBean.providerOrderItems != null) {
            mOrderEntity = new ArrayList<OrderDetailEntity>();
            for (ProviderOrderItemBean provider : mOrderDetailBean.providerOrderItems) {
                if (provider.orderItems != null) {
                    for (OrderItemBean product : provider.orderItems) {
                        OrderDetailEntity item = new OrderDetailEntity();
                        item.setProviderId(provider.providerId);
                        item.setProviderName(provider.providerName);

                        item.setOrderSkuMappingId(product.orderSkuMappingId);
                        item.setProductId(product.productId);
                        item.setSkuId(product.skuId);
                        item.setTitle(product.title);
                        item.setOriginalPrice(product.originalPrice);
                        item.setOrderPrice(product.orderPrice);
                        item.setQuantity(product.quantity);
                        item.setCommented(product.commented);
                        item.setTotalShippingFee(product.totalShippingFee);
                        item.setEstimatedArrive(product.estimatedArrive);
                        item.setSnapshot(product.snapshot);
                        item.setSkuAttributes(product.skuAttributes);
                        item.setShippingType(product.shippingType);
                        item.setMinShippingDays(product.minShippingDays);
                        item.setMaxShippingDays(product.maxShippingDays);
                        item.setUserRemark(product.userRemark);

                        mOrderEntity.add(item);
                    }
                }
            }
        }
    }

    /**
     * Uses the parent order id when present, falling back to this order's id when it is null or
     * empty.
     */
    public void getCompletedOrderPayInfo() {
        String orderId = mOrderDetailBean.parentOrderId;
        if (StringUtil.isNull(orderId)) {
            orderId = mOrderDetailBean.orderId;
        }
        HttpMethod httpMethod = new HttpMethod();
        HttpGetEntity httpGet = httpMethod.getCompletedOrderPayInfo(orderId);
        PayInfoResponse r = new PayInfoResponse();
        PayInfoError e = new PayInfoError();
        GsonRequest<CompletedOrderPayInfoBean.CompletedOrderPayInfo> gsonRequest = new GsonRequest<CompletedOrderPayInfoBean.CompletedOrderPayInfo>(
                Method.GET, httpGet.getUrl(), CompletedOrderPayInfoBean.CompletedOrderPayInfo.class, r, e);
        app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_2);
    }

    public class PayInfoResponse implements Response.Listener<CompletedOrderPayInfoBean.CompletedOrderPayInfo> {

        @Override
        public void onResponse(CompletedOrderPayInfoBean.CompletedOrderPayInfo response) {
            // A failed or unparseable answer leaves paymentMethod as it was, and finally still
            // counts the request so the list appears.
            try {
                if (response.isSuccess()) {
                    paymentMethod = response.getObject().getPaymentMethod();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                onComplete(true);
            }
        }
    }

    public class PayInfoError implements ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors also count as completion, so a failed pay-info request does not hold back the
            // list.
            onComplete(true);
        }
    }

    /**
     * Synchronized counter of finished loads. With REQUEST_COUNT at two, a first load shows the
     * list on its second call; after that the count is pinned at two, so each later call redraws
     * at once. A false argument would only advance the count, and every caller here passes true.
     */
    public synchronized void onComplete(boolean isSuccess) {
        currentCompletedCount++;
        if (currentCompletedCount >= REQUEST_COUNT && isSuccess) {
            currentCompletedCount = REQUEST_COUNT;
            mListView.setVisibility(View.VISIBLE);
            NetworkLoadingManager.hideLoadingView(mLoadingView);
            mAdapter.onChange(mOrderDetailBean, mOrderEntity, paymentMethod);
        }
    }

    /**
     * Every finish, including the ones from the back handling, plays the reverse slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
    }

    /**
     * Reports whether onDestroy has run.
     */
    public boolean hasBeenDestroyed() {
        return mDestroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // Cancels the two loading requests that feed onComplete, and the pending pay requests.
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_5);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_7);
    }
}
