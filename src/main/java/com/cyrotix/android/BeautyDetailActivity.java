/*
 * Shows one advertorial item from the launching Intent, with its products and a paged comment
 * list, and lets a logged-in user post a comment. Loading runs as a chain: getDetail fetches the
 * item, DetailResponse calls getProductList, and ProductResponse or ProductError calls
 * getRatingList, whose RatingsResponse hands item, products and comments to the adapter. The
 * requestingOrNot flag spans the whole chain, so refresh, next-page and post-triggered reloads
 * never overlap. Tapping a comment aims the next post at that comment and its creator; otherwise
 * posts go to the item's creator.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;

import com.cyrotix.adapter.BeautyCommentAdapter;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.BeautyBean;
import com.cyrotix.bean.BeautyCommentBean;
import com.cyrotix.bean.BeautyDetailBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshLayout.OnRefreshListener;
import com.cyrotix.view.PullToRefreshList;
import com.cyrotix.view.ResizeView;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class BeautyDetailActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener, OnItemClickListener, TextWatcher,
		OnLoadNextListener, OnFocusChangeListener {

	public final String TAG = BeautyDetailActivity.class.getSimpleName();
	/**
	 * Tags for queued requests; onDestroy cancels pending requests under each of these five tags.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
	public final String TAG_REQUEST_CANCEL_5 = TAG + "$5";

	private ArrayList<BeautyCommentBean> commentList;
	private List<ProductBean> productList;
	private BeautyBean mBeautyBean;
	private BeautyCommentAdapter mAdapter;
	private PullToRefreshLayout mRefreshView;
	private PullToRefreshList mListView;
	private FooterViewController mFooter;
	private View mLoadingView;
	private ResizeView maskView;

	private View postButton;
	private EditText postEditText;
	/**
	 * Last comment page requested: set to 1 for INIT or REFRESH, raised before each next-page
	 * request and lowered again when that page fails or comes back empty.
	 */
	private int pageNumber;
	/**
	 * Lets only one detail or comment-page request run at a time. It is set by onCreate, onRefresh
	 * and onLoadNext, and cleared when the chain ends or fails.
	 */
	private boolean requestingOrNot = false;
	/**
	 * Set once a next-page load returns no rows, which stops onLoadNext; a finished refresh,
	 * successful or not, clears it.
	 */
	private boolean noMoeItems = false;
	/**
	 * Blocks a second comment post while one is in flight; PostResponse and PostError both clear
	 * it.
	 */
	private boolean postingOrNot = false;

	private AppAllBuy app;
	/**
	 * Item detail from the server, null until DetailResponse sets it; sharing, posting and
	 * getRatingList do nothing while it is null.
	 */
	private BeautyDetailBean bean;
	private String advertorialId;

	// post
	private String toUserId;
	/**
	 * Reply target for the next post; both null means a post to the item itself, and postRating
	 * then fills toUserId with the item's creator.
	 */
	private String toCommentId;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_details);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		findViewById(R.id.share_ImageButton).setOnClickListener(this);

		mLoadingView = findViewById(R.id.loading_View);
		mRefreshView = (PullToRefreshLayout) findViewById(R.id.refresh_View);
		mListView = (PullToRefreshList) findViewById(R.id.list);
		maskView = (ResizeView) findViewById(R.id.mask_View);
		postEditText = (EditText) findViewById(R.id.post_EditText);
		postButton = findViewById(R.id.post_Button);

		mAdapter = new BeautyCommentAdapter(app, this);
		mFooter = new FooterViewController(getLayoutInflater(), mListView);
		// The footer is only attached to the list when the first comment page arrives with
		// isFroceInit true.
		mFooter.setState(FooterViewController.State.GONE);

		mRefreshView.setOnRefreshListener(this);
		mListView.setLoadNextListener(this);
		mListView.setOnItemClickListener(this);
		maskView.setOnClickListener(this);
		postEditText.setOnFocusChangeListener(this);
		postEditText.addTextChangedListener(this);
		postButton.setOnClickListener(this);
		postEditText.setOnClickListener(this);

		// loading...
		NetworkLoadingManager.showLoadingView(mLoadingView);

		Intent intent = getIntent();
		if (intent != null) {
			mBeautyBean = (BeautyBean) intent.getParcelableExtra("Bean");
			if (mBeautyBean != null) {
				advertorialId = mBeautyBean.id;

				if (!StringUtil.isNull(advertorialId)) {
					// Set before the first request so a pull-to-refresh or next-page scroll during
					// the initial load is refused.
					requestingOrNot = true;
					mListView.setLoading(true);

					getDetail(RequestStatus.INIT);

					String title = "";
					if (mBeautyBean.title != null) {
						title = mBeautyBean.title;
					}

					// google analytics
					GoogleAnalyticsCore analyticsCore = new GoogleAnalyticsCore();
					analyticsCore.setupAppview(app, TAG);

					// Piwik
					PiwikCore piwik = new PiwikCore();
					piwik.viewAdvertorialDetail(title, advertorialId);
				}
			}
		}
	}

	public void setToCommentVisible(BeautyCommentBean bean) {
		postEditText.setText("");

		int color = Color.rgb(102, 102, 102);
		postEditText.setHintTextColor(color);
		postEditText.setHint("@" + bean.creatrorName);

		toCommentId = bean.id;
		toUserId = bean.creatorId;
	}

	public void showMaskView() {
		maskView.setVisibility(View.VISIBLE);
	}

	public void hideMaskView() {
		maskView.setVisibility(View.GONE);
	}

	/**
	 * Requests the keyboard for the input field and also toggles forced display as a second
	 * attempt.
	 */
	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(postEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
	}

	/**
	 * Resets the input to a plain comment; clearing both ids makes postRating fall back to the
	 * item's creator.
	 */
	public void setToCommentInvisible() {
		postEditText.setText("");

		int color = Color.rgb(153, 153, 153);
		postEditText.setHintTextColor(color);
		postEditText.setHint(R.string.beauty_input_hint);

		toCommentId = null;
		toUserId = null;
	}

	/**
	 * The status is carried into both handlers so the end of the chain knows whether to close the
	 * initial loading view or the refresh indicator.
	 */
	public void getDetail(RequestStatus status) {
		HttpMethod method = new HttpMethod();
		HttpGetEntity entity = method.getBeautyDetail(app, advertorialId);
		DetailResponse r = new DetailResponse(status);
		DetailError e = new DetailError(status);
		GsonRequest<BeautyDetailBean.BeautyDetail> request = new GsonRequest<BeautyDetailBean.BeautyDetail>(
				Request.Method.GET, entity.getUrl(),
				BeautyDetailBean.BeautyDetail.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * Asks for the first page of up to 20 products; only called from DetailResponse after bean is
	 * known to be non-null.
	 */
	public void getProductList(RequestStatus status) {
		HttpMethod method = new HttpMethod();
		HttpGetEntity entity = method.getProductListByAdvertorialId(1, 20,
				bean.id);
		ProductResponse r = new ProductResponse(status);
		ProductError e = new ProductError(status);
		GsonRequest<ProductBean.HomeProductList> request = new GsonRequest<ProductBean.HomeProductList>(
				Request.Method.GET, entity.getUrl(),
				ProductBean.HomeProductList.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_5);
	}

	/**
	 * A refresh that arrives while another load is running is ended at once with code 1, the same
	 * code used on error paths, while a successful refresh ends with 0.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!requestingOrNot) {
			requestingOrNot = true;

			mListView.setLoading(true);

			getDetail(RequestStatus.REFRESH);
		} else {
			pullToRefreshLayout.refreshFinish(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;

		case R.id.share_ImageButton:
			if (bean != null) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The shared text is the item title and a link built from its id, separated by a
				// newline.
				String link = "http://m.store.example/trend/" + bean.id;
				String text = bean.title + "\n" + link;
				intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent,
						getString(R.string.share_with)));
			}
			break;

		case R.id.post_Button:
			// The bean check comes first, so the login screen is only opened when there is a
			// detail to comment on; isNeedToLogin itself starts that screen.
			if (bean != null && !isNeedToLogin()) {

				PiwikCore piwik = new PiwikCore();
				piwik.eventAdvertorialDetailSubmitComment();

				postRating();
			}
			break;

		case R.id.post_EditText:
			showMaskView();
			break;

		// Tapping the mask closes the input; the reply target is dropped only when no text was
		// typed, so a draft keeps its target.
		case R.id.mask_View:
			hideMaskView();

			String message = postEditText.getText().toString().trim();
			if (StringUtil.isNull(message)) {
				setToCommentInvisible();
			}

			hideSoftInput();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true and opens ForceLoginActivity when no stored user exists or the user is not
	 * logged in.
	 */
	public boolean isNeedToLogin() {
		UserInfoBean entity = UserInfoBean.getResource(app);
		if (entity == null || !entity.isLogined()) {
			Intent intent = new Intent();
			intent.setClass(this, ForceLoginActivity.class);
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header views, so one header and position 3 map to adapter item 2;
		// taps on headers or on the footer past the adapter rows are ignored.
		int headerCount = mListView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();
		if (position >= headerCount && (position - headerCount) < adapterCount) {
			BeautyCommentBean bean = mAdapter.getItem(position - headerCount);
			if (bean != null) {
				setToCommentVisible(bean);
				setInputMode();
			}
		}
	}

	/**
	 * Makes the field focusable again before requesting focus, then raises the keyboard and the
	 * mask.
	 */
	public void setInputMode() {
		postEditText.setFocusable(true);
		postEditText.setFocusableInTouchMode(true);
		postEditText.requestFocus();
		showSoftInput();
		showMaskView();
	}

	public void setNormalMode() {
		postEditText.clearFocus();
		hideSoftInput();
		hideMaskView();
	}

	/**
	 * Trimmed empty text sends nothing; a defaulted toUserId stays in the field until
	 * setToCommentInvisible clears it.
	 */
	public void postRating() {
		String str = postEditText.getText().toString().trim();
		if (!StringUtil.isNull(str)) {
			// The recipient defaults to the article creator when no comment is being answered.
			if (StringUtil.isNull(toUserId)) {
				toUserId = bean.creatorId;
			}

			// A tap while a post is still in flight is dropped without feedback.
			if (!postingOrNot) {
				postingOrNot = true;

				HttpMethod method = new HttpMethod();
				HttpPostEntity entity = method.postAddAdvertorialComment(app,
						bean.id, toCommentId, toUserId, str);
				PostResponse r = new PostResponse();
				PostError e = new PostError();
				GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
						Request.Method.POST, entity.getUrl(),
						entity.getParams(), BasicMessage.class, r, e);
				app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
			}
		}
	}

	/**
	 * Example: after page 2 has loaded, a LOADING call requests page 3, and a failed or empty page
	 * 3 moves pageNumber back to 2. isFroceInit is true only on the chain from the product step,
	 * which makes RatingsResponse rebuild the footer and adapter.
	 */
	public void getRatingList(RequestStatus status, boolean isFroceInit) {
		if (bean != null) {
			if (status == RequestStatus.INIT
					|| status == RequestStatus.REFRESH) {
				pageNumber = 1;
			} else {
				pageNumber++;
			}

			HttpMethod method = new HttpMethod();
			HttpGetEntity entity = method.getAddAdvertorialCommentList(app,
					bean.id, pageNumber, 20);
			RatingsResponse r = new RatingsResponse(status, isFroceInit);
			RatingsError e = new RatingsError(status, isFroceInit);
			GsonRequest<BeautyCommentBean.BeautyComment> request = new GsonRequest<BeautyCommentBean.BeautyComment>(
					Request.Method.GET, entity.getUrl(),
					BeautyCommentBean.BeautyComment.class, r, e);
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The post button is enabled only when the trimmed text is non-empty, so whitespace alone
		// keeps it disabled.
		String str = postEditText.getText().toString().trim();
		if (StringUtil.isNull(str)) {
			if (postButton.isEnabled()) {
				postButton.setEnabled(false);
			}
		} else {
			if (!postButton.isEnabled()) {
				postButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showMaskView();
		}
	}

	@Override
	public void onLoadNext() {
		// Both flags must be clear; the footer shows its loading state until RatingsResponse or
		// RatingsError replaces it.
		if (!requestingOrNot && !noMoeItems) {
			requestingOrNot = true;

			mListView.setLoading(true);
			mFooter.setState(FooterViewController.State.LOADING);

			getRatingList(RequestStatus.LOADING, false);
		}
	}

	@Override
	public void onBackPressed() {
		// A visible mask is closed first, and only a second back press leaves the screen.
		if (maskView.getVisibility() != View.GONE) {
			hideMaskView();
		} else {
			boolean isExistPre = app.getActivityManager()
					.isExistPreActivity();
			// When the activity manager reports no earlier activity, MainActivity is started
			// before this one closes.
			if (!isExistPre) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_3);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_4);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_5);
	}

	/**
	 * Stores the detail and, when present, keeps requestingOrNot set and moves on to products; a
	 * missing detail ends the chain here and resets the loading UI.
	 */
	public class DetailResponse implements
			Listener<BeautyDetailBean.BeautyDetail> {

		private RequestStatus status;

		public DetailResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(BeautyDetailBean.BeautyDetail response) {
			try {
				// A null response throws here, and the catch turns that into a null bean.
				bean = response.view;
			} catch (NullPointerException e) {
				e.printStackTrace();
				bean = null;
			} finally {
				if (bean != null) {
					PiwikCore piwik = new PiwikCore();
					piwik.eventAdvertorialDetailOnProductsLoaded();

					getProductList(status);
				} else {
					requestingOrNot = false;
					NetworkLoadingManager.hideLoadingView(mLoadingView);
					if (status == RequestStatus.REFRESH) {
						mRefreshView.refreshFinish(1);
					}
					mListView.setLoading(false);
				}
			}
		}
	}

	/**
	 * Ends the chain on a network failure, closing whichever indicator the status says is open.
	 */
	public class DetailError implements ErrorListener {

		private RequestStatus status;

		public DetailError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			requestingOrNot = false;
			if (status == RequestStatus.INIT) {
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			} else if (status == RequestStatus.REFRESH) {
				mRefreshView.refreshFinish(1);
			}
		}
	}

	/**
	 * Stores the product list, which may be null, then always goes on to the first comment page
	 * with isFroceInit true.
	 */
	public class ProductResponse implements
			Listener<ProductBean.HomeProductList> {

		private RequestStatus status;

		public ProductResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(ProductBean.HomeProductList response) {
			List<ProductBean> temp = null;
			try {
				temp = response.goodListArray;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				productList = temp;
				getRatingList(status, true);
			}
		}
	}

	/**
	 * A product failure does not stop the chain; productList keeps its earlier value and comments
	 * still load.
	 */
	public class ProductError implements ErrorListener {

		private RequestStatus status;

		public ProductError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			getRatingList(status, true);
		}
	}

	/**
	 * On success bumps the comment count, resets the input to plain mode and reloads page 1 unless
	 * another load is running; with isFroceInit false that reload only notifies the adapter.
	 */
	public class PostResponse implements Listener<BasicMessage> {

		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (!response.isError()) {
					++bean.totalComment;
					mAdapter.notifyDataSetChanged();

					setToCommentInvisible();
					setNormalMode();

					if (!requestingOrNot) {
						requestingOrNot = true;
						mListView.setLoading(true);
						getRatingList(RequestStatus.INIT, false);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				postingOrNot = false;
			}
		}
	}

	/**
	 * Only releases the posting lock, so the text stays in place for another try.
	 */
	public class PostError implements ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			postingOrNot = false;
		}
	}

	/**
	 * Last step of every load: clears requestingOrNot, merges the page according to status and
	 * hands item, products and comments to the adapter.
	 */
	public class RatingsResponse implements
			Listener<BeautyCommentBean.BeautyComment> {

		private RequestStatus status;
		private boolean isFroceInit;

		public RatingsResponse(RequestStatus status, boolean isFroceInit) {
			this.status = status;
			this.isFroceInit = isFroceInit;
		}

		@Override
		public void onResponse(BeautyCommentBean.BeautyComment response) {
			boolean hasError = false;
			ArrayList<BeautyCommentBean> temp = null;
			try {
				temp = response.list;
			} catch (NullPointerException e) {
				e.printStackTrace();
				hasError = true;
			} finally {
				requestingOrNot = false;

				if (status == RequestStatus.INIT) {
					pageNumber = 1;
					NetworkLoadingManager.hideLoadingView(mLoadingView);
					// INIT and REFRESH replace the whole list, and a null page leaves commentList
					// null.
					commentList = temp;
				} else if (status == RequestStatus.REFRESH) {
					pageNumber = 1;
					noMoeItems = false;
					mRefreshView.refreshFinish(0);
					commentList = temp;
				} else if (status == RequestStatus.LOADING) {
					// an empty page means the last page was already reached
					if (hasError || temp == null || temp.size() == 0) {
						// pageNumber never drops below 1; it is stepped back so it again names the
						// last page that held rows.
						if (pageNumber > 1) {
							--pageNumber;
						}
						noMoeItems = true;
						mFooter.setState(FooterViewController.State.NONE);
					} else {
						// commentList can be null here if the first page came back without a list.
						if (commentList == null) {
							commentList = new ArrayList<BeautyCommentBean>();
						}
						commentList.addAll(temp);
					}
				}

				// The adapter always gets all three sources together, even when only the comments
				// changed.
				mAdapter.setData(bean, productList, commentList);

				if (!isFroceInit) {
					mAdapter.notifyDataSetChanged();
				} else {
					// Any existing footer is removed before adding, so at most one footer is
					// attached, and it is added before setAdapter because older ListView versions
					// accept footers only before an adapter is set.
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(mFooter.getView());
					}
					mListView.addFooterView(mFooter.getView());
					mListView.setAdapter(mAdapter);
				}

				mListView.setLoading(false);

			}
		}
	}

	/**
	 * Leaves commentList unchanged; for a next page it undoes the pageNumber increment and hides
	 * the footer but leaves noMoeItems unset, so a later scroll tries the same page again.
	 */
	public class RatingsError implements ErrorListener {

		public RequestStatus status;
		public boolean isFroceInit;

		public RatingsError(RequestStatus status, boolean isFroceInit) {
			this.status = status;
			this.isFroceInit = isFroceInit;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			requestingOrNot = false;
			if (status == RequestStatus.INIT) {
				pageNumber = 1;

				mListView.setLoading(false);
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			} else if (status == RequestStatus.REFRESH) {
				pageNumber = 1;
				noMoeItems = false;

				mListView.setLoading(false);
				mRefreshView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				mListView.setLoading(false);
				mFooter.setState(FooterViewController.State.NONE);

				if (pageNumber > 1) {
					--pageNumber;
				}
			}
		}
	}
}
