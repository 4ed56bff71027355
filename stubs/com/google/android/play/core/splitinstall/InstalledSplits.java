// Stand-in for the app store's split-install service (not served): what is installed, kept in
// the app's preferences. Nothing is installed at first.
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

final class InstalledSplits {

    private final SharedPreferences preferences;

    InstalledSplits(Context context) {
        preferences = context.getSharedPreferences("split_install", Context.MODE_PRIVATE);
    }

    Set<String> get(String kind) {
        return new HashSet<>(preferences.getStringSet(kind, new HashSet<>()));
    }

    void add(String kind, Collection<String> names) {
        Set<String> set = get(kind);
        set.addAll(names);
        preferences.edit().putStringSet(kind, set).apply();
    }

    void remove(String kind, Collection<String> names) {
        Set<String> set = get(kind);
        set.removeAll(names);
        preferences.edit().putStringSet(kind, set).apply();
    }
}
