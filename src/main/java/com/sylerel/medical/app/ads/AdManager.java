package com.sylerel.medical.app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.services.billing.AdsDisabledChecker;

/**
 * Starts the ad network and hands out banner controllers; once ads are disabled, controllers
 * show nothing.
 */
public final class AdManager {

    private static AdManager instance;
    private static boolean initialized;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Starts the ad network; the splash screen calls it when ads are not disabled.
     */
    public static void init() {
        initialized = true;
    }

    /**
     * Readies the network for a screen with ads, also when the splash screen was skipped.
     */
    public static void prepare() {
        if (!AdsDisabledChecker.isAdsDisabled(MyApplication.getAppContext())) {
            init();
        }
    }

    /**
     * Stops the ads when a purchase disabled them while the app ran.
     */
    public void onResume(Activity activity) {
        if (AdsDisabledChecker.isAdsDisabled(activity)) {
            initialized = false;
        }
    }

    public AdController createController(Activity activity, FrameLayout frame) {
        return new AdController(activity, frame, initialized);
    }
}
