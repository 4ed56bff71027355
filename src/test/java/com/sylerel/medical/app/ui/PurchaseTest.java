/*
 * Tests the premium purchase screen against the store state set up by TestData. When no test
 * accepts payments, a buy shows a toast, leaves ads on and keeps the screen open. With payments
 * accepted, ads are disabled, the screen finishes, and an alarm restarts the app through the
 * splash. A purchase started from the settings' offline images row also turns images_offline on
 * and finishes settings.
 */
package com.sylerel.medical.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.Preference;
import android.widget.Button;

import com.sylerel.medical.app.Host;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.services.billing.AdsDisabledChecker;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestData.freshApp();
    }

    private PremiumBayActivity open() throws Exception {
        // "test" is passed as the source id of the purchase screen.
        return Host.follow(PremiumBayActivity.createIntent(app, "test"));
    }

    @Test
    public void unpaidBuyUnlocksNothingAndCancelCloses() throws Exception {
        PremiumBayActivity screen = open();
        // setPaymentsAccepted is not called in this test, so the purchase fails.
        screen.findViewById(R.id.bayButton).performClick();
        Host.idle(0);
        assertEquals("The purchase was not completed; nothing was charged.", ShadowToast.getTextOfLatestToast());
        assertFalse(AdsDisabledChecker.isAdsDisabled(app));
        // A failed purchase leaves the screen open, and only cancel closes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.cancelButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidPurchaseRestartsThroughTheSplash() throws Exception {
        TestData.setPaymentsAccepted(true);
        PremiumBayActivity screen = open();
        screen.findViewById(R.id.bayButton).performClick();
        Host.idle(0);
        assertTrue(AdsDisabledChecker.isAdsDisabled(app));
        assertTrue(screen.isFinishing());
        assertRestartScheduled(screen);
        // A purchase screen opened afterwards shows the product as already bought.
        assertEquals("Already purchased", ((Button) open().findViewById(R.id.bayButton)).getText().toString());
    }

    @Test
    public void paidPurchaseFromSettingsTurnsOfflineImagesOn() throws Exception {
        TestData.setPaymentsAccepted(true);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Preference offline = settings.get().findPreference("images_offline");
        offline.getOnPreferenceClickListener().onPreferenceClick(offline);
        PremiumBayActivity screen = Host.follow(shadowOf(settings.get()).getNextStartedActivity());
        // Settings is paused and stopped because the purchase screen now covers it.
        settings.pause().stop();
        screen.findViewById(R.id.bayButton).performClick();
        Host.idle(0);
        // Clearing the static before loading means only the saved value can make the assertion
        // pass.
        StaticData.images_offline = false;
        StaticData.load(app);
        assertTrue(StaticData.images_offline);
        // Settings finishes and schedules the restart from its own context.
        assertTrue(settings.get().isFinishing());
        assertRestartScheduled(settings.get());
    }

    private static void assertRestartScheduled(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the next scheduled alarm's PendingIntent to its saved intent and expects the
        // splash; with no alarm scheduled, this throws instead of failing the assertion.
        assertEquals(FirstPrepare.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }
}
