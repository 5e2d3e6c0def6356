/*
 * Shows a category list and a search panel of trending keywords, filled by two Volley GSON
 * requests started once the host activity is created. Tapping a category opens a second-level
 * category screen with its subcategories. Submitting text or tapping a keyword logs the search and
 * opens a search result screen. The header switches between a title bar and a search input with an
 * animation. mUIStatus records which one is shown and is passed to the host through Callbacks, so
 * the host's back press can close the search first.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotix.adapter.CategoryAdapter;
import com.cyrotix.bean.CagetoryBean;
import com.cyrotix.bean.SearchKeyword;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.DensityUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FlowLayout;
import com.cyrotix.view.FlowLayout.LayoutParams;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class CategoryFragment2 extends Fragment implements OnClickListener, OnKeyListener, TextWatcher, OnItemClickListener {

	/**
	 * Tags passed with the category and keyword requests when they are added to the app's request
	 * queue.
	 */
	public final String TAG = CategoryFragment2.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	private AppAllBuy app;
	
	private View mActionView;
	private View mTitleView;
	private View mOpenSearchView;
	private View mInputSearchView;
	private EditText mSearchEditText;
	private View mCancelButton;
	private View mSearchButton;
	private ListView mListView;
	private CategoryAdapter mAdapter;
	
	/**
	 * 0 while the category list is shown, 1 while the search panel is open. It is set before the
	 * animation starts, so other code sees the new state at once.
	 */
	public int mUIStatus;
	private View mSearchContentView;
	private FlowLayout mTrendFlowLayout;
	
	public static CategoryFragment2 newInstance() {
		CategoryFragment2 fragment = new CategoryFragment2();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category2, container,
				false);
		
		mActionView = v.findViewById(R.id.action_LinearLayout);
		mTitleView = v.findViewById(R.id.title_RelativeLayout);
		mOpenSearchView = v.findViewById(R.id.openSearch_FrameLayout);
		mInputSearchView = v.findViewById(R.id.inputSearch_LinearLayout);
		mSearchEditText = (EditText)v.findViewById(R.id.search_EditText);
		mCancelButton = v.findViewById(R.id.cancel_Button);
		mSearchButton = v.findViewById(R.id.search_Button);
		
		mListView = (ListView) v.findViewById(R.id.list);
		mSearchContentView = v.findViewById(R.id.searchContent_LinearLayout);
		mTrendFlowLayout = (FlowLayout) v.findViewById(R.id.trend_FlowLayout);
		
		// The adapter is built with the application object rather than the activity.
		mAdapter = new CategoryAdapter(app);
		mListView.setAdapter(mAdapter);
		
		v.findViewById(R.id.back_ImageButton).setOnClickListener(this);
		mOpenSearchView.setOnClickListener(this);
		mSearchEditText.setOnKeyListener(this);
		mCancelButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(this);
		mListView.setOnItemClickListener(this);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading view covers the fragment until a category response or error hides it. The
		// keyword request never touches it.
		NetworkLoadingManager.showLoadingView(getView());
		getCategoryList();
		getSearchKeywordsList();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without this check a host lacking Callbacks would fail later. Until this point
		// mCallbacks is the no-op default.
		if (!(activity instanceof Callbacks)) {
			throw new ClassCastException(
					"Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton: // 返回
			Activity at = getActivity();
			if (at != null) {
				at.onBackPressed();
			}
			break;
			
		case R.id.openSearch_FrameLayout: // 开启搜索
			openSearchInputView();
			break;
			
		case R.id.cancel_Button: // 取消
			closeSearchInputView();
			break;
			
		case R.id.search_Button: // 搜索
			// The text is trimmed first, so input that StringUtil.isNull rejects after trimming
			// (for example only spaces) starts no search.
			String value1 = mSearchEditText.getText().toString().trim();
			if (!StringUtil.isNull(value1)) {
				openSearchResultActivity(value1);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down is handled, so one Enter press triggers one search, not two. Returning
		// false lets the EditText still handle the key normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent down = event;
			switch (down.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
				String value1 = mSearchEditText.getText().toString().trim();
				if (!StringUtil.isNull(value1)) {
					openSearchResultActivity(value1);
				}
				break;
				
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The one button slot serves as Cancel or Search. Typing "a" shows Search, and deleting
		// back to "" shows Cancel again.
		String value1 = s.toString().trim();
		if (StringUtil.isNull(value1)) {
			mCancelButton.setVisibility(View.VISIBLE);
			mSearchButton.setVisibility(View.GONE);
		} else {
			mCancelButton.setVisibility(View.GONE);
			mSearchButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Activity activity = getActivity();
		Intent intent = new Intent();
		intent.setClass(activity, SecondCategoryActivity.class);
		// The clicked category's name and its parcelable subCategories list are passed under the
		// keys "Title" and "List".
		intent.putExtra("Title", mAdapter.getItem(position).name);
		intent.putParcelableArrayListExtra("List",
				mAdapter.getItem(position).subCategories);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.side_right_in,
				R.anim.side_left_out);
	
	}
	
	public void openSearchResultActivity(String value1) {
		// The search is logged first. The keyboard is hidden so it does not stay open over the
		// result screen.
		new PiwikCore().viewHomeSearch(value1);
		hideSoftInput(mSearchEditText);
		Activity activity = getActivity();
		Intent intent = new Intent();
		intent.setClass(activity, SearchResultActivity.class);
		intent.putExtra("Title", value1);
		// The same keyword goes into both the "Title" and "Customer" extras.
		intent.putExtra("Customer", value1);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.side_right_in,
				R.anim.side_left_out);
	}
	
	public void openSearchInputView() {
		// The status is reported before the animation, so a back press during the slide already
		// routes to closeSearchInputView.
		mUIStatus = 1;
		mCallbacks.onUIChange(mUIStatus);
		Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_up);
		out.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The header views are swapped only after the action bar has slid up. Cancel is
				// shown because the input starts empty.
				mTitleView.setVisibility(View.GONE);
				mOpenSearchView.setVisibility(View.GONE);
				mInputSearchView.setVisibility(View.VISIBLE);
				mSearchEditText.requestFocus();
				showSoftInput(mSearchEditText);
				mCancelButton.setVisibility(View.VISIBLE);
				mSearchButton.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mSearchContentView.setVisibility(View.VISIBLE);
			}
		});
		mActionView.startAnimation(out);
	}
	
	public void closeSearchInputView() {
		// Status 0 is reported before the animation, so back press acts normally again right away.
		mUIStatus = 0;
		mCallbacks.onUIChange(mUIStatus);
		Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_up);
		in.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The title is made visible at the start so it slides down with the action bar.
				mTitleView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				hideSoftInput(mSearchEditText);
				mOpenSearchView.setVisibility(View.VISIBLE);
				mInputSearchView.setVisibility(View.GONE);
				// Clearing the text fires onTextChanged, which resets the buttons to Cancel for
				// the next opening.
				mSearchEditText.setText("");
				mListView.setVisibility(View.VISIBLE);
				mSearchContentView.setVisibility(View.GONE);
			}
		});
		mActionView.startAnimation(in);
	}
	
	/**
	 * 隐藏输入法
	 */
	public void hideSoftInput(View view) {
		// Flag 0 asks for the keyboard to be hidden even if it was shown explicitly.
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
	}
	
	/**
	 * 显示输入法
	 */
	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示输入法
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		// 显示输入法(如果输入法在窗口上已经显示，则隐藏，反之则显示)
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public void getCategoryList() {

		HttpMethod method = new HttpMethod();
		// HttpMethod supplies the URL. GsonRequest parses the body into CagetoryBean.Cagetory and
		// calls CategoryResponse or CategoryError.
		HttpGetEntity entity = method.getCategoryList();
		
		CategoryResponse response = new CategoryResponse();
		CategoryError error = new CategoryError();
        
        Request<CagetoryBean.Cagetory> request = new GsonRequest<CagetoryBean.Cagetory>(
        		Method.GET,
        		entity.getUrl(),
        		CagetoryBean.Cagetory.class,
        		response,
        		error);
                
        // The first tag marks the category request.
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}
	
	public void getSearchKeywordsList() {

		HttpMethod method = new HttpMethod();
		HttpGetEntity entity = method.getSearchKeywordsList();
		
		KeywordResponse response = new KeywordResponse();
		KeywordError error = new KeywordError();
        
        Request<SearchKeyword> request = new GsonRequest<SearchKeyword>(
        		Method.GET,
        		entity.getUrl(),
        		SearchKeyword.class,
        		response,
        		error);
                
        // The second tag marks the keyword request.
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}
	
	public void addTrendView(List<String> trendList) {
		
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A 5dp gap on each side, converted to pixels. The one params object is passed for every
		// item added.
		int m = DensityUtil.dip2px(app, 5);
		params.leftMargin = m;
		params.rightMargin = m;
		params.topMargin = m;
		params.bottomMargin = m;
		// Mid-grey text (#666666).
		int textColor = Color.rgb(0x66, 0x66, 0x66);
		int size = trendList.size();
		for (int i = 0; i < size; i++) {
			TextView item = new TextView(app);
			item.setText(trendList.get(i));
			item.setTextSize(14);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(textColor);
			item.setBackgroundResource(R.drawable.category_search_item_bg);
			// The keyword is kept as the view's tag so trendClick can read it back.
			item.setTag(trendList.get(i));
			item.setOnClickListener(trendClick);
			// Items are appended and the layout is never cleared, so each keyword response adds
			// its whole list again.
			mTrendFlowLayout.addView(item, params);
		}
	}
	
	public OnClickListener trendClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the keyword stored by addTrendView, then does the same steps as
			// openSearchResultActivity.
			String value1 = (String) v.getTag();
			new PiwikCore().viewHomeSearch(value1);
			hideSoftInput(mSearchEditText);
			Activity activity = getActivity();
			Intent intent = new Intent();
			intent.setClass(activity, SearchResultActivity.class);
			intent.putExtra("Title", value1);
			intent.putExtra("Customer", value1);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	};
	
	/**
	 * Inner, non-static classes, so callbacks can reach the fragment's views and mUIStatus.
	 */
	public class CategoryResponse implements Response.Listener<CagetoryBean.Cagetory> {
		@Override
		public void onResponse(CagetoryBean.Cagetory response) {
			try {
				// A late response never takes over the search panel. While the panel is open, the
				// list and panel visibility are left alone, but the loading view is hidden and the
				// adapter is still filled.
				NetworkLoadingManager.hideLoadingView(getView());
				// Visibility is changed only when the search panel is closed, so a late response
				// does not hide an open panel.
				if (mUIStatus == 0) {
					mSearchContentView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				// Any exception, such as a null response, is caught and printed, leaving the
				// adapter's previous data in place.
				List<CagetoryBean> list = response.getHomeCategories();
				mAdapter.setData(list);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class CategoryError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// On failure only the loading view is removed, and the list keeps whatever it held.
			NetworkLoadingManager.hideLoadingView(getView());
		}
	}
	
	public class KeywordResponse implements Response.Listener<SearchKeyword> {
		@Override
		public void onResponse(SearchKeyword response) {
			try {
				List<String> list = response.getKeywords();
				// A null or empty keyword list adds nothing to the panel.
				if (list != null && list.size() > 0) {
					addTrendView(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class KeywordError implements Response.ErrorListener {
		/**
		 * A failed keyword request is ignored, and the panel simply shows no trend items.
		 */
		@Override
		public void onErrorResponse(VolleyError arg0) {
		}
	}
	
	/**
	 * The host activity must implement this to learn the search state: 1 when opened, 0 when
	 * closed.
	 */
	public static interface Callbacks {
		void onUIChange(int status);
	}
	
	/**
	 * A no-op default so onUIChange calls are harmless before onAttach sets the real host.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onUIChange(int status) {
		}
	};
	
	private Callbacks mCallbacks = sDummyCallbacks;
	
}
