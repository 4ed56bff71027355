package com.sylerel.medical.app.services.billing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.vending.billing.Store;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.events.EmptyEvent;
import com.sylerel.medical.app.events.EventBusProvider;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;

/**
 * Runs purchases with the store for one screen; a paid purchase posts a sticky EmptyEvent, on
 * which the screens restart the app.
 */
public class PurchaseHelper {

    private Activity activity;

    public PurchaseHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the purchase screen; fromStringRes names the place it was opened from, for analytics.
     */
    public static void startPurchase(int fromStringRes, Activity activity) {
        activity.startActivity(PremiumBayActivity.createIntent(activity, activity.getString(fromStringRes)));
    }

    public void purchase(String fromId, String saleId) {
        Store.purchase(saleId, this::onPurchaseFinished);
    }

    private void onPurchaseFinished(String productId, boolean paid) {
        if (paid) {
            EventBusProvider.getBus().postSticky(new EmptyEvent());
        } else if (activity != null) {
            Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The store answers through its listener, never through an activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        activity = null;
    }
}
