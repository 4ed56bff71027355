/*
 * Adds purchasing to the shared settings screen. launchPurchase starts the purchase flow, tagged
 * as coming from settings. Activity results pass through a PurchaseHelper, and the screen listens
 * for a sticky EmptyEvent for its whole life. On that event it turns offline images on, saves,
 * schedules a relaunch of FirstPrepare and finishes.
 */
package com.sylerel.medical.app.ui.settingscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.events.EmptyEvent;
import com.sylerel.medical.app.events.EventBusProvider;
import com.sylerel.medical.app.services.billing.PurchaseHelper;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends SettingsPreferenceActivity {

    private final String logTag = "SettingsActivity";

    private PurchaseHelper purchaseManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any activity result arrives, since onActivityResult dereferences it
        // without a check.
        purchaseManager = new PurchaseHelper(this);
        // Registered for the whole life of the screen, so a purchase finished on the purchase
        // screen in front of it still reaches onStartRestartAfterPurchase.
        EventBusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected final void launchPurchase() {
        // Uses the static entry point, not the purchaseManager field; the source is tagged with
        // the settings string resource.
        PurchaseHelper.startPurchase(R.string.BuyEventStartFromSettings, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Results the helper recognises stop here; all others reach the preference activity.
          if(purchaseManager.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStartRestartAfterPurchase(EmptyEvent event) {
        // Removing every sticky event keeps the restart from running twice if another screen
        // registers afterwards.
        EventBusProvider.getBus().removeAllStickyEvents();

        // The paid option is switched on and saved before the restart, so the relaunched app
        // starts with offline images enabled.
        StaticData.images_offline = true;
        StaticData.save(getBaseContext());

        Intent i = new Intent(this, FirstPrepare.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // FirstPrepare is launched 500 ms later by the alarm, after this screen has finished.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
        finish();
    }
}
