/*
 * Profile screen fragment: shows the stored user's avatar, name and gender and hosts a three-page
 * ViewPager of saved items, liked items and followed providers. Each tab header is a clickable
 * counter whose text is a count over a label; tapping it moves the pager, and onPageSelected
 * recolors the headers and moves the underline. Counts start at 0 and are filled in by two GET
 * requests whose listeners rewrite the labels; both requests carry tags so onDestroy can cancel
 * them. Profile fields are re-read in every onResume, so edits made in PersonalEditActivity appear
 * on return.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.bean.CountLikeAdvertorial;
import com.cyrotix.bean.FollowInfoBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.StringUtil;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PersonalCenterFragment extends Fragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	
	public static PersonalCenterFragment newInstance() {
		PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
		return personalCenterFragment;
	}
	public final String TAG = PersonalCenterFragment.class.getName();
	/**
	 * Tags group the two count requests so onDestroy can cancel each by tag.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	private AppAllBuy app;

	private ImageView mPortraitImageView;
	private TextView mNameTextView;
	private ImageView mSexImageView;

	private View mSaveView;
	private TextView mSaveTextView;
	private View mSaveBottomView;

	private View mLikeView;
	private TextView mLikeTextView;
	private View mLikeBottomView;

	private View mFollowingView;
	private TextView mFollowingTextView;
	private View mFollowingBottomView;

	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;

	/**
	 * Header text color for the selected tab; mNorColor colors the other two.
	 */
	private int mSelColor = Color.rgb(0x00, 0x99, 0xcc);
	private int mNorColor = Color.rgb(0x66, 0x66, 0x66);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
		new GoogleAnalyticsCore().setupAppview(app, PersonalCenterFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center,
				container, false);
		view.findViewById(R.id.back_ImageButton).setOnClickListener(this);
		view.findViewById(R.id.edit_ImageButton).setOnClickListener(this);

		mPortraitImageView = (ImageView) view
				.findViewById(R.id.portrait_ImageView);
		mNameTextView = (TextView) view.findViewById(R.id.name_TextView);
		mSexImageView = (ImageView) view.findViewById(R.id.sex_ImageView);

		mSaveView = view.findViewById(R.id.save_View);
		mSaveTextView = (TextView) view.findViewById(R.id.save_TextView);
		mSaveBottomView = view.findViewById(R.id.saveBottom_View);

		mLikeView = view.findViewById(R.id.like_View);
		mLikeTextView = (TextView) view.findViewById(R.id.like_TextView);
		mLikeBottomView = view.findViewById(R.id.likeBottom_View);

		mFollowingView = view.findViewById(R.id.following_View);
		mFollowingTextView = (TextView) view
				.findViewById(R.id.following_TextView);
		mFollowingBottomView = view.findViewById(R.id.followingBottom_View);

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// With a limit of 3 and exactly three pages from the adapter, all tab fragments stay alive
		// while paging.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);
		mPagerAdapter = new PagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mSaveView.setOnClickListener(this);
		mLikeView.setOnClickListener(this);
		mFollowingView.setOnClickListener(this);

		// Mirrors the position-0 case of onPageSelected so the headers match the first page before
		// any page change.
		mSaveTextView.setTextColor(mSelColor);
		mLikeTextView.setTextColor(mNorColor);
		mFollowingTextView.setTextColor(mNorColor);

		mSaveBottomView.setVisibility(View.VISIBLE);
		mLikeBottomView.setVisibility(View.INVISIBLE);
		mFollowingBottomView.setVisibility(View.INVISIBLE);

		// Placeholder counts until the responses arrive; each label is the count, a newline, then
		// the localized tab name.
		mSaveTextView.setText("0\n" + getString(R.string.save));
		mLikeTextView.setText("0\n" + getString(R.string.like));
		mFollowingTextView.setText("0\n" + getString(R.string.following));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sent after onCreateView has run, because the response listeners write into the text
		// views it created.
		getNumbers();
		getCountLikeAdvertorial();
	}

	@Override
	public void onResume() {
		super.onResume();

		UserInfoBean userInfoBean = UserInfoBean.getResource(app);
		// With no stored user only the avatar is hidden; name and gender views keep whatever they
		// already show.
		if (userInfoBean == null) {
			mPortraitImageView.setVisibility(View.GONE);
		} else {
			if (!StringUtil.isNull(userInfoBean.getAvatarUrl())) {
				PicassoCore.init(app, userInfoBean.getAvatarUrl(),
						new CircleTransform(), mPortraitImageView);
			}
			// The name is shown only when both first and last name are present; otherwise the
			// field is cleared.
			if ((!StringUtil.isNull(userInfoBean.getFirstname()))
					&& (!StringUtil.isNull(userInfoBean.getLastname()))) {
				mNameTextView.setText(userInfoBean.getFirstname() + " "
						+ userInfoBean.getLastname());
			} else {
				mNameTextView.setText("");
			}
			if (!StringUtil.isNull(userInfoBean.getGender())) {
				// Gender may arrive as a code or a word: "0" or "male" picks the male icon, "1" or
				// "female" the female icon, and any other value leaves the icon unchanged.
				if ((userInfoBean.getGender().equals("0"))
						|| (userInfoBean.getGender().equals("male"))) {
					mSexImageView.setImageResource(R.drawable.personal_male_bg);
				} else if ((userInfoBean.getGender().equals("1"))
						|| (userInfoBean.getGender().equals("female"))) {
					mSexImageView
							.setImageResource(R.drawable.personal_female_bg);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		// Clicks can arrive after the fragment has detached; without an activity there is nothing
		// to navigate with, so the click is ignored.
		if (activity == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_ImageButton:
			activity.onBackPressed();
			break;
		case R.id.edit_ImageButton:
			Intent intent = new Intent();
			intent.setClass(activity, PersonalEditActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
			break;
		case R.id.save_View:
			// Indices 0, 1 and 2 follow the adapter's getItem order: save, like, following.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.like_View:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.following_View:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only one header at a time gets the selected color and a visible underline; positions
		// outside 0 to 2 change nothing.
		switch (position) {
		case 0:
			mSaveTextView.setTextColor(mSelColor);
			mLikeTextView.setTextColor(mNorColor);
			mFollowingTextView.setTextColor(mNorColor);

			mSaveBottomView.setVisibility(View.VISIBLE);
			mLikeBottomView.setVisibility(View.INVISIBLE);
			mFollowingBottomView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mSaveTextView.setTextColor(mNorColor);
			mLikeTextView.setTextColor(mSelColor);
			mFollowingTextView.setTextColor(mNorColor);

			mSaveBottomView.setVisibility(View.INVISIBLE);
			mLikeBottomView.setVisibility(View.VISIBLE);
			mFollowingBottomView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mSaveTextView.setTextColor(mNorColor);
			mLikeTextView.setTextColor(mNorColor);
			mFollowingTextView.setTextColor(mSelColor);

			mSaveBottomView.setVisibility(View.INVISIBLE);
			mLikeBottomView.setVisibility(View.INVISIBLE);
			mFollowingBottomView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void getNumbers() {

		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity entity = method.getNumbers();
		NumbersResponse r = new NumbersResponse();
		NumbersError e = new NumbersError();

		GsonRequest<FollowInfoBean.FollowInfo> myReq = new GsonRequest<FollowInfoBean.FollowInfo>(
				Method.GET, entity.getUrl(),
				FollowInfoBean.FollowInfo.class, r, e);
		// The response listener fills the save and following counters.
		app.addToRequestQueue(myReq, TAG_REQUEST_CANCEL_1);
	}

	public void getCountLikeAdvertorial() {

		HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity entity = method.getCountLikeAdvertorial();
		AdvertorialResponse r = new AdvertorialResponse();
		AdvertorialError e = new AdvertorialError();

		GsonRequest<CountLikeAdvertorial> myReq = new GsonRequest<CountLikeAdvertorial>(
				Method.GET, entity.getUrl(), CountLikeAdvertorial.class, r, e);
		// Only the like counter is fed by this request.
		app.addToRequestQueue(myReq, TAG_REQUEST_CANCEL_2);
	}

	/********************************getCountLikeAdvertorial************************************/
	public class AdvertorialResponse implements
	Response.Listener<CountLikeAdvertorial> {
		@Override
		public void onResponse(CountLikeAdvertorial response) {
			try {
				// A null response throws here and the catch leaves the like label at its previous
				// value.
				mLikeTextView.setText(response.getCount() + "\n"
						+ getString(R.string.like));
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * A failed like-count request leaves the counter at whatever it showed before.
	 */
	public class AdvertorialError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	}

	/********************************getNumbers************************************/
	public class NumbersResponse implements Response.Listener<FollowInfoBean.FollowInfo> {

		@Override
		public void onResponse(FollowInfoBean.FollowInfo response) {
			try {

				// Save and following counts both come from the nested userInfo; if it is null, the
				// first access throws and the catch leaves both labels unchanged.
				FollowInfoBean userInfo = response.userInfo;
				mSaveTextView
						.setText(userInfo.wishProductQuantity + "\n"
								+ getString(R.string.save));
				mFollowingTextView.setText(userInfo.followedProviderQuantity
						+ "\n" + getString(R.string.following));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A failed request leaves the save and following counters as they were.
	 */
	public class NumbersError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	}

	/**
	 * Supplies the three tab fragments in the same order the header clicks use.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 passes its index to the save fragment; any position outside 0 to 2 also
			// falls back to a save fragment built with that index.
			return (position == 0) ? (PersonalSaveFragment
					.newInstance(position))
					: (position == 1) ? (PersonalLikeFragment.newInstance())
							: (position == 2) ? (PersonalFollowingFragment
									.newInstance())
									: (PersonalSaveFragment
											.newInstance(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page view belongs to a fragment when it is that fragment's root view.
			return view == ((Fragment) object).getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			// Removes only the page's view from the container, without calling the superclass
			// version.
			container.removeView(fragment.getView());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by tag stops both count requests so their listeners don't run after the
		// fragment is destroyed.
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
		app.cancelPendingRequests(TAG_REQUEST_CANCEL_2);
	}
}
