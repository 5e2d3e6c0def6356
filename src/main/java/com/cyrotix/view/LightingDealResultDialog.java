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
 * A lightning deal dialog with a title and two buttons (the lightning deal screens' result and
 * exit dialogs). Both buttons report to the listener from setOnClickListener; a click does not close the dialog.
 * The caller records the button that ended it with setFinishedResult and reads it back in its
 * dismiss listener (0 until set, which is no button id). Scales in on start and out before
 * closing.
 */
public abstract class LightingDealResultDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener onClickListener;
    private View mDialogView;
    private Animation mScaleInAnim;
    private Animation mScaleOutAnim;
    private int finishedResult = 0;
    private final int title;
    private final int positive;
    private final int negative;

    protected LightingDealResultDialog(Context context, int title, int positive, int negative) {
        super(context, R.style.AlertDialog);
        this.title = title;
        this.positive = positive;
        this.negative = negative;
        // The back key cancels, but touching outside does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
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
                        LightingDealResultDialog.super.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lighting_deal_result);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        ((TextView) findViewById(R.id.title_TextView)).setText(title);
        Button positiveButton = (Button) findViewById(R.id.positive_Button);
        Button negativeButton = (Button) findViewById(R.id.negative_Button);
        positiveButton.setText(positive);
        negativeButton.setText(negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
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

    public int getFinishedResult() {
        return finishedResult;
    }

    public void setFinishedResult(int finishedResult) {
        this.finishedResult = finishedResult;
    }
}
