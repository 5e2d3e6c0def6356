/*
 * Builds a slide-out menu with three pages held in a ViewFlipper: navigation rows, a settings page
 * and a support page. Three click listeners route taps by view id, either handing a new content
 * fragment to the host activity through Callbacks and then asking it to show the main content, or
 * flipping between pages with slide animations. Wish list, coupons, orders, notifications and the
 * personal center check the stored user's login state first, and otherwise ask the host for the
 * login page. onAttach requires a host that implements Callbacks. onResume refreshes the header
 * from the stored user and, for a logged-in user, starts two Volley requests whose listener
 * classes fill in the cart, unpaid-order and unread-notification badges.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotix.bean.NotificationQuantityBean;
import com.cyrotix.bean.ShoppingCartQuantityBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.dao.Category;
import com.cyrotix.util.StringUtil;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Settings;
import com.facebook.widget.LikeView;
import com.tenmiles.helpstack.HSHelpStack;

public class MainLeftFragment2 extends Fragment {

    public final String TAG = MainLeftFragment2.class.getName();
    /**
     * Tags passed to addToRequestQueue for the cart-quantity request ($1) and the
     * unread-notification request ($2), so each queued request carries an identifier derived from
     * the class name.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

    /**
     * Application object looked up in onCreate; it supplies string formatting, the stored user,
     * image loading and the request queue, so it must be set before onCreateView runs
     * showAppVersionView.
     */
    private AppAllBuy app;

    /**
     * ViewFlipper
     */
    private ViewFlipper mViewFlipper;

    /**
     * 头像
     */
    private ImageView mPortraitImageView;

    /**
     * name
     */
    private TextView mNameTextView;

    /**
     * 购物车数量
     */
    private TextView mShoppingCartTextView;

    /**
     * 订单中心数量
     */
    private TextView mOrderCenterTextView;

    /**
     * 消息中心数量
     */
    private TextView mNotificationTextView;

    /**
     * login button
     */
    private View mLoginButton;

    /**
     * name
     */
    private View mNameView;

    /**
     * 回调
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * 回调接口
     *
     */
    public interface Callbacks {
        /**
         * 点击事件，改变详情内容
         */
        public void replaceMainContent(Fragment fragment);

        /**
         * 显示主内容
         */
        public void showMainContent();

        /**
         * 到登陆界面
         */
        public void toLoginPage();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        // Each method ignores its call, so mCallbacks points at a non-null target until onAttach
        // replaces it with the host activity.
        @Override
        public void replaceMainContent(Fragment fragment) {
        }

        @Override
        public void showMainContent() {

        }

        @Override
        public void toLoginPage() {

        }
    };

    /**
     * Takes no arguments and sets no bundle; all state is read later from the application object.
     */
    public static MainLeftFragment2 newInstance() {
        MainLeftFragment2 fragment = new MainLeftFragment2();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = AppAllBuy.getResource();
        // The Facebook SDK is initialized here, before onCreateView inflates the layout that
        // contains the LikeView.
        Settings.sdkInitialize(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_left2, container, false);

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        // 第一页 点击
        view.findViewById(R.id.mainPage_View).setOnClickListener(firstPageClick);
        // Every navigation row shares one listener that tells the rows apart by view id, so a new
        // row needs both a listener registration here and a case in firstPageClick.
        view.findViewById(R.id.newArrival_View).setOnClickListener(firstPageClick);
        view.findViewById(R.id.saleTime_View).setOnClickListener(firstPageClick);
        view.findViewById(R.id.trendingNow_View).setOnClickListener(firstPageClick);
        view.findViewById(R.id.wishList_View).setOnClickListener(firstPageClick);
        view.findViewById(R.id.coupon_View).setOnClickListener(firstPageClick);
        view.findViewById(R.id.shoppingCart_View).setOnClickListener(firstPageClick);
        view.findViewById(R.id.orderCenter_View).setOnClickListener(firstPageClick);
        view.findViewById(R.id.notification_View).setOnClickListener(firstPageClick);

        // 页面切换 点击
        view.findViewById(R.id.settings_View).setOnClickListener(changePageClick);
        // These four rows only move the ViewFlipper between pages and never replace the main
        // content.
        view.findViewById(R.id.backToFirst_View).setOnClickListener(changePageClick);
        view.findViewById(R.id.supportToSecond_View).setOnClickListener(changePageClick);
        view.findViewById(R.id.backToSecond_View).setOnClickListener(changePageClick);

        // 第二页 点击
        view.findViewById(R.id.contactUs_View).setOnClickListener(secondPageClick);
        view.findViewById(R.id.currency_View).setOnClickListener(secondPageClick);
        view.findViewById(R.id.contactUs_View).setOnClickListener(secondPageClick);
        view.findViewById(R.id.termsOfUse_View).setOnClickListener(secondPageClick);
        view.findViewById(R.id.privacyPolicy_View).setOnClickListener(secondPageClick);
        view.findViewById(R.id.returnPolicy_View).setOnClickListener(secondPageClick);
        view.findViewById(R.id.aboutUs_View).setOnClickListener(secondPageClick);

        // Cached here because onResume and the response listeners change their visibility and text
        // after the view exists.
        mPortraitImageView = (ImageView) view.findViewById(R.id.portrait_ImageView);
        mLoginButton = view.findViewById(R.id.login_Button);
        mNameView = view.findViewById(R.id.name_LinearLayout);
        mNameTextView = (TextView) view.findViewById(R.id.name_TextView);
        mShoppingCartTextView = (TextView) view.findViewById(R.id.shoppingCart_TextView);
        mOrderCenterTextView = (TextView) view.findViewById(R.id.orderCenter_TextView);
        mNotificationTextView = (TextView) view.findViewById(R.id.notification_TextView);

        // 登陆及个人中心
        view.findViewById(R.id.portrait_View).setOnClickListener(onLoginClick);
        // Portrait, name row and login button share onLoginClick, which decides between login page
        // and personal center.
        mNameView.setOnClickListener(onLoginClick);
        mLoginButton.setOnClickListener(onLoginClick);

        // 版本号
        showAppVersionView(view);

        // Facebook
        LikeView likeView = (LikeView) view.findViewById(R.id.like_View);
        // Sets the page the Like button refers to; results from the Like dialog come back through
        // onActivityResult below.
        likeView.setObjectId("https://www.facebook.com/pages/ShopSite/000000000000000");

        return view;
    }

    /**
     * 第一页面点击事件（Main Page、New Arrival、Sale Time、Trending now、Wish List、Coupon）
     */
    private View.OnClickListener firstPageClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each content case builds a new fragment instance, passes it to replaceMainContent
            // and only then calls showMainContent, so the host already holds the new content when
            // it brings the main area into view.
            switch (v.getId()) {
                // 首页
                case R.id.mainPage_View:
                    // Callbacks接口替换Fragment，执行该方法
                    mCallbacks.replaceMainContent(MainContentFragment2.newInstance());
                    mCallbacks.showMainContent();
                    break;

                // 新到商品
                case R.id.newArrival_View:
                    mCallbacks.replaceMainContent(NewArrivalFragment.newInstance());
                    mCallbacks.showMainContent();
                    break;

                // 特价时段
                case R.id.saleTime_View:
                    mCallbacks.replaceMainContent(SaleTimeFragment.newInstance());
                    mCallbacks.showMainContent();
                    break;

                // 热卖商品
                case R.id.trendingNow_View:
                    mCallbacks.replaceMainContent(TrendingNowFragment.newInstance());
                    mCallbacks.showMainContent();
                    break;

                // 购物车
                case R.id.shoppingCart_View:
                    mCallbacks.replaceMainContent(ShoppingCartFragment2.newInstance());
                    mCallbacks.showMainContent();
                    break;

                // 我的收藏
                case R.id.wishList_View:
                    // Gated rows read the stored user on each tap, so a login or logout since the
                    // last onResume is already reflected; a logged-out tap only opens the login
                    // page.
                    if (isLogined()) {
                        // The Piwik view event is recorded only on the logged-in path, just before
                        // the fragment is swapped in.
                        new PiwikCore().viewUserWishlist();
                        // Opens WishListFragment with Category.wishlist as its category.
                        mCallbacks.replaceMainContent(WishListFragment.newInstance(Category.wishlist));
                        mCallbacks.showMainContent();
                    } else {
                        mCallbacks.toLoginPage();
                    }
                    break;

                // 我的优惠券
                case R.id.coupon_View:
                    if (isLogined()) {
                        new PiwikCore().viewUserCoupon();
                        mCallbacks.replaceMainContent(MyCouponFragment.newInstance());
                        mCallbacks.showMainContent();
                    } else {
                        mCallbacks.toLoginPage();
                    }
                    break;

                // 订单中心
                case R.id.orderCenter_View:
                    if (isLogined()) {
                        mCallbacks.replaceMainContent(MyOrdersFragment.newInstance());
                        mCallbacks.showMainContent();
                    } else {
                        mCallbacks.toLoginPage();
                    }
                    break;

                // 消息中心
                case R.id.notification_View:
                    if (isLogined()) {
                        mCallbacks.replaceMainContent(NotificationFragment.newInstance());
                        mCallbacks.showMainContent();
                    } else {
                        mCallbacks.toLoginPage();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 页面切换事件（Settings、Back、Support）
     */
    private View.OnClickListener changePageClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Animations are set before each flip because showNext and showPrevious play whatever
            // in and out animations are current: right-in with left-out moves forward, left-in
            // with right-out moves back.
            switch (v.getId()) {
                // 返回第一页
                case R.id.backToFirst_View:
                    mViewFlipper.setInAnimation(getActivity(), R.anim.side_left_in);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.side_right_out);
                    // Back to the first page acts only when page 1 is showing; the checks keep a
                    // repeated tap from stepping past the intended page, since ViewFlipper wraps
                    // from its last child back to the first.
                    if (mViewFlipper.getDisplayedChild() == 1) {
                        mViewFlipper.showPrevious();
                    }
                    break;

                // 从第二页切换到第三页
                case R.id.supportToSecond_View:
                    mViewFlipper.setInAnimation(getActivity(), R.anim.side_right_in);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.side_left_out);
                    // Moves from page 1 to page 2 only; taps while another page is shown do
                    // nothing.
                    if (mViewFlipper.getDisplayedChild() == 1) {
                        mViewFlipper.showNext();
                    }
                    break;

                // 切换第二页
                case R.id.settings_View:
                    mViewFlipper.setInAnimation(getActivity(), R.anim.side_right_in);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.side_left_out);
                    // Moves from page 0 to page 1 only; for example, a tap while page 2 is showing
                    // changes nothing.
                    if (mViewFlipper.getDisplayedChild() == 0) {
                        mViewFlipper.showNext();
                    }
                    break;

                // 返回第二页
                case R.id.backToSecond_View:
                    mViewFlipper.setInAnimation(getActivity(), R.anim.side_left_in);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.side_right_out);
                    // Returns from page 2 to page 1 only.
                    if (mViewFlipper.getDisplayedChild() == 2) {
                        mViewFlipper.showPrevious();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 第二页面点击事件（Currency 、Contact Us 、About us）
     */
    private View.OnClickListener secondPageClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Unlike the navigation page, Contact Us leaves the main content untouched and opens a
            // separate help screen.
            switch (v.getId()) {
                // 货币设置
                case R.id.currency_View:
                    mCallbacks.replaceMainContent(CurrencySettingFragment.newInstance());
                    mCallbacks.showMainContent();
                    break;

                // 联系我们
                case R.id.contactUs_View:
                    // HelpStack starts its own help screen, and the pending transition is then
                    // overridden so it slides in from the right.
                    HSHelpStack.getInstance(getActivity()).showHelp(getActivity());
                    getActivity().overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
                    break;

                // 使用条件
                case R.id.termsOfUse_View:
                    new PiwikCore().viewTermsOfUse();
                    // Each policy or about row loads a fixed mobile page in WebViewFragment, with
                    // a string resource used for its title.
                    mCallbacks.replaceMainContent(WebViewFragment.newInstance("http://m.shopsite.example/terms-of-use", R.string.terms_of_use, 2));
                    mCallbacks.showMainContent();
                    break;

                // 隐私政策
                case R.id.privacyPolicy_View:
                    mCallbacks.replaceMainContent(WebViewFragment.newInstance("http://m.shopsite.example/policy", R.string.privacy_policy, 2));
                    mCallbacks.showMainContent();
                    break;

                //  退货政策
                case R.id.returnPolicy_View:
                    new PiwikCore().viewReturnPolicy();
                    mCallbacks.replaceMainContent(WebViewFragment.newInstance("http://m.shopsite.example/return-policy", R.string.return_policy, 2));
                    mCallbacks.showMainContent();
                    break;

                // 关于我们
                case R.id.aboutUs_View:
                    new PiwikCore().viewAbout();
                    mCallbacks.replaceMainContent(WebViewFragment.newInstance("http://m.shopsite.example/about", R.string.about_us, 2));
                    mCallbacks.showMainContent();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 第一页顶部点击事件
     */
    private View.OnClickListener onLoginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The login button opens the login page without checking state; the name row and
            // portrait fall through to one case that opens the personal center only when logged
            // in.
            switch (v.getId()) {
                // 登陆
                case R.id.login_Button:
                    mCallbacks.toLoginPage();
                    break;
                case R.id.name_LinearLayout:
                case R.id.portrait_View:
                    if (isLogined()) {
                        // 进入个人中心
                        mCallbacks.replaceMainContent(PersonalCenterFragment.newInstance());
                        mCallbacks.showMainContent();
                    } else {
                        mCallbacks.toLoginPage();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * version
     */
    public void showAppVersionView(View view) {

        // The version name is formatted into app_version_var and shown in the appName_View text.
        TextView versionView = (TextView) view.findViewById(R.id.appName_View);
        String versionName = getAppVersionName(getActivity());

        versionView.setText(app.getString(R.string.app_version_var, versionName));

        // 非正式服务器时显示版本号Code
        if (!"http://api.shopsite.example".contains("shopsite.example")) {

            TextView versionCodeView = (TextView) view.findViewById(R.id.appCode_View);
            int versionCode = getAppVersionCode(getActivity());

            versionCodeView.setText(app.getString(R.string.app_code_var, String.valueOf(versionCode)));
            versionCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getAppVersionName(Context c) {

        // Falls back to an empty name if the package lookup throws; the exception is only printed.
        String version = "";
        try {
            PackageManager manager = c.getPackageManager();
            // Flags 0 ask only for the basic package info, which already holds versionName and
            // versionCode.
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取版本号Code
     *
     * @return 当前应用的版本号Code
     */
    private int getAppVersionCode(Context c) {

        // Returns 0 if the package lookup throws.
        int version = 0;
        try {
            PackageManager manager = c.getPackageManager();
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activity必须实现Callback接口
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() is non-null; the main page row starts out marked
        // as selected.
        super.onActivityCreated(savedInstanceState);

        // 第一行设置被选中
        getView().findViewById(R.id.mainPage_View).setSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 用户信息
        UserInfoBean userBean = UserInfoBean.getResource(app);

        // With no stored user the header shows only the login button, and all three badges are
        // hidden.
        if (userBean == null) {
            // 1、隐藏头像和name
            mPortraitImageView.setVisibility(View.GONE);
            mNameView.setVisibility(View.GONE);
            // 2、显示登陆
            mLoginButton.setVisibility(View.VISIBLE);
            mShoppingCartTextView.setVisibility(View.GONE);
            mOrderCenterTextView.setVisibility(View.GONE);
            mNotificationTextView.setVisibility(View.GONE);
        } else {
            // The portrait is loaded through a circle transform when an avatar URL is present,
            // otherwise from the default drawable.
            mPortraitImageView.setVisibility(View.VISIBLE);
            // 头像
            if (!StringUtil.isNull(userBean.getAvatarUrl())) {
                PicassoCore.init(app, userBean.getAvatarUrl(), new CircleTransform(), mPortraitImageView);
            } else {
                PicassoCore.init(app, R.drawable.ic_default_portrait_bg, mPortraitImageView);
            }

            // name
            if (!StringUtil.isNull(userBean.getFirstname()) && !StringUtil.isNull(userBean.getLastname())) {
                // 1、隐藏登陆
                mLoginButton.setVisibility(View.GONE);
                // 2、显示头像和name
                mNameView.setVisibility(View.VISIBLE);
                // A name is shown only when both first and last names are non-empty; otherwise the
                // login button appears even for a stored user, and the name text is cleared.
                mNameTextView.setText(userBean.getFirstname() + " " + userBean.getLastname());
            } else {
                // 1、隐藏头像和name
                mNameView.setVisibility(View.GONE);
                // 2、显示登陆
                mLoginButton.setVisibility(View.VISIBLE);
                mNameTextView.setText("");
            }

            // 购物车和未支付订单数
            mShoppingCartTextView.setVisibility(View.GONE);
            // Badges are hidden before any request, so they reappear only when a response listener
            // finds a positive count; a failed request leaves them hidden.
            mOrderCenterTextView.setVisibility(View.GONE);
            mNotificationTextView.setVisibility(View.GONE);

            // A stored user who is not logged in gets no badge requests.
            if (userBean.isLogined()) {
                getShoppingCartQuantity();
                getNotificationUnReadNumber();
            }
        }
    }

    /**
     * 获取购物车goods数和未支付订单数
     */
    public void getShoppingCartQuantity() {

        // HttpMethod builds the endpoint; GsonRequest parses the body into
        // ShoppingCartQuantityBean and hands it to CartResponse, or hands the failure to
        // CartError.
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod.getQuantityList(app);

        CartResponse r = new CartResponse();
        CartError e = new CartError();
        GsonRequest<ShoppingCartQuantityBean> request = new GsonRequest<>(Method.GET, entity.getUrl(), ShoppingCartQuantityBean.class,
                r, e);

        // Queued under TAG_REQUEST_CANCEL_1 so this request can be told apart from the
        // notification request.
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }

    /**
     * 获取消息中心未读消息数
     */
    public void getNotificationUnReadNumber() {

        // Same flow as the cart request, parsed into NotificationQuantityBean and queued under
        // TAG_REQUEST_CANCEL_2.
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod.getNotificationUnreadNumber(app);

        NotificationResponse r = new NotificationResponse();
        NotificationError e = new NotificationError();
        GsonRequest<NotificationQuantityBean> request = new GsonRequest<>(Method.GET, entity.getUrl(), NotificationQuantityBean.class,
                r, e);

        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);

    }

    /** 获取是否登陆 */
    public boolean isLogined() {

        UserInfoBean userBean = UserInfoBean.getResource(app);
        // No stored user counts as logged out.
        return userBean != null ? userBean.isLogined() : false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the LikeView can process results from its Facebook dialog.
        LikeView.handleOnActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * One response updates two badges, the shopping cart count and the unpaid order count.
     */
    public class CartResponse implements Response.Listener<ShoppingCartQuantityBean> {

        @Override
        public void onResponse(ShoppingCartQuantityBean response) {

            try {
                int result = 0;
                // cart 数量
                result = response.productQuantityInShoppingCart;
                // A badge is shown only when the error flag is false and the count is positive: 3
                // items shows "3", while 0, a negative value or an error hides the badge.
                if (!response.error && result > 0) {
                    mShoppingCartTextView.setVisibility(View.VISIBLE);
                    mShoppingCartTextView.setText(String.valueOf(result));
                } else {
                    mShoppingCartTextView.setVisibility(View.GONE);
                }

                // 未支付订单数量
                result = response.unpaidOrderQuantity;
                if (!response.error && result > 0) {
                    mOrderCenterTextView.setVisibility(View.VISIBLE);
                    mOrderCenterTextView.setText(String.valueOf(result));
                } else {
                    mOrderCenterTextView.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                // A null response throws before any badge changes, so both keep the hidden state
                // set in onResume.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class CartError implements Response.ErrorListener {

        /**
         * Failures are ignored, leaving the badges hidden as onResume left them.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    public class NotificationResponse implements Response.Listener<NotificationQuantityBean> {

        @Override
        public void onResponse(NotificationQuantityBean response) {

            try {
                int result = 0;
                // Notification未读消息
                result = response.quantity;
                // For example, quantity 5 with no error shows "5"; an error or a count of 0 hides
                // the badge.
                if (!response.isError() && result > 0) {

                    mNotificationTextView.setText(String.valueOf(result));
                    mNotificationTextView.setVisibility(View.VISIBLE);
                } else {
                    mNotificationTextView.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                // Unlike the cart listener, this one hides its badge again when parsing the
                // response throws.
                mNotificationTextView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                mNotificationTextView.setVisibility(View.GONE);
            }

        }
    }

    public class NotificationError implements Response.ErrorListener {

        /**
         * Failures are ignored, so the notification badge stays hidden.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }
}
