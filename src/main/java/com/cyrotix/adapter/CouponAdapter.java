package com.cyrotix.adapter;

import android.content.Context;

import com.cyrotix.bean.ReviewOrderCouponBean;

import java.util.List;

/**
 * Lists the coupons an order may use by name, for the coupon dialog.
 */
public class CouponAdapter extends NameListAdapter<ReviewOrderCouponBean> {

	public CouponAdapter(Context context, List<ReviewOrderCouponBean> list) {
		super(context, list);
	}

	@Override
	protected String getName(ReviewOrderCouponBean item) {
		return item.getName();
	}
}
