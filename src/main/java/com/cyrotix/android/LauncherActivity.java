package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotix.bean.AdvertisingBean;
import com.cyrotix.bean.AdvertisingDetailBean;
import com.cyrotix.bean.AppUpdateBean;
import com.cyrotix.bean.DailyDealBean;
import com.cyrotix.bean.DailyDealEntity;
import com.cyrotix.bean.LightingDealBean;
import com.cyrotix.bean.LightingDealEntity;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.AdjustCore;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.FacebookLoginUtil;
import com.cyrotix.util.GsonUtil;
import com.cyrotix.util.UIUtil;
import com.cyrotix.view.FocusDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.parse.ParseAnalytics;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LauncherActivity extends BaseActivity implements View.OnClickListener, FacebookLoginUtil.IFacebookResult
{

    /**
     * Full class name; every request tag below is built from it by adding a suffix.
     */
    public final String TAG = LauncherActivity.class.getName();

    /**
     * 本页面上的请求
     */

    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    /**
     * Tags are handed to app.addToRequestQueue with each request; tag 3 is passed by both
     * getAppUpdate and getAdvertisingList.
     */
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
    public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
    public final String TAG_REQUEST_CANCEL_5 = TAG + "$5";

    /**
     * Shared application object used for the activity manager, the request queue and the
     * saveObject cache.
     */
    private AppAllBuy app;

    /**
     * Created in onCreate before getAppUpdate can run, so the chain's REQUEST_OK messages always
     * have a handler to land on.
     */
    private RequestEndHandler handler;

    /**
     * Set only when UpdateResponse reads both version fields; stays false if the update request
     * fails, and is forwarded by onEnd as an extra.
     */
    private boolean appUpdateUsable;

    private boolean latestOrNot;

    private boolean forceUpdateOrNot;

    /**
     * Message code that RequestEndHandler ignores, and also the result code onActivityResult
     * checks for.
     */
    private static final int STATUS_START_ANIM = 100;

    /**
     * Posted by the final request of the chain; the only message that leads to onEnd.
     */
    private static final int REQUEST_OK = -1;

    /**
     * Posted on back press to mark the activity finished; also compared with requestCode in
     * onActivityResult.
     */
    private static final int ACTIVITY_CANCEL = 0;

    private FrameLayout forceLoginFrameLayout;

    private ScrollView scrollView;

    private TextView login;

    private TextView facebookLayout;

    private TextView emailLayout;

    private TextView forceLoginClose;

    /**
     * Drives the background scroll; cancelled and cleared in onDestroy.
     */
    private Timer timer;

    /**
     * Filled by the reflective lookup in onEnd.
     */
    private Class<?> activityClass;

    /**
     * True once the request chain may run and onEnd may navigate away.
     */
    private boolean isForeSkip = false;

    /**
     * Becomes true on the first REQUEST_OK or on back press, so onEnd runs at most once.
     */
    private boolean isActivityFinished = false;

    private FocusDialog mLoginDialog;

    private View actionLinearLayout;

    private RotateAnimation refreshingAnimation;

    private ImageView loadingImageView;

    /**
     * Pixels scrolled per timer tick; at one tick per 100 ms that is 2 × 10 = 20 pixels per
     * second.
     */
    private int scroollY = 2;

    /**
     * Set to 1 by the Facebook button so onActivityResult forwards results to the Facebook
     * session.
     */
    private int thirdPartLoginSource = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        app = AppAllBuy.getResource();
        // Registers this screen with the app's activity manager.
        app.getActivityManager().addActivity(this);
        ParseAnalytics.trackAppOpened(getIntent());

        // Resets the flag in case the same instance is reused.
        setIsActivityFinished(false);

        initView();
        initListener();

        // Must run before the login check below, because it sets isForeSkip from the launching
        // intent.
        forceSkip();
        app.registerChannel();

        handler = new RequestEndHandler(this);

        // May be null when no user is stored, hence the null check before isLogined.
        UserInfoBean entity = UserInfoBean.getResource(app);
        // A logged-in user, or a deep link, skips the forced-login choice. The close and action
        // views are hidden and the request chain starts at once.
        if (getIsForeSkip() || (entity != null && entity.isLogined()))
        {
            setIsForeSkip(true);
            forceLoginClose.setVisibility(View.INVISIBLE);
            actionLinearLayout.setVisibility(View.INVISIBLE);
            showLoadingView();
            getAppUpdate();
        }
        else
        {
            forceLoginFrameLayout.setVisibility(View.VISIBLE);
        }

        // The scroll starts in both branches, behind the login choice as well as behind the
        // loading spinner.
        startTimerScroll();

        new AdjustCore().appStart();

        new GoogleAnalyticsCore().setupAppview(app, LauncherActivity.class);
    }

    public void forceSkip()
    {
        Intent outIntent = getIntent();
        if (outIntent != null)
        {
            String action = outIntent.getAction();
            if (action != null)
            {
                if (action.equals(Intent.ACTION_VIEW))
                {
                    String data = outIntent.getDataString();
                    if (data != null)
                    {
                        String scheme = "allbuy://";
                        if (data.startsWith(scheme))
                        {
                            setIsForeSkip(true);
                            showLoadingView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up every view used later; must run before initListener and before any call to
     * showLoadingView.
     */
    private void initView()
    {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        forceLoginFrameLayout = (FrameLayout) findViewById(R.id.forceLogin_FrameLayout);
        login = (TextView) findViewById(R.id.login);
        // Draws the login text underlined by setting the paint's underline flag.
        login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        facebookLayout = (TextView) findViewById(R.id.forcelogin_facebook);
        emailLayout = (TextView) findViewById(R.id.forcelogin_email);
        forceLoginClose = (TextView) findViewById(R.id.forcelogin_close);
        // Returning true consumes every touch, so the user cannot scroll the view; only the timer
        // moves it.
        scrollView.setOnTouchListener(new ScrollView.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        actionLinearLayout = this.findViewById(R.id.action_LinearLayout);
        loadingImageView = (ImageView) findViewById(R.id.loading_ImageView);
    }

    private void initListener()
    {
        login.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        forceLoginClose.setOnClickListener(this);
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's looper and scrollBy runs on the UI thread even though the timer posts
     * from its own thread.
     */
    private Handler scrollhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            scrollView.scrollBy(0, scroollY);
        }
    };

    private void startTimerScroll()
    {
        // Daemon timer: first tick at once, then every 100 ms, each tick posting one empty message
        // to scrollhandler.
        timer = new Timer(true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                scrollhandler.sendEmptyMessage(0);
            }
        }, 0, 100);
    }

    /**
     * Makes the spinner visible and starts a freshly loaded rotating animation each time it is
     * called.
     */
    public void showLoadingView()
    {
        loadingImageView.setVisibility(View.VISIBLE);
        refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotating);
        loadingImageView.startAnimation(refreshingAnimation);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * First request of the chain; sends the platform string and this build's version name
     * resource.
     */
    public void getAppUpdate()
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpGetEntity entity = method.getAppUpdate(app, "android", getString(R.string.version_name));
        UpdateResponse r = new UpdateResponse();
        UpdateError e = new UpdateError();
        GsonRequest<AppUpdateBean.Update> request = new GsonRequest<AppUpdateBean.Update>(Request.Method.GET, entity.getUrl(), AppUpdateBean.Update.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
    }

    /**
     * The try also catches a null response or missing versionUpdate; either way getBannerList runs
     * next.
     */
    public class UpdateResponse implements com.android.volley.Response.Listener<AppUpdateBean.Update>
    {

        @Override
        public void onResponse(AppUpdateBean.Update response)
        {
            try
            {
                latestOrNot = response.versionUpdate.latest;
                forceUpdateOrNot = response.versionUpdate.forceUpdate;
                // Set last, so it is true only when both fields above were read without an
                // exception.
                appUpdateUsable = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            getBannerList();
        }
    }

    /**
     * On failure the update flags keep their defaults and the chain moves on to banners.
     */
    public class UpdateError implements com.android.volley.Response.ErrorListener
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            getBannerList();
        }
    }

    /**
     * Flag accessors are synchronized on the activity because they are read and written from
     * clicks, onCreate and the end handler.
     */
    public synchronized void setIsForeSkip(boolean isForeSkip)
    {
        this.isForeSkip = isForeSkip;
    }

    public synchronized boolean getIsForeSkip()
    {
        return isForeSkip;
    }

    public synchronized void setIsActivityFinished(boolean isActivityFinished)
    {
        this.isActivityFinished = isActivityFinished;
    }

    public synchronized boolean getIsActivityFinished()
    {
        return isActivityFinished;
    }

    /**
     * Builds the intent for the next screen with the three update flags, defaulting to
     * MainActivity; a deep link can switch the target, and PushUpdate and MainPage extras are
     * copied from the launching intent. It then starts that screen, finishes this one and applies
     * a fade transition.
     */
    private synchronized void onEnd(Activity activity)
    {
        Intent intent = new Intent();
        intent.putExtra("appUpdateUsable", appUpdateUsable);
        intent.putExtra("latestOrNot", latestOrNot);
        intent.putExtra("forceUpdateOrNot", forceUpdateOrNot);
        Class<?> cls = MainActivity.class;
        try
        {
            // Look up overridePendingTransition via reflection for the closing transition
            activityClass = Class.forName("android.app.Activity");
            // Looks up overridePendingTransition(int, int) using paramTypes; if the lookup throws,
            // overrideAnimation stays null and the fade is skipped.
            overrideAnimation = activityClass.getDeclaredMethod("overridePendingTransition", paramTypes);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        finally
        {

            // Navigation sits in finally, so it happens whether or not the reflective lookup
            // succeeded.
            Intent outIntent = getIntent();
            if (outIntent != null)
            {
                String action = outIntent.getAction();
                if (action != null)
                {
                    if (action.equals(Intent.ACTION_VIEW))
                    {
                        String data = outIntent.getDataString();
                        if (data != null)
                        {
                            String scheme = "allbuy://";
                            if (data.startsWith(scheme))
                            {
                                String json = data.substring(scheme.length());
                                cls = UIUtil.goActivity(intent, json);
                            }
                        }
                    }
                }

                // Copied only when present, so the default of false is never used for an existing
                // extra.
                if (outIntent.hasExtra("PushUpdate"))
                {
                    intent.putExtra("PushUpdate", outIntent.getBooleanExtra("PushUpdate", false));
                }

                if (outIntent.hasExtra("MainPage"))
                {
                    intent.putExtra("MainPage",outIntent.getSerializableExtra("MainPage"));
                }
            }

            intent.setClass(activity, cls);

            activity.startActivity(intent);
            // Finish comes before the transition call so the fade is applied to this
            // start-and-finish pair.
            activity.finish();

            try
            {
                // Null when the lookup failed; the screen switch then happens without the custom
                // fade.
                if (overrideAnimation != null)
                {
                    overrideAnimation.invoke(LauncherActivity.this, R.anim.main_fade_in, R.anim.main_fade_out);
                }
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Marks the activity finished, so a REQUEST_OK arriving later will not open the next
        // screen.
        handler.sendEmptyMessage(ACTIVITY_CANCEL);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.forcelogin_close:
            // Starts the chain only the first time; later taps find isForeSkip already true and do
            // nothing.
            if (!getIsForeSkip())
            {
                setIsForeSkip(true);
                actionLinearLayout.setVisibility(View.INVISIBLE);
                showLoadingView();
                getAppUpdate();
            }
            break;

        case R.id.forcelogin_facebook:
            new PiwikCore().eventLoginOnClickFacebook();
            thirdPartLoginSource = 1;
            // This activity receives onFacebookStart, onFacebookComplete and onFacebookError,
            // which show and dismiss the authenticating dialog.
            FacebookLoginUtil util = new FacebookLoginUtil(app, this, null, null);
            util.setLauncher(true);
            util.facebookLogin(this);
            break;
        case R.id.forcelogin_email:
            Intent intent = new Intent(this, RegisterActivity.class);
            // Tells the register screen it was opened from the launch screen.
            intent.putExtra("Launcher", true);
            startActivity(intent);
            overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
            break;
        case R.id.login:
            Intent intentLogin = new Intent(this, LoginActivity.class);
            intentLogin.putExtra("Launcher", true);
            startActivity(intentLogin);
            overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When a child started with request code 0 returns STATUS_START_ANIM, the same result is
        // passed up and this screen closes.
        if (requestCode == ACTIVITY_CANCEL && resultCode == STATUS_START_ANIM)
        {
            setResult(STATUS_START_ANIM);
            finish();
        }

        // Only after the Facebook button, so other results are not handed to the Facebook session.
        if (thirdPartLoginSource == 1)
        {
            Session session = Session.getActiveSession();
            if (session != null)
            {
                session.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (timer != null)
        {
            // Stops the timer thread so it no longer posts scroll messages.
            timer.cancel();
            timer = null;
        }
        // Closes any authenticating dialog before the window goes away.
        dismissLoginDialog();
    }

    @Override
    public void onFacebookStart()
    {
        showLoginDialog();
    }

    @Override
    public void onFacebookComplete()
    {
        dismissLoginDialog();
    }

    @Override
    public void onFacebookError()
    {
        dismissLoginDialog();
    }

    /**
     * Creates a new dialog only when none is showing, so repeated starts do not stack dialogs.
     */
    private synchronized void showLoginDialog()
    {
        if (mLoginDialog == null || !mLoginDialog.isShowing())
        {
            mLoginDialog = new FocusDialog(this, R.string.authenticating);
            mLoginDialog.show();
        }
    }

    /**
     * Clears the reference even when the dialog was not showing, so the next showLoginDialog
     * builds a fresh one.
     */
    private synchronized void dismissLoginDialog()
    {
        if (mLoginDialog != null && mLoginDialog.isShowing())
        {
            mLoginDialog.dismiss();
        }
        mLoginDialog = null;
    }

    /**
     * Parameter types for the reflective overridePendingTransition(int, int) lookup in onEnd.
     */
    private Class<?>[] paramTypes =
    { int.class, int.class };

    /**
     * Stays null unless the lookup in onEnd succeeds.
     */
    private Method overrideAnimation = null;

    /**
     * Static class holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity alive; messages are dropped once it has been collected.
     */
    public static class RequestEndHandler extends Handler
    {
        private WeakReference<LauncherActivity> mActivityReference;

        public RequestEndHandler(LauncherActivity activity)
        {
            mActivityReference = new WeakReference<LauncherActivity>(activity);
        }

        @Override
        public synchronized void handleMessage(Message msg)
        {
            final LauncherActivity activity = mActivityReference.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                case STATUS_START_ANIM:
                    break;
                case REQUEST_OK:
                    // Navigates only when the chain was allowed to run and neither an earlier
                    // REQUEST_OK nor a back press has already ended this screen.
                    if (activity.getIsForeSkip() && !activity.getIsActivityFinished())
                    {
                        // Set before onEnd, so a second REQUEST_OK is ignored.
                        activity.setIsActivityFinished(true);
                        activity.onEnd(activity);
                        activity.dismissLoginDialog();
                    }
                    break;
                case ACTIVITY_CANCEL:
                    activity.setIsActivityFinished(true);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Second step; reached from both update listeners.
     */
    public void getBannerList()
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpGetEntity entity = method.getHomeBannerList();
        BannerResponse r = new BannerResponse();
        BannerError e = new BannerError();
        GsonRequest<PromotionBean.PromotionList> request = new GsonRequest<PromotionBean.PromotionList>(Request.Method.GET, entity.getUrl(), PromotionBean.PromotionList.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }

    public class BannerError implements com.android.volley.Response.ErrorListener
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            getLightingDeal();
        }
    }

    public class BannerResponse implements com.android.volley.Response.Listener<PromotionBean.PromotionList>
    {

        @Override
        public void onResponse(PromotionBean.PromotionList response)
        {
            List<PromotionBean> list = null;
            try
            {
                list = response.promotions;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // An empty or unreadable banner list stores an empty string, replacing any earlier
                // cached value.
                if (list == null || list.size() == 0)
                {
                    app.saveObject("", "home_banner_list");
                }
                else
                {
                    GsonUtil util = new GsonUtil();
                    // The whole response is stored as JSON, not only the list.
                    app.saveObject(util.toJson(response), "home_banner_list");
                }
                getLightingDeal();
            }
        }
    }

    /**
     * Third step; reached from both banner listeners.
     */
    public void getLightingDeal()
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpGetEntity entity = method.getLightingDealCurrent();
        LightingDealResponse r = new LightingDealResponse();
        LightingDealLError e = new LightingDealLError();
        GsonRequest<LightingDealBean.LightingDeal> request = new GsonRequest<LightingDealBean.LightingDeal>(Request.Method.GET, entity.getUrl(), LightingDealBean.LightingDeal.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_5);
    }

    public class LightingDealLError implements com.android.volley.Response.ErrorListener
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            getDailyDealList();
        }
    }

    public class LightingDealResponse implements com.android.volley.Response.Listener<LightingDealBean.LightingDeal>
    {

        @Override
        public void onResponse(LightingDealBean.LightingDeal response)
        {
            List<LightingDealBean> list = null;
            try
            {
                list = response.getResults().getData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (list == null || list.size() == 0)
                {
                    app.saveObject("", "home_lighting_deal");
                }
                else
                {
                    // Only the first deal of the list is cached.
                    LightingDealBean bean = list.get(0);

                    LightingDealEntity entity = new LightingDealEntity();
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
                    // Converts server times to this device's elapsedRealtime clock by adding each
                    // offset from serverTime; for example, with elapsed 50,000, serverTime
                    // 990,000, start 1,000,000 and end 1,090,000, local start is 60,000, local end
                    // 150,000 and duration 90,000.
                    long currentTime = SystemClock.elapsedRealtime();
                    long startTime = currentTime + (bean.getFsStartTime() - bean.getServerTime());
                    entity.setLocalStartTime(startTime);
                    long endTime = currentTime + (bean.getFsEndTime() - bean.getServerTime());
                    entity.setLocalEndTime(endTime);
                    entity.setLocalDuration(bean.getFsEndTime() - bean.getFsStartTime());

                    GsonUtil util = new GsonUtil();
                    app.saveObject(util.toJson(entity), "home_lighting_deal");
                }
                getDailyDealList();
            }
        }
    }

    /**
     * Fourth step; reached from both lightning-deal listeners.
     */
    public void getDailyDealList()
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpGetEntity entity = method.getDailyDealList(1, 4);
        DailyDealLResponse r = new DailyDealLResponse();
        DailyDealLError e = new DailyDealLError();
        GsonRequest<DailyDealBean.DailyDeal> request = new GsonRequest<DailyDealBean.DailyDeal>(Request.Method.GET, entity.getUrl(), DailyDealBean.DailyDeal.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
    }

    public class DailyDealLError implements com.android.volley.Response.ErrorListener
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            getAdvertisingList();
        }
    }

    public class DailyDealLResponse implements com.android.volley.Response.Listener<DailyDealBean.DailyDeal>
    {

        @Override
        public void onResponse(DailyDealBean.DailyDeal response)
        {
            // The whole body is in the try, so any exception skips caching but still lets the
            // chain go on.
            try
            {
                DailyDealBean bean = response.getDailyDeal();
                long mLeftTime = bean.getLeftTime();
                // End time on the elapsedRealtime clock; for example, leftTime 3,600,000 at
                // elapsed 50,000 gives 3,650,000.
                long time = SystemClock.elapsedRealtime() + mLeftTime;
                DailyDealBean.DailyDeals mDailyDeals = bean.getDailyDeals();
                List<ProductBean> list = null;
                // Missing deals and an empty deal list both store an empty string.
                if (mDailyDeals == null)
                {
                    app.saveObject("", "daily_deal_entity");
                }
                else
                {
                    list = mDailyDeals.getData();
                    if (list == null || list.size() == 0)
                    {
                        app.saveObject("", "daily_deal_entity");
                    }
                    else
                    {
                        DailyDealEntity entity = new DailyDealEntity();
                        entity.setEndTime(time);
                        entity.setData(list);

                        GsonUtil util = new GsonUtil();
                        app.saveObject(util.toJson(entity), "daily_deal_entity");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            getAdvertisingList();
        }
    }

    /**
     * Fifth step; reached from both daily-deal listeners.
     */
    public void getAdvertisingList()
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpGetEntity entity = method.getAdvertisingList();
        AdvertisingListResponse r = new AdvertisingListResponse();
        AdvertisingListError e = new AdvertisingListError();
        GsonRequest<AdvertisingBean.Advertising> request = new GsonRequest<AdvertisingBean.Advertising>(Request.Method.GET, entity.getUrl(), AdvertisingBean.Advertising.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
    }

    public class AdvertisingListError implements com.android.volley.Response.ErrorListener
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // A failed list request ends the chain at once.
            handler.sendEmptyMessage(REQUEST_OK);
        }
    }

    public class AdvertisingListResponse implements com.android.volley.Response.Listener<AdvertisingBean.Advertising>
    {

        @Override
        public void onResponse(AdvertisingBean.Advertising response)
        {
            List<AdvertisingBean> list = null;
            try
            {
                list = response.getAdvertisings();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (list == null || list.size() == 0)
                {
                    app.saveObject("", "advertising_list");
                    // With no advertisements the chain ends here without fetching a detail.
                    handler.sendEmptyMessage(REQUEST_OK);
                }
                else
                {
                    GsonUtil util = new GsonUtil();
                    app.saveObject(util.toJson(response), "advertising_list");

                    // Only the first advertisement's detail is fetched, and that request's
                    // listeners post REQUEST_OK.
                    getAdvertisingDetail(list.get(0).getId());
                }
            }
        }
    }

    /**
     * Final request of the chain; both of its listeners post REQUEST_OK.
     */
    public void getAdvertisingDetail(int advertisingId)
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpGetEntity entity = method.getAdvertisingDetail(advertisingId);
        AdvertisingDetailResponse r = new AdvertisingDetailResponse();
        AdvertisingDetailError e = new AdvertisingDetailError();
        GsonRequest<AdvertisingDetailBean.AdvertisingDetail> request = new GsonRequest<AdvertisingDetailBean.AdvertisingDetail>(Request.Method.GET, entity.getUrl(), AdvertisingDetailBean.AdvertisingDetail.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
    }

    public class AdvertisingDetailError implements com.android.volley.Response.ErrorListener
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // A failed detail request still ends the chain normally.
            handler.sendEmptyMessage(REQUEST_OK);
        }
    }

    public class AdvertisingDetailResponse implements com.android.volley.Response.Listener<AdvertisingDetailBean.AdvertisingDetail>
    {

        @Override
        public void onResponse(AdvertisingDetailBean.AdvertisingDetail response)
        {
            AdvertisingDetailBean advertising = null;
            try
            {
                advertising = response.getAdvertising();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // A missing advertisement stores an empty string under the detail key.
                if (advertising == null)
                {
                    app.saveObject("", "advertising_detail_first");
                }
                else
                {
                    GsonUtil util = new GsonUtil();
                    app.saveObject(util.toJson(response), "advertising_detail_first");

                }
                // Sent whatever happened above, so reaching this listener always ends the chain.
                handler.sendEmptyMessage(REQUEST_OK);
            }
        }
    }
}
