package com.cyrotix.view;

import android.content.Context;

import com.cyrotix.android.R;

/**
 * Asked when leaving the deal-won screen: the negative button goes to the cart to check out, the
 * positive one leaves.
 */
public class LightingDealSucceedExitDialog extends LightingDealResultDialog {

    public LightingDealSucceedExitDialog(Context context) {
        super(context, R.string.lightning_deal_succeed_exit_title, R.string.lightning_deal_leave, R.string.lightning_deal_check_out);
    }
}
