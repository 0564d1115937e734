/*
 * Stand-in for the Google Play in-app billing helper; the store can't be had here. Setup
 * succeeds. A purchase flow stays in progress until flagEndAsync or its activity result, which
 * it answers unpaid (1, user canceled) unless a test's own call to setPaying made it pay: then
 * the purchase succeeds and is owned until it is consumed.
 */
package com.android.payments.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private boolean paying = false;
    private boolean asyncInProgress = false;
    private int purchaseRequestCode;
    private String purchaseSku;
    private String purchasePayload;
    private OnIabPurchaseFinishedListener purchaseListener = null;

    public IabHelper(Context context) {
    }

    /** Only a test calls this: from then on a purchase flow pays. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * Answers at once with success; the real helper binds to the billing service first.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // No check that another async operation is running, unlike the real helper, which throws
        // IllegalStateException then.
        asyncInProgress = true;
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchasePayload = extraData;
        purchaseListener = listener;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        // resultCode and data are ignored here; the real helper reads the purchase from data and
        // fails on null data.
        if (!paying) {
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
            return true;
        }
        Purchase purchase = new Purchase(purchaseSku, purchasePayload);
        owned.put(purchaseSku, purchase);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                new Inventory(owned, moreItemSkus));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (owned.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
        }
    }

    public void consumeAllOutstandingPurchases() {
        owned.clear();
    }
}
