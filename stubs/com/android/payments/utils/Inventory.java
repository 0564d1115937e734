/*
 * Stand-in for the Google Play billing helper's inventory: the purchases owned when it was
 * queried, and details of the SKUs that the query named.
 */
package com.android.payments.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    Inventory(Map<String, Purchase> owned, List<String> skus) {
        purchases = new HashMap<String, Purchase>(owned);
        for (String sku : skus) {
            skuDetails.put(sku, new SkuDetails());
        }
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
