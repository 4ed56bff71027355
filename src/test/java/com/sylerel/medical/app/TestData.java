package com.sylerel.medical.app;

import android.content.Context;

import com.android.vending.billing.Store;
import com.bumptech.glide.Glide;
import com.sylerel.medical.app.ads.AdManager;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.StaticData;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Each Robolectric test has a new application and new files, but the statics of the last test
 * stay: drop them, and unpack the shipped database for this test.
 */
public final class TestData {

    public static Context freshApp() throws Exception {
        Context context = freshStatics();
        StaticData.isConsentPrivacyPolicy = true;
        StaticData.onRate = false;
        DatabaseHelper.getInstance(context).copyDatabase(progress -> { });
        return context;
    }

    /** As at a first start: the settings the application loaded, and no database yet. */
    public static Context freshStatics() throws Exception {
        DatabaseHelper old = (DatabaseHelper) getStatic(DatabaseHelper.class, "instance");
        if (old != null) {
            old.close();
        }
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(AdManager.class, "initialized", false);
        ((Set<?>) getStatic(Store.class, "owned")).clear();
        setPaymentsAccepted(false);
        Glide.tearDown();

        StaticData.lang = "en";
        return RuntimeEnvironment.getApplication();
    }

    /** The one way to pay in the store stand-in; test code only. */
    public static void setPaymentsAccepted(boolean accepted) throws Exception {
        setStatic(Store.class, "paymentsAccepted", accepted);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private TestData() {
    }
}
