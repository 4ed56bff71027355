// Stand-in for the app store's split-install service (not served): makes installed language and
// module splits available to a context. Here every split lives in the base app already.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public final class SplitCompat {

    public static boolean installActivity(Context context) {
        return true;
    }

    private SplitCompat() {
    }
}
