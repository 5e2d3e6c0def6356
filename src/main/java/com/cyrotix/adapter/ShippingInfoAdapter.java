/*
 * Shows the user's saved shipping addresses as list rows and handles the three buttons on each
 * row. Each row shows the recipient, the street, a city/province/postcode/country line and the
 * phone numbers. The row whose deliveryId matches the one passed in gets a highlighted background.
 * Tapping the check button moves the default flag locally first, then posts the change: on success
 * the chosen address goes back to the calling screen, and on failure the earlier default is put
 * back from previousDefault. Tapping delete asks for confirmation, then posts the delete behind a
 * progress dialog and removes the row when the server accepts it. onChange must supply the list
 * before any row can be bound.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.EditAddressActivity;
import com.cyrotix.android.R;
import com.cyrotix.android.ShippingInfoActivity;
import com.cyrotix.bean.AddressBean;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleAlertDialog;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class ShippingInfoAdapter extends BaseAdapter {

	private final String TAG = ShippingInfoAdapter.class.getName();
	/**
	 * Set-default requests are queued under the "$1" tag and delete requests under the "$2" tag,
	 * so the two kinds can be told apart in the app's request queue.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";

	private AppAllBuy app;
	private ShippingInfoActivity activity;
	private LayoutInflater mInflater;
	private List<AddressBean> addressList;
	/**
	 * Only the address whose deliveryId equals this value gets the selected background; null means
	 * no row is highlighted.
	 */
	private String deliveryId;
	/**
	 * Set while a delete request is pending so that a second confirmation is ignored; both delete
	 * callbacks clear it.
	 */
	private boolean deletingOrNot = false;
	/**
	 * The address that was the default before the last set-default tap, restored if that request
	 * does not succeed.
	 */
	private AddressBean previousDefault;

	public ShippingInfoAdapter(AppAllBuy app, ShippingInfoActivity activity,
			String deliveryId) {
		this.app = app;
		this.activity = activity;
		this.deliveryId = deliveryId;
		mInflater = LayoutInflater.from(activity);
	}

	public void onChange(List<AddressBean> addressList) {
		// The adapter keeps this same list object, and the delete and set-default handlers later
		// change it in place.
		this.addressList = addressList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that has not been set yet counts as empty, so bindView is not called before
		// onChange.
		return (addressList != null ? addressList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself, not the AddressBean; the click listeners read the bean
		// from the view tags instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and stores a ViewHolder in its tag; bindView casts that
		// tag, so a row must never reach it without one.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_item_shipping_info, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		bindView(position, convertView, parent);
		return convertView;
	}

	public void bindView(int position, View view, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) view.getTag();
		AddressBean bean = addressList.get(position);
		holder.name.setText(bean.recipients);
		holder.street.setText(bean.address);
		// For example, "Austin, TX, 78701, US".
		holder.country.setText(bean.city + ", " + bean.province + ", "
				+ bean.postcode + ", " + bean.country);
		// Telephone is optional: when it is missing only the mobile is shown, otherwise "telephone
		// mobile".
		if (StringUtil.isNull(bean.telephone)) {
			holder.phone.setText(bean.mobile);
		} else {
			holder.phone.setText(bean.telephone + " " + bean.mobile);
		}
		holder.check.setSelected(bean.defaultAddress);
		// Each button carries its row's bean, so the shared listeners act on the right address
		// even after the row view is recycled for another position.
		holder.check.setTag(bean);
		holder.edit.setTag(bean);
		holder.delete.setTag(bean);
		holder.check.setOnClickListener(clickListener);
		holder.edit.setOnClickListener(clickListener);
		holder.delete.setOnClickListener(deleteClick);
		if (deliveryId == null) {
			holder.container.setBackgroundResource(R.drawable.ic_item_bg);
		} else if (bean.deliveryId.equals(deliveryId)) {
			holder.container.setBackgroundResource(R.drawable.ic_input_angle_sel);
		} else {
			holder.container.setBackgroundResource(R.drawable.ic_item_bg);
		}
		// The padding is reset after the background is set because a background drawable can bring
		// its own padding.
		holder.container.setPadding(0, 0, 0, 0);
	}

	/**
	 * 删除地址
	 * */
	public View.OnClickListener deleteClick = new View.OnClickListener() {

		// These fields keep the tapped address between the delete tap and the dialog's button tap,
		// since this same listener also handles the dialog buttons.
		private SimpleAlertDialog dialog;
		private AddressBean bean;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_Button:
				bean = (AddressBean) v.getTag();
				dialog = new SimpleAlertDialog(activity, R.string.remove_address_tip);
				dialog.setOnClickListener(this);
				dialog.show();
				break;
			case R.id.positive_Button:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				postDeleteDefaultAddress(bean);
				break;
			case R.id.negative_Button:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}

	};
	/**
	 * 设为默认地址和编辑地址事件
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AddressBean bean = (AddressBean) v.getTag();
			switch (v.getId()) {
			case R.id.check_Button:
				// Clears the first default found and remembers it; if no address was default,
				// previousDefault stays null, and a rollback then leaves no row as default.
				previousDefault = null;
				for (int i = 0; i < addressList.size(); i++) {
					AddressBean item = addressList.get(i);
					if (item.defaultAddress) {
						previousDefault = item;
						item.defaultAddress = false;
						break;
					}
				}
				// The list is redrawn before the request is sent, so the new default shows at once
				// and restoreDefault undoes it on failure.
				bean.defaultAddress = true;
				notifyDataSetChanged();
				postSetDefaultAddress(bean);
				break;
			case R.id.edit_Button:
				Intent intent = new Intent();
				intent.setClass(activity, EditAddressActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("countryId", bean.countryId);
				intent.putExtra("provinceId", bean.provinceId);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				break;
			}
		}
	};

	/**
	 * Posts the set-default request for this address, with SetResponse and SetError handling the
	 * outcome.
	 */
	public void postSetDefaultAddress(AddressBean bean) {
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postSetDefaultAddress(app,
				bean.deliveryId);
		SetResponse r = new SetResponse(bean);
		SetError e = new SetError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public class SetResponse implements Response.Listener<BasicMessage> {

		private AddressBean bean;

		public SetResponse(AddressBean bean) {
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			// A successful response hands the chosen address back under "Bean" with RESULT_OK and
			// closes the screen. An error response restores the previous default.
			if (response == null || response.isError()) {
				restoreDefault();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("Bean", bean);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}

	}

	public class SetError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			restoreDefault();
		}

	}

	private void restoreDefault() {
		if (addressList != null) {
			for (AddressBean item : addressList) {
				// The test compares object identity. For example, if A was the default and B was
				// tapped, B goes back to false and A back to true.
				item.defaultAddress = (item == previousDefault);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns at once if a delete is already pending. Otherwise it shows a progress dialog that
	 * either callback dismisses.
	 */
	public void postDeleteDefaultAddress(AddressBean bean) {
		if (deletingOrNot) {
			return;
		}

		deletingOrNot = true;
		FocusDialog dialog = new FocusDialog(activity,
				R.string.authenticating);
		dialog.show();

		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postDeleteDefaultAddress(bean.deliveryId);
		DeleteResponse r = new DeleteResponse(dialog, bean);
		DeleteError e = new DeleteError(dialog);
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, r, e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	public class DeleteResponse implements Response.Listener<BasicMessage> {

		private FocusDialog dialog;
		private AddressBean bean;

		public DeleteResponse(FocusDialog dialog, AddressBean bean) {
			this.dialog = dialog;
			this.bean = bean;
		}

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// A null response throws here and is caught, so the list stays as it was. If the
				// last address is removed, the activity shows its empty view instead of a redraw.
				if (!response.isError()) {
					// 从集合中删除
					addressList.remove(bean);
					if (addressList == null || addressList.size() == 0) {
						activity.showEmptyView();
					} else {
						notifyDataSetChanged();
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs whatever the outcome, so the delete guard is always released and the
				// dialog closed.
				deletingOrNot = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

	}

	public class DeleteError implements Response.ErrorListener {

		private FocusDialog dialog;

		public DeleteError(FocusDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network error the list is left as it was; only the guard and the dialog are
			// reset.
			deletingOrNot = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Holds the row's child views, looked up once per inflated row.
	 */
	public final class ViewHolder {
		public View container;
		public TextView name;// 姓名
		public TextView street;// 街道名
		public TextView country;// 城市,州,邮编,国家
		public TextView phone;// 电话
		public Button check;// 选择本项
		public Button edit;// 编辑此项
		public Button delete;// 删除条目

		public ViewHolder(View view) {
			container = view.findViewById(R.id.view_LinearLayout);
			name = (TextView) view.findViewById(R.id.name_TextView);
			street = (TextView) view.findViewById(R.id.street_TextView);
			country = (TextView) view.findViewById(R.id.country_TextView);
			phone = (TextView) view.findViewById(R.id.phone_TextView);
			check = (Button) view.findViewById(R.id.check_Button);
			edit = (Button) view.findViewById(R.id.edit_Button);
			delete = (Button) view.findViewById(R.id.delete_Button);
		}

	}

}
