/*
 * Card picker screen: onCreate reads the card list and the selected card id from the launching
 * intent and hands both to MyCreditCardsAdapter, which backs the ListView. A tap reads the card
 * back from the same adapter by position and finishes with it as the result. Every exit runs the
 * overridden finish, so each close gets the same slide animation.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.cyrotix.adapter.MyCreditCardsAdapter;
import com.cyrotix.bean.CreditCardBean;

import java.util.ArrayList;

/**
 * Lists the saved credit cards passed in "List", with the card whose id is "Id" highlighted.
 * Tapping a card returns it as "Bean" with RESULT_OK; back returns nothing.
 */
public class MyCreditCardsActivity extends BaseActivity implements View.OnClickListener,
		OnItemClickListener {

	private AppAllBuy app;

	private MyCreditCardsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit_cards);

		app = AppAllBuy.getResource();
		// Added to the app's activity manager list, as the app's other screens are.
		app.getActivityManager().addActivity(this);

		findViewById(R.id.back_ImageButton).setOnClickListener(this);

		Intent intent = getIntent();
		String selectedId = intent.getStringExtra("Id");
		ArrayList<CreditCardBean> list = intent.getParcelableArrayListExtra("List");

		ListView listView = (ListView) findViewById(R.id.list);
		mAdapter = new MyCreditCardsAdapter(app, this, selectedId, list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("Bean", mAdapter.getItem(position));
		// The result is set before finish so that the caller receives it.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the slide animation applies to this closing.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
