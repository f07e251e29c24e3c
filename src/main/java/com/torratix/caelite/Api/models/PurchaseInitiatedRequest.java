package com.torratix.caelite.Api.models;

/**
 * Body of POST /api/purchase and /api/purchaseCancelled.
 */
public class PurchaseInitiatedRequest {
    private String handle;

    public void setHandle(String handle) {
        this.handle = handle;
    }
}
