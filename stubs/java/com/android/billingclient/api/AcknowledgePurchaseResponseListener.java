// Stand-in for the Google Play Billing client library (not served on Maven Central in the version
// the app calls): the listener of a purchase acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
