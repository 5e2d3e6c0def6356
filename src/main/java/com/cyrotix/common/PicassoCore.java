/*
 * Loads an image into an ImageView through Picasso, from either a URL or a drawable resource id,
 * and can apply a Transformation first. Overloads are chosen by argument type. Picasso loads in
 * the background and sets the image once it is ready.
 */
package com.cyrotix.common;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class PicassoCore {
	public static void init(Context context,String url,ImageView imageView){
		Picasso.with(context)
				.load(url)
				.into(imageView);
	}
	
	public static void init(Context context,int resourceId,ImageView imageView){
		Picasso.with(context)
			 	.load(resourceId)
				.into(imageView);
	}
	
	/**
	 * The transformation runs on the loaded bitmap before it is shown.
	 */
	public static void init(Context context,String url,Transformation transformation,ImageView imageView){
		Picasso.with(context)
				.load(url)
				.transform(transformation)
				.into(imageView);
	}
	
	
	public static void init(Context context,int resourceId,Transformation transformation,ImageView imageView){
		Picasso.with(context)
				.load(resourceId)
				.transform(transformation)
				.into(imageView);
	}
	
	

}
