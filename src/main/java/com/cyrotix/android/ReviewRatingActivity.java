/*
 * Shows a product's reviews as a paged list under a header that summarises the star ratings.
 * onCreate builds the list with its header and footer, shows the loading view and requests page 1.
 * Each request carries a RequestStatus to its CommentResponse or CommentError listener. Both
 * listeners end in setCommentList, which replaces or extends commentList and clears
 * requestingOrNot; a successful response also fills the header through bindHeaderView. onLoadNext
 * asks for another page only while no request is running and the last page was not empty, and
 * onDestroy cancels every request queued under TAG_REQUEST_CANCEL_1.
 */
package com.cyrotix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrotix.adapter.ReviewRatingAdapter;
import com.cyrotix.bean.CommentBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.view.CommentFooterController;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PageListView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewRatingActivity extends BaseActivity implements View.OnClickListener, OnLoadNextListener{
	public final String	TAG				   = ReviewRatingActivity.class.getSimpleName();
	/**
	 * Tag given to every request queued here, so onDestroy can cancel all of them at once.
	 */
	public final String	TAG_REQUEST_CANCEL_1 = TAG + "$1";

	private AppAllBuy				app;
	private PageListView 					mListView;
	private ReviewRatingAdapter 	mAdapter;
	private View					mLoadingView;
	private CommentFooterController	mFooter;
	private View mHeaderView;
	/**
	 * Page most recently requested, starting at 1; getProductCommentList moves it and
	 * setCommentList moves it back after an empty page.
	 */
	public int						mPagerNumber = 1;
	/**
	 * True while a request is running; onLoadNext checks it so that only one page is fetched at a
	 * time.
	 */
	private boolean					requestingOrNot = false;
	/**
	 * Set once a page comes back empty or fails, which stops onLoadNext; only an INIT or REFRESH
	 * response with data clears it.
	 */
	private boolean					noMoeItems = false;

	private String					productId;
	private List<CommentBean.DataItem> commentList;
	private View					reviewPictureFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_rating);
		
		app = AppAllBuy.getResource();
	    app.getActivityManager().addActivity(this);
	    
		productId = getIntent().getStringExtra("Id");
		
		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		mLoadingView = findViewById(R.id.loading_View);
		mListView = (PageListView) findViewById(R.id.listview);
		
		reviewPictureFrameLayout = findViewById(R.id.reviewPicture_FrameLayout);
		
		mHeaderView = getLayoutInflater().inflate(R.layout.view_review_rating_header, mListView, false);
		mListView.addHeaderView(mHeaderView);
		mAdapter = new ReviewRatingAdapter(app, reviewPictureFrameLayout);
		
		mFooter = new CommentFooterController(getLayoutInflater(), mListView);
		mFooter.setState(CommentFooterController.State.GONE);
		mListView.addFooterView(mFooter.getView());
		mListView.setLoadNextListener(this);
		
		reviewPictureFrameLayout.setOnClickListener(this);
		
		mListView.setAdapter(mAdapter);
		// The list stays hidden behind the loading view until CommentResponse makes it visible.
		mListView.setVisibility(View.INVISIBLE);
		NetworkLoadingManager.showLoadingView(mLoadingView);
		// Marked busy before the first request so that a load-next fired during the initial load
		// is ignored.
		requestingOrNot	= true;
		getProductCommentList(RequestStatus.INIT);

	}
	
	public void getProductCommentList(RequestStatus status) {
		// INIT and REFRESH restart at page 1, and any other status moves to the next page before
		// the request is sent (page 2 becomes 3).
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPagerNumber = 1;
		} else {
			mPagerNumber++;
		}
		// Asks for 20 reviews per page.
		HttpMethod.HttpGetEntity entity = new HttpMethod().getProductCommentList(productId, mPagerNumber, 20);
		CommentResponse r = new CommentResponse(status);
		CommentError e = new CommentError(status);
		GsonRequest<CommentBean.Comment> request = new GsonRequest<CommentBean.Comment>(Request.Method.GET, entity.getUrl(), CommentBean.Comment.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * Fills the header from the summary, returning early when it is null, as it is after a failed
	 * parse.
	 */
	public void bindHeaderView(CommentBean.Rated rated){
		if (mHeaderView == null || rated == null) {
			return;
		}
		TextView tv = (TextView)mHeaderView.findViewById(R.id.score_TextView);
		tv.setText(rated.avgScore);
		TextView rate = (TextView)mHeaderView.findViewById(R.id.rate_TextView);
		RatingBar ratingbar = (RatingBar)mHeaderView.findViewById(R.id.ratingBar);
		String s = "100.00";
		try {
			// The average out of 5 becomes a percentage: "4.5" gives 4.5/5*100 = 90, formatted
			// "90.00"; if the text does not parse, the label keeps "100.00" and the rating bar is
			// left unchanged.
			double d = Double.valueOf(rated.avgScore)/5*100;
			ratingbar.setRating(Float.valueOf(rated.avgScore));
			s = new DecimalFormat("#.00").format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rate.setText(getString(R.string.positive_rate)+":"+s+"%");
		List<CommentBean.ScoreItem> list = rated.scores;
		if (list == null) {
			return;
		}
		int total = 0;
		// Every star level is preset to 0, so a level missing from the response still unboxes
		// safely below and draws an empty bar.
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("5", 0);
		map.put("4", 0);
		map.put("3", 0);
		map.put("2", 0);
		map.put("1", 0);
		// Each entry whose score is "5" to "1" sets that level's label and count and adds to the
		// total; entries with any other score are skipped.
		for (int i = 0; i < list.size(); i++) {
			CommentBean.ScoreItem item = list.get(i);
			if ("5".equals(item.score)) {
				TextView tv1 = (TextView)mHeaderView.findViewById(R.id.fiveStars_TextView);
				tv1.setText(" ("+item.count+")");
				int count1 = Integer.valueOf(item.count);
				map.put("5", count1);
				total += count1;
			}else if ("4".equals(item.score)) {
				TextView tv2 = (TextView)mHeaderView.findViewById(R.id.fourStars_TextView);
				tv2.setText(" ("+item.count+")");
				int count2 = Integer.valueOf(item.count);
				map.put("4", count2);
				total += count2;
			}else if ("3".equals(item.score)) {
				TextView tv3 = (TextView)mHeaderView.findViewById(R.id.threeStars_TextView);
				tv3.setText(" ("+item.count+")");
				int count3 = Integer.valueOf(item.count);
				map.put("3", count3);
				total += count3;
			}else if ("2".equals(item.score)) {
				TextView tv4 = (TextView)mHeaderView.findViewById(R.id.twoStars_TextView);
				tv4.setText(" ("+item.count+")");
				int count4 = Integer.valueOf(item.count);
				map.put("2", count4);
				total += count4;
			}else if ("1".equals(item.score)) {
				TextView tv5 = (TextView)mHeaderView.findViewById(R.id.oneStars_TextView);
				tv5.setText(" ("+item.count+")");
				int count5 = Integer.valueOf(item.count);
				map.put("1", count5);
				total += count5;
			}
		}
		TextView count_TextView = (TextView)mHeaderView.findViewById(R.id.count_TextView);
		count_TextView.setText("("+total+getString(R.string.reviews)+")");
		TextView customerReviews_TextView = (TextView)mHeaderView.findViewById(R.id.customerReviews_TextView);
		customerReviews_TextView.setText("("+total+")");
		int	fiveMax = map.get("5");
		ProgressBar fiveStars = (ProgressBar)mHeaderView.findViewById(R.id.fiveStars_ProgressBar);
		// Every bar uses the total as its maximum: counts 8 five-star and 2 four-star give total
		// 10, so the five-star bar shows 8/10 and the three-star bar 0/10.
		fiveStars.setMax(total);
		fiveStars.setProgress(fiveMax);
		int	fourMax = map.get("4");
		ProgressBar fourStars = (ProgressBar)mHeaderView.findViewById(R.id.fourStars_ProgressBar);
		fourStars.setMax(total);
		fourStars.setProgress(fourMax);
		int	threeMax = map.get("3");
		ProgressBar threeStars = (ProgressBar)mHeaderView.findViewById(R.id.threeStars_ProgressBar);
		threeStars.setMax(total);
		threeStars.setProgress(threeMax);
		int	twoMax = map.get("2");
		ProgressBar twoStars = (ProgressBar)mHeaderView.findViewById(R.id.twoStars_ProgressBar);
		twoStars.setMax(total);
		twoStars.setProgress(twoMax);
		int	oneMax = map.get("1");
		ProgressBar oneStars = (ProgressBar)mHeaderView.findViewById(R.id.oneStars_ProgressBar);
		oneStars.setMax(total);
		oneStars.setProgress(oneMax);
	}

	/**
	 * A null or empty list is treated as the end of the data, and this is also the path
	 * CommentError takes.
	 */
	public void setCommentList(List<CommentBean.DataItem> list, RequestStatus status) {
		if (list == null || list.size() == 0) {
			noMoeItems	= true;
			mFooter.setState(CommentFooterController.State.NONE);
			if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
				mPagerNumber = 1;
			} else {
				// A load-more that comes back empty undoes the increment made before the request,
				// so page 3 returning nothing leaves mPagerNumber at 2.
				if (mPagerNumber >= 2){
					mPagerNumber--;
				}
			}
		} else {
			// A first load or refresh replaces the whole list and re-enables paging, while a later
			// page is appended to the existing list.
			if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
				mPagerNumber = 1;
				commentList = list;
				noMoeItems	= false;
			} else {
				if (commentList == null) {
					commentList = commentList;
				} else {
					commentList.addAll(list);
				}
			}
		}
		// Clearing requestingOrNot after the adapter is updated is what lets onLoadNext start the
		// next page.
		mAdapter.setCommentList(commentList);
		requestingOrNot	= false;
	}

	public class CommentResponse implements Response.Listener<CommentBean.Comment> {
		private RequestStatus	status;

		public CommentResponse(RequestStatus status){
			this.status	= status;
		}

		@Override
		public void onResponse(CommentBean.Comment response) {
			// A response can still be delivered after the activity is destroyed, so it is dropped
			// here before any view is touched.
			if (hasBeenDestroyed()) {
				return;
			}
			List<CommentBean.DataItem> list = null;
			CommentBean.Rated rated = null;
			// A body with no ratings object throws here; list and rated then stay null and are
			// handled as an empty page with no header.
			try {
				list = response.getRatings().data;
				rated = response.getRated();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally{
				// The finally block runs on every response, so the list is always revealed and the
				// loading view hidden whether or not parsing worked.
				mListView.setVisibility(View.VISIBLE);
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				bindHeaderView(rated);
				setCommentList(list, status);
			}
		}

	}

	public class CommentError implements Response.ErrorListener {
		private RequestStatus status;
		public CommentError(RequestStatus s) {
			status	= s;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request does not parse anything; it goes through setCommentList as an empty
			// page, which ends paging and clears requestingOrNot.
			NetworkLoadingManager.hideLoadingView(mLoadingView);
			setCommentList(null, status);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyrotix.view.OnLoadNextListener#onLoadNext()
	 */
	@Override
	public void onLoadNext() {
		// Runs only when no request is running and the last page was not empty; the footer then
		// shows loading until setCommentList sets it to NONE or the adapter updates.
		if (!requestingOrNot && !noMoeItems) {
			requestingOrNot	= true;
			mFooter.setState(CommentFooterController.State.LOADING);
			getProductCommentList(RequestStatus.LOADING);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;

		// Tapping the review picture overlay, the view given to the adapter, hides it.
		case R.id.reviewPicture_FrameLayout:
			reviewPictureFrameLayout.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The back key closes the picture overlay first and leaves the screen only when the
		// overlay is not visible.
		if (reviewPictureFrameLayout.getVisibility() == View.VISIBLE) {
			reviewPictureFrameLayout.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Plays a slide-out animation after each finish, including the back button path.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	/**
	 * Set in onDestroy and read by CommentResponse to ignore late responses.
	 */
	private boolean		mDestroyed	= false;
	public boolean hasBeenDestroyed() {
		return mDestroyed;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		mDestroyed	= true;

		// Cancels every request tagged by this activity that is still queued.
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
	}
	
}
