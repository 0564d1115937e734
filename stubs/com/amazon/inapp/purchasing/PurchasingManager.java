/*
 * Stand-in for Amazon's in-app purchasing service, a store that can't be had here: it keeps the
 * observer and tells it that the SDK is available in sandbox mode. It never reports a purchase
 * by itself; only a test's own call builds a PurchaseResponse and hands it to the observer.
 */
package com.amazon.inapp.purchasing;

public class PurchasingManager {
    private static BasePurchasingObserver observer = null;

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        observer.onSdkAvailable(true);
    }
}
