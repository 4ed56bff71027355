package com.sylerel.medical.app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * One banner in a screen's ad frame; with ads off it holds no banner and does nothing.
 */
public class AdController {

    private AdView adView;

    AdController(Activity activity, FrameLayout frame, boolean adsOn) {
        if (adsOn) {
            adView = new AdView(activity);
            frame.addView(adView);
        }
    }

    /**
     * Loads a banner targeted at the comma-separated keywords.
     */
    public void load(Activity activity, String keywords) {
        if (adView == null) {
            return;
        }
        AdRequest.Builder request = new AdRequest.Builder();
        for (String keyword : keywords.split(",")) {
            if (!keyword.trim().isEmpty()) {
                request.addKeyword(keyword.trim());
            }
        }
        adView.loadAd(request.build());
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void removeFrom(FrameLayout frame) {
        if (adView != null) {
            frame.removeView(adView);
        }
    }
}
