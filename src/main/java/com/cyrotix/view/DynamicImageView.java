package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView twin of DynamicImageButton: setWidthAndHeight fixes its size whatever the parent
 * asks.
 */
public class DynamicImageView extends ImageView {

	private int mWidth = 0;
	private int mHeight = 0;

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicImageView(Context context) {
		super(context);
	}

	/**
	 * A layout pass is requested only when a size actually changes.
	 */
	public void setWidthAndHeight(int width, int height) {
		if (width != mWidth || height != mHeight) {
			mWidth = width;
			mHeight = height;

			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The fixed size applies only when both are positive.
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
