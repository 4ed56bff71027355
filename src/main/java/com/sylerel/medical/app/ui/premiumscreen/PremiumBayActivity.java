/*
 * Offers an in-app purchase, with "com.ads.disable" as the default product id. Callers build the
 * start intent with a source id and a product id, and onCreate reads them back, falling back to
 * defaults. The buy button starts the purchase through PurchaseHelper unless AdsDisabledChecker
 * reports that ads are already off. While resumed, the activity listens on the event bus: a sticky
 * EmptyEvent makes it schedule FirstPrepare half a second later and then close, which relaunches
 * the app.
 */
package com.sylerel.medical.app.ui.premiumscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.events.EmptyEvent;
import com.sylerel.medical.app.events.EventBusProvider;
import com.sylerel.medical.app.services.billing.AdsDisabledChecker;
import com.sylerel.medical.app.services.billing.PurchaseHelper;
import com.sylerel.medical.app.services.analytics.AnalyticsTracker;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PremiumBayActivity extends AppCompatActivity {

    /**
     * Created in onCreate and disposed and nulled in onDestroy. onActivityResult uses it without a
     * null check, so it must exist by the time results arrive.
     */
    private PurchaseHelper purchaseManager = null;

    /**
     * Both extras are read back in onCreate under these same keys, "from_id" and "saleid".
     */
    public static Intent createIntentWithSaleId(Context context, String from_id, String saleid)
    {
        Intent intent = new Intent(context, PremiumBayActivity.class);
        intent.putExtra("from_id", from_id);
        intent.putExtra("saleid", saleid);
        return intent;
    }

    public static Intent createIntent(Context context, String from_id)
    {
        // This default product id matches the fallback used in onCreate.
        return createIntentWithSaleId(context, from_id,  "com.ads.disable");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_bay);

        // The defaults cover a launch without extras. getString with a default also covers a
        // bundle that lacks either key.
        String from_id = getString(R.string.BuyEventStartFromPremiumActivity);
        String saleid = "com.ads.disable";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from_id = extras.getString("from_id", getString(R.string.BuyEventStartFromPremiumActivity));
            saleid = extras.getString("saleid", "com.ads.disable");
        }

        Button bayButton = findViewById(R.id.bayButton);
        // When ads are already disabled, the button only shows a label and gets no click listener,
        // so tapping it does nothing.
        if( AdsDisabledChecker.isAdsDisabled(this) ){
            bayButton.setText(R.string.already_purchased);
        }
        else{
            // The lambda can only capture effectively final locals, and from_id and saleid are
            // reassigned above.
            final String finalFrom_id = from_id;
            final String finalSaleid = saleid;
            bayButton.setOnClickListener(view -> startPurchase(finalFrom_id, finalSaleid, view));
        }

        findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClicked);

        purchaseManager = new PurchaseHelper(this);
    }

    private void startPurchase(String from_id, String saleid, View view){
        purchaseManager.purchase(from_id, saleid);
        // Purchase step 1 is logged when the flow starts; a cancel logs step 0.
        AnalyticsTracker.logPurchaseStep(1);
    }

    private void onCancelClicked(View view){
        finish();
        AnalyticsTracker.logPurchaseStep(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here delivers any sticky EmptyEvent already posted, so a purchase finished
        // while this screen was in the background still triggers the restart when it returns.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops events from reaching a paused screen.
        // Registration must stay paired with onResume, because EventBus throws if the same
        // subscriber registers twice.
        EventBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (purchaseManager != null) {
            purchaseManager.dispose();
            purchaseManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase, StaticData.lang));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true for results that belong to its purchase flow; any other result
        // goes to the superclass.
        if (purchaseManager.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStartRestartAfterPurchase(EmptyEvent event) {
        // Clears every sticky event, not only this one, so the restart runs once and a subscriber
        // that registers later does not repeat it.
        EventBusProvider.getBus().removeAllStickyEvents();

        Intent i = new Intent(this, FirstPrepare.class);
        // The alarm fires 500 ms from now on wall-clock time (RTC, which does not wake the
        // device). This screen finishes right away, and FirstPrepare starts fresh.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
        finish();
    }
}
