// Stand-in for the app store's split-install service (not served): the install manager.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface SplitInstallManager {

    Set<String> getInstalledLanguages();

    Set<String> getInstalledModules();

    Task<Void> deferredUninstall(List<String> moduleNames);

    Task<Void> deferredLanguageUninstall(List<Locale> languages);

    /** Starts an install; its states go to the registered listeners. */
    Task<Integer> startInstall(SplitInstallRequest request);

    /** Asks the user to confirm a large download; never needed here. */
    boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode)
            throws IntentSender.SendIntentException;

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);
}
