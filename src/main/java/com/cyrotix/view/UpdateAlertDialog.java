/*
 * Dialog that asks the user to update, with a title from a string resource, a positive button and,
 * unless the update is forced, a negative button. It opens and closes with the same animation
 * pattern as the store dialog: when the closing animation ends, the content view is hidden and the
 * real dismissal is posted. Both buttons send their clicks to this dialog, which passes them to
 * the listener from setOnClickListener.
 */
package com.cyrotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotix.android.R;

public class UpdateAlertDialog extends Dialog implements View.OnClickListener {
	/**
	 * String resource id, passed to TextView.setText in onCreate.
	 */
	private int title;

	private Button positiveButton, negativeButton;
	private boolean forceUpdateOrNot;
	private View.OnClickListener onClickListener;
	private View mDialogView;

	private TextView titleTextView;
	private Animation mScaleInAnim;
	private Animation mScaleOutAnim;

	public UpdateAlertDialog(Context context, int title, boolean forceUpdateOrNot) {
		super(context, R.style.AlertDialog);

		setCancelable(true);
		// Touching outside does nothing, but the back key still cancels, which runs dismiss and
		// its animation.
		setCanceledOnTouchOutside(false);
		mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_in);
		mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_out);
		mScaleOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {
			}

			@Override public void onAnimationRepeat(Animation animation) {
			}

			@Override public void onAnimationEnd(Animation animation) {
				mDialogView.setVisibility(View.GONE);
				mDialogView.post(new Runnable() {
					@Override public void run() {
						UpdateAlertDialog.super.dismiss();
					}
				});
			}
		});

		this.title = title;
		this.forceUpdateOrNot = forceUpdateOrNot;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

		titleTextView = (TextView) findViewById(R.id.title_TextView);
		positiveButton = (Button) findViewById(R.id.positive_Button);
		negativeButton = (Button) findViewById(R.id.negative_Button);
		// A forced update hides the negative button, so only the positive button can reach the
		// listener.
		if (forceUpdateOrNot) {
			negativeButton.setVisibility(View.GONE);
		} else {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(this);
		}
		positiveButton.setOnClickListener(this);

		titleTextView.setText(title);
	}

	@Override protected void onStart() {
		mDialogView.setVisibility(View.VISIBLE);
		mDialogView.startAnimation(mScaleInAnim);
	}

	@Override public void dismiss() {
		if (mDialogView == null) {
			super.dismiss();
			return;
		}
		mDialogView.startAnimation(mScaleOutAnim);
	}

	public void setOnClickListener(final View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * The listener can tell the buttons apart by the view passed in, and closing the dialog after
	 * a click is left to it.
	 */
	@Override public void onClick(View v) {
		if (onClickListener!=null) {
			onClickListener.onClick(v);
		}
	}

}
