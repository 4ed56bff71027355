package com.sylerel.medical.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part under Robolectric: moves the clock on, runs the services the app starts and
 * follows the activities it starts.
 */
public final class Host {

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (loaders, Glide, the detail loader) finish, up to five seconds. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(10);
        }
    }

    /** Moves the clock on, up to ten seconds, until the activity starts a service; runs it. */
    public static Intent runStartedService(Activity from) {
        Intent service = null;
        for (int i = 0; i < 100 && service == null; i++) {
            idle(100);
            service = shadowOf(from).getNextStartedService();
        }
        if (service != null) {
            Robolectric.buildIntentService(UnzipAndCopyDatabaseService.class, service).create().handleIntent();
        }
        return service;
    }

    /** Moves the clock on, up to ten seconds, until the activity starts another one. */
    public static Intent nextStartedActivity(Activity from) {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Builds, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    private Host() {
    }
}
