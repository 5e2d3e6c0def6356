/*
 * Shows a cancelable two-line message dialog with a positive and a negative button, scaling its
 * content in on start and out before the real dismissal. Both title lines and the optional button
 * labels are string resource ids kept from the constructor and applied in onCreate; a label of 0
 * leaves the layout's own button text. Both buttons go to onClick, which passes the clicked view
 * to a listener set from outside, so that listener must tell the buttons apart by view. dismiss()
 * starts the scale-out, and its end listener hides the content and posts the real Dialog
 * dismissal.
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

/**
 * 描述：提示信息
 */

public class MuliAlertDialog extends Dialog implements View.OnClickListener{
    private Animation mScaleInAnim;
    private Animation mScaleOutAnim;
    private View mDialogView;
    private TextView titleFirstTextView;
    private TextView titleSecondTextView;
    private Button positiveButton;
    private Button negativeButton;
    private View.OnClickListener onClickListener;
    /**
     * These are string resource ids for the two title lines, applied with setText in onCreate().
     */
    private int titleFirst;
    private int titleSecond;
    private boolean isFinishParent;
    /**
     * A value of 0 means "keep the layout's label"; the three-argument constructor leaves both at
     * 0.
     */
    private int positive = 0;
    private int negative = 0;
    /**
     * This constructor keeps both button labels as the layout defines them.
     */
    public MuliAlertDialog(Context context, int titleFirst, int titleSecond) {
        super(context, R.style.AlertDialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_in);
        mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_out);
        mScaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // super.dismiss() is called because this class's dismiss() would only
                        // start the scale-out again.
                        MuliAlertDialog.super.dismiss();
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.titleFirst=titleFirst;
        this.titleSecond=titleSecond;
    }

    /**
     * Setup is the same as in the three-argument constructor, plus the button label ids. Passing 0
     * for either keeps that button's layout text, for example (a, b, R.string.x, 0) relabels only
     * the positive button.
     */
    public MuliAlertDialog(Context context, int titleFirst, int titleSecond,int positive,int negative) {
        super(context, R.style.AlertDialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_in);
        mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_out);
        mScaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        MuliAlertDialog.super.dismiss();
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.titleFirst=titleFirst;
        this.titleSecond=titleSecond;
        this.positive=positive;
        this.negative=negative;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_muli);

        mDialogView = this.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        titleFirstTextView= (TextView) findViewById(R.id.title_first_TextView);
        titleSecondTextView= (TextView) findViewById(R.id.title_second_TextView);
        positiveButton= (Button) findViewById(R.id.positive_Button);
        negativeButton= (Button) findViewById(R.id.negative_Button);
        // Resource id 0 is never a valid id, so it serves as the "no label given" mark.
        if(positive!=0){
            positiveButton.setText(positive);
        }
        if(negative!=0){
            negativeButton.setText(negative);
        }


        // setText(int) looks the value up as a string resource, so both titles must be valid
        // string ids, or the lookup throws here.
        titleFirstTextView.setText(titleFirst);
        titleSecondTextView.setText(titleSecond);


        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        // Visibility is restored because an earlier scale-out left the content GONE, which matters
        // when the same instance is shown again.
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mScaleInAnim);
    }


    @Override
    public void dismiss() {
        // This only starts the scale-out, and super.dismiss() runs when it ends. Before onCreate()
        // has set mDialogView, the dialog is dismissed at once.
        if (mDialogView == null) {
            super.dismiss();
            return;
        }
        mDialogView.startAnimation(mScaleOutAnim);

    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // The listener gets the button view itself, so it can compare v.getId() with
        // positive_Button or negative_Button.
        if(onClickListener != null){
            onClickListener.onClick(v);
        }
    }
    public boolean isFinishParent() {
        return isFinishParent;
    }

    public void setFinishParent(boolean finishParent) {
        isFinishParent = finishParent;
    }
}
