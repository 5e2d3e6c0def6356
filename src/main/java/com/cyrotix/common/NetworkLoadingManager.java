/*
 * Shows or hides the loading overlay inside a view by toggling its loading_View child and the
 * animation on its imageView. The layout must contain both ids, or findViewById returns null and
 * the call fails. Only a null container is tolerated.
 */
package com.cyrotix.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cyrotix.android.R;

public class NetworkLoadingManager {

	public static void showLoadingView(View view) {
		if (view == null)
			return;
		View loading = (View) view.findViewById(R.id.loading_View);
		loading.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) loading.findViewById(R.id.imageView);
		Animation refreshingAnimation = AnimationUtils.loadAnimation(
				view.getContext(), R.anim.loading);
		// A linear interpolator keeps the loading animation at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
		refreshingAnimation.setInterpolator(lin);
		image.startAnimation(refreshingAnimation);
	}

	public static void hideLoadingView(View view) {
		if (view == null)
			return;
		View loading = (View) view.findViewById(R.id.loading_View);
		loading.setVisibility(View.GONE);
		ImageView image = (ImageView) loading.findViewById(R.id.imageView);
		// Clearing the animation stops it, so a hidden overlay does not keep animating.
		image.clearAnimation();
	}

}
