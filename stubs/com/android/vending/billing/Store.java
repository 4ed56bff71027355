// Stand-in for the app store's billing service, which is not served. It owns nothing and takes
// no payment: every purchase answers unpaid.
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class Store {

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    /** No payment can be made here; nothing in the app changes this. */
    private static boolean paymentsAccepted = false;
    private static final Set<String> owned = new HashSet<>();

    public static synchronized boolean ownsAnything() {
        return !owned.isEmpty();
    }

    /**
     * Asks to buy a product; the answer comes on the main looper.
     */
    public static void purchase(String productId, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean paid;
            synchronized (Store.class) {
                paid = paymentsAccepted;
                if (paid) {
                    owned.add(productId);
                }
            }
            listener.onPurchaseFinished(productId, paid);
        });
    }

    private Store() {
    }
}
