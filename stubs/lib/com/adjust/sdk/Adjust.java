package com.adjust.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Adjust attribution library (the 3.x static calls the app makes): every call is
 * accepted and nothing is recorded or sent.
 */
public class Adjust {

    private Adjust() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
    }

    public static void trackRevenue(double amountInCents, String eventToken, Map<String, String> parameters) {
    }
}
