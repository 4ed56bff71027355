package com.sylerel.medical.app.deeplink;

import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the app's links: medicaldictionary://home opens the app, medicaldictionary://sale?saleid=X
 * the purchase screen with that sale.
 */
public class DeepLinkRouter {

    public enum DeepLinkTarget {
        HOME,
        BAY_PREMIUM_SALE,
        UNKNOWN
    }

    private static final String TARGET = "target";

    /**
     * The link's host as the target, and its query parameters.
     */
    public Bundle bundleFromUri(Uri uri) {
        Bundle bundle = new Bundle();
        if (uri != null && uri.isHierarchical()) {
            bundle.putString(TARGET, uri.getHost());
            for (String name : uri.getQueryParameterNames()) {
                bundle.putString(name, uri.getQueryParameter(name));
            }
        }
        return bundle;
    }

    public static DeepLinkTarget targetFromBundle(Bundle bundle) {
        String target = bundle.getString(TARGET);
        if ("home".equals(target)) {
            return DeepLinkTarget.HOME;
        }
        if ("sale".equals(target)) {
            return DeepLinkTarget.BAY_PREMIUM_SALE;
        }
        return DeepLinkTarget.UNKNOWN;
    }
}
