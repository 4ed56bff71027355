// Stand-in for the app store's split-install service (not served): an install request for
// modules and languages, made with its builder.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class b_2 {

    final List<String> modules;
    final List<Locale> languages;

    public b_2(a_2 builder, byte unused) {
        modules = new ArrayList<>(builder.a);
        languages = new ArrayList<>(builder.b);
    }

    public static final class a_2 {
        public final List<String> a = new ArrayList<>();
        public final List<Locale> b = new ArrayList<>();

        public a_2(byte unused) {
        }
    }
}
