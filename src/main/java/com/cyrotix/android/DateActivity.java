package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Bottom sheet for picking a birthday. OK returns RESULT_OK with the chosen day (local midnight)
 * in the long extra "Time", in milliseconds; cancel and back finish without a result.
 */
public class DateActivity extends BaseActivity implements View.OnClickListener {

	private AppAllBuy app;

	private DatePicker mDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_date);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		mDatePicker = (DatePicker) findViewById(R.id.date_DatePicker);

		findViewById(R.id.cancel_Button).setOnClickListener(this);
		findViewById(R.id.ok_Button).setOnClickListener(this);

		init();
	}

	// show the window as a full-width sheet at the bottom of the screen
	private void init() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_Button:
			finish();
			break;
		case R.id.ok_Button:
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			Intent intent = new Intent();
			intent.putExtra("Time", calendar.getTimeInMillis());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.dialog_exit);
	}
}
