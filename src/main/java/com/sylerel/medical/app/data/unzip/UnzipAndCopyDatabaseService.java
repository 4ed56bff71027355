/*
 * Copies the packed database on a worker thread and reports progress through both a notification
 * and a broadcast. startUnzip queues the private start action. onHandleIntent hands this service
 * to DatabaseHelper.copyDatabase as the progress listener, so each reportProgress call flows
 * through sendStatus. After the copy it closes the helper, runs an integrity check, and merges any
 * errors. It updates widgets on success, then sends a final status of 100 with OK or ERROR. The
 * notification builder is created lazily and reused under one id, so the final status replaces the
 * progress notification.
 */
package com.sylerel.medical.app.data.unzip;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.crashlytics.android.Crashlytics;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.ui.mainscreen.widgets.WidgetUpdater;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class UnzipAndCopyDatabaseService extends IntentService implements ProgressListener {

    /**
     * The action is private, so only startUnzip produces it; intents with any other action do
     * nothing.
     */
    private static final String ACTION_START_UNZIP = "com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP";
    public static final String ACTION_STATUS = "com.sylerel.medical.app.data.unzip.action.STATUS";

    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_PROCESS_STATUS = "process_status";
    public static final String EXTRA_MESSAGE = "message";
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "com.soft24hours.dictionaries.dictionary3.update";

    /**
     * These values travel in EXTRA_PROCESS_STATUS of the ACTION_STATUS broadcast, next to
     * EXTRA_PROGRESS and EXTRA_MESSAGE.
     */
    public static final int PROCESS_STATUS_START = 0;
    public static final int PROCESS_STATUS_PROGRESS = 1;
    public static final int PROCESS_STATUS_OK = 2;
    public static final int PROCESS_STATUS_ERROR = 3;

    public UnzipAndCopyDatabaseService() {
        super("UnzipAndCopyDatabaseService");
    }

    public static void startUnzip(Context context) {
        Intent intent = new Intent(context, UnzipAndCopyDatabaseService.class);
        intent.setAction(ACTION_START_UNZIP);
        // IntentService runs queued intents one at a time on its own handler thread, so
        // overlapping requests run in sequence.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String errorMessage = "";
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START_UNZIP.equals(action)) {
                final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getBaseContext());
                try {
                    databaseHelper.copyDatabase(this);
                } catch (Exception e) {
                    // A copy failure does not stop the method; the validity check still runs and
                    // can append its own message.
                    errorMessage = e.getLocalizedMessage();
                }

                // The helper is closed before the check, which takes the same singleton and closes
                // it again in its finally block.
                databaseHelper.close();
                // The messages are joined with no separator, so a copy error followed by a failed
                // check shows both texts run together.
                errorMessage += isDatabaseValid() ? "" : getResources().getString(R.string.err_unpack_db);
                if (errorMessage.isEmpty()) {
                    WidgetUpdater.updateWidgets();
                } else {
                    Crashlytics.log("Database Corruption - " + errorMessage);
                }

                sendStatus(100, errorMessage.isEmpty() ? PROCESS_STATUS_OK : PROCESS_STATUS_ERROR, errorMessage);
            }
        }
    }

    private boolean isDatabaseValid() {
        // Stays false unless checkIntegrity returns true without throwing.
        boolean isValid = false;
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getBaseContext());
        try {
            // A failed integrity check or an SQLiteException makes this method return false.
            isValid = databaseHelper.checkIntegrity();
        } catch (SQLiteException e) {
            Crashlytics.log("Database Corruption");
            Crashlytics.logException(e);
        } finally {
            databaseHelper.close();
        }

        return isValid;
    }

    private void sendStatus(int progress, int statusCode, String message) {
        // The notification is updated before the broadcast goes out, for progress and final
        // statuses alike.
        updateNotification(progress, statusCode);
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra(EXTRA_PROGRESS, progress);
        intent.putExtra(EXTRA_PROCESS_STATUS, statusCode);
        intent.putExtra(EXTRA_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * Both are created on the first START or PROGRESS status and then reused for every later
     * update.
     */
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;

    private void updateNotification(int progress, int statusCode) {
        if(notificationManager == null){
            // If no start or progress status was ever shown, a final status posts no notification
            // at all.
            if(statusCode == PROCESS_STATUS_OK || statusCode == PROCESS_STATUS_ERROR){
                return;
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel();
        }

        if (notificationBuilder == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launcher);
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setContentTitle(getString(R.string.unpack_db))
                    .setContentText(getString(R.string.unpack_progress))
                    .setSmallIcon(R.drawable.unpack_white_24px)
                    .setLargeIcon(bm);

            // Tapping the notification opens FirstPrepare with its parent stack. Request code 0
            // with FLAG_UPDATE_CURRENT reuses a single PendingIntent.
            Intent resultIntent = new Intent(this, FirstPrepare.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(FirstPrepare.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            notificationBuilder.setContentIntent(resultPendingIntent);
        }

        // The maximum is 100 and the bar is determinate, so progress is read as a percentage; for
        // example, 40 fills 40% of the bar.
        notificationBuilder.setProgress(100, progress, false);
        if( PROCESS_STATUS_PROGRESS == statusCode || PROCESS_STATUS_START == statusCode) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } else {
            // On completion the progress bar is removed by setProgress(0, 0, false) and the same
            // notification id is reused, replacing the progress notification with the outcome.
            notificationBuilder.setContentText(getString(PROCESS_STATUS_OK == statusCode ? R.string.unpack_complete : R.string.unpack_failed)).setProgress(0, 0, false);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }

    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Minimum importance keeps the unpack notification from interrupting the user.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);

            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public final void reportProgress(final int progress) {
        // Progress broadcasts always carry an empty message; only the final status can carry error
        // text.
        sendStatus(progress, PROCESS_STATUS_PROGRESS, "");
    }

}
