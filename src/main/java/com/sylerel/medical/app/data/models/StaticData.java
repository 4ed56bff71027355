package com.sylerel.medical.app.data.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.utils.LangUtils;

import java.util.Locale;

/**
 * The app's settings, kept in SharedPreferences and loaded once at start.
 */
public class StaticData {

    private static final String PREFERENCES = "static_data";

    public static String lang = "en";
    /** 0 light, 1 dark */
    public static Integer theme = 0;
    public static int fontSize = 16;
    public static Boolean images_offline = false;
    /** Whether the offline images module is installed; set at start, not stored. */
    public static boolean module_assest = false;
    public static boolean onRate = true;
    public static int firstStartCount = 0;
    public static long dateFirstStart = 0L;
    public static boolean isDetailsStartRate = true;
    public static boolean isConsentPrivacyPolicy = false;
    public static Boolean isSettingsChangeNeedRestartApp = false;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored settings; the language defaults to the device's when the dictionary holds
     * it, and the first start date is recorded on the first run.
     */
    public static void load(Context context) {
        SharedPreferences p = preferences(context);
        String deviceLang = Locale.getDefault().getLanguage();
        lang = p.getString("lang", LangUtils.localeIndex(deviceLang) >= 0 ? deviceLang : "en");
        theme = p.getInt("theme", 0);
        fontSize = p.getInt("fontSize", 16);
        images_offline = p.getBoolean("images_offline", false);
        onRate = p.getBoolean("onRate", true);
        firstStartCount = p.getInt("firstStartCount", 0);
        dateFirstStart = p.getLong("dateFirstStart", 0L);
        isDetailsStartRate = p.getBoolean("isDetailsStartRate", true);
        isConsentPrivacyPolicy = p.getBoolean("isConsentPrivacyPolicy", false);
        if (dateFirstStart == 0L) {
            dateFirstStart = System.currentTimeMillis();
            save(context);
        }
    }

    public static void save(Context context) {
        preferences(context).edit()
                .putString("lang", lang)
                .putInt("theme", theme)
                .putInt("fontSize", fontSize)
                .putBoolean("images_offline", images_offline)
                .putBoolean("onRate", onRate)
                .putInt("firstStartCount", firstStartCount)
                .putLong("dateFirstStart", dateFirstStart)
                .putBoolean("isDetailsStartRate", isDetailsStartRate)
                .putBoolean("isConsentPrivacyPolicy", isConsentPrivacyPolicy)
                .apply();
    }

    public static void saveRateStartCount(Context context, int count) {
        firstStartCount = count;
        save(context);
    }

    /**
     * Starts counting the starts before the next rate dialog from today.
     */
    public static void resetRateCounter(Context context) {
        firstStartCount = 0;
        dateFirstStart = System.currentTimeMillis();
        save(context);
    }

    public static void setConsentPrivacyPolicy(Context context) {
        isConsentPrivacyPolicy = true;
        save(context);
    }

    /**
     * Sets the light or dark theme; call before setContentView. The settings screen passes true
     * for the theme with the window action bar, the other screens use a Toolbar.
     */
    public static void changeToTheme(Activity activity, boolean withActionBar) {
        if (theme == 1) {
            activity.setTheme(withActionBar ? R.style.AppTheme_Dark_ActionBar : R.style.AppTheme_Dark);
        } else {
            activity.setTheme(withActionBar ? R.style.AppTheme_Light_ActionBar : R.style.AppTheme_Light);
        }
    }
}
