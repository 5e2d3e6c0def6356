package com.cyrotix.view;

import android.content.Context;

import com.cyrotix.android.R;

/**
 * Told when this user has already grabbed the lightning deal: the negative button goes to the
 * cart, the positive one just closes.
 */
public class LightingDealHasFlashedDialog extends LightingDealResultDialog {

    public LightingDealHasFlashedDialog(Context context) {
        super(context, R.string.lightning_deal_has_flashed_title, R.string.lightning_deal_dialog_ok, R.string.lightning_deal_go_to_cart);
    }
}
