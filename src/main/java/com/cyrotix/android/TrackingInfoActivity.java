package com.cyrotix.android;

/**
 * Shows the H5 tracking page of a shipment (the "Url" extra, which the caller builds with the
 * user's identity).
 */
public class TrackingInfoActivity extends AllWebActivity {

	@Override
	protected CharSequence getPageTitle() {
		return getString(R.string.tracking_info);
	}
}
