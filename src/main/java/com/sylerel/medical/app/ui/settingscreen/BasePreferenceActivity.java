package com.sylerel.medical.app.ui.settingscreen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * A PreferenceActivity that gets the AppCompat action bar through an AppCompatDelegate.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    public AppCompatDelegate getAppCompatActivity() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getAppCompatActivity().installViewFactory();
        getAppCompatActivity().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getAppCompatActivity().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getAppCompatActivity().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        getAppCompatActivity().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getAppCompatActivity().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatActivity().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatActivity().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getAppCompatActivity().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getAppCompatActivity().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getAppCompatActivity().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAppCompatActivity().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAppCompatActivity().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getAppCompatActivity().invalidateOptionsMenu();
    }
}
