/*
 * Hosts a sliding left menu beside a content area, both filled with fragments, and turns the
 * fragments' callbacks into content swaps, menu toggles and a jump to a login screen. On creation
 * it registers itself with the application's activity manager and may show an update prompt driven
 * by launch intent extras. After creation it may open the store page, but only when the launch
 * intent asked for it and no prompt is up. Back presses return to the main content fragment before
 * leaving. Destroying it dismisses the prompt and calls the manager's finishAllActivity.
 */
package com.cyrotix.android;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.cyrotix.view.UpdateAlertDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MainActivity extends SlidingFragmentActivity implements
		MainContentFragment2.Callbacks, MainLeftFragment2.Callbacks,
		CurrencySettingFragment.Callbacks {

	private AppAllBuy app;

	private SlidingMenu mSlidingMenu;

	private UpdateAlertDialog mUpdateDialog;

	/**
	 * Set from the "PushUpdate" extra in onCreate and read once in onPostCreate, which then clears
	 * it.
	 */
	private boolean mPushUpdate = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		Intent intent = getIntent();
		// Runs before setContentView because it needs only the intent extras; mUpdateDialog is
		// still null at this point, so the prompt can be built.
		showUpdateDialog(intent);

		setContentView(R.layout.activity_content_main);
		setBehindContentView(R.layout.activity_left_main);

		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowDrawable(R.drawable.main_left_shadow_bg);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// 2: no touch-to-open on the content view
		mSlidingMenu.setTouchModeAbove(2);

		// set the left menu and content page
		MainLeftFragment2 left = MainLeftFragment2.newInstance();
		MainContentFragment2 main = MainContentFragment2.newInstance();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction f = fm.beginTransaction();
		f.replace(R.id.leftMenu_FrameLayout, left);
		f.replace(R.id.content_FrameLayout, main);
		f.commit();

		// Read after the prompt may have been created, so that onPostCreate can weigh both the
		// flag and the dialog.
		if (intent != null && intent.hasExtra("PushUpdate")) {
			mPushUpdate = intent.getBooleanExtra("PushUpdate", false);
		}
	}

	/**
	 * show the update dialog if a newer version is available
	 */
	public void showUpdateDialog(Intent intent) {
		// A prompt appears only when all four checks pass and latestOrNot is false. For example,
		// appUpdateUsable true, latestOrNot false and forceUpdateOrNot true gives a prompt that
		// can't be cancelled. The null check stops a second dialog from being stacked.
		if (intent != null && intent.getBooleanExtra("appUpdateUsable", false)
				&& intent.hasExtra("latestOrNot")
				&& intent.hasExtra("forceUpdateOrNot")
				&& mUpdateDialog == null) {
			boolean latestOrNot = intent.getBooleanExtra("latestOrNot", false);
			final boolean forceUpdateOrNot = intent.getBooleanExtra(
					"forceUpdateOrNot", false);

			if (!latestOrNot) {
				mUpdateDialog = new UpdateAlertDialog(this,
						R.string.update_tip, forceUpdateOrNot);
				if (forceUpdateOrNot) {
					mUpdateDialog.setCancelable(false);
					mUpdateDialog.setCanceledOnTouchOutside(false);
				} else {
					mUpdateDialog.setCancelable(true);
					mUpdateDialog.setCanceledOnTouchOutside(true);
				}

				mUpdateDialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						switch (v.getId()) {

						case R.id.positive_Button:
							// On a forced update the dialog stays open behind the store page, so
							// the user still faces it on return.
							if (!forceUpdateOrNot) {
								dissmissUpdateDialog();
							}
							// go to the google play to open the page.
							toGooglePlay();
							break;
						// The negative button dismisses the dialog whatever the force flag is.
						case R.id.negative_Button:
							dissmissUpdateDialog();
							break;

						default:
							break;
						}
					}
				});
				mUpdateDialog.show();
			}
		}
	}

	/**
	 * 如果UpdateDialog展示状态，dismiss掉该dialog
	 */
	public void dissmissUpdateDialog() {
		if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
			mUpdateDialog.dismiss();
		}
		// Reset even when the dialog was not showing, so a later call to showUpdateDialog can
		// build a new one.
		mUpdateDialog = null;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Adjust.onPause in onPause so the SDK sees each foreground period.
		Adjust.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// An open prompt means the user has already been asked, so the automatic store jump only
		// happens without one.
		if (mUpdateDialog == null && mPushUpdate) {
			toGooglePlay();
		}
		mPushUpdate = false;
	}

	public void toGooglePlay() {
		// go to the google play to open the page.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// If no app handles the market scheme, the ActivityNotFoundException is caught and
			// only printed, so nothing opens.
			Uri content_url = Uri.parse("market://details?id="
					+ getPackageName());
			intent.setData(content_url);
			startActivity(intent);

		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();

		}

	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.content_FrameLayout);
		// Any other fragment in the content frame is swapped back to a fresh main fragment with a
		// slide animation instead of leaving the activity.
		if (!(f instanceof MainContentFragment2)) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.side_left_in, R.anim.side_right_out);
			ft.replace(R.id.content_FrameLayout, MainContentFragment2
					.newInstance());
			ft.commit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void showMainContent() {
		// showContent() and showMenu() toggle the menu
		mSlidingMenu.showContent();
	}

	@Override
	public void showLeftMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void replaceMainContent(Fragment fragment) {
		// Not added to the back stack; onBackPressed handles the return to the main content
		// instead.
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		f.replace(R.id.content_FrameLayout, fragment);
		f.commit();
	}

	@Override
	public void toLoginPage() {
		// Closes the menu first, so returning from the login screen shows the content.
		mSlidingMenu.showContent();

		Intent intent = new Intent();
		intent.setClass(this, ForceLoginActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void reloadMainContent() {
		MainContentFragment2 f = MainContentFragment2.newInstance();
		// The cache is cleared on the new instance before it replaces the current content.
		f.clearCache();
		replaceMainContent(f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the dialog and its reference before finishing the tracked activities.
		dissmissUpdateDialog();
		app.getActivityManager().finishAllActivity();
	}
}
