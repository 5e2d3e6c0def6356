package com.cyrotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyrotix.android.R;

/**
 * Explains the lowest-price guarantee of a product. The OK button reports to the listener from
 * setOnClickListener, which closes the dialog. Scales in on start and out before closing.
 */
public class BestPriceDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener onClickListener;
    private View mDialogView;
    private Animation mScaleInAnim;
    private Animation mScaleOutAnim;

    public BestPriceDialog(Context context) {
        super(context, R.style.AlertDialog);
        // The back key cancels, and so does touching outside.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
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
                // Hidden first so it does not snap back to full size, then the real dismiss runs
                // after this callback has returned.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        BestPriceDialog.super.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_best_price);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        findViewById(R.id.ok_Button).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mScaleInAnim);
    }

    /**
     * This only starts the scale-out; the window is dismissed when that animation ends.
     */
    @Override
    public void dismiss() {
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
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }
}
