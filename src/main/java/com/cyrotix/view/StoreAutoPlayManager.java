package com.cyrotix.view;

/**
 * Flips the store banner's pages on a timer, exactly as AutoPlayManager does for the home banner.
 */
public class StoreAutoPlayManager extends AutoPlayManager {

    public StoreAutoPlayManager(StoreImageIndicatorView indicatorView) {
        super(indicatorView);
    }
}
