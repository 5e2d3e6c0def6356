/*
 * Shows the user's saved credit cards. Each row has a masked card number, the card type and the
 * current user's full name, and one card is highlighted as selected. getView inflates a row once
 * and tags it with a ViewHolder of its child views. bindView then fills that holder, using
 * formatNo for the masked number. The highlighted card is the one whose id equals the id given to
 * the constructor; its row gets the selected drawable and warmer background colours.
 */
package com.cyrotix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.CreditCardBean;
import com.cyrotix.bean.UserInfoBean;

import java.util.ArrayList;

public class MyCreditCardsAdapter extends BaseAdapter {

	private ArrayList<CreditCardBean> mCreditCardList;
	private LayoutInflater mInflater;
	private String mSelectedId;
	private AppAllBuy app;
	/**
	 * Background colours for the name and card-type fields: the Nor pair is for unselected rows,
	 * the Sel pair for the selected row.
	 */
	private int mUserNameNor = Color.rgb(235, 235, 235);
	private int mUserNameSel = Color.rgb(254, 240, 221);
	private int mCardTypeNor = Color.rgb(245,245,245);
	private int mCardTypeSel = Color.rgb(255,243,211);

	/**
	 * The list is kept by reference and a null list gives zero rows. A null selectedId matches no
	 * card, so no row is highlighted.
	 */
	public MyCreditCardsAdapter(AppAllBuy app, Context context,String selectedId, ArrayList<CreditCardBean> list) {
		this.mInflater = LayoutInflater.from(context);
		this.app = app;
		mSelectedId = selectedId;
		mCreditCardList = list;
	}

	@Override
	public int getCount() {
		return mCreditCardList != null ? mCreditCardList.size() : 0;
	}

	@Override
	public CreditCardBean getItem(int position) {
		return mCreditCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(
					R.layout.adapter_my_credit_card_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		bindView(position, convertView, parent);

		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		CreditCardBean creditCardBean = mCreditCardList.get(position);
		holder.number.setText(formatNo(creditCardBean.getCardNo()));
		holder.cardType.setText(creditCardBean.getCardType());
		
		// The name comes from the user profile rather than the card, so every row shows the same
		// name.
		UserInfoBean mUserInfo = UserInfoBean.getResource(app);
		holder.userName.setText(mUserInfo.getFirstname()+" "+ mUserInfo.getLastname());

		if (creditCardBean.getId().equals(mSelectedId)) {
			holder.container.setBackgroundResource(R.drawable.my_credit_card_sel);
			holder.userName.setBackgroundColor(mUserNameSel);
			holder.cardType.setBackgroundColor(mCardTypeSel);
		} else {
			holder.container.setBackgroundResource(R.drawable.my_credit_card_nor);
			holder.userName.setBackgroundColor(mUserNameNor);
			holder.cardType.setBackgroundColor(mCardTypeNor);
		}
	}

	/**
	 * Splits the number into groups of four from the left, keeps the first and last groups and
	 * writes each middle group as ****. "1234567812345678" gives 1234, 5678, 1234, 5678 and
	 * returns "1234 **** **** 5678". "123456" returns "1234 56", and a single group such as "1234"
	 * returns "1234 " with a trailing space. Null or empty input returns an empty string.
	 */
	public String formatNo(String no) {
		String NO = "";
		if (no != null) {
			ArrayList<String> list = new ArrayList<String>();
			int size = no.length();
			String temp = "";
			for (int i = 0; i < size; i++) {
				temp += no.charAt(i);
				if (temp.length() == 4) {
					list.add(temp);
					temp = "";
				} else if (i == size - 1) {
					list.add(temp);
					temp = "";
				}
			}
			int len = list.size();

			for (int i = 0; i < len; i++) {
				if (i == 0) {
					NO += list.get(i) + " ";
				} else if (i == len - 1) {
					NO += list.get(i);
				} else {
					NO += "**** ";
				}
			}
		}
		return NO;
	}

	public final class ViewHolder {
		public View container;
		public TextView number;
		public TextView creditCard;
		public TextView userName;
		public TextView cardType;
		
		public ViewHolder(View view){
			container = view.findViewById(R.id.container_LinearLayout);
			number = (TextView)view.findViewById(R.id.number_TextView);
			creditCard = (TextView) view.findViewById(R.id.creditCard_TextView);
			userName = (TextView)view.findViewById(R.id.userName_TextView);
			cardType = (TextView)view.findViewById(R.id.cardType_TextView);
		}
	}
}
