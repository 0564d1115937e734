/*
 * Stand-in for the Google Play billing helper's purchase: its SKU, and the purchase as the JSON
 * that the store would hand over. The stand-in store signs nothing, so the signature is empty.
 */
package com.android.payments.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Purchase {
    private final String sku;
    private final String originalJson;

    Purchase(String sku, String developerPayload) {
        Map<String, String> json = new HashMap<String, String>();
        json.put("productId", sku);
        json.put("developerPayload", developerPayload);
        this.sku = sku;
        this.originalJson = new JSONObject(json).toString();
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }
}
