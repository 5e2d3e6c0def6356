package com.tenmiles.helpstack.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.tenmiles.helpstack.HSHelpStack;

/**
 * Stand-in for the HelpStack library's ticket source: a new ticket is a mail to the support desk
 * (ACTION_SENDTO mailto:) about the given order, started for result from the given activity.
 */
public class HSSource {

    private static HSSource instance;

    private HSSource() {
    }

    public static synchronized HSSource getInstance(Activity activity) {
        if (instance == null) {
            instance = new HSSource();
        }
        return instance;
    }

    public void launchCreateNewTicketScreen(Activity activity, int requestCode, String orderId) {
        try {
            activity.startActivityForResult(HSHelpStack.composeIntent("Order " + orderId,
                    "Order number: " + orderId + "\n\n"), requestCode);
        } catch (ActivityNotFoundException e) {
            // no mail app on the device: nothing to open
            e.printStackTrace();
        }
    }
}
