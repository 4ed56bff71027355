package com.sylerel.medical.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.ui.deeplinks.DeepLinkActivity;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestData.freshApp();
    }

    /** Opens the link as the system would, and returns what the link screen started. */
    private Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving first proves that the manifest's intent filter matches the link; the screen is
        // then built with that same intent.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        // Only create() is run, not start or resume, so the link screen must pick its target and
        // finish during creation.
        DeepLinkActivity screen = Robolectric.buildActivity(DeepLinkActivity.class, view).create().get();
        assertTrue(screen.isFinishing());
        // This is null when nothing was started, and then the callers' getComponent call throws.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void homeAndSaleLinksOpenTheirScreens() {
        assertEquals(FirstPrepare.class.getName(), follow("medicaldictionary://home").getComponent().getClassName());
        Intent sale = follow("medicaldictionary://sale?saleid=com.ads.disable.winter");
        assertEquals(PremiumBayActivity.class.getName(), sale.getComponent().getClassName());
        // The saleid query parameter is passed on as a string extra of the same name.
        assertEquals("com.ads.disable.winter", sale.getStringExtra("saleid"));
    }

    @Test
    public void otherLinksOpenNothing() {
        // A null resolution shows that the manifest's filter does not cover this host.
        assertNull(app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("medicaldictionary://elsewhere")), 0));
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("medicaldictionary://elsewhere"));
        // The screen is also built directly with the unknown link, which tests its own handling
        // and not just the filter.
        DeepLinkActivity screen = Robolectric.buildActivity(DeepLinkActivity.class, other).create().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
