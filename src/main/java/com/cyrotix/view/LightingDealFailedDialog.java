package com.cyrotix.view;

import android.content.Context;

import com.cyrotix.android.R;

/**
 * Told after a lightning deal grab failed (no deal stock left): the negative button offers the
 * item at its current price, the positive one just closes.
 */
public class LightingDealFailedDialog extends LightingDealResultDialog {

    public LightingDealFailedDialog(Context context) {
        super(context, R.string.lightning_deal_failed_title, R.string.lightning_deal_dialog_ok, R.string.lightning_deal_buy_at_current_price);
    }
}
