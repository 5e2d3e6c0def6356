/*
 * Shows a cancelable waiting dialog whose content scales in on start while a second-hand image
 * turns at a steady rate, and scales out before the dialog is actually removed. dismiss() only
 * starts the scale-out and stops the turning. The scale-out's end listener hides the content and
 * posts the real Dialog dismissal, so removal waits for the animation to finish. Clicks on the
 * cancel image are passed to an optional listener set from outside.
 */
package com.cyrotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cyrotix.android.R;

/**
 * 描述：限时交易等待按钮点击
 */

public class LightingDealWaitingDialog extends Dialog implements View.OnClickListener {
    private Animation mScaleInAnim;
    private Animation mScaleOutAnim;
    private View mDialogView;
    private View.OnClickListener onClickListener;
    private boolean isFinishParent;
    private ImageView mSecondHandImageView;

    public LightingDealWaitingDialog(Context context) {
        super(context, R.style.AlertDialog);
        // The back key can close the dialog, but a touch outside it cannot.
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

                // The content is hidden first, and the real dismissal is posted so it runs after
                // this animation callback has returned rather than inside it.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // super.dismiss() is needed here because this class's own dismiss() would
                        // only start the scale-out again.
                        LightingDealWaitingDialog.super.dismiss();
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_lightning_deal_waiting);

        // Set here and used by onStart() and dismiss() once onCreate() has run.
        mDialogView = this.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        mSecondHandImageView = (ImageView) findViewById(R.id.secondHand_ImageView);
        findViewById(R.id.cancel_ImageView).setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        // Visibility is restored because a previous scale-out left the content GONE; without this,
        // showing the same dialog again would leave it blank.
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mScaleInAnim);

        startSecondHandAnim();
    }


    @Override
    public void dismiss() {
        // Before onCreate() there is no content view to animate, so the dialog is dismissed at
        // once.
        if (mDialogView == null) {
            super.dismiss();
            return;
        }
        mDialogView.startAnimation(mScaleOutAnim);

        // The second hand stops right away, while the scale-out keeps running.
        clearSecondHandAnim();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored if no listener has been set.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    /**
     * 开始秒针动画
     */
    public void startSecondHandAnim() {
        // A new animation is loaded on each start, so every show begins the rotation from its
        // first frame. The linear interpolator keeps the speed even instead of easing at the ends.
        Animation refreshingAnimation = AnimationUtils.loadAnimation(mSecondHandImageView.getContext(), R.anim.lighting_deal_second_hand_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        refreshingAnimation.setInterpolator(lir);
        mSecondHandImageView.startAnimation(refreshingAnimation);
    }

    /**
     * 清除秒针动画
     */
    public void clearSecondHandAnim() {
        mSecondHandImageView.clearAnimation();
    }

    public boolean isFinishParent() {
        return isFinishParent;
    }

    public void setFinishParent(boolean finishParent) {
        isFinishParent = finishParent;
    }
}
