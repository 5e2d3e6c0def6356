/*
 * Shows one product's detail page, starting from the product bean passed in the launching Intent.
 * Loading is a chain of callbacks: getProductDetail leads to DetailResponse, which fills the price
 * bar and asks for the shipping template. Either template callback then calls onRequestEnd, which
 * fills the adapter and requests the first page of related products, and scrolling later calls
 * onLoadNext for further pages. The callbacks share product, deliveryList, country and the paging
 * fields, and each request carries a tag so onDestroy can cancel it.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.adapter.PictrueAdapter;
import com.cyrotix.adapter.ProductDetailsAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.DeliveryBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.ProductDeatailDelivery;
import com.cyrotix.bean.ProductDeatilBean;
import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PageStaggeredGridView;
import com.cyrotix.view.ProductSelectView;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity extends BaseActivity implements OnClickListener, OnLoadNextListener, ProductSelectView.ICompleted {

    /**
     * Each cancel tag below marks one kind of request: 1 for product details, 2 for
     * related-product pages, 3 for the shipping template.
     */
    public final String TAG = ProductDetailsActivity.class.getName();
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";

    /**
     * These values arrive in the "Type" extra and go to the adapter as from; 0 is used when the
     * extra or Intent is absent.
     */
    public static final int TYPE_HOME_PRODUCT = 1;
    public static final int TYPE_WISH_LIST = 2;
    public static final int TYPE_STORE = 3;

    public static final int REQUEST_CODE_BUY_NOW = 100;

    /**
     * Size of one related-product page, also used to spot the last page: any page shorter than
     * this ends paging.
     */
    private static final int RELATED_PAGE_SIZE = 20;

    private AppAllBuy app;
    private ProductBean mGoodBean;
    private PageStaggeredGridView mListView;
    private ProductDetailsAdapter mAdapter;
    private View mLoadingView;
    private View mCancelPictureImageView;
    private ListView mPictureListView;
    private PictrueAdapter mPictureAdapter;

    private View mPictureFrameLayout;

    /**
     * Stays null until DetailResponse stores it; deliveryList and country are filled by
     * TemplateResponse and stay null after TemplateError.
     */
    private ProductDeatilBean product;
    private List<DeliveryBean> deliveryList;
    private CountryBean country;
    /**
     * Server time taken from the detail response; it is 0 until that response arrives.
     */
    private long mSystemTime;

    /**
     * Set to 1 for INIT and REFRESH requests and raised before each LOADING request; failed or
     * empty later pages lower it again.
     */
    public int mPageNumber = 1;
    /**
     * True while a related-product request is in flight, so onLoadNext cannot start a second one
     * at the same time.
     */
    private boolean mRequestingOrNot = false;
    /**
     * Set once a short or empty page arrives; nothing in this class sets it back to false, so
     * paging stops for the rest of the page's life.
     */
    private boolean mNoMoeItems = false;
    /**
     * All related products received so far, handed whole to the adapter after each page.
     */
    private List<ProductBean> relatedList;

    private ProductSelectView mSelectView;

    private FooterViewController mFooter;

    private TextView mSoldOutTextView;

    private View mBottomView;
    private View mBottomBuyButton;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details);

        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);

        int from = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // If this extra is missing, mGoodBean stays null and none of the three request methods
            // sends anything.
            mGoodBean = intent.getParcelableExtra("GoodBean");
            from = intent.getIntExtra("Type", 0);
        }

        mListView = (PageStaggeredGridView) findViewById(R.id.list);
        // The footer starts hidden. It shows LOADING while a next page is fetched and NONE once no
        // more items are expected.
        mFooter = new FooterViewController(getLayoutInflater(), mListView);
        mFooter.setState(FooterViewController.State.GONE);
        mListView.addFooterView(mFooter.getView());

        mSoldOutTextView = (TextView) findViewById(R.id.soldOut_TextView);

        mPictureFrameLayout = findViewById(R.id.picture_FrameLayout);
        mCancelPictureImageView = findViewById(R.id.cancelPicture_ImageView);
        mPictureListView = (ListView) findViewById(R.id.picture_ListView);

        mLoadingView = findViewById(R.id.loading_View);

        mBottomView = findViewById(R.id.bottom_View);
        mBottomBuyButton = findViewById(R.id.bottomBuy_Button);

        mSelectView = (ProductSelectView) findViewById(R.id.select_View);

        // The adapter starts with the summary bean from the Intent; full details reach it later
        // through onRequestEnd.
        mAdapter = new ProductDetailsAdapter(app, this, mListView, mGoodBean, from);
        mPictureAdapter = new PictrueAdapter(app, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(productItemClick);
        mListView.setLoadNextListener(this);

        mCancelPictureImageView.setOnClickListener(this);

        mPictureListView.setAdapter(mPictureAdapter);
        mPictureListView.setOnItemClickListener(pictureItemClick);

        findViewById(R.id.back_ImageButton).setOnClickListener(this);
        findViewById(R.id.share_ImageButton).setOnClickListener(this);

        mSelectView.setListener(this);
        mBottomBuyButton.setOnClickListener(this);

        // Starts the request chain; nothing else in onCreate waits for it.
        getProductDetail();

        new GoogleAnalyticsCore().setupAppview(app, ProductDetailsActivity.class);
    }

    /**
     * Shows the loading indicator and hides the list; onRequestEnd and the error callbacks undo
     * this.
     */
    public void loadAllView() {
        NetworkLoadingManager.showLoadingView(mLoadingView);
        mListView.setVisibility(View.INVISIBLE);
    }

    public void loadPartView() {
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_BUY_NOW:
                break;
            default:
                break;
        }
    }

    /**
     * Sends the detail request. Its listeners are DetailResponse and DetailError, tagged with
     * cancel tag 1.
     */
    public void getProductDetail() {
        if (mGoodBean != null) {
            HttpMethod method = new HttpMethod();
            HttpMethod.HttpGetEntity entity = method.getProductDetail(mGoodBean.productId);
            DetailResponse r = new DetailResponse();
            DetailError e = new DetailError();
            GsonRequest<ProductDeatilBean.ProductDeatil> request = new GsonRequest<ProductDeatilBean.ProductDeatil>(Method.GET, entity.getUrl(), ProductDeatilBean.ProductDeatil.class, r, e);

            app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
        }
    }

    /**
     * Returns the server time from the detail response, or 0 before it arrives.
     */
    public long getSystemTime() {
        return mSystemTime;
    }

    /**
     * Fills the bottom price bar and must run only after product is set. Equal lowest and highest
     * prices show one price; otherwise a range such as symbol "9.99-19.99" is shown. Only a
     * discount string of exactly "0.00" hides the discount block.
     */
    public void bindBottomView() {

        if (mBottomView != null) {
            TextView currentPrice = (TextView) mBottomView.findViewById(R.id.bottomPrice_TextView);
            currentPrice.setText(app.getSymbol() + product.finalLowestPrice);

            if (product.finalLowestPrice.equals(product.finalHighestPrice)) {
                currentPrice.append("");
            } else {
                currentPrice.append("-" + product.finalHighestPrice);
            }

            View disconutView = mBottomView.findViewById(R.id.bottomDiscount_View);
            TextView originText = (TextView) mBottomView.findViewById(R.id.bottomOriginPrice_TextView);
            TextView precentText = (TextView) mBottomView.findViewById(R.id.bottomDiscount_TextView);
            if (product.discount.equals("0.00")) {
                disconutView.setVisibility(View.GONE);
            } else {
                disconutView.setVisibility(View.VISIBLE);
                originText.setText(app.getSymbol() + product.originHighestPrice);
                originText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originText.getPaint().setAntiAlias(true);

                // The discount is a fraction. For example, "0.25" becomes 25.0 and shows as "25%
                // off", and intValue drops any decimals.
                BigDecimal precent = BigDecimal.valueOf(Double.parseDouble(product.discount)).movePointRight(2);

                precentText.setText(precent.intValue() + "% " + getString(R.string.off));
            }
        }

    }

    /**
     * Works out the page to request before sending it. INIT or REFRESH always asks for page 1;
     * LOADING first adds one, so after page 1 the next call asks for page 2. The status goes to
     * both callbacks so they know how to merge the result or undo the step.
     */
    public void getProductList(RequestStatus status) {
        if (mGoodBean != null) {
            if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
                mPageNumber = 1;
            } else {
                mPageNumber++;
            }

            HttpMethod method = new HttpMethod();
            HttpMethod.HttpGetEntity entity = method.getRelatedProductList(mPageNumber, RELATED_PAGE_SIZE, mGoodBean.productId);
            ProductResponse r = new ProductResponse(status);
            ProductError e = new ProductError(status);
            GsonRequest<ProductBean.HomeProductList> request = new GsonRequest<ProductBean.HomeProductList>(Method.GET, entity.getUrl(), ProductBean.HomeProductList.class, r, e);

            app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
        }
    }

    /**
     * Asks for the product's delivery modes, passing null for the other two arguments. Its
     * callbacks both end in onRequestEnd.
     */
    public void getProductShippingTemplate() {
        if (mGoodBean != null) {
            HttpMethod method = new HttpMethod();
            HttpMethod.HttpGetEntity entity = method.getProductShippingTemplate(mGoodBean.productId, null, null);
            TemplateResponse r = new TemplateResponse();
            TemplateError e = new TemplateError();
            GsonRequest<ProductDeatailDelivery> request = new GsonRequest<ProductDeatailDelivery>(Method.GET, entity.getUrl(), ProductDeatailDelivery.class, r, e);

            app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
        }
    }

    /**
     * Runs after the template request succeeds or fails, so the page appears even without delivery
     * data. product is non-null here, because the template is only requested once product is set.
     */
    public void onRequestEnd() {
        mAdapter.setProductDetailAndDeliveryList(product, deliveryList, country);

        NetworkLoadingManager.hideLoadingView(mLoadingView);
        mListView.setVisibility(View.VISIBLE);

        // The buy bar shows only for status 1 with stock above zero; in any other case the
        // sold-out label shows instead.
        if (product.productStatus == 1 && product.availableQuantity > 0) {
            if (mBottomView != null) {
                mBottomView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBottomView != null) {
                mBottomView.setVisibility(View.GONE);
            }
            if (mSoldOutTextView != null) {
                mSoldOutTextView.setVisibility(View.VISIBLE);
            }
        }

        // Setting the in-flight flag before the first related request stops onLoadNext from
        // starting a page-2 request while page 1 is still pending.
        mRequestingOrNot = true;
        getProductList(RequestStatus.INIT);
    }

    /**
     * Runs when the list nears its end. It requests the next page only when no request is in
     * flight and the last page has not been seen.
     */
    @Override
    public synchronized void onLoadNext() {
        if (!mRequestingOrNot && !mNoMoeItems) {
            mRequestingOrNot = true;
            mFooter.setState(FooterViewController.State.LOADING);
            getProductList(RequestStatus.LOADING);
        }
    }

    /**
     * Any exception while filling or opening the select panel is printed and swallowed, so the
     * panel may stay closed.
     */
    public void showSelectView() {

        try {
            mSelectView.setData(product);
            mSelectView.showContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideSelectView() {

        mSelectView.hideConetnt();
    }

    /**
     * Builds the full-screen image list with the snapshot first, then the detail images. For
     * example, a snapshot plus 3 detail images gives 4 entries with the snapshot at index 0. With
     * no images nothing changes; otherwise the title, sold-out label and buy bar are hidden while
     * the overlay is shown.
     */
    public void showPictureListView() {
        List<SnapshotBean> imgList = new ArrayList<SnapshotBean>();

        if (product.detailImages != null) {
            imgList.addAll(product.detailImages);
        }
        if (product.snapshot != null) {

            // Copies the snapshot's url and size into a new bean rather than adding the snapshot
            // object itself.
            SnapshotBean bean = new SnapshotBean();
            bean.url = product.snapshot.url;
            bean.width = product.snapshot.width;
            bean.height = product.snapshot.height;
            imgList.add(0, bean);
        }

        if (imgList.size() != 0) {
            findViewById(R.id.title_View).setVisibility(View.GONE);

            if (mSoldOutTextView.getVisibility() == View.VISIBLE) {
                mSoldOutTextView.setVisibility(View.GONE);
            }

            if (mBottomView.getVisibility() == View.VISIBLE) {
                mBottomView.setVisibility(View.GONE);
            }

            mPictureFrameLayout.setVisibility(View.VISIBLE);
            mPictureAdapter.onChange(imgList);

            new PiwikCore().viewProductDetailImages(product.id,product.title);
        }
    }

    /**
     * Closes the image overlay and restores the title. It picks the buy bar or the sold-out label
     * by the same stock rule as onRequestEnd.
     */
    public void hidePictureListView() {
        mPictureFrameLayout.setVisibility(View.GONE);
        findViewById(R.id.title_View).setVisibility(View.VISIBLE);
        if (product.productStatus == 1 && product.availableQuantity > 0) {
            mBottomView.setVisibility(View.VISIBLE);
        } else {
            mSoldOutTextView.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Back first closes the select panel, then the image overlay, and only then leaves the page.
     */
    @Override
    public void onBackPressed() {

        if (mSelectView.getVisibility() == View.VISIBLE) {
            hideSelectView();
        } else if (mPictureFrameLayout.getVisibility() == View.VISIBLE) {
            hidePictureListView();
        } else {

            boolean isExistPre = app.getActivityManager().isExistPreActivity();
            // With no earlier activity left in the manager, MainActivity is started before this
            // one finishes, so the user lands on the main screen.
            if (!isExistPre) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Every finish, including one from back, uses the reverse slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_ImageButton:
                onBackPressed();
                break;
            case R.id.share_ImageButton:
                // Sharing does nothing until details have loaded. The text is the title, a
                // newline, then a link ending in the product id.
                if (product != null) {

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String info =
                            "http://m.store.example/detail/"
                                    + product.id;
                    shareIntent.putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            product.title + "\n" + info
                    );
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));

                }
                break;

            // Both buy buttons log a tracking event and open the select panel, but only once
            // details have loaded.
            case R.id.bottomBuy_Button:
            case R.id.addToCart_Button:
                if (product != null) {
                    new PiwikCore().eventProductDetailOnBuy(product.id);
                    showSelectView();
                }


                break;
            case R.id.cancelPicture_ImageView:
                hidePictureListView();
                break;
            // Opens price comparison with the full detail bean in the "Bean" extra.
            case R.id.priceCompare_TextView:
                if (product != null) {
                    Intent intent = new Intent();
                    intent.setClass(ProductDetailsActivity.this, PriceCompareActivity.class);
                    intent.putExtra("Bean", product);
                    startActivity(intent);
                    overridePendingTransition(R.anim.category_side_right_in, R.anim.category_side_left_out);
                }

            default:
                break;
        }

    }

    /**
     * Cancels all three request tags so that late callbacks do not touch this destroyed page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAdapter.clearDataSet();

        app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_3);
    }

    /**
     * Stores the server time and the detail bean. With a non-null product it fills the price bar
     * and moves on to the shipping template. Any exception, or a null product, ends the chain
     * here, so onRequestEnd never runs.
     */
    public class DetailResponse implements Response.Listener<ProductDeatilBean.ProductDeatil> {

        @Override
        public void onResponse(ProductDeatilBean.ProductDeatil response) {
            try {
                mSystemTime = response.getSystemTime();
                product = response.getGoodDetail();

                if (product != null) {
                    new PiwikCore().viewProductDetail(product.id, product.title);

                    bindBottomView();
                    getProductShippingTemplate();

                }

            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only reveals the list. product stays null, so share, buy and the later requests do nothing.
     */
    public class DetailError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkLoadingManager.hideLoadingView(mLoadingView);
            mListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Always clears the in-flight flag so paging can retry. An INIT failure removes the loading
     * view; a LOADING failure hides the footer. For example, a failed page 3 returns mPageNumber
     * to 2, so the next onLoadNext asks for page 3 again.
     */
    public class ProductError implements Response.ErrorListener {
        private RequestStatus status;

        public ProductError(RequestStatus status) {
            this.status = status;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mRequestingOrNot = false;
            if (status == RequestStatus.INIT) {
                NetworkLoadingManager.hideLoadingView(mLoadingView);
                mListView.setVisibility(View.VISIBLE);
            } else if (status == RequestStatus.LOADING) {
                mFooter.setState(FooterViewController.State.GONE);
                // roll back the page increment of the failed request
                if (mPageNumber >= 2) {
                    mPageNumber--;
                }
            }
        }

    }

    /**
     * A null response is treated as an empty page. For a non-empty page, INIT or REFRESH replaces
     * the list and LOADING appends to it. With a size of 20, a page of 12 items marks the end.
     */
    public class ProductResponse implements Response.Listener<ProductBean.HomeProductList> {
        private RequestStatus status;

        public ProductResponse(RequestStatus status) {
            this.status = status;
        }

        @Override
        public void onResponse(ProductBean.HomeProductList response) {
            if (response == null) {
                response = new ProductBean.HomeProductList();
            }
            mRequestingOrNot = false;
            List<ProductBean> pl = response.goodListArray;

            if (pl != null && pl.size() != 0) {
                mFooter.setState(FooterViewController.State.GONE);
                // a page shorter than the requested size is the last one
                if (pl.size() < RELATED_PAGE_SIZE) {
                    mNoMoeItems = true;
                    mFooter.setState(FooterViewController.State.NONE);
                }

                if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
                    mPageNumber = 1;
                    // The received list itself becomes relatedList, so later pages are appended to
                    // that same object.
                    relatedList = pl;
                } else {
                    if (relatedList == null) {
                        relatedList = new ArrayList<ProductBean>();
                    }
                    relatedList.addAll(pl);
                }
                mAdapter.setRelatedList(relatedList);
            } else {
                // An empty first page hides the related section. An empty later page lowers the
                // page number by one and ends paging.
                if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
                    mPageNumber = 1;
                    mNoMoeItems = true;
                    mFooter.setState(FooterViewController.State.NONE);
                    mAdapter.hideRelatedView();
                } else {
                    if (mPageNumber >= 2) {
                        mPageNumber--;
                    }
                    mNoMoeItems = true;
                    mFooter.setState(FooterViewController.State.NONE);
                }

            }

            // Runs for every outcome, so the footer and list changes above are drawn.
            mAdapter.notifyDataSetChanged();

        }

    }

    /**
     * A null response becomes an empty delivery object before its fields are read. Then the shared
     * end step runs.
     */
    public class TemplateResponse implements Response.Listener<ProductDeatailDelivery> {

        @Override
        public void onResponse(ProductDeatailDelivery response) {
            if (response == null) {
                response = new ProductDeatailDelivery();
            }

            deliveryList = response.getDeliveryModes();
            country = response.getCountry();

            onRequestEnd();
        }

    }

    /**
     * A template failure still finishes loading, leaving deliveryList and country null.
     */
    public class TemplateError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            onRequestEnd();
        }

    }

    /**
     * A tap on any image closes the overlay.
     */
    public AdapterView.OnItemClickListener pictureItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            hidePictureListView();
        }

    };

    public AdapterView.OnItemClickListener productItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Adapter positions exclude header rows, so the header count is subtracted. For
            // example, with 1 header, position 3 maps to adapter item 2. Taps on headers or past
            // the last item are ignored.
            int headerCount = mListView.getHeaderViewsCount();
            int listCount = mAdapter.getCount();
            if (position >= headerCount && position - headerCount < listCount) {
                ProductBean bean = mAdapter.getItem(position - headerCount);
                new PiwikCore().eventProductDetailOnClickRecommendProduct(bean.productId);
                Intent intent = new Intent();
                intent.setClass(ProductDetailsActivity.this, ProductDetailsActivity.class);
                intent.putExtra("GoodBean", bean);
                // Opens another instance of this activity for the related product.
                startActivity(intent);
                overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
            }

        }

    };

    /**
     * Called by the select panel after a successful submit; opens the shopping cart.
     */
    @Override
    public void onSubmitComplete() {
        Intent intent = new Intent();
        intent.setClass(this, ShoppingCartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
    }

    /**
     * A null response is ignored. Otherwise any non-empty message is shown as a toast, and the
     * login screen opens when ResponseUtil.needToLogin says the response calls for it.
     */
    @Override
    public void onSubmitError(BasicMessage response) {
        if (response != null) {
            if (!StringUtil.isNull(response.getMessage())) {
                SimpleToast.showErrorToast(this, response.getMessage(), Toast.LENGTH_LONG);
            }
            if (ResponseUtil.needToLogin(this, response)) {
                Intent intent = new Intent();
                intent.setClass(this, ForceLoginActivity.class);
                startActivity(intent);
            }
        }
    }

}
