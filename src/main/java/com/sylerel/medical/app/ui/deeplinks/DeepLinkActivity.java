/*
 * Turns an incoming deep link into a screen and then closes itself. Both the first launch and any
 * later intent go through handleIntent, which asks DeepLinkRouter to turn the URI into a Bundle
 * and then into a target. The HOME target opens FirstPrepare. The BAY_PREMIUM_SALE target opens
 * PremiumBayActivity with the sale id from the bundle.
 */
package com.sylerel.medical.app.ui.deeplinks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sylerel.medical.app.deeplink.DeepLinkRouter;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

public class DeepLinkActivity extends Activity {
    private static final String TAG = DeepLinkActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        handleIntent(intent);
    }

    /**
     * Handles deeplink intent.
     * @param intent intent to handle.
     */
    private void handleIntent(final Intent intent) {
        final Uri uri = intent.getData();
        final Bundle bundle = new DeepLinkRouter().bundleFromUri(uri);
        final DeepLinkRouter.DeepLinkTarget deepLinkTarget = DeepLinkRouter.targetFromBundle(bundle);
        // The switch has no default branch, so any target other than these two starts nothing
        // before finish.
        switch (deepLinkTarget) {
            case HOME:
                startActivity(new Intent(this, FirstPrepare.class));
                break;
            case BAY_PREMIUM_SALE: {
                final String saleId = bundle.getString("saleid");
                Intent intentSale = PremiumBayActivity.createIntentWithSaleId(this, "from_deep_link", saleId);
                startActivity(intentSale);
                break;
            }
        }
        // The activity finishes after every intent, whether or not it started a screen, so it
        // never stays on the back stack.
        finish();
    }
}
