/*
 * Sends one APPWIDGET_UPDATE broadcast to each widget provider in this app's package, carrying the
 * ids of that provider's placed widgets. It uses the application context.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import com.sylerel.medical.app.application.MyApplication;

/**
 * Asks this app's home-screen widgets, if any are placed, to redraw from the new database.
 */
public final class WidgetUpdater {

    public static void updateWidgets() {
        Context context = MyApplication.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null manager means there is no widget service, so there is nothing to update.
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // getInstalledProviders lists the providers of every app; only this package's
            // providers are sent the broadcast.
            if (!context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider);
            // A provider with no placed widgets gets an empty id array.
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
            context.sendBroadcast(update);
        }
    }

    private WidgetUpdater() {
    }
}
