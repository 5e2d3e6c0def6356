/*
 * Feeds a ListView home screen from a list of MainContentEntity2 rows, each tagged with an integer
 * view type that picks a layout, a holder class and a bind method in getView. bindDataSet pulls
 * the first BANNER row out of the list and shows it in a header view that the constructor adds to
 * the ListView, so adapter positions exclude it. Daily deal and lightning deal rows run
 * CountDownTimer instances stored on their holders, and each timer stops itself once its entity is
 * no longer in mList. Product cells share a wishlist toggle that allows one pending Volley request
 * at a time, guarded by mSavingOrNot and mSaveRelativeLayout until a response or error callback
 * clears them.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotix.android.AdvertisingTagDetailActivity;
import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.DailyDealActivity;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.LightningDealActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.AdvertisingBean;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.LightingDealEntity;
import com.cyrotix.bean.LightingDealProductBean;
import com.cyrotix.bean.MainContentEntity2;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.CountDownTimer;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.view.AutoPlayManager;
import com.cyrotix.view.ImageIndicatorView;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Also acts as the click listener of each AdvertisingAdapter it creates, recording the tapped
 * position and forwarding the advertisement id to the OnLoadAdvertisingDetail listener.
 */
public class MainContentAdapter2 extends BaseAdapter implements AdvertisingAdapter.OnAdvertisingClickListener {
    // -------------------------- Inner class --------------------------
    public static interface OnLoadAdvertisingDetail {
        /**
         * Called from onAdvertisingClick with the id of the tapped advertisement and its position
         * in the horizontal strip.
         */
        public void loadLoadAdvertisingDetail(int id, int position);
    }

    // ---------------------------View Type --------------------------------------
    public static final int BANNER = 1;
    /**
     * getView and isCorrectHolder compare MainContentEntity2.getViewType against these values, and
     * any other value, BANNER included, matches no holder. bindDataSet and notifyDataSet take the
     * first BANNER row out before the list is shown.
     */
    public static final int DAILY_DEAL_TITLE = 2;
    public static final int DAILY_DEAL_PRODUCT = 3;
    /**
     * Divider rows get a layout and an empty holder but no bind step, so they show the inflated
     * layout unchanged.
     */
    public static final int DAILY_DEAL_DIVIDER = 4;
    public static final int ADVERTISING = 5;
    public static final int ADVERTISING_TAG = 6;
    public static final int ADVERTISING_PRODUCT = 7;
    public static final int LIGHTNING_DEAL = 8;
    // ---------------------------View-----------------------------------------------
    private View mHeaderView;
    /**
     * Banner carousel inside the header; hidden until bindDataSet finds a banner row with at least
     * one PromotionBean.
     */
    private ImageIndicatorView mBannerView;
    // ---------------------------Data------------------------------------------------
    private List<MainContentEntity2> mList;
    /**
     * The banner row removed from mList by bindDataSet, or null when none was found; bindBanner
     * reads its banners.
     */
    private MainContentEntity2 mBanner;
    /**
     * Set through setLoadStatus and read on each advertising row bind to show or hide its progress
     * bar, so a change takes effect only when that row is bound again.
     */
    private boolean mLoadStatus;
    // ---------------------------Variables------------------------------------------------
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ListView mListView;
    private AppAllBuy app;
    /**
     * Half of the display width minus the staggered item margin, used as the picture height of
     * each product cell; a 1080 px display with a 24 px margin gives (1080 - 24) / 2 = 528.
     */
    private double mPictureWidth;
    // ---------------------------OnAdvertisingClickListener------------------------------------------------
    private int mScrollToPosition;
    // ---------------------------OnAdvertisingClickListener------------------------------------------------
    public OnLoadAdvertisingDetail listener;
    // ---------------------Wishlist------------------------------------
    public final String TAG = MainContentAdapter2.class.getName();
    /**
     * Volley tags under which wishlist add and wishlist remove requests are passed to
     * app.addToRequestQueue.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    /**
     * The save button whose request is in flight; the response handlers compare its tag with their
     * bean to see whether the row was recycled meanwhile, and clear it when done.
     */
    private RelativeLayout mSaveRelativeLayout;
    /**
     * True while a wishlist request is pending; saveClickListener ignores taps until SaveResponse,
     * SaveError, RemoveResponse or RemovError resets it.
     */
    private boolean mSavingOrNot = false;
    /**
     * Formats the lightning deal price with two decimals, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    /**
     * With a null activity no field is set and the header is not added, and bindDataSet then does
     * nothing because mBannerView stays null.
     */
    public MainContentAdapter2(AppAllBuy app, Activity activity, ListView view) {
        if (activity != null) {
            this.app = app;
            mActivity = activity;
            mListView = view;
            DispalayMetricsUtil util = new DispalayMetricsUtil();
            int width = util.getDisplayWidth(app);
            double margin = activity.getResources().getDimension(R.dimen.staggered_item_margin);
            mPictureWidth = (width - margin) / 2;
            mInflater = LayoutInflater.from(mActivity);
            // Inflated against the ListView for its layout params but not attached, then added as
            // a list header; on platform releases before KitKat addHeaderView must be called
            // before setAdapter, so this constructor has to run first there.
            mHeaderView = mInflater.inflate(R.layout.view_main_banner, view, false);
            mListView.addHeaderView(mHeaderView);
            mBannerView = (ImageIndicatorView) mHeaderView.findViewById(R.id.banner);
            // Hidden until data arrives so that an empty banner takes up no space.
            mBannerView.setVisibility(View.GONE);
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Takes the caller's list by reference and mutates it: the first BANNER row is removed and
     * kept in mBanner, and any later banner rows stay. The header shows only when that banner has
     * one or more PromotionBeans, and the advertising scroll position goes back to 0.
     * notifyDataSetChanged is not called here.
     */
    public void bindDataSet(List<MainContentEntity2> list) {
        if (mBannerView != null) {
            mList = list;
            mBanner = null;
            if (mList != null) {
                int size = list.size();
                for (int i = 0; i < size; i += 1) {
                    if (mList.get(i).getViewType() == BANNER) {
                        // remove(i) shifts the later rows down, so the loop has to stop right
                        // away; the break also leaves any second banner in the list.
                        mBanner = mList.remove(i);
                        break;
                    }
                }
            }
            if (mBanner == null || mBanner.getBanners() == null || mBanner.getBanners().size() <= 0) {
                mBannerView.setVisibility(View.GONE);
            } else {
                mBannerView.setVisibility(View.VISIBLE);
                bindBanner();
            }
            mScrollToPosition = 0;
        }
    }

    /**
     * Replaces the list and removes its first BANNER row like bindDataSet, but leaves mBanner, the
     * header and mScrollToPosition as they were, so the banner and strip position already on
     * screen stay.
     */
    public void notifyDataSet(List<MainContentEntity2> list) {
        mList = list;
        if (mList != null) {
            int size = list.size();
            for (int i = 0; i < size; i += 1) {
                if (mList.get(i).getViewType() == BANNER) {
                    mList.remove(i);
                    return;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Zero before any list is bound, so the ListView then shows only the header.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entity, so callers of getItem get an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions here exclude the list header, because the ListView wraps this adapter once a
        // header view has been added.
        final MainContentEntity2 entity = mList.get(position);
        final int viewType = entity.getViewType();
        // new the view and attach viewHolder
        if (convertView == null || !isCorrectHolder(viewType, (IViewHolder) convertView.getTag())) {
            if (viewType == DAILY_DEAL_TITLE) {
                convertView = mInflater.inflate(R.layout.adapter_main_daily_deal, parent, false);
                DailyDealsViewHolder dealsViewHolder = new DailyDealsViewHolder(convertView);
                convertView.setTag(dealsViewHolder);
            } else if (viewType == LIGHTNING_DEAL) {
                convertView = mInflater.inflate(R.layout.adapter_main_lightning_deal, parent, false);
                LightningDealViewHolder lightningDealViewHolder = new LightningDealViewHolder(convertView);
                convertView.setTag(lightningDealViewHolder);
            } else if (viewType == DAILY_DEAL_PRODUCT) {
                // Daily deal product rows and advertising product rows share one layout but use
                // different holder classes, so a view built for one is inflated again for the
                // other.
                convertView = mInflater.inflate(R.layout.adapter_main_product, parent, false);
                DailyDealsProductViewHolder dailyDealsProductViewHolder = new DailyDealsProductViewHolder(convertView);
                convertView.setTag(dailyDealsProductViewHolder);
            } else if (viewType == ADVERTISING) {
                convertView = mInflater.inflate(R.layout.adapter_main_advertising, parent, false);
                AdvertisingViewHolder advertisingViewHolder = new AdvertisingViewHolder(convertView);
                convertView.setTag(advertisingViewHolder);
            } else if (viewType == ADVERTISING_TAG) {
                convertView = mInflater.inflate(R.layout.adapter_main_advertising_tag, parent, false);
                AdvertisingTagViewHolder advertisingTagViewHolder = new AdvertisingTagViewHolder(convertView);
                convertView.setTag(advertisingTagViewHolder);
            } else if (viewType == ADVERTISING_PRODUCT) {
                convertView = mInflater.inflate(R.layout.adapter_main_product, parent, false);
                AdvertisingProductViewHolder advertisingProductViewHolder = new AdvertisingProductViewHolder(convertView);
                convertView.setTag(advertisingProductViewHolder);
            } else if (viewType == DAILY_DEAL_DIVIDER) {
                convertView = mInflater.inflate(R.layout.adapter_main_divider, parent, false);
                DividerViewHolder dividerViewHolder = new DividerViewHolder();
                convertView.setTag(dividerViewHolder);
            }
        }
        // recycle & populate view

        // ----------------- final bind----------------------------
        if (viewType == DAILY_DEAL_TITLE) {
            bindDailyDealView(position, convertView, parent, entity);
        } else if (viewType == LIGHTNING_DEAL) {
            bindLightningDealView(position, convertView, parent, entity);
        } else if (viewType == DAILY_DEAL_PRODUCT) {
            bindDailyDealProductView(position, convertView, parent, entity);
        } else if (viewType == ADVERTISING) {
            bindAdvertisingView(position, convertView, parent, entity);
        } else if (viewType == ADVERTISING_TAG) {
            bindAdvertisingTagView(position, convertView, parent, entity);
        } else if (viewType == ADVERTISING_PRODUCT) {
            bindAdvertisingProductView(position, convertView, parent, entity);
        }
        return convertView;
    }

    /**
     * Returns false for a null holder and for any view type without a holder class, which makes
     * getView inflate a new view.
     */
    public boolean isCorrectHolder(int viewType, IViewHolder holder) {
        boolean isCorrect = false;
        if (holder != null) {
            if (viewType == DAILY_DEAL_TITLE) {
                isCorrect = holder instanceof DailyDealsViewHolder;
            } else if (viewType == LIGHTNING_DEAL) {
                isCorrect = holder instanceof LightningDealViewHolder;
            } else if (viewType == DAILY_DEAL_PRODUCT) {
                isCorrect = holder instanceof DailyDealsProductViewHolder;
            } else if (viewType == ADVERTISING) {
                isCorrect = holder instanceof AdvertisingViewHolder;
            } else if (viewType == ADVERTISING_TAG) {
                isCorrect = holder instanceof AdvertisingTagViewHolder;
            } else if (viewType == ADVERTISING_PRODUCT) {
                isCorrect = holder instanceof AdvertisingProductViewHolder;
            } else if (viewType == DAILY_DEAL_DIVIDER) {
                isCorrect = holder instanceof DividerViewHolder;
            }
        }
        return isCorrect;
    }

    /**
     * INTERFACE
     */
    public interface IViewHolder {

    }

    /**
     * Hands the promotions to a HomeBannerAdapter, using their count as the page count, then
     * starts a new AutoPlayManager looping with broadcast enabled and the interval values 3000 and
     * 5000.
     */
    public void bindBanner() {
        List<PromotionBean> list = mBanner.getBanners();
        mBannerView.show(new HomeBannerAdapter(app, mActivity, mBannerView, list), list.size());
        AutoPlayManager manager = new AutoPlayManager(mBannerView);
        manager.setBroadcastEnable(true);
        manager.setBroadcastTimeIntevel(3000, 5000);
        manager.loop();
    }

    // -------------------------------- viewHolder -----------------------------------
    public final class DailyDealsViewHolder implements IViewHolder {
        /**
         * Countdown digits and view-all link of the daily deal title row; timer keeps the running
         * countdown so that a later bind of the same view can cancel it.
         */
        public TextView hour;
        public TextView minute;
        public TextView second;
        public TextView viewAll;
        public CountDownTimer timer;

        public DailyDealsViewHolder(View convertView) {
            hour = (TextView) convertView.findViewById(R.id.hour_TextView);
            minute = (TextView) convertView.findViewById(R.id.minute_TextView);
            second = (TextView) convertView.findViewById(R.id.second_TextView);
            viewAll = (TextView) convertView.findViewById(R.id.view_TextView);
        }
    }

    /**
     * Cancels the timer left by the view's previous row before starting another, otherwise two
     * timers would write into the same TextViews. The remaining time is the end time minus
     * SystemClock.elapsedRealtime, so getDailyDealsEndTime has to be on that boot-based clock
     * rather than wall time.
     */
    public void bindDailyDealView(int position, View convertView, ViewGroup parent, final MainContentEntity2 entity) {
        final DailyDealsViewHolder holder = (DailyDealsViewHolder) convertView.getTag();
        final View view = convertView;
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        long countDowm = entity.getDailyDealsEndTime() - SystemClock.elapsedRealtime();
        bindDailyDealTimerView(view, holder, entity, countDowm);
        holder.viewAll.setText(R.string.view_all);
        // Appended after setText so the arrow follows the localized "view all" text.
        holder.viewAll.append("  >>");
        holder.viewAll.setOnClickListener(dailyDealTitleClick);
    }

    /**
     * Ticks every 1000 ms. Each tick and the finish call first check that the entity is still in
     * mList, so rebinding or clearing the data stops old timers, and the new timer is stored on
     * the holder for the next bind to cancel.
     */
    public void bindDailyDealTimerView(final View view, final DailyDealsViewHolder holder, final MainContentEntity2 entity, long countDowm) {
        CountDownTimer timer = new CountDownTimer(countDowm, 1000L) {
            @Override
            public synchronized void onTick(long millisUntilFinished) {
                // indexOf compares entities with equals, and a view that is null ends the timer as
                // well.
                if (view == null || mList == null || mList.indexOf(entity) == -1) {
                    cancel();
                    return;
                }
                // Splits the remaining milliseconds into days, hours, minutes and seconds, and
                // days are left off the display. For 90,061,000 ms: day 1, hour 25 - 24 = 1,
                // minute 1501 - 1440 - 60 = 1, second 90061 - 86400 - 3600 - 60 = 1, shown as
                // 01:01:01.
                long day = millisUntilFinished / 86400000L;
                long hour = millisUntilFinished / 3600000L - 24 * day;
                long minute = millisUntilFinished / 60000L - 24 * day * 60 - 60 * hour;
                long second = millisUntilFinished / 1000L - 24 * day * 60 * 60 - 60 * hour * 60 - 60 * minute;
                String hourx = String.valueOf(hour);
                // Pads a single digit to two characters, e.g. 7 becomes "07".
                if (hour < 10) {
                    hourx = "0" + hourx;
                }
                String minutex = String.valueOf(minute);
                if (minute < 10) {
                    minutex = "0" + minutex;
                }
                String secondx = String.valueOf(second);
                if (second < 10) {
                    secondx = "0" + secondx;
                }
                if (holder.hour != null) {
                    holder.hour.setText(hourx);
                }
                if (holder.minute != null) {
                    holder.minute.setText(minutex);
                }
                if (holder.second != null) {
                    holder.second.setText(secondx);
                }
            }

            @Override
            public void onFinish() {
                // Leaves the digits as they are when the entity has left mList; otherwise it shows
                // 00:00:00.
                if (view == null || mList == null || mList.indexOf(entity) == -1) {
                    return;
                }
                if (holder.hour != null) {
                    holder.hour.setText("00");
                }
                if (holder.minute != null) {
                    holder.minute.setText("00");
                }
                if (holder.second != null) {
                    holder.second.setText("00");
                }
            }
        };
        timer.start();
        holder.timer = timer;
    }

    /**
     * Views of a lightning deal row plus its countdown state: needToRefresh marks a deal that had
     * not started when bound, and timer is the running countdown.
     */
    public final class LightningDealViewHolder implements IViewHolder {
        // --------------------------View------------------------------------------
        public View container;
        public TextView description;
        public TextView hour;
        public TextView minute;
        public TextView second;
        public ImageView picture;
        public TextView title;
        public TextView price;
        public TextView origin;
        public View detail;
        /**
         * Set when the row is bound before the deal starts, so that the timer redraws the list
         * once the deal begins instead of counting.
         */
        public boolean needToRefresh;
        public CountDownTimer timer;

        public LightningDealViewHolder(View convertView) {
            container = convertView;
            description = (TextView) convertView.findViewById(R.id.description_TextView);
            hour = (TextView) convertView.findViewById(R.id.hour_TextView);
            minute = (TextView) convertView.findViewById(R.id.minute_TextView);
            second = (TextView) convertView.findViewById(R.id.second_TextView);
            picture = (ImageView) convertView.findViewById(R.id.picture_ImageView);
            title = (TextView) convertView.findViewById(R.id.title_TextView);
            price = (TextView) convertView.findViewById(R.id.price_TextView);
            origin = (TextView) convertView.findViewById(R.id.origin_TextView);
            detail = convertView.findViewById(R.id.detail_TextView);
        }
    }

    /**
     * Picks one of three states by comparing the local end and start times with
     * SystemClock.elapsedRealtime: ended shows 00:00:00, running counts down to the end, and not
     * yet started shows the clock time of the start and waits to refresh. getLightingDeal and
     * getProductSummary are read without null checks.
     */
    public void bindLightningDealView(int position, View convertView, ViewGroup parent, final MainContentEntity2 entity) {
        final LightningDealViewHolder holder = (LightningDealViewHolder) convertView.getTag();
        final LightingDealEntity bean = entity.getLightingDeal();
        final LightingDealProductBean productBean = bean.getProductSummary();
        /**
         * ------------------------------- Show information of lightning deal ---------------------------
         */
        // 1.Set title
        holder.title.setText(productBean.getTitle());
        // 2.Set flash price
        holder.price.setText(app.getSymbol() + format.format(new BigDecimal(bean.getFsPrice())));
        // 3.Set origin price
        holder.origin.setText(app.getSymbol() + productBean.getOriginHighestPrice());
        // setFlags replaces all of the paint's flags with the strike-through flag, which is why
        // anti-aliasing is set again on the next line.
        holder.origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.origin.getPaint().setAntiAlias(true);
        // 4.Set picture. Flash Image first, product snapshot second
        if (bean.getFlashImg() != null && bean.getFlashImg().enabled()) {
            holder.picture.setVisibility(View.VISIBLE);
            PicassoCore.init(app, bean.getFlashImg().url, holder.picture);
        } else if (productBean.getSnapshot() != null && productBean.getSnapshot().enabled()) {
            holder.picture.setVisibility(View.VISIBLE);
            PicassoCore.init(app, productBean.getSnapshot().url, holder.picture);
        } else {
            holder.picture.setVisibility(View.INVISIBLE);
        }
        /**
         * ------------------------------- Count down timer ---------------------------------------------
         * Finished: show 00:00:00. Running: count down to the end time.
         * Coming: show the start time and count down until the deal starts.
         */

        if (holder.timer != null) {
            // A recycled holder may still own a timer from another deal, so it is cancelled before
            // any state is chosen.
            holder.timer.cancel();
        }
        // The local start and end times are compared with elapsedRealtime, so they have to be on
        // that clock; getFsStartTime, used below, is a separate value that Calendar reads as epoch
        // milliseconds for display.
        long endTime = bean.getLocalEndTime();
        long currentTime = SystemClock.elapsedRealtime();
        if (endTime <= currentTime) {
            holder.description.setText(R.string.ends_in_capitalized);
            holder.hour.setText("00");
            holder.minute.setText("00");
            holder.second.setText("00");
            // do nothing
        } else {
            long startTime = bean.getLocalStartTime();
            // Lightning deal is running now
            if (startTime <= currentTime) {
                holder.description.setText(R.string.ends_in_capitalized);
                // The timer draws digits only while the remaining time is within
                // bean.getLocalDuration.
                bindLightningDealTimerView(convertView, holder, entity, bean, (endTime - currentTime));
            } else {
                // Show the start time
                holder.description.setText(R.string.start_at_capitalized);
                // Calendar uses the device's default time zone, so the start is shown in local
                // clock time.
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTimeInMillis(bean.getFsStartTime());

                // The hour is not padded, so 9:05:07 shows as 9, 05 and 07.
                holder.hour.setText("" + cal.get(Calendar.HOUR_OF_DAY));
                int minute = cal.get(Calendar.MINUTE);
                if (minute < 10) {
                    holder.minute.setText("0" + minute);
                } else {
                    holder.minute.setText("" + minute);
                }

                int second = cal.get(Calendar.SECOND);
                if (second < 10) {
                    holder.second.setText("0" + second);
                } else {
                    holder.second.setText("" + second);
                }

                /**
                 * ------------------------------- Last work ---------------------------------------------
                 * Once the deal has started, the timer notifies the list so it shows the running deal.
                 */

                holder.needToRefresh = true;
                // Counts toward the end time, not the start, and stays silent while the remaining
                // time exceeds the deal's duration. With the end 10 h away and a 2 h duration, the
                // ticks do nothing for 8 h; the first tick within 2 h then clears needToRefresh
                // and calls notifyDataSetChanged, and the rebind compares the start time again.
                bindLightningDealTimerView(convertView, holder, entity, bean, (endTime - currentTime));
            }
        }
        // Any tap on the row opens LightningDealActivity, and no deal id is passed.
        holder.container.setOnClickListener(lightingDealClick);
    }

    /**
     * Ticks every 1000 ms toward the end time and draws nothing while the remaining time exceeds
     * getLocalDuration. The first tick within that duration either refreshes the whole list for a
     * row bound before the start or draws the digits the same way the daily deal timer does.
     */
    public void bindLightningDealTimerView(final View view, final LightningDealViewHolder holder, final MainContentEntity2 entity, final LightingDealEntity bean, long countDown) {
        CountDownTimer timer = new CountDownTimer(countDown, 1000L) {
            @Override
            public synchronized void onTick(long millisUntilFinished) {
                if (view == null || mList == null || mList.indexOf(entity) == -1) {
                    cancel();
                    return;
                }
                if (millisUntilFinished <= bean.getLocalDuration()) {
                    if (holder.needToRefresh) {
                        holder.needToRefresh = false;
                        // Stops this timer before asking the list to rebind, so that only the
                        // timer created by the rebind keeps updating the row.
                        cancel();
                        notifyDataSetChanged();
                    } else {
                        // Compute
                        long day = millisUntilFinished / 86400000L;
                        long hour = millisUntilFinished / 3600000L - 24 * day;
                        long minute = millisUntilFinished / 60000L - 24 * day * 60 - 60 * hour;
                        long second = millisUntilFinished / 1000L - 24 * day * 60 * 60 - 60 * hour * 60 - 60 * minute;
                        // Set value
                        String hourx = String.valueOf(hour);
                        if (hour < 10) {
                            hourx = "0" + hourx;
                        }
                        String minutex = String.valueOf(minute);
                        if (minute < 10) {
                            minutex = "0" + minutex;
                        }
                        String secondx = String.valueOf(second);
                        if (second < 10) {
                            secondx = "0" + secondx;
                        }
                        // TextView is added by layout inflater, so reference kept can
                        // be not null
                        if (holder.hour != null) {
                            holder.hour.setText(hourx);
                        }
                        if (holder.minute != null) {
                            holder.minute.setText(minutex);
                        }
                        if (holder.second != null) {
                            holder.second.setText(secondx);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Same as the daily deal finish: the digits become 00:00:00 unless the entity has
                // left mList.
                if (view == null || mList == null || mList.indexOf(entity) == -1) {
                    return;
                }
                if (holder.hour != null) {
                    holder.hour.setText("00");
                }
                if (holder.minute != null) {
                    holder.minute.setText("00");
                }
                if (holder.second != null) {
                    holder.second.setText("00");
                }
            }
        };
        timer.start();
        holder.timer = timer;
    }

    /**
     * Shared by all lightning deal rows; opens the lightning deal screen with a slide-in
     * transition.
     */
    public OnClickListener lightingDealClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, LightningDealActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
        }
    };

    /**
     * Two product cells side by side, filled from the row's getDailyDeals list.
     */
    public final class DailyDealsProductViewHolder implements IViewHolder {
        public View firstView;
        public View secondView;

        public DailyDealsProductViewHolder(View convertView) {
            firstView = convertView.findViewById(R.id.first_View);
            secondView = convertView.findViewById(R.id.second_View);
        }
    }

    /**
     * Hides both cells first so a recycled row shows nothing stale. One product shows the first
     * cell and keeps the second's space with INVISIBLE, two products fill both, and a null or
     * empty list or one with more than two products leaves both hidden.
     */
    public void bindDailyDealProductView(int position, View convertView, ViewGroup parent, MainContentEntity2 entity) {
        DailyDealsProductViewHolder holder = (DailyDealsProductViewHolder) convertView.getTag();
        List<ProductBean> list = entity.getDailyDeals();
        holder.firstView.setVisibility(View.GONE);
        holder.secondView.setVisibility(View.GONE);
        if (list != null && list.size() != 0) {
            if (list.size() == 1) {
                holder.firstView.setVisibility(View.VISIBLE);
                holder.secondView.setVisibility(View.INVISIBLE);
                bindDailyDealProductItemView(holder.firstView, list.get(0));
            } else if (list.size() == 2) {
                holder.firstView.setVisibility(View.VISIBLE);
                holder.secondView.setVisibility(View.VISIBLE);
                bindDailyDealProductItemView(holder.firstView, list.get(0));
                bindDailyDealProductItemView(holder.secondView, list.get(1));
            }
        }
    }

    /**
     * Fills one product cell with a square picture sized from mPictureWidth, prices carrying the
     * app's currency symbol, a discount badge, a wishlist button and a sold-out mark. The save
     * button and the cell both carry the ProductBean as their tag for the click listeners.
     */
    public void bindDailyDealProductItemView(View view, ProductBean bean) {
        ImageView imageView = (ImageView) view.findViewById(R.id.picture_ImageView);
        View soldOutImageView = (View) view.findViewById(R.id.soldOut_ImageView);
        View disLinearLayout = (View) view.findViewById(R.id.discount_LinearLayout);
        TextView disTextView = (TextView) view.findViewById(R.id.dicount_TextView);
        TextView priceTextView = (TextView) view.findViewById(R.id.price_TextView);
        TextView originalPriceTextView = (TextView) view.findViewById(R.id.originPrice_TextView);
        RelativeLayout saveRelativeLayout = (RelativeLayout) view.findViewById(R.id.save_RelativeLayout);
        ImageView saveImageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
        TextView saveTextView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
        // 1. Set picture size
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only the height is set, and the width comes from the layout; the value is truncated to
        // int, e.g. 528.5 becomes 528.
        params.height = (int) mPictureWidth;
        imageView.setLayoutParams(params);
        // 2. Set picture
        if (bean.snapshot != null && bean.snapshot.enabled()) {
            imageView.setVisibility(View.VISIBLE);
            PicassoCore.init(app, bean.snapshot.url, imageView);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        // 3. Set Price
        priceTextView.setText(app.getSymbol() + bean.finalLowestPrice);
        // 4. Set original price
        originalPriceTextView.setText(app.getSymbol() + bean.originHighestPrice);
        // 5. Set discount
        if (Double.valueOf(bean.discount).doubleValue() == 0) {
            disLinearLayout.setVisibility(View.INVISIBLE);
            originalPriceTextView.setVisibility(View.GONE);
        } else {
            // Turns a fraction into a whole percent: 0.35 moves two places to 35.00 and intValue
            // shows "35%", while 0.125 becomes 12.5 and shows "12%" because intValue truncates.
            BigDecimal discount = BigDecimal.valueOf(Double.valueOf(bean.discount).doubleValue()).movePointRight(2);
            disTextView.setText(discount.intValue() + "%");
            disLinearLayout.setVisibility(View.VISIBLE);
            originalPriceTextView.setVisibility(View.GONE);
        }
        // 6.WishList
        saveRelativeLayout.setTag(bean);
        // The tag lets saveClickListener find the product, and it lets the response handlers check
        // that the button still shows that product.
        saveRelativeLayout.setOnClickListener(saveClickListener);
        // extWishlist decides between the saved and unsaved look, and the response handlers flip
        // it after a successful request.
        if (bean.extWishlist) {
            saveImageView.setImageResource(R.drawable.ic_collected_bg);
            saveTextView.setText(R.string.saved);
        } else {
            saveImageView.setImageResource(R.drawable.ic_collect_bg);
            saveTextView.setText(R.string.save);
        }
        // 7. Set sold out
        if (bean.availableQuantity <= 0) {
            // Zero or negative stock shows the sold-out overlay.
            soldOutImageView.setVisibility(View.VISIBLE);
        } else {
            soldOutImageView.setVisibility(View.GONE);
        }

        // The cell's own tag and listener open product details through productClick.
        view.setTag(bean);
        view.setOnClickListener(productClick);
    }

    /**
     * Opens the daily deal screen from the view-all link of the title row.
     */
    public OnClickListener dailyDealTitleClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, DailyDealActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
        }
    };

    /**
     * Reads the ProductBean from the tapped cell's tag, logs a home-to-detail event through
     * PiwikCore with its productId, and passes the bean to ProductDetailsActivity under the key
     * "GoodBean", so ProductBean has to be storable as an Intent extra.
     */
    public OnClickListener productClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ProductBean bean = (ProductBean) v.getTag();
            new PiwikCore().eventHomeOnProductDetail(bean.productId);
            Intent intent = new Intent();
            intent.setClass(mActivity, ProductDetailsActivity.class);
            intent.putExtra("GoodBean", bean);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
        }
    };

    /**
     * Horizontal strip of advertisements with a loading indicator.
     */
    public final class AdvertisingViewHolder implements IViewHolder {
        public RecyclerView recycler;
        public View progressBar;

        public AdvertisingViewHolder(View convertView) {
            recycler = (RecyclerView) convertView.findViewById(R.id.recycler);
            progressBar = convertView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Builds a new horizontal LinearLayoutManager and AdvertisingAdapter on every bind, registers
     * this adapter as the click listener, and scrolls to mScrollToPosition so that a rebind after
     * a tap keeps the tapped advertisement in view. The progress bar follows mLoadStatus at bind
     * time.
     */
    public void bindAdvertisingView(int position, View convertView, ViewGroup parent, MainContentEntity2 entity) {
        AdvertisingViewHolder holder = (AdvertisingViewHolder) convertView.getTag();
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recycler.setLayoutManager(manager);
        AdvertisingAdapter adapter = new AdvertisingAdapter(mActivity, this, entity.getAdvertisings());
        adapter.setListener(this);
        holder.recycler.setAdapter(adapter);
        holder.recycler.scrollToPosition(mScrollToPosition);
        if (mLoadStatus) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Title and view-all link of an advertising tag row.
     */
    public final class AdvertisingTagViewHolder implements IViewHolder {
        public TextView name;
        public TextView viewAll;

        public AdvertisingTagViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name_TextView);
            viewAll = (TextView) convertView.findViewById(R.id.view_TextView);
        }
    }

    /**
     * The entity is stored on the link so that advertisingTagClick can read its id and title.
     */
    public void bindAdvertisingTagView(int position, View convertView, ViewGroup parent, MainContentEntity2 entity) {
        AdvertisingTagViewHolder holder = (AdvertisingTagViewHolder) convertView.getTag();
        holder.name.setText(entity.getAdvertisingTitle());
        holder.viewAll.setText(R.string.view_all);
        holder.viewAll.append("  >>");
        holder.viewAll.setTag(entity);
        holder.viewAll.setOnClickListener(advertisingTagClick);
    }

    /**
     * Opens AdvertisingTagDetailActivity with the tag's id under "Id" and its title under "Tag".
     */
    public OnClickListener advertisingTagClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MainContentEntity2 entity = (MainContentEntity2) v.getTag();
            Intent intent = new Intent();
            intent.setClass(mActivity, AdvertisingTagDetailActivity.class);
            intent.putExtra("Id", entity.getAdvertisingId());
            intent.putExtra("Tag", entity.getAdvertisingTitle());
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
        }
    };

    /**
     * Two product cells for a row of advertising products.
     */
    public final class AdvertisingProductViewHolder implements IViewHolder {

        public View firstView;
        public View secondView;

        public AdvertisingProductViewHolder(View convertView) {
            firstView = convertView.findViewById(R.id.first_View);
            secondView = convertView.findViewById(R.id.second_View);
        }
    }

    /**
     * Follows the same visibility rules as bindDailyDealProductView, but reads
     * getAdvertisingProductList.
     */
    public void bindAdvertisingProductView(int position, View convertView, ViewGroup parent, MainContentEntity2 entity) {
        AdvertisingProductViewHolder holder = (AdvertisingProductViewHolder) convertView.getTag();
        List<ProductBean> list = entity.getAdvertisingProductList();
        holder.firstView.setVisibility(View.GONE);
        holder.secondView.setVisibility(View.GONE);
        if (list != null && list.size() != 0) {
            if (list.size() == 1) {
                holder.firstView.setVisibility(View.VISIBLE);
                holder.secondView.setVisibility(View.INVISIBLE);
                binAdvertisingProductItemView(holder.firstView, list.get(0));
            } else if (list.size() == 2) {
                holder.firstView.setVisibility(View.VISIBLE);
                holder.secondView.setVisibility(View.VISIBLE);
                binAdvertisingProductItemView(holder.firstView, list.get(0));
                binAdvertisingProductItemView(holder.secondView, list.get(1));
            }
        }
    }

    /**
     * Fills a cell the same way bindDailyDealProductItemView does, with the same picture size,
     * discount, wishlist and click handling.
     */
    public void binAdvertisingProductItemView(View view, ProductBean bean) {
        ImageView imageView = (ImageView) view.findViewById(R.id.picture_ImageView);
        View soldOutImageView = (View) view.findViewById(R.id.soldOut_ImageView);
        View disLinearLayout = (View) view.findViewById(R.id.discount_LinearLayout);
        TextView disTextView = (TextView) view.findViewById(R.id.dicount_TextView);
        TextView priceTextView = (TextView) view.findViewById(R.id.price_TextView);
        TextView originalPriceTextView = (TextView) view.findViewById(R.id.originPrice_TextView);
        RelativeLayout saveRelativeLayout = (RelativeLayout) view.findViewById(R.id.save_RelativeLayout);
        ImageView saveImageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
        TextView saveTextView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
        // 1. Set picture size
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = (int) mPictureWidth;
        imageView.setLayoutParams(params);
        // 2. Set picture
        if (bean.snapshot != null && bean.snapshot.enabled()) {
            imageView.setVisibility(View.VISIBLE);
            PicassoCore.init(app, bean.snapshot.url, imageView);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        // 3. Set Price
        priceTextView.setText(app.getSymbol() + bean.finalLowestPrice);
        // 4. Set original price
        originalPriceTextView.setText(app.getSymbol() + bean.originHighestPrice);
        // 5. Set discount
        if (Double.valueOf(bean.discount).doubleValue() == 0) {
            disLinearLayout.setVisibility(View.INVISIBLE);
            originalPriceTextView.setVisibility(View.GONE);
        } else {
            BigDecimal discount = BigDecimal.valueOf(Double.valueOf(bean.discount).doubleValue()).movePointRight(2);
            disTextView.setText(discount.intValue() + "%");
            disLinearLayout.setVisibility(View.VISIBLE);
            originalPriceTextView.setVisibility(View.GONE);
        }
        // 6.WishList
        saveRelativeLayout.setTag(bean);
        saveRelativeLayout.setOnClickListener(saveClickListener);
        if (bean.extWishlist) {
            saveImageView.setImageResource(R.drawable.ic_collected_bg);
            saveTextView.setText(R.string.saved);
        } else {
            saveImageView.setImageResource(R.drawable.ic_collect_bg);
            saveTextView.setText(R.string.save);
        }
        // 7. Set sold out
        if (bean.availableQuantity <= 0) {
            soldOutImageView.setVisibility(View.VISIBLE);
        } else {
            soldOutImageView.setVisibility(View.GONE);
        }

        view.setTag(bean);
        view.setOnClickListener(productClick);
    }

    /**
     * Marker holder for divider rows that lets isCorrectHolder tell them apart; it keeps no views.
     */
    public final class DividerViewHolder implements IViewHolder {

    }

    // --------------------------- Save Product -----------------------------------------

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        // Sends users who are not logged in to ForceLoginActivity. Otherwise, if no request is
        // pending, it remembers the tapped button, sets the pending flag, and removes the product
        // from the wishlist when extWishlist is true or adds it when false. Taps made during a
        // pending request are dropped.
        @Override
        public void onClick(View v) {
            UserInfoBean entity = UserInfoBean.getResource(app);
            if (entity == null || entity.isLogined() == false) {
                Intent intent = new Intent(mActivity, ForceLoginActivity.class);
                mActivity.startActivity(intent);
            } else {
                if (!mSavingOrNot) {
                    mSaveRelativeLayout = (RelativeLayout) v;
                    mSavingOrNot = true;
                    ProductBean bean = (ProductBean) v.getTag();
                    if (bean.extWishlist) {
                        postRemove(bean);
                    } else {
                        postSave(bean);
                    }
                }
            }
        }
    };

    /**
     * Success handler for postSave; it holds the product that was sent so that it can update the
     * flag even when the button now shows another product.
     */
    public class SaveResponse implements Response.Listener<BasicMessage> {
        // -----------------------Variables---------------------------
        private ProductBean bean;

        // ----------------------Constructor--------------------------
        public SaveResponse(ProductBean bean) {
            this.bean = bean;
        }

        @Override
        public void onResponse(BasicMessage response) {
            try {
                // An error response, or a button already cleared, is passed to
                // ResponseUtil.needToLogin, and the login screen opens only when that reports a
                // login is needed; the finally block still resets the pending state.
                if (response.isError() || mSaveRelativeLayout == null) {
                    if (!ResponseUtil.needToLogin(mActivity, response)) {
                        return;
                    }
                    if (mActivity != null) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ForceLoginActivity.class);
                        mActivity.startActivity(intent);
                    }
                    return;
                }

                // A row recycled for another product keeps its look; the flag is still set.
                if (mSaveRelativeLayout.getTag() != bean) {
                    bean.extWishlist = true;
                    return;
                }
                ImageView imageView = (ImageView) mSaveRelativeLayout.findViewById(R.id.save_ImageView);
                TextView textView = (TextView) mSaveRelativeLayout.findViewById(R.id.save_TextView);
                imageView.setImageResource(R.drawable.ic_collected_bg);
                // Grows the icon from 0 to 1.2 times its size around its center over 500 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(500);
                imageView.startAnimation(scaleAnimation);
                textView.setText(R.string.saved);
                bean.extWishlist = true;
            } catch (NullPointerException e) {
                // A NullPointerException, for example from a missing view or a null response, is
                // printed and swallowed, and the finally block still clears the pending state.
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns, so the next tap can send a
                // request.
                mSavingOrNot = false;
                mSaveRelativeLayout = null;
            }
        }
    }

    /**
     * On a Volley failure it clears the pending state so saving can be retried; the button keeps
     * its look and extWishlist is unchanged.
     */
    public class SaveError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            mSavingOrNot = false;
            mSaveRelativeLayout = null;
        }
    }

    /**
     * Builds the add-to-wishlist POST from HttpMethod and sends it as a GsonRequest that expects a
     * BasicMessage, with SaveResponse and SaveError as the callbacks.
     */
    public void postSave(ProductBean bean) {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpPostEntity entity = method.postAddToWishList(app, bean.productId);
        Response.Listener<BasicMessage> listener = new SaveResponse(bean);
        Response.ErrorListener errorListener = new SaveError();
        GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Method.POST, entity.getUrl(), entity.getParams(), BasicMessage.class, listener, errorListener);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }

    /**
     * Mirror of SaveResponse for removal: on success it sets extWishlist to false and shows the
     * unsaved icon and text.
     */
    public class RemoveResponse implements Response.Listener<BasicMessage> {
        // -----------------------Variables---------------------------
        private ProductBean bean;

        // ----------------------Constructor--------------------------
        public RemoveResponse(ProductBean bean) {
            this.bean = bean;
        }

        @Override
        public void onResponse(BasicMessage response) {
            try {
                if (response.isError() || mSaveRelativeLayout == null) {
                    if (!ResponseUtil.needToLogin(mActivity, response)) {
                        return;
                    }
                    if (mActivity != null) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ForceLoginActivity.class);
                        mActivity.startActivity(intent);
                    }
                    return;
                }
                // If the button now shows another product, only the flag is cleared, and the
                // recycled button's look is left as it is.
                if (mSaveRelativeLayout.getTag() != bean) {
                    bean.extWishlist = false;
                    return;
                }
                ImageView imageView = (ImageView) mSaveRelativeLayout.findViewById(R.id.save_ImageView);
                TextView textView = (TextView) mSaveRelativeLayout.findViewById(R.id.save_TextView);
                imageView.setImageResource(R.drawable.ic_collect_bg);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(500);
                imageView.startAnimation(scaleAnimation);
                textView.setText(R.string.save);
                bean.extWishlist = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                mSavingOrNot = false;
                mSaveRelativeLayout = null;
            }
        }
    }

    /**
     * Clears the pending state after a failed removal request and leaves extWishlist as it was.
     */
    public class RemovError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            mSavingOrNot = false;
            mSaveRelativeLayout = null;
        }
    }

    /**
     * The product id is sent as the text of a one-element JSON array, which postRemoveWishList
     * takes as a string.
     */
    public void postRemove(ProductBean bean) {
        JSONArray array = new JSONArray();
        array.put(bean.productId);

        HttpMethod method = new HttpMethod();
        HttpMethod.HttpPostEntity entity = method.postRemoveWishList(app, array.toString());
        Response.Listener<BasicMessage> listener = new RemoveResponse(bean);
        Response.ErrorListener errorListener = new RemovError();
        GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Method.POST, entity.getUrl(), entity.getParams(), BasicMessage.class, listener, errorListener);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
    }

    @Override
    public void onAdvertisingClick(int position, AdvertisingBean bean) {
        // Stored before the listener is notified, so the next bindAdvertisingView scrolls the new
        // strip back to this advertisement.
        mScrollToPosition = position;
        if (listener != null) {
            listener.loadLoadAdvertisingDetail(bean.getId(), position);
        }
    }

    /**
     * Removes every ADVERTISING_TAG and ADVERTISING_PRODUCT row from mList and keeps the
     * advertising strip; the iterator's remove keeps the walk valid while deleting. The list is
     * not notified here.
     */
    public void removeAdvertisingDetail() {
        if (mList != null) {
            Iterator<MainContentEntity2> it = mList.iterator();
            while (it.hasNext()) {
                MainContentEntity2 entity = it.next();
                if (entity.getViewType() == ADVERTISING_TAG) {
                    it.remove();
                } else if (entity.getViewType() == ADVERTISING_PRODUCT) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Position of the last advertisement tapped, or 0 after bindDataSet.
     */
    public int getScrollToPosition() {
        return mScrollToPosition;
    }

    /**
     * Affects only the progress bars bound after the call.
     */
    public void setLoadStatus(boolean loadStatus) {
        mLoadStatus = loadStatus;
    }

    /**
     * Replaces any earlier listener, and null turns off the forwarding in onAdvertisingClick.
     */
    public void setListenre(OnLoadAdvertisingDetail listener) {
        this.listener = listener;
    }

    /**
     * Empties the list the caller passed in, since mList is that same object; running timers find
     * their entity gone on the next tick and stop.
     */
    public void clearDataSet() {
        if (mList != null) {
            mList.clear();
        }
    }

}
