package com.sylerel.medical.app.services.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports screens, settings changes and purchase steps; set up by the application.
 */
public final class AnalyticsTracker {

    public static FirebaseAnalytics analytics;

    public static void trackScreen(Activity activity, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", activity.getClass().getSimpleName());
        log("screen_view", params);
    }

    public static void trackEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        log(category, params);
    }

    /**
     * 1 when the buy button was pressed, 0 when the purchase screen was cancelled.
     */
    public static void logPurchaseStep(int step) {
        Bundle params = new Bundle();
        params.putInt("step", step);
        log("purchase_step", params);
    }

    private static void log(String event, Bundle params) {
        if (analytics != null) {
            analytics.logEvent(event, params);
        }
    }

    private AnalyticsTracker() {
    }
}
