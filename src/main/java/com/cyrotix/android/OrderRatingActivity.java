package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyrotix.adapter.OrderRatingAdapter;
import com.cyrotix.bean.OrderEntity;

import java.util.ArrayList;

/**
 * Lists the items of one order (the "List" extra) so each can be rated. OrderRatingAdapter opens
 * the review form with request 101; an item whose review was sent is then shown as rated.
 */
public class OrderRatingActivity extends BaseActivity implements View.OnClickListener {

	/** Request code OrderRatingAdapter starts ReviewAddActivty with. */
	public static final int REQUEST_CODE_ADD_RATING = 101;

	private AppAllBuy app;

	private ArrayList<OrderEntity> mList;

	private OrderRatingAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_rating);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);

		mList = getIntent().getParcelableArrayListExtra("List");

		ListView listView = (ListView) findViewById(R.id.list);
		mAdapter = new OrderRatingAdapter(app, this, mList);
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ImageButton:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ReviewAddActivty returns the order item id ("Id") of the item it reviewed.
		if (requestCode == REQUEST_CODE_ADD_RATING && resultCode == RESULT_OK && data != null
				&& mList != null) {
			String id = data.getStringExtra("Id");
			for (OrderEntity entity : mList) {
				if (id != null && id.equals(entity.getOrderSkuMappingId())) {
					entity.setCommented(true);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
