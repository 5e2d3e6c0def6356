/*
 * Bottom-sheet chooser that tells its caller whether to take an image from the camera or from
 * storage. The camera and album buttons finish with RESULT_OK and an int extra "Type" holding one
 * of the two codes; cancel finishes without setting a result.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class PictureSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These values travel in the "Type" extra, not as the activity's result code.
	 */
	public static final int RESULT_CODE_GETIMAGE_BYSDCARD = 100;
	public static final int RESULT_CODE_GETIMAGE_BYCAMERA = 101;
	
	private AppAllBuy app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_picture_select);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.cancel_ImageButton).setOnClickListener(this);
		findViewById(R.id.camera_Button).setOnClickListener(this);
		findViewById(R.id.album_Button).setOnClickListener(this);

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
		Intent intent;
		switch (v.getId()) {
		case R.id.cancel_ImageButton:
			finish();
			break;
		case R.id.camera_Button:
			intent = new Intent();
			intent.putExtra("Type", RESULT_CODE_GETIMAGE_BYCAMERA);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.album_Button:
			intent = new Intent();
			intent.putExtra("Type", RESULT_CODE_GETIMAGE_BYSDCARD);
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
