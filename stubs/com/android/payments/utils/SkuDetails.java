/*
 * Stand-in for the Google Play billing helper's SKU details: the stand-in store knows no titles
 * or prices, only the SKU that was queried.
 */
package com.android.payments.utils;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
