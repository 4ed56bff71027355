/*
 * Base settings screen. It loads pref_general, keeps StaticData's theme, lang, fontSize and
 * images_offline in step with the preferences through one change listener, and on pause compares
 * StaticData with a snapshot taken in onResume to flag a needed restart and log each change. The
 * images_offline checkbox is bound only when ads are disabled; otherwise a tap unchecks it and
 * calls launchPurchase, which is empty here and filled in by subclasses. bindPreference attaches
 * the listener and runs the stored value through it once, so summaries and StaticData match what
 * is saved.
 */
package com.sylerel.medical.app.ui.settingscreen;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.services.billing.AdsDisabledChecker;
import com.sylerel.medical.app.services.analytics.AnalyticsTracker;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.common.LocaleHelper;

import java.util.List;

public class SettingsPreferenceActivity extends BasePreferenceActivity {

    /**
     * Snapshot taken in onResume and compared in onPause.
     */
    private int savedTheme;
    private String savedLang;
    private int savedFontSize;
    private Boolean savedImagesOffline;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Theme is applied before super.onCreate so the window is built with it.
        StaticData.changeToTheme(this, true);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_activity_settings));
        AppCompatDelegate delegate = super.getDelegate();

        // Assumes the delegate supplies an action bar; a null here would throw.
        ActionBar actionBar = delegate.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        AnalyticsTracker.trackScreen(this, getString(R.string.settingsScreenView));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase, StaticData.lang));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onIsMultiPane() {
        return false;
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        //Bind images_offline only when ads are disabled, otherwise a click starts the purchase
        if( AdsDisabledChecker.isAdsDisabled(getBaseContext()) )
            bindPreference(findPreference("images_offline"));
        else {
            // The cast requires images_offline to be declared as a CheckBoxPreference. Without ads
            // disabled it is unchecked on every build and left unbound, so
            // StaticData.images_offline is not changed here.
            final CheckBoxPreference offlineImagesCheckbox = (CheckBoxPreference)findPreference("images_offline");
            offlineImagesCheckbox.setChecked(false);
            offlineImagesCheckbox.setOnPreferenceClickListener(preference -> onImagesOfflineClicked(preference));
        }

        final ListPreference langPreference = (ListPreference)findPreference("lang");
        // On first run no language is stored, so the entry matching StaticData.lang is selected;
        // this relies on StaticData.lang being one of the list's values.
        if(langPreference.getValue()==null) {
            langPreference.setValueIndex(langPreference.findIndexOfValue(StaticData.lang));
        }
        bindPreference(langPreference);
        bindPreference(findPreference("fontSize"));

        final ListPreference themePreference = (ListPreference)findPreference("theme");
        // Theme values are numeric strings, so the int is turned into a string to find its index;
        // the listener parses it back with Integer.parseInt.
        if(themePreference.getValue()==null)
            themePreference.setValueIndex(themePreference.findIndexOfValue(StaticData.theme.toString()));
        themePreference.setDefaultValue(StaticData.theme);
        bindPreference(themePreference);
    }

    /**
     * The checkbox has already toggled itself on by the time this click listener runs, so it is
     * reset to unchecked before the purchase starts.
     */
    private boolean onImagesOfflineClicked(Preference preference){
        ((CheckBoxPreference)preference).setChecked(false);
        launchPurchase();
        return false;
    }

    /**
     * Hook for starting a purchase; empty here, so in this class a tap on images_offline only
     * resets the box.
     */
    protected void launchPurchase() {
    }

    @Override
    public void onResume(){
        // Taken on every resume, so returning from another screen starts a new comparison window.
        savedTheme = StaticData.theme;
        savedLang = StaticData.lang;
        savedFontSize = StaticData.fontSize;
        savedImagesOffline = StaticData.images_offline;
        super.onResume();
    }

    @Override
    public void onPause(){
        // Any differing value sets the restart flag; this method never clears it. Each change is
        // logged with its new value as the label, so a font size changed from 14 to 16 logs "16".
        if(savedFontSize!=StaticData.fontSize) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            AnalyticsTracker.trackEvent(
                    getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionFontsize),
                    StaticData.fontSize+""
                    );
        }
        if(!savedLang.equals(StaticData.lang)) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            AnalyticsTracker.trackEvent(
                    getString(R.string.SettingsEventCategory),
                    getString(R.string.lang),
                    StaticData.lang
            );
        }
        if(savedTheme!=StaticData.theme) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            AnalyticsTracker.trackEvent(
                    getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionThema),
                    StaticData.theme+""
            );
        }
        if(savedImagesOffline!=StaticData.images_offline) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            AnalyticsTracker.trackEvent(
                    getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionImagesOffline),
                    StaticData.images_offline.toString()
            );
        }
        super.onPause();
    }

    /**
     * Dispatches by preference type and then by key. Theme and lang are saved only when they
     * differ from StaticData; fontSize and images_offline are saved whenever the listener runs.
     * Every path that completes returns true, so the new value is stored.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // For a value "2" found at index 1 of the entry values, the summary becomes
                // entries[1]; a value not in the list gives -1 and clears the summary.
                int index = listPreference.findIndexOfValue(stringValue);
                preference
                        .setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

                if(preference.getKey().equals("theme")){
                    // parseInt throws on a non-numeric value, including the "" that bindPreference
                    // passes for a missing key; bindPreference catches this and tries the next
                    // getter.
                    if(Integer.parseInt(stringValue)!=StaticData.theme){
                        StaticData.theme = Integer.parseInt(stringValue);
                        StaticData.save(getBaseContext());
                    }
                }
                else if(preference.getKey().equals("lang")){
                    if(!stringValue.equals(StaticData.lang)){
                        StaticData.lang = stringValue;
                        StaticData.save(getBaseContext());
                    }
                }
            }
            else if(preference instanceof SeekBarFontSizePreference){
                if(preference.getKey().equals("fontSize")){
                    // Saved on every call, including the initial pass from bindPreference.
                    StaticData.fontSize = Integer.parseInt(stringValue);
                    StaticData.save(getBaseContext());
                }
            }
            else if (preference instanceof CheckBoxPreference) {
                if(preference.getKey().equals("images_offline")){
                    // The cast needs a Boolean. When bindPreference's first attempt passes a
                    // String, the ClassCastException sends it on to getBoolean.
                    StaticData.images_offline = (Boolean)value;
                    StaticData.save(getBaseContext());
                }
            }
            else {
                // Any other preference type just shows its raw value as the summary.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Each attempt runs the listener, so an exception from the listener itself, not only from a
     * getter reading the wrong type, moves on to the next getter. A key stored as an int makes
     * getString and getBoolean throw ClassCastException, and getInt then passes, for example, 16,
     * which the listener reads as "16".
     */
    public final void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // The stored value type is unknown, so each getter is tried in turn
        try {
            preferenceChangeListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));

            // Stops at the first getter that gets through the listener without throwing.
            return;
        } catch (Exception e) {

            try {
                preferenceChangeListener.onPreferenceChange(
                        preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                .getBoolean(preference.getKey(), true));
                return;
            } catch (Exception e2) {

                try {
                    preferenceChangeListener.onPreferenceChange(
                            preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                    .getInt(preference.getKey(), 0));
                } catch (Exception e3) {
                    // The last attempt is not guarded, so an exception here reaches the caller.
                    preferenceChangeListener.onPreferenceChange(
                            preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                    .getLong(preference.getKey(), 0));
                }
            }
        }
    }
}
