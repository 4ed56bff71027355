// Stand-in for the app store's split-install service (not served): installs what a request
// names, going through downloading (2), installing (4) and installed (5) on the main looper.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class z implements a_2 {

    private static final long STEP_MILLIS = 200;
    private static final long SPLIT_BYTES = 1_000_000;

    private final ab installed;
    private final List<d> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int sessions;

    public z(ab installed, Context context) {
        this.installed = installed;
    }

    @Override
    public Set<String> a() {
        return installed.get("languages");
    }

    @Override
    public Set<String> b() {
        return installed.get("modules");
    }

    @Override
    public Task<Void> a(List<String> moduleNames) {
        return new Task<>(() -> {
            installed.remove("modules", moduleNames);
            return null;
        });
    }

    @Override
    public Task<Void> b(List<Locale> languages) {
        return new Task<>(() -> {
            installed.remove("languages", codes(languages));
            return null;
        });
    }

    @Override
    public Task<Integer> a(b_2 request) {
        int session = ++sessions;
        List<String> languages = codes(request.languages);
        long total = SPLIT_BYTES * (languages.size() + request.modules.size());
        post(1, new c(2, total / 2, total, languages));
        post(2, new c(2, total, total, languages));
        post(3, new c(4, total, total, languages));
        handler.postDelayed(() -> {
            installed.add("languages", languages);
            installed.add("modules", request.modules);
            notifyListeners(new c(5, total, total, languages));
        }, 4 * STEP_MILLIS);
        return new Task<>(() -> session);
    }

    @Override
    public boolean a(c state, Activity activity) {
        return false;
    }

    @Override
    public void a(d listener) {
        listeners.add(listener);
    }

    @Override
    public void b(d listener) {
        listeners.remove(listener);
    }

    private void post(int step, c state) {
        handler.postDelayed(() -> notifyListeners(state), step * STEP_MILLIS);
    }

    private void notifyListeners(c state) {
        for (d listener : new ArrayList<>(listeners)) {
            listener.a(state);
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
