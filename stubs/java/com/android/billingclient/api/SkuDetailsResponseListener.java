// Stand-in for the Google Play Billing client library (not served on Maven Central in the version
// the app calls): the listener of a product-details query. The list may be null.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
