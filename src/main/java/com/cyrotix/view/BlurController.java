/*
 * Renders a view into a bitmap, blurs it, and shows the result in a separate image view whose
 * alpha follows a slide offset, so the blurred copy can fade in over the live view. Each alpha
 * change redraws and reblurs first, so the copy matches the view's current contents.
 */
package com.cyrotix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.cyrotix.util.BlurUtil;
import com.nineoldandroids.view.ViewHelper;

public class BlurController {
	
	private static final int DEFAULT_RADIUS = 10;
	
	private ImageView mBlurImage;
	
	private View view;
	
	private Context context;
	
	public BlurController( Context context, View view, ImageView blurImage) {
		super();
		this.context = context;
		this.view = view;
		this.mBlurImage = blurImage;
	}
		
	/**
	 * slideOffset goes to alpha as is, so 0 hides the blurred image and 1 shows it fully.
	 */
	public void setBlurAlpha(float slideOffset){
		this.setBlurImage();
		ViewHelper.setAlpha(mBlurImage, slideOffset);
	}
	
	
	 private void setBlurImage() {	   
		 	Bitmap downScaled = drawViewToBitmap(view);
	        Bitmap blurred = BlurUtil.fastblur(context, downScaled, DEFAULT_RADIUS);  
	        mBlurImage.setImageBitmap(blurred);
	        downScaled.recycle();
	    }
	 
	 private Bitmap drawViewToBitmap(View view){
        // createBitmap rejects a width or height of 0, so the view must be laid out before this
        // runs.
        Bitmap dest = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dest);
        view.draw(c);
        return dest;
    }

}
