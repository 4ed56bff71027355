package com.sylerel.medical.app;

import android.content.Context;

import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.StaticData;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Each Robolectric test has its own files: drop the helper that the last test's app opened,
 * and unpack the shipped database for this one.
 */
public final class TestData {

    public static Context freshDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
        }
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        StaticData.load(context);
        StaticData.lang = "en";
        StaticData.theme = 0;
        DatabaseHelper.getInstance(context).copyDatabase(progress -> { });
        return context;
    }

    private TestData() {
    }
}
