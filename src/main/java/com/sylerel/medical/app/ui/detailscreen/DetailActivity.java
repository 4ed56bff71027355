/*
 * Adds ads and in-app purchase handling to the detail screen. When showDetail receives a Detail,
 * it builds a keyword title from it and loads an ad into adFrame through AdManager, then lets the
 * base class draw the detail. A close button above the ad starts a purchase, and PurchaseHelper
 * gets the activity results for that purchase. The ad controller follows the resume, pause and
 * destroy calls. A sticky EmptyEvent makes the app restart at FirstPrepare.
 */
package com.sylerel.medical.app.ui.detailscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.ads.AdController;
import com.sylerel.medical.app.ads.AdManager;
import com.sylerel.medical.app.services.billing.AdsDisabledChecker;
import com.sylerel.medical.app.services.billing.PurchaseHelper;
import com.sylerel.medical.app.data.models.Detail;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.events.EmptyEvent;
import com.sylerel.medical.app.events.EventBusProvider;
import com.sylerel.medical.app.events.TitleEvent;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailActivity extends BaseDetailActivity {

    private AdController adController = null;

    private LinearLayout adCloseContainer;
    private Button adCloseButton;
    private PurchaseHelper purchaseHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the layout, so the findViewById calls below only work after it.
        super.onCreate(savedInstanceState);

        purchaseHelper = new PurchaseHelper(this);

        AdManager.getInstance();
        AdManager.prepare();

        adCloseContainer = findViewById(R.id.adclose_container);
        // The close container starts hidden and is shown only when ads are enabled. In the other
        // case adCloseButton stays null, which onDestroy checks for.
        adCloseContainer.setVisibility(View.GONE);
        final boolean adsDisabled = AdsDisabledChecker.isAdsDisabled(this);
        if (!adsDisabled) {
            adCloseContainer.setVisibility(View.VISIBLE);
            adCloseButton = findViewById(R.id.adclose_button);
            adCloseButton.setOnClickListener(this::onAdCloseClicked);
        }
    }

    private void onAdCloseClicked(final View v)
    {
        PurchaseHelper.startPurchase(R.string.BuyEventStartFromAds, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adController stays null until the first ad load, so early lifecycle calls skip it.
        if (adController != null) {
            adController.resume();
        }
        AdManager.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adCloseButton != null) {
            adCloseButton.setOnClickListener(null);
            adCloseButton = null;
        }
        adCloseContainer = null;
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
            purchaseHelper = null;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showDetail(final Detail detail) {
        // With name "Aspirin", keywords "pain,fever" and an English locale, the title is
        // "aspirin,pain,fever". Lowercasing uses the app's chosen locale, not the device default.
        final String title = detail.name.toLowerCase(LocaleHelper.toLocale(StaticData.lang)) + "," + detail.keywords;
        final TitleEvent event = new TitleEvent(title);
        // The ad handler is called directly with a new TitleEvent, so the ad is requested before
        // the base class looks at the Detail, even when the Detail carries an error.
        onShowAds(event);

        super.showDetail(detail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onShowAds(final TitleEvent event)
    {
        final FrameLayout adFrame = findViewById(R.id.adFrame);
        // Any earlier controller is detached from adFrame first, so a repeat call, such as from a
        // sticky TitleEvent, replaces the ad view instead of adding a second one.
        if (adController != null) {
            adController.removeFrom(adFrame);
        }

        adController = AdManager.getInstance().createController(this, adFrame);
        adController.load(this, event.title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStartRestartAfterPurchase(final EmptyEvent e)
    {
        // Every sticky event is cleared, this EmptyEvent included. Otherwise the event would be
        // delivered again at the next registration and trigger another restart.
        EventBusProvider.getBus().removeAllStickyEvents();

        Intent i = new Intent(this, FirstPrepare.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm fires FirstPrepare about 500 ms after now on the wall clock, for example at
        // t+500 for a call made at t. finish then closes this screen. RTC does not wake a sleeping
        // device, so the launch can be delayed until the device wakes.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pi);
        finish();
    }
}
