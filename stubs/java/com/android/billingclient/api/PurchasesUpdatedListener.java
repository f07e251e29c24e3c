// Stand-in for the Google Play Billing client library (not served on Maven Central in the version
// the app calls): the listener told how a purchase flow ended. The list may be null.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
