// Stand-in for the app store's split-install service (not served): makes the install manager.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public final class SplitInstallManagerFactory {

    public static SplitInstallManager create(Context context) {
        return new LocalSplitInstallManager(new InstalledSplits(context));
    }

    private SplitInstallManagerFactory() {
    }
}
