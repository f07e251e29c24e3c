// Stand-in for the Google Play Billing client library (not served on Maven Central in the version
// the app calls): the connection state listener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
