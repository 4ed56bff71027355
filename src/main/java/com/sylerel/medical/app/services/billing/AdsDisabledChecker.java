package com.sylerel.medical.app.services.billing;

import android.content.Context;

import com.android.vending.billing.Store;

/**
 * Ads are off once any of the app's products (all of them disable ads) is bought.
 */
public final class AdsDisabledChecker {

    public static boolean isAdsDisabled(Context context) {
        return Store.ownsAnything();
    }

    private AdsDisabledChecker() {
    }
}
