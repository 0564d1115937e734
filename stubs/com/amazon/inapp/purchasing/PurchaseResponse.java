/*
 * Stand-in for Amazon's purchase response: its request status, receipt and user id.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
    public enum PurchaseRequestStatus {
        SUCCESSFUL, ALREADY_ENTITLED, FAILED, INVALID_SKU
    }

    private final PurchaseRequestStatus status;
    private final Receipt receipt;
    private final String userId;

    public PurchaseResponse(PurchaseRequestStatus status, Receipt receipt, String userId) {
        this.status = status;
        this.receipt = receipt;
        this.userId = userId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getUserId() {
        return userId;
    }
}
