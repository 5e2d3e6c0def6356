/*
 * Builds and shows custom toasts whose view is made in code: a vertical, centered LinearLayout
 * with a background drawable, a title image on top and white centered text below. The error and
 * tip variants differ only in their background and title drawables. Each variant has one overload
 * taking a String and one taking a string resource id. Every call creates and shows a new Toast,
 * and nothing is kept between calls.
 */
package com.cyrotix.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.android.R;

public class SimpleToast {

	/**
	 * The time argument goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showErrorToast(Context con, String text, int time) {

		Toast toast = new Toast(con);
		toast.setDuration(time);
		LinearLayout layout = new LinearLayout(con);
		// The width and the padding below are raw pixels, not dp, so the toast looks narrower on
		// denser screens; for example, 296 px is 148 dp on a 2x (xhdpi) screen.
		int width = 296;
		LayoutParams linerLayoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(linerLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.ic_toast_red_bg);
		layout.setPadding(10, 15, 10, 15);

		ImageView imageView = new ImageView(con);
		imageView.setImageResource(R.drawable.ic_toast_err_title);
		imageView.setPadding(0, 0, 0, 10);
		// Index 0 keeps the title image above the text, which is added at index 1.
		layout.addView(imageView, 0);

		TextView textView = new TextView(con);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		layout.addView(textView, 1);

		// The vertical margin is a fraction of the container size, so 0.4 shifts the toast by 40%
		// of the screen height from its gravity position, while the horizontal margin stays 0.
		toast.setMargin(0, 0.4F);
		toast.setView(layout);

		toast.show();
	}

	/**
	 * Builds the same toast as the String overload, but the text comes from a string resource; an
	 * id that names no string makes setText throw Resources.NotFoundException.
	 */
	public static void showErrorToast(Context con, int id, int time) {

		Toast toast = new Toast(con);
		toast.setDuration(time);
		LinearLayout layout = new LinearLayout(con);
		int width = 296;
		LayoutParams linerLayoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(linerLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.ic_toast_red_bg);
		layout.setPadding(10, 15, 10, 15);

		ImageView imageView = new ImageView(con);
		imageView.setImageResource(R.drawable.ic_toast_err_title);
		imageView.setPadding(0, 0, 0, 10);
		layout.addView(imageView, 0);

		TextView textView = new TextView(con);
		textView.setText(id);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		layout.addView(textView, 1);

		toast.setMargin(0, 0.4F);
		toast.setView(layout);

		toast.show();
	}

	/**
	 * Uses the same layout as the error toast, with the blue background and the ok title image.
	 */
	public static void showTipToast(Context con, String text, int time) {

		Toast toast = new Toast(con);
		toast.setDuration(time);
		LinearLayout layout = new LinearLayout(con);
		int width = 296;
		LayoutParams linerLayoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(linerLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.ic_toast_blue_bg);
		layout.setPadding(10, 15, 10, 15);

		ImageView imageView = new ImageView(con);
		imageView.setImageResource(R.drawable.ic_toast_ok_title);
		imageView.setPadding(0, 0, 0, 10);
		layout.addView(imageView, 0);

		TextView textView = new TextView(con);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		layout.addView(textView, 1);

		toast.setMargin(0, 0.4F);
		toast.setView(layout);

		toast.show();
	}

	/**
	 * Resource-id overload of the tip toast; TextView.setText resolves the id as in the error
	 * variant.
	 */
	public static void showTipToast(Context con, int id, int time) {

		Toast toast = new Toast(con);
		toast.setDuration(time);
		LinearLayout layout = new LinearLayout(con);
		int width = 296;
		LayoutParams linerLayoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(linerLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.ic_toast_blue_bg);
		layout.setPadding(10, 15, 10, 15);

		ImageView imageView = new ImageView(con);
		imageView.setImageResource(R.drawable.ic_toast_ok_title);
		imageView.setPadding(0, 0, 0, 10);
		layout.addView(imageView, 0);

		TextView textView = new TextView(con);
		textView.setText(id);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		layout.addView(textView, 1);

		toast.setMargin(0, 0.4F);
		toast.setView(layout);

		toast.show();
	}
}
