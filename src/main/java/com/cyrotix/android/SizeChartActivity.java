package com.cyrotix.android;

/**
 * Shows a product's H5 size chart (the "Url" extra, which the caller builds with the user's
 * identity).
 */
public class SizeChartActivity extends AllWebActivity {

	@Override
	protected CharSequence getPageTitle() {
		return getString(R.string.size_chart);
	}
}
