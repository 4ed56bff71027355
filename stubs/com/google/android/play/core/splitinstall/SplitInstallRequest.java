// Stand-in for the app store's split-install service (not served): an install request for
// modules and languages, made with its builder.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SplitInstallRequest {

    /**
     * These are read as package fields here, whereas the library's request offers getModuleNames()
     * and getLanguages().
     */
    final List<String> modules;
    final List<Locale> languages;

    private SplitInstallRequest(Builder builder) {
        modules = new ArrayList<>(builder.modules);
        languages = new ArrayList<>(builder.languages);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> modules = new ArrayList<>();
        private final List<Locale> languages = new ArrayList<>();

        private Builder() {
        }

        public Builder addModule(String moduleName) {
            modules.add(moduleName);
            return this;
        }

        public Builder addLanguage(Locale language) {
            languages.add(language);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(this);
        }
    }
}
