/*
 * Builds an animated dialog with six mutually exclusive option buttons and a positive and a
 * negative button. onCreate tags the options with the strings "0" to "5". Tapping an option makes
 * it the single selected view, and getRefoundReason later reads back its tag. The two action
 * buttons are forwarded to a listener set from outside, and showing and dismissing run scale
 * animations on the content view.
 */
package com.cyrotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.cyrotix.android.R;

 public class CustomerAlertDialog extends Dialog implements View.OnClickListener {
	 
	 	private View.OnClickListener onClickListener;
	 
		private View mDialogView;	

		private Button positiveButton;
		private Button negativeButton;
		
		private View firstButton;
		private View secondButton;
		private View thirdButton;
		private View forthButton;
		private View fifthButton;
		private View sixthButton;
		private View selectedButton;


		
		
		private Animation mScaleInAnim;
		private Animation mScaleOutAnim;
		

		public CustomerAlertDialog(Context context) {
			super(context, R.style.AlertDialog);
			
			this.setCancelable(true);
			// The back key still closes it, and Dialog.cancel goes through the overridden dismiss,
			// so that path animates too.
			this.setCanceledOnTouchOutside(false);
			
			mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_in);
			mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_out);
			// When the scale-out ends, the content is hidden and the real dismissal is posted to
			// run after the animation callback returns, so the window goes away only once the
			// animation has finished.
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
                            CustomerAlertDialog.super.dismiss();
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
			this.setContentView(R.layout.view_customer_alert_dialog);
			
			// Keeping the content view lets onStart and dismiss animate the dialog's own layout
			// rather than the window.
			mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
			
			positiveButton  = (Button)findViewById(R.id.positive_Button);
			negativeButton  = (Button)findViewById(R.id.negative_Button);
			
			firstButton = findViewById(R.id.first_Button);
			// Tags carry each option's index as a string, which is what getRefoundReason returns.
			firstButton.setTag("0");
			secondButton = findViewById(R.id.second_Button);
			secondButton.setTag("1");
			thirdButton = findViewById(R.id.third_Button);
			thirdButton.setTag("2");
			forthButton = findViewById(R.id.forth_Button);
			forthButton.setTag("3");
			fifthButton = findViewById(R.id.fifth_Button);
			fifthButton.setTag("4");
			sixthButton = findViewById(R.id.sixth_Button);
			sixthButton.setTag("5");
			
			
			firstButton.setOnClickListener(this);
			secondButton.setOnClickListener(this);
			thirdButton.setOnClickListener(this);
			forthButton.setOnClickListener(this);
			fifthButton.setOnClickListener(this);
			sixthButton.setOnClickListener(this);
			positiveButton.setOnClickListener(this);
			negativeButton.setOnClickListener(this);
		}
		
		 @Override
	     protected void onStart() {
	         mDialogView.setVisibility(View.VISIBLE);
	         mDialogView.startAnimation(mScaleInAnim);
	     }

	    @Override
	    public void dismiss() {
	        // Before onCreate has run there is nothing to animate, so the dialog goes at once.
	        // Otherwise callers see it go only after the scale-out finishes.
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
			switch(v.getId()){
			case R.id.positive_Button:
				// Both action buttons pass the clicked view on, so the listener tells them apart
				// by its id. With no listener set the tap does nothing here, and dismissing is
				// left to the caller.
				if(this.onClickListener != null){
					this.onClickListener.onClick(v);
				}
				break;
			case R.id.negative_Button:
				if(this.onClickListener != null){
					this.onClickListener.onClick(v);
				}
				break;
			case R.id.first_Button:
			case R.id.second_Button:
			case R.id.third_Button:
			case R.id.forth_Button:
			case R.id.fifth_Button:
			case R.id.sixth_Button:
				// Clearing the previous selection first keeps at most one option selected, and
				// tapping the selected one again leaves it selected.
				if(selectedButton != null){
					selectedButton.setSelected(false);
				}
				selectedButton = v;
				selectedButton.setSelected(true);
				break;
			}
			
		}

		
		/**
		 * Returns null until an option is tapped; after tapping the third button, for instance, it
		 * returns "2".
		 */
		public String getRefoundReason(){
			return selectedButton == null ? null : ((Button) selectedButton).getTag().toString(); 
		}
		
}
