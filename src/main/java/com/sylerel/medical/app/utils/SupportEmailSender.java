package com.sylerel.medical.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's mail app with a message to support.
 */
public final class SupportEmailSender {

    /**
     * @param from the place in the app the mail was started from; it goes into the body
     */
    public static void sendEmail(Activity activity, String to, String subject, String from, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n(" + from + ")");
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    private SupportEmailSender() {
    }
}
