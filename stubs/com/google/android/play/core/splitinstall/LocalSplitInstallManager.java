// Stand-in for the app store's split-install service (not served): installs what a request
// names, going through downloading (2), installing (4) and installed (5) on the main looper.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class LocalSplitInstallManager implements SplitInstallManager {

    private static final long STEP_MILLIS = 200;
    private static final long SPLIT_BYTES = 1_000_000;

    private final InstalledSplits installed;
    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int sessions;

    LocalSplitInstallManager(InstalledSplits installed) {
        this.installed = installed;
    }

    @Override
    public Set<String> getInstalledLanguages() {
        return installed.get("languages");
    }

    @Override
    public Set<String> getInstalledModules() {
        return installed.get("modules");
    }

    @Override
    public Task<Void> deferredUninstall(List<String> moduleNames) {
        return new Task<>(() -> {
            installed.remove("modules", moduleNames);
            return null;
        });
    }

    @Override
    public Task<Void> deferredLanguageUninstall(List<Locale> languages) {
        return new Task<>(() -> {
            installed.remove("languages", codes(languages));
            return null;
        });
    }

    /**
     * Unlike Play, nothing is downloaded: the states go out at 200, 400 and 600 ms, counting
     * 1,000,000 bytes per split, and the names are saved as installed at 800 ms.
     */
    @Override
    public Task<Integer> startInstall(SplitInstallRequest request) {
        int session = ++sessions;
        List<String> languages = codes(request.languages);
        long total = SPLIT_BYTES * (languages.size() + request.modules.size());
        post(1, new SplitInstallSessionState(2, total / 2, total, languages));
        post(2, new SplitInstallSessionState(2, total, total, languages));
        post(3, new SplitInstallSessionState(4, total, total, languages));
        handler.postDelayed(() -> {
            installed.add("languages", languages);
            installed.add("modules", request.modules);
            notifyListeners(new SplitInstallSessionState(5, total, total, languages));
        }, 4 * STEP_MILLIS);
        return new Task<>(() -> session);
    }

    /**
     * Always false here, where the real manager starts Play's confirmation dialog and returns
     * true.
     */
    @Override
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
        return false;
    }

    @Override
    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    private void post(int step, SplitInstallSessionState state) {
        handler.postDelayed(() -> notifyListeners(state), step * STEP_MILLIS);
    }

    private void notifyListeners(SplitInstallSessionState state) {
        for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    private static List<String> codes(List<Locale> locales) {
        List<String> codes = new ArrayList<>();
        for (Locale locale : locales) {
            codes.add(locale.getLanguage());
        }
        return codes;
    }
}
