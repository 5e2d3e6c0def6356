/*
 * Shows the delivery options passed in the "List" extra under a "ship to" heading. Picking one
 * returns its list position to the caller with RESULT_OK and closes the screen.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotix.adapter.ShippingAdapter;
import com.cyrotix.bean.DeliveryBean;

import java.util.List;

public class ShippingActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private TextView shipToTextView;
    private ListView mListView;
    private ShippingAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);
        AppAllBuy app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);
        
        Intent intent = getIntent();
        List<DeliveryBean> list = intent.getParcelableArrayListExtra("List");
        shipToTextView = (TextView)findViewById(R.id.shipTo_TextView);
        // The heading is the ship_to string, a space, then the "Title" extra; a missing title is
        // appended by StringBuilder as the text "null".
        shipToTextView.setText(new StringBuilder().append(getString(R.string.ship_to))
        		.append(" ").append(intent.getStringExtra("Title")).toString());
        findViewById(R.id.back_ImageButton).setOnClickListener(this);
        
        shipToTextView = (TextView) findViewById(R.id.shipTo_TextView);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new ShippingAdapter(app, this, list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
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
		// Only the index is returned, so the caller must look it up in its own copy of the list it
		// sent.
		intent.putExtra("Position", position);
		setResult(RESULT_OK, intent);
		// finish runs the overridden slide-out animation below.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

}
