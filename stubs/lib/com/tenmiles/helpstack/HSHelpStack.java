package com.tenmiles.helpstack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the HelpStack contact-support library: showHelp opens the device's mail composer
 * (ACTION_SENDTO mailto:) addressed to the support desk, started from the given activity.
 */
public class HSHelpStack {

    /** Address every support mail goes to. */
    public static final String SUPPORT_EMAIL = "support@shop.example";

    private static HSHelpStack instance;

    private HSHelpStack() {
    }

    public static synchronized HSHelpStack getInstance(Context context) {
        if (instance == null) {
            instance = new HSHelpStack();
        }
        return instance;
    }

    public void showHelp(Activity activity) {
        try {
            activity.startActivity(composeIntent("Help", ""));
        } catch (ActivityNotFoundException e) {
            // no mail app on the device: nothing to open
            e.printStackTrace();
        }
    }

    /**
     * A mail to the support address with the given subject and body.
     */
    public static Intent composeIntent(String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
