/*
 * Shows price offers from other sellers for one product, which arrives as the "Bean" parcelable
 * extra. The product's picture and title fill the top views, and getList fetches the offers by
 * product id into a list with a header and a footer. While the request runs, the loading view
 * shows and the list is hidden; either listener hides the loader and shows the list, and the
 * success listener also hands the offers to the adapter. Without a Bean extra only the cancel view
 * is wired.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotix.adapter.PriceCompareAdapter;
import com.cyrotix.bean.PriceCompareBean;
import com.cyrotix.bean.ProductDeatilBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PicassoCore;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tenmiles.helpstack.HSHelpStack;

public class PriceCompareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public final String TAG = PriceCompareActivity.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

	private View mCancelView;
	private View mLoadingView;
	private ListView mListView;
	private PriceCompareAdapter mAdapter;

	/**
	 * Stays null when the intent has no Bean extra; then the list, loading view and adapter are
	 * never set up.
	 */
	private ProductDeatilBean mProductBean;

	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_compare_price);
		
		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);
		
		mCancelView = findViewById(R.id.cancel_View);
		mCancelView.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null) {
			mProductBean = (ProductDeatilBean) intent.getParcelableExtra("Bean");
		}
		
		if(mProductBean != null) {

			mLoadingView = findViewById(R.id.loading_View);

			mListView = (ListView) findViewById(R.id.list);
			
			View headerView = getLayoutInflater().inflate(R.layout.view_price_compare_header, mListView, false);
			// Adding a header shifts every list position by one, which onItemClick subtracts.
			mListView.addHeaderView(headerView);
			
			View footerView = getLayoutInflater().inflate(R.layout.view_price_compare_footer, mListView, false);
			mListView.addFooterView(footerView);

			
			mAdapter = new PriceCompareAdapter(app);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);

			// The picture loads only when a snapshot exists and reports itself enabled.
			if(mProductBean.snapshot != null && mProductBean.snapshot.enabled()) {
				ImageView image = (ImageView) findViewById(R.id.picture_ImageView);
				PicassoCore.init(app, mProductBean.snapshot.url, image);
			}

			TextView text = (TextView) findViewById(R.id.name_TextView);
			text.setText(mProductBean.title);

			footerView.findViewById(R.id.share_Button).setOnClickListener(this);
			
			TextView tellUsTextView = (TextView) footerView.findViewById(R.id.tellUs_TextView);
			String allStr = getString(R.string.price_compare_tell_us_tip);
			String tellUSStr = getString(R.string.price_compare_tell_us);
			SpannableString span = new SpannableString(allStr);
			// Only the tell-us phrase inside the longer tip is made clickable. Example: if the
			// phrase starts at index 13 and is 7 characters long, the span covers 13 to 20.
			int start = allStr.indexOf(tellUSStr);
			int end = start + tellUSStr.length();
			ClickableSpan clickSpan = new PolicyClickSpan();
			span.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tellUsTextView.setText(span);
			// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
			tellUsTextView.setMovementMethod(LinkMovementMethod.getInstance());
			
			NetworkLoadingManager.showLoadingView(mLoadingView);
			
			// The list stays hidden until one of the request listeners shows it.
			mListView.setVisibility(View.GONE);
			
			getList();
		}
		
	}

	/**
	 * Reads mProductBean.id, so it must only run once the bean is known to be present, as onCreate
	 * ensures.
	 */
	public void getList() {
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity httpGetEntity = method.getCompareProductList(mProductBean.id);

		ListResponse productResponse = new ListResponse();
		ListError productError = new ListError();

		GsonRequest<PriceCompareBean.PriceCompare> gsonRequest =
				new GsonRequest<PriceCompareBean.PriceCompare>(Request.Method.GET, httpGetEntity.getUrl(),
						PriceCompareBean.PriceCompare.class, productResponse, productError);

		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_View:
			finish();
			break;
		case R.id.share_Button:
			if (mProductBean != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String link = "http://m.shopsite.example/detail/" + mProductBean.id;
				// Shared text is the formatted message with the product title, a newline, then a
				// detail link built from the product id.
				String content = getString(R.string.price_compare_share_content, mProductBean.title);
				intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + link);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
			}

			break;
		}
	}

	@Override
	public void finish() {
		// The cancel view is hidden while the close animation runs; onResume shows it again when
		// the screen returns.
		mCancelView.setVisibility(View.INVISIBLE);
		super.finish();
		overridePendingTransition(0, R.anim.category_side_right_out);
	}

	public class ListError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the list is still shown, holding whatever data the adapter already had.
			NetworkLoadingManager.hideLoadingView(mLoadingView);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	public class ListResponse implements Response.Listener<PriceCompareBean.PriceCompare> {
		@Override
		public void onResponse(PriceCompareBean.PriceCompare response) {
			// Any exception while applying the reply, including a null response, is printed and
			// not rethrown, so the screen stays open.
			try {
				
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.setDataSet(response.getList());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same header offset check as the grid: taps on the header or footer fall outside the
		// adapter range and are ignored.
		int headerCount = mListView.getHeaderViewsCount();
		int adapterCount = mAdapter.getCount();
		
		if(position < headerCount || position - headerCount >= adapterCount) {
			return;
		}
		PriceCompareBean bean = mAdapter.getDataSet().get(position - headerCount);
		// offers from the own shop just close the comparison, others open in the web view
		if (bean.getUrl().contains(".shopsite.")) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, AllWebActivity.class);
			intent.putExtra("Url", bean.getUrl());
			intent.putExtra("Title", "");
			startActivity(intent);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Restores the cancel view that finish hides.
		mCancelView.setVisibility(View.VISIBLE);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Draws the tell-us phrase in a fixed RGB color with no underline; tapping it opens the
	 * HelpStack help screen with a side-slide transition.
	 */
	public class PolicyClickSpan extends ClickableSpan{
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			int color = Color.rgb(0, 153, 204);
			ds.setColor(color);
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			HSHelpStack.getInstance(PriceCompareActivity.this).showHelp(PriceCompareActivity.this);
			overridePendingTransition(R.anim.category_side_right_in, R.anim.category_side_left_out);
		}
	}

}
