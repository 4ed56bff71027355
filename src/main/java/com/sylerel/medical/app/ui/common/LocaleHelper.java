package com.sylerel.medical.app.ui.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Makes screens use the app's language instead of the device's.
 */
public final class LocaleHelper {

    /**
     * Returns a context whose resources resolve in the given language.
     */
    public static Context applyLocale(Context context, String lang) {
        Locale locale = toLocale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * "de" or "pt-BR" / "pt_BR" to a Locale.
     */
    public static Locale toLocale(String lang) {
        String[] parts = lang.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(lang);
    }

    private LocaleHelper() {
    }
}
