// Stand-in for the Crashlytics crash-reporting service, which is not served: it writes to the log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }

    private Crashlytics() {
    }
}
