/*
 * Image button that can be forced to an exact measured size, falling back to normal measuring
 * otherwise.
 */
package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class DynamicImageButton extends ImageButton{

	 private int mWidth = 0;
	 private int mHeight = 0;


	public DynamicImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicImageButton(Context context) {
		super(context);
	}

	public void setWidthAndHeight(int width, int height) {
		// Layout is requested only on a real change. setWidthAndHeight(120, 0) stores both values,
		// but onMeasure then measures normally because both must be positive.
		if (width != mWidth || height != mHeight) {
			mWidth = width;
			mHeight = height;

			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
}
