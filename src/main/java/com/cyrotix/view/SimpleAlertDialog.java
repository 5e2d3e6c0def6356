/*
 * A dialog with a title and two buttons taken from resource ids, which scales in when started and
 * scales out when dismissed. dismiss only starts the scale-out; the real dismissal runs after that
 * animation ends. Both buttons forward their clicks to one listener, which tells them apart by
 * view id and must close the dialog itself. isFinishParent is only stored and returned here, for
 * callers to read.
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

public class SimpleAlertDialog extends Dialog implements View.OnClickListener {

    private TextView titleTextView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * positive button title, default 0
     */
    private int positive = 0;
    /**
     * negative button title, default 0
     */
    private int negative = 0;
    private int title;
    private View.OnClickListener onClickListener;
    /**
     * Null until onCreate runs; dismiss checks it before animating.
     */
    private View mDialogView;
    // animation
    private Animation mScaleInAnim;
    private Animation mScaleOutAnim;
    /**
     * Not read anywhere in this class.
     */
    private boolean isFinishParent;

    /**
     * Back can cancel the dialog, but touches outside it do not. title is a string resource id
     * applied in onCreate.
     */
    public SimpleAlertDialog(Context context, int title) {
        super(context, R.style.AlertDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // initial animation
        mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_in);
        mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_out);
        mScaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the content, then posts the real dismiss so it runs after this animation
                // callback has returned rather than inside it.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SimpleAlertDialog.super.dismiss();
                    }
                });
            }
        });
        this.title = title;
    }

    /**
     * Passing 0 for positive or negative keeps that button's text from the layout.
     */
    public SimpleAlertDialog(Context context, int title, int positive, int negative) {
        super(context, R.style.AlertDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // initial animation
        mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_in);
        mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_out);
        mScaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SimpleAlertDialog.super.dismiss();
                    }
                });
            }
        });
        this.title = title;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple);
        // The animated view is the window's content frame. onStart and dismiss use it once
        // onCreate has run.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleTextView = (TextView) findViewById(R.id.title_TextView);
        positiveButton = (Button) findViewById(R.id.positive_Button);
        negativeButton = (Button) findViewById(R.id.negative_Button);
        if (positive != 0) {
            positiveButton.setText(positive);
        }
        if (negative != 0) {
            negativeButton.setText(negative);
        }
        titleTextView.setText(title);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        // The scale-in runs each time the dialog starts.
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mScaleInAnim);
    }

    @Override
    public void dismiss() {
        // Before onCreate there is no view to animate, so the dialog closes at once.
        if (mDialogView == null) {
            super.dismiss();
            return;
        }
        // Dialog.cancel calls dismiss, so a back-press close also plays the scale-out.
        mDialogView.startAnimation(mScaleOutAnim);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, button taps do nothing, not even close the dialog.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public boolean isFinishParent() {
        return isFinishParent;
    }

    public void setFinishParent(boolean isFinishParent) {
        this.isFinishParent = isFinishParent;
    }

}
