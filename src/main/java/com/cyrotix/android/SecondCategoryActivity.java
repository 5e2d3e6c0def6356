/*
 * Lists the subcategories passed in the launching intent's "List" extra under the "Title" text.
 * Tapping one opens SearchResultActivity as a category search, with that entry's name as the title
 * and its id as the search value.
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

import com.cyrotix.adapter.SecondCategoryAdapter;
import com.cyrotix.bean.CagetoryBean;

import java.util.ArrayList;

public class SecondCategoryActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	
    private AppAllBuy app;
    private ListView mListView;
    private SecondCategoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_category);
        
        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);
        
        Intent intent = getIntent();
        TextView titleView = (TextView) findViewById(R.id.title_TextView);
        titleView.setText(intent.getStringExtra("Title"));
        // The parcelled list is handed straight to the adapter, which supplies each row.
        ArrayList<CagetoryBean> list = intent.getParcelableArrayListExtra("List");
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new SecondCategoryAdapter(app, list);
        
        findViewById(R.id.back_ImageButton).setOnClickListener(this);
        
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


	/**
	 * No header views are added to this list, so the position is the adapter index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
        intent.setClass(this, SearchResultActivity.class);
        intent.putExtra("Title", mAdapter.getItem(position).name);
        // Because the "Category" extra is present and "Customer" is not, SearchResultActivity runs
        // a category search with this id.
        intent.putExtra("Category", mAdapter.getItem(position).id);
        startActivity(intent);
        
        overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Slides back the opposite way from the opening transition.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
	
}
