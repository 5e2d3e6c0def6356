/*
 * Shows a blocking dialog with a spinning icon and a title taken from a string resource id. It
 * cannot be cancelled by the back key or an outside touch, so the caller must dismiss it. The
 * rotation is loaded up front and started once the layout is created.
 */
package com.cyrotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.R;

 public class FocusDialog extends Dialog {
		 
	 	private TextView titleTextView;
	 	
	 	private ImageView iconImageView;
	 	
	 	/**
	 	 * A string resource id, passed to setText, not literal text.
	 	 */
	 	private int title;
	 	
	 	private RotateAnimation refreshingAnimation;
		

		public FocusDialog(Context context, int title) {
			super(context, R.style.AlertDialog);
			
			this.setCancelable(false);
			
			this.setCanceledOnTouchOutside(false);
			
			refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
			this.title = title;
			
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_focus);
			
			iconImageView = (ImageView) this.findViewById(R.id.icon_ImageView);
			titleTextView = (TextView) this.findViewById(R.id.title_TextView);
			
			iconImageView.startAnimation(refreshingAnimation);
			titleTextView.setText(title);
		}
		
		
}
