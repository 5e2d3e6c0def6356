/*
 * Shows the user's notifications as a paged list fetched from the server, with pull-to-refresh,
 * loading of further pages on scroll, an edit mode for deleting many at once, and a tap that marks
 * one read and opens its target screen. onResume asks for page 1 as INIT, a pull asks for page 1
 * as REFRESH and onLoadNext asks for the next page as LOADING. That status travels into
 * ListResponse or ListError, which update mNotificationList, mPageNumber and the busy and end
 * flags, then call changeView to hand the list to the adapter. Edit mode and selectedArray, keyed
 * by list position, are shared by the click handlers, the adapter and the delete path. The views
 * bound in onCreateView must exist before onResume starts the first request.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.NotificationBean;
import com.cyrotix.bean.NotificationBean.Notices;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.RequestStatus;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.UIUtil;
import com.cyrotix.view.FooterViewController;
import com.cyrotix.view.FooterViewController.State;
import com.cyrotix.view.OnLoadNextListener;
import com.cyrotix.view.PullToRefreshLayout;
import com.cyrotix.view.PullToRefreshLayout.OnRefreshListener;
import com.cyrotix.view.PullToRefreshList;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class NotificationFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnRefreshListener, OnLoadNextListener {
	public final String TAG = NotificationFragment.class.getSimpleName();
	/**
	 * Each request kind is queued under its own tag: list loads use $1, deletes use $2 and read
	 * marks use $3.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";

	private AppAllBuy app;

	private PullToRefreshList mListView;
	private PullToRefreshLayout mRefreshView;
	private FooterViewController mFooterController;
	private View mLoadingView;
	private View mEmptyTextView;
	private View mContentView;

	// adapter
	private ListViewAdapter mAdapter;

	private View editButton;
	private View doneButton;
	private View deleteFrameLayout;
	private View deleteButton;

	/**
	 * When true, rows show a checkbox instead of the arrow, and a tap toggles selection instead of
	 * opening the notice.
	 */
	private boolean editOrNot = false;
	/**
	 * Maps a list position to the id of the notice selected there; its values become the ids sent
	 * by postDeleteNotice.
	 */
	private SparseArray<String> selectedArray = new SparseArray<String>();
	/**
	 * Locale.US keeps English day and month names whatever the device locale is.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"EEE d MMM yyyy HH:mm:ss", Locale.US);
	/**
	 * Null until the first response arrives; changeView hands this same object to the adapter, so
	 * appending pages also changes what the adapter holds.
	 */
	private List<NotificationBean> mNotificationList;

	/**
	 * One-based number of the last page asked for; the handlers step it back when a later page
	 * fails or comes back empty.
	 */
	private int mPageNumber;
	/**
	 * Lets at most one refresh or load-next request run at a time; onResume sets it without
	 * checking it first.
	 */
	private boolean mRequestingOrNot = false;
	/**
	 * Set once a further page comes back empty; only a successful INIT or REFRESH response clears
	 * it.
	 */
	private boolean mNoMoeItems = false;

	public static NotificationFragment newInstance() {
		final NotificationFragment mFragment = new NotificationFragment();
		final Bundle bundle = new Bundle();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	private void parseArgument() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parseArgument();

		final View layout = inflater.inflate(
				R.layout.fragment_notification, container, false);
		layout.findViewById(R.id.back_ImageButton)
				.setOnClickListener(this);

		editButton = layout.findViewById(R.id.edit_Button);
		doneButton = layout.findViewById(R.id.done_Button);
		deleteFrameLayout = layout.findViewById(R.id.delete_FrameLayout);
		deleteButton = layout.findViewById(R.id.delete_Button);
		mLoadingView = layout.findViewById(R.id.loading_View);
		mRefreshView = (PullToRefreshLayout) layout.findViewById(R.id.refresh);
		mContentView = layout.findViewById(R.id.content_FrameLayout);
		mListView = (PullToRefreshList) layout.findViewById(R.id.list);
		mAdapter = new ListViewAdapter(getActivity());
		mEmptyTextView = layout.findViewById(R.id.empty_TextView);

		mFooterController = new FooterViewController(inflater, mListView);
		mFooterController.setState(State.GONE);
		mListView.addFooterView(mFooterController.getView());

		editButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		mRefreshView.setOnRefreshListener(this);
		mListView.setLoadNextListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		NetworkLoadingManager.showLoadingView(mLoadingView);
		mListView.setLoading(true);
		mRequestingOrNot = true;
		getNotificationList(RequestStatus.INIT);
	}

	/**
	 * 获取消息列表
	 */
	public void getNotificationList(RequestStatus status) {
		// Both INIT and REFRESH restart at page 1; LOADING moves one page on. For example, after
		// INIT two loads ask for pages 2 and 3, 20 items each.
		if (status == RequestStatus.INIT || status == RequestStatus.REFRESH) {
			mPageNumber = 1;
		} else {
			mPageNumber += 1;
		}

		HttpMethod method = new HttpMethod();
		HttpGetEntity entity = method.getNotificationList(app, mPageNumber, 20);
		ListResponse r = new ListResponse(status);
		ListError e = new ListError(status);
		GsonRequest<Notices> request = new GsonRequest<Notices>(
				Request.Method.GET, entity.getUrl(), Notices.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public class ListResponse implements Listener<Notices> {

		private RequestStatus status;

		public ListResponse(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onResponse(final Notices response) {
			// Any NullPointerException in the try, such as one from a null response, leaves temp
			// null, which the finally block treats as an empty page.
			List<NotificationBean> temp = null;
			try {
				Activity activity = getActivity();
				if (activity != null) {
					boolean result = ResponseUtil.needToLogin(activity,
							response);
					// The login screen is opened, but the response is still handled below.
					if (result) {
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						startActivity(intent);
					}
				}
				temp = response.notices;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				// The finally block runs whether or not parsing threw, so the busy flag and the
				// list's loading state are always reset.
				mRequestingOrNot = false;
				mListView.setLoading(false);
				if (status == RequestStatus.INIT) {
					mPageNumber = 1;
					mNoMoeItems = false;
					// The list is replaced here, so selections keyed by old positions would point
					// at other rows and are dropped.
					selectedArray.clear();
					mNotificationList = temp;
				} else if (status == RequestStatus.REFRESH) {
					mPageNumber = 1;
					mNoMoeItems = false;
					selectedArray.clear();
					mNotificationList = temp;
					// 0 is passed after a response; the error and busy paths pass 1.
					mRefreshView.refreshFinish(0);
				} else if (status == RequestStatus.LOADING) {
					// An empty or missing page ends paging: the page number steps back to the last
					// page that had items, and onLoadNext stops asking until page 1 is loaded
					// again (resume or refresh) and clears mNoMoeItems.
					if (temp != null && temp.size() != 0) {
						if (mNotificationList == null) {
							mNotificationList = new ArrayList<NotificationBean>();
						}
						mNotificationList.addAll(temp);
					} else {
						if (mPageNumber > 1) {
							mPageNumber -= 1;
						}
						mNoMoeItems = true;
						mFooterController.setState(State.NONE);
					}
				}
				// Called for every status, so an INIT that yields null shows the empty text.
				changeView();
			}
		}
	}

	public class ListError implements ErrorListener {

		private RequestStatus status;

		public ListError(RequestStatus status) {
			this.status = status;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mRequestingOrNot = false;
			mListView.setLoading(false);
			// A failed INIT keeps any list already held and calls changeView, which hides the
			// loading view and shows either that list or the empty text.
			if (status == RequestStatus.INIT) {
				mPageNumber = 1;
				changeView();
			} else if (status == RequestStatus.REFRESH) {
				mPageNumber = 1;
				mNoMoeItems = false;
				// A failed refresh keeps the old list and does not call changeView.
				mRefreshView.refreshFinish(1);
			} else if (status == RequestStatus.LOADING) {
				// The page that failed is given back, so the next onLoadNext asks for the same
				// page again.
				if (mPageNumber > 1) {
					mPageNumber -= 1;
				}
				mFooterController.setState(State.GONE);
			}
		}
	}

	public void changeView() {
		// The loading view is hidden in both branches. An empty list shows the empty text in place
		// of the content.
		if (mNotificationList == null || mNotificationList.size() == 0) {
			NetworkLoadingManager.hideLoadingView(mLoadingView);
			mContentView.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.VISIBLE);
		} else {
			NetworkLoadingManager.hideLoadingView(mLoadingView);
			mContentView.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
			mAdapter.setNotificationList(mNotificationList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			Activity activity = getActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
			break;
		case R.id.edit_Button:
			// Shows the done button and the delete bar, then redraws rows so they switch to
			// checkboxes.
			editOrNot = true;
			editButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			deleteFrameLayout.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.done_Button:
			// Selections stay in selectedArray after leaving edit mode and show again on the next
			// edit.
			editOrNot = false;
			editButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			deleteFrameLayout.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.delete_Button:
			// A delete request is sent only when at least one row is selected.
			if (selectedArray.size() > 0) {
				postDeleteNotice();
			}
			break;
		default:
			break;
		}

	}

	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<NotificationBean> mNotificationList;

		public ListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setNotificationList(List<NotificationBean> notificationList) {
			// Keeps the caller's list object rather than a copy and redraws the rows.
			this.mNotificationList = notificationList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Null is treated as zero rows; getItem and bindView assume a list is set.
			return mNotificationList == null ? 0 : mNotificationList.size();
		}

		@Override
		public NotificationBean getItem(int position) {
			return mNotificationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row and attaches its holder only when no recycled view is given; bindView
			// then fills recycled and new rows the same way.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.adapter_notification_item, parent, false);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			bindView(position, convertView, parent);
			return convertView;
		}

		public void bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (editOrNot) {
				holder.arrow.setVisibility(View.GONE);
				holder.select.setVisibility(View.VISIBLE);
				// The check image comes from whether this adapter position has an entry in
				// selectedArray.
				if (selectedArray.get(position) != null) {
					holder.select.setImageResource(R.drawable.btn_check_sel);
				} else {
					holder.select.setImageResource(R.drawable.btn_check_nor);
				}
			} else {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.select.setVisibility(View.GONE);
			}
			NotificationBean bean = mNotificationList.get(position);
			holder.content.setText(bean.content);

			// createTime is read as milliseconds since the epoch.
			Date date = new Date(bean.createTime);
			String formatDate = format.format(date);
			holder.time.setText(formatDate);
			// Unread notices get the enter arrow. Any other status enables the row and uses the
			// plain arrow.
			if (bean.status.equals("unread")) {
				holder.arrow.setImageResource(R.drawable.enter);
			} else {
				convertView.setEnabled(true);
				holder.arrow.setImageResource(R.drawable.ic_arrow_bg);
			}
			// Falls back to the launcher icon when the notice has no image or its image is not
			// enabled; both are drawn through the circle transform.
			if (bean.image != null && bean.image.enabled()) {
				PicassoCore.init(app, bean.image.url, new CircleTransform(),
						holder.picture);
			} else {
				PicassoCore.init(app, R.drawable.ic_launcher,
						new CircleTransform(), holder.picture);
			}
		}

		public final class ViewHolder {
			public ImageView picture;
			public TextView content;
			public TextView time;
			public ImageView arrow;
			public ImageView select;

			public ViewHolder(View layout) {
				picture = (ImageView) layout.findViewById(R.id.picture_ImageView);
				content = (TextView) layout.findViewById(R.id.content_TextView);
				arrow = (ImageView) layout.findViewById(R.id.arrow_ImageView);
				select = (ImageView) layout.findViewById(R.id.select_ImageView);
				time = (TextView) layout.findViewById(R.id.time_TextView);
			}
		}
	}

	@Override
	public void onLoadNext() {
		// Ignored while a request is running or after the last page was reached; otherwise it
		// marks the list busy and shows the footer's loading state.
		if (!mRequestingOrNot && !mNoMoeItems) {
			mRequestingOrNot = true;
			mListView.setLoading(true);
			mFooterController.setState(State.LOADING);
			getNotificationList(RequestStatus.LOADING);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull while another request runs is closed at once with 1 and sends nothing.
		if (!mRequestingOrNot) {
			mRequestingOrNot = true;
			getNotificationList(RequestStatus.REFRESH);
		} else {
			pullToRefreshLayout.refreshFinish(1);
		}
	}

	/**
	 * 批量删除消息
	 */
	public void postDeleteNotice() {
		// Ids are put in SparseArray key order, which is ascending position. For example,
		// selections {3:"a", 7:"b"} send noticeIds as ["a","b"].
		Map<String, String> params = new HashMap<String, String>();
		int arraySize = selectedArray.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < arraySize; ++i) {
			final int key = selectedArray.keyAt(i);
			array.put(selectedArray.get(key));
		}
		params.put("noticeIds", array.toString());

		HttpMethod method = new HttpMethod();
		HttpPostEntity entity = method.postDelete(app, params);
		DeleteResponse r = new DeleteResponse();
		DeleteError e = new DeleteError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	public class DeleteResponse implements Listener<BasicMessage> {

		@Override
		public void onResponse(final BasicMessage response) {
			// On a null or error reply the list and the selection stay as they were.
			if (response == null || response.isError()) {
				return;
			}

			// Works on a clone because keys are removed from selectedArray while its entries are
			// being walked.
			SparseArray<String> tempArray = selectedArray.clone();
			final int arraySize = tempArray.size();
			List<NotificationBean> tempList = new ArrayList<NotificationBean>(
					arraySize);
			for (int i = 0; i < arraySize; ++i) {
				final int key = tempArray.keyAt(i);
				selectedArray.remove(key);
				if (mNotificationList != null) {
					for (int j = 0; j < mNotificationList.size(); ++j) {
						NotificationBean bean = mNotificationList.get(j);
						// Gathers every bean whose id matches a deleted id, then removes them all
						// at once after the loop, so the list is not changed while it is indexed.
						if (bean.id.equals(tempArray.get(key))) {
							tempList.add(bean);
						}
					}
				}
			}
			if (mNotificationList != null) {
				mNotificationList.removeAll(tempList);
			}
			changeView();
		}

	}

	public class DeleteError implements ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final int headerCount = mListView.getHeaderViewsCount();
		final int adapterCount = mAdapter.getCount();
		// Accepts only positions that fall on adapter rows past the headers, so taps on the footer
		// are ignored. For example, with no headers and 20 items, positions 0 to 19 pass and 20
		// does not.
		if (position >= headerCount && position - headerCount < adapterCount) {
			if (editOrNot) {
				if (selectedArray.get(position) != null) {
					selectedArray.remove(position);
				} else {
					// A second tap on the same position removes its entry, so each tap toggles the
					// selection; notifyDataSetChanged then redraws the check images.
					selectedArray.put(position, mAdapter.getItem(position).id);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				NotificationBean bean = mAdapter.getItem(position);
				// The read request is queued and the target screen is opened at once, without
				// waiting for the reply.
				postReadNotice(bean);
				toPage(bean);
			}
		}
	}

	/**
	 * 将某条消息标记为已读
	 */
	public void postReadNotice(NotificationBean bean) {
		if (bean != null) {
			HttpMethod method = new HttpMethod();
			HttpPostEntity entity = method.postReadNotice(app, bean.id);
			ReadResponse r = new ReadResponse();
			ReadError e = new ReadError();
			GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
					Request.Method.POST, entity.getUrl(), entity.getParams(),
					BasicMessage.class, r, e);
			app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
		}
	}

	public class ReadResponse implements Listener<BasicMessage> {

		@Override
		public void onResponse(final BasicMessage response) {

		}
	}

	public class ReadError implements ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {

		}

	}

	public void toPage(NotificationBean bean) {
		if (bean != null) {
			Activity activity = getActivity();
			Intent intent = new Intent();
			// UIUtil.goActivity is given the intent and the notice's logicPage, parameters and
			// useHtml, and returns the screen to open; when it returns null, MainActivity is
			// opened instead.
			Class<?> payload = UIUtil.goActivity(intent, bean.logicPage,
					bean.parameters, bean.useHtml);
			if (payload == null) {
				payload = MainActivity.class;
			}
			intent.setClass(activity, payload);
			startActivity(intent);
			// Plays the slide-in-from-right transition for the screen just started.
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	}
}
