/*
 * Shows the delivery options from the "List" extra as a bottom panel, and passes the current
 * "Position" and "Quantity" to the adapter. Picking a row returns that position together with the
 * caller's "Location" value; the cancel button closes the panel without setting a result.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotix.adapter.ShippingSelectAdapter;
import com.cyrotix.bean.DeliveryBean;
import com.cyrotix.util.DispalayMetricsUtil;

import java.util.List;

public class ShippingSelectActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	
	private AppAllBuy app;
	private TextView shipToTextView;
    private ListView mListView;
    private ShippingSelectAdapter mAdapter;
    /**
     * The caller's "Location", returned unchanged so the caller knows which entry the choice
     * belongs to; it is -1 when the extra is absent.
     */
    private int mLocation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_select);
        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);
        
        init();
        
        Intent intent = getIntent();
        mLocation = intent.getIntExtra("Location", -1);
        List<DeliveryBean> list = intent.getParcelableArrayListExtra("List");
        shipToTextView = (TextView) findViewById(R.id.shipTo_TextView);
        shipToTextView.setText(new StringBuilder().append(getString(R.string.ship_to))
        		.append(" ").append(intent.getStringExtra("Title")).toString());
        findViewById(R.id.cancel_ImageButton).setOnClickListener(this);
        
        mListView = (ListView) findViewById(R.id.listview);
        // Defaults to position 0 and quantity 1 when the extras are missing.
        mAdapter = new ShippingSelectAdapter(app, this, list, intent.getIntExtra("Position", 0),
        		intent.getIntExtra("Quantity", 1));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
    
    // show as a bottom panel taking two thirds of the screen height
    private void init() {
		DispalayMetricsUtil deviceUtil = new DispalayMetricsUtil();
		int height = deviceUtil.getDisplayHeight(this);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		// Integer division comes first: a height of 1920 gives 640 * 2 = 1280, and 1000 gives 333
		// * 2 = 666.
		params.height = height / 3 * 2;
		getWindow().setAttributes(params);
	}

	/**
	 * Only the cancel button registers this listener, so this closes the panel without setting a
	 * result, leaving Android's default RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Echoes the caller's Location next to the chosen position.
		data.putExtra("Location", mLocation);
		data.putExtra("Position", position);
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// no enter animation, dialog exit animation
		overridePendingTransition(0, R.anim.dialog_exit);
	}
}
