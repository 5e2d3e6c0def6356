/*
 * Inflates a list footer that shows either a spinning loading icon or a status text line, and
 * switches between them through a four-value state. The constructor finds the two frames and loads
 * the rotation once. setState then toggles their visibility, and the delayed form posts the same
 * switch onto the footer view's message queue.
 */
package com.cyrotix.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.R;

public class CommentFooterController {
	
	/**
	 * The enum State.
	 */
	public enum State {
		
		/** The gone. */
		GONE, 
		
		LOADING, 
		
		/** The none. */
		NONE,
		
		ERROR,
		
	}
	
	/**
	 * Starts as NONE, so a first setState(NONE) is ignored and the footer keeps the visibility
	 * from its layout until another state is set.
	 */
	protected State mState = State.NONE;
	
	private View mFooterView;
	
	private RotateAnimation refreshingAnimation;
	
	private FrameLayout loadingFrameLayout;
	
	private ImageView statusImageView;
	
	private FrameLayout statusFrameLayout;
	
	private TextView statusTextView;
	
	public CommentFooterController(LayoutInflater inflater, ViewGroup container){
		mFooterView = inflater.inflate(R.layout.view_load_more, container,
				false);
		
		loadingFrameLayout = (FrameLayout) mFooterView.findViewById(R.id.loading_FrameLayout);
		
		statusImageView = (ImageView) loadingFrameLayout.findViewById(R.id.loading_ImageView);
			
		statusFrameLayout = (FrameLayout) mFooterView.findViewById(R.id.status_FrameLayout);
		
		statusTextView = (TextView) statusFrameLayout.findViewById(R.id.status_TextView);
		
		// The linear interpolator gives the spin a constant speed, replacing any easing from the
		// animation resource.
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(inflater.getContext(), R.anim.rotating);  
		LinearInterpolator lir = new LinearInterpolator();  
		refreshingAnimation.setInterpolator(lir); 

	}
	
	/**
	 * @return the mFooterView
	 */
	public View getView() {
		return mFooterView;
	}
	
	/**
	 * The state is applied when the posted runnable runs on the UI thread, so with two delayed
	 * calls the one whose delay expires later wins.
	 */
	public void setState(final State state, long delay){
		mFooterView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setState(state);
				
			}
		}, delay);
	}
	
	

	public void setState(final State status) {
		// Repeating the current state does nothing, so setting LOADING twice does not restart the
		// rotation.
		if (mState != status) {
			mState = status;
			switch (status) {
			case LOADING:
				loadingFrameLayout.setVisibility(View.VISIBLE);
				statusImageView.setVisibility(View.VISIBLE);
				statusImageView.startAnimation(refreshingAnimation); 
				statusFrameLayout.setVisibility(View.GONE);
				break;
			case ERROR:
				statusFrameLayout.setVisibility(View.VISIBLE);
				statusTextView.setText(R.string.no_more_item);
				loadingFrameLayout.setVisibility(View.GONE);
				break;
			case GONE:
				loadingFrameLayout.setVisibility(View.GONE);
				statusFrameLayout.setVisibility(View.GONE);
				break;
			case NONE:
				loadingFrameLayout.setVisibility(View.GONE);
				statusFrameLayout.setVisibility(View.VISIBLE);
				statusTextView.setText("");
				break;
			default:
				loadingFrameLayout.setVisibility(View.GONE);
				statusFrameLayout.setVisibility(View.GONE);
				break;
			}
		}
	}
	
}
