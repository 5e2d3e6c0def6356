/*
 * Reports screen width and height in pixels and the density factor. The Activity overloads have
 * the window manager's default display fill a new DisplayMetrics. The Context overloads read the
 * metrics held by the context's resources. When the argument's static type is Activity, Java
 * selects the Activity overload.
 */
package com.cyrotix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DispalayMetricsUtil {

    public int getDisplayWidth(Activity applicaton) {
        final Activity  mActivity = applicaton;

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // getMetrics writes into the freshly allocated object in place.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        final int width = mDisplayMetrics.widthPixels;
        return width;
    }
    public int getDisplayHeight(Activity applicaton) {
        final Activity  mActivity = applicaton;

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        final int height = mDisplayMetrics.heightPixels;
        return height;
    }

    public int getDisplayWidth(Context applicaton) {
        final Context  mContext = applicaton;

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // The resources' own metrics object replaces the new one, so its fields are only read
        // here, never written.
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        final int width = mDisplayMetrics.widthPixels;
        return width;
    }
    public int getDisplayHeight(Context applicaton) {
        final Context  mContext = applicaton;

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        final int height = mDisplayMetrics.heightPixels;
        return height;
    }

    public float getDensity(Context applicaton) {
        final Context  mContext = applicaton;

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics(); 
        // Factor from dp to pixels; for example, 2.0 turns a 48 dp size into 96 px.
        final float density = mDisplayMetrics.density;
        return density;
    } 
     
}
