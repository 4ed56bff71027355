package com.sylerel.medical.app.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.services.analytics.AnalyticsTracker;

/**
 * The application: loads the settings before any screen starts.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StaticData.load(this);
        AnalyticsTracker.analytics = FirebaseAnalytics.getInstance(this);
    }
}
