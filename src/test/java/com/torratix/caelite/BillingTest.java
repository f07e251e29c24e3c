/*
 * Feeds purchase lists straight into BillingRepository.onPurchasesUpdated and checks what the
 * recording callback hears and what premium status is stored. Each test first connects, waits for
 * the start-up refresh and details answers, and clears the log, so events holds only what its own
 * update causes. Purchases are JSON signed with a fresh RSA key, which only counts once
 * trustTestKey hands it to Security; forgetTestKey empties it again after every test.
 */
package com.torratix.caelite;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.torratix.caelite.billing.BillingCallback;
import com.torratix.caelite.billing.BillingRepository;
import com.torratix.caelite.billing.Security;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How BillingRepository processes purchases into the stored premium status. */
public class BillingTest extends AppTest {

    private static final int PURCHASED = 0;
    private static final int PENDING = 4;

    /**
     * Callbacks may be added from the billing sync's thread while waitUntil reads on the test
     * thread, hence the synchronized list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private BillingRepository repository;
    private KeyPair key;

    @Before
    public void connect() throws Exception {
        repository = BillingRepository.Companion.getInstance(RuntimeEnvironment.getApplication());
        repository.startDataSourceConnections(new BillingCallback() {
            @Override public void onPurchaseSuccess() { events.add("success"); }
            @Override public void onPurchaseFailure() { events.add("failure"); }
            @Override public void onPurchasePending() { events.add("pending"); }
            @Override public void onPurchaseRefresh() { events.add("refresh"); }
            @Override public void onSkuDetailsResponse(List<? extends SkuDetails> list) { events.add("details"); }
        });
        // Both start-up answers must be in before the log is cleared, or a late refresh would land
        // in the test's own log and break the exact checks.
        waitUntil(() -> events.contains("refresh") && events.contains("details"));
        events.clear();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        key = generator.generateKeyPair();
    }

    @After
    public void forgetTestKey() {
        Security.BASE_64_ENCODED_PUBLIC_KEY = "";
    }

    @Test
    public void owningNothingResetsThePremiumStatus() throws Exception {
        // Starting from 2 shows that the empty update overwrote the status rather than leaving it
        // as it was.
        prefs().savePremiumStatus(2);
        update(Collections.<Purchase>emptyList());
        waitUntil(() -> events.contains("refresh"));
        assertEquals(0, prefs().getPremiumStatus());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsNotGranted() throws Exception {
        // Security's key is still empty, so verifyPurchase refuses at its missing-data check.
        update(Arrays.asList(purchase(BillingRepository.CaeLiteSku.SKU_UPGRADE, PURCHASED, 0, "t1")));
        waitUntil(() -> events.contains("failure"));
        assertEquals(0, prefs().getPremiumStatus());
    }

    @Test
    public void verifiedPurchasesAreAcknowledgedAndStoreTheirStatus() throws Exception {
        trustTestKey();
        update(Arrays.asList(purchase(BillingRepository.CaeLiteSku.SKU_25, PURCHASED, 0, "t1")));
        waitUntil(() -> events.contains("success"));
        assertEquals(1, prefs().getPremiumStatus());
        // SKU_25 maps to status 1 and SKU_UPGRADE to 2; the second wait watches the stored value,
        // since "success" is already in the log.
        update(Arrays.asList(purchase(BillingRepository.CaeLiteSku.SKU_UPGRADE, PURCHASED, 0, "t2")));
        waitUntil(() -> prefs().getPremiumStatus() == 2);
    }

    @Test
    public void aRecentPendingPurchaseReportsPendingAndGrantsNothing() throws Exception {
        trustTestKey();
        // A pending upgrade 14 minutes old sits beside a completed SKU_25: the log must read
        // pending alone and the status must stay 0, so nothing in this update is granted.
        update(Arrays.asList(purchase(BillingRepository.CaeLiteSku.SKU_UPGRADE, PENDING, 14, "t1"),
                purchase(BillingRepository.CaeLiteSku.SKU_25, PURCHASED, 0, "t2")));
        waitUntil(() -> events.contains("pending"));
        // The sleep and one more idle give any late callback from the other thread time to land
        // before the exact-list check.
        Thread.sleep(200);
        waitUntil(() -> true);
        assertEquals(Arrays.asList("pending"), events);
        assertEquals(0, prefs().getPremiumStatus());
    }

    @Test
    public void aPendingPurchaseOlderThanFifteenMinutesIsExpiredAndReportsNothing() throws Exception {
        trustTestKey();
        // At 16 minutes the pending purchase is past the fifteen-minute limit, so no callback at
        // all is expected.
        update(Arrays.asList(purchase(BillingRepository.CaeLiteSku.SKU_UPGRADE, PENDING, 16, "t1")));
        Thread.sleep(300);
        waitUntil(() -> true);
        assertTrue(events.toString(), events.isEmpty());
        assertEquals(0, prefs().getPremiumStatus());
    }

    @Test
    public void signaturesAreCheckedAgainstTheKey() throws Exception {
        String json = "{\"productId\":\"x\"}";
        String publicKey = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
        // The right key and data verify; changed data, an empty key, or a Base64 value that this
        // key did not sign all return false.
        assertTrue(Security.verifyPurchase(publicKey, json, sign(json)));
        assertFalse(Security.verifyPurchase(publicKey, "{\"productId\":\"y\"}", sign(json)));
        assertFalse(Security.verifyPurchase("", json, sign(json)));
        assertFalse(Security.verifyPurchase(publicKey, json, "bm90IGEgc2lnbmF0dXJl"));
    }

    /** The one way a test makes the store stand-in's purchases count: its own key signs them. */
    private void trustTestKey() {
        Security.BASE_64_ENCODED_PUBLIC_KEY = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private void update(List<Purchase> purchases) {
        repository.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                new ArrayList<>(purchases));
    }

    private Purchase purchase(String sku, int state, int minutesAgo, String token) throws Exception {
        // purchaseTime is minutesAgo back from now, e.g. 16 gives now minus 960,000 ms; the
        // signature is made over this exact string, so every field is covered.
        String json = new JSONObject().put("productId", sku).put("purchaseState", state).put("purchaseToken", token)
                .put("purchaseTime", System.currentTimeMillis() - minutesAgo * 60_000L).toString();
        return new Purchase(json, sign(json));
    }

    private String sign(String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, the same pairing that verifyPurchase checks.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
