/*
 * Keeps a PurchaseHelper alive for the whole life of the splash screen. The helper is created in
 * onCreate, gets the first chance to handle each activity result, and is disposed in onDestroy.
 * Ads are initialised after creation only when the billing check does not report them as disabled.
 */
package com.sylerel.medical.app.ui.splashscreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sylerel.medical.app.ads.AdManager;
import com.sylerel.medical.app.services.billing.AdsDisabledChecker;
import com.sylerel.medical.app.services.billing.PurchaseHelper;

public class FirstPrepare extends FirstPrepareBase {
    private PurchaseHelper resultHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultHelper = new PurchaseHelper(this);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!AdsDisabledChecker.isAdsDisabled(this)) {
            AdManager.init();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return ends the handling here, so the base class only sees results the helper
        // declines, including its own split-install confirmation code.
        if (resultHelper.handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultHelper != null) {
            resultHelper.dispose();
            // Setting the field to null makes the guard skip a second dispose if onDestroy runs
            // again.
            resultHelper = null;
        }
    }
}
