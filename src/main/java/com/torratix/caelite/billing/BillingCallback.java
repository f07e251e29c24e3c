package com.torratix.caelite.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What BillingRepository tells the screen that started its connections.
 */
public interface BillingCallback {

    void onPurchaseSuccess();

    void onPurchaseFailure();

    void onPurchasePending();

    void onPurchaseRefresh();

    void onSkuDetailsResponse(List<? extends SkuDetails> skuDetailsList);
}
