package com.torratix.caelite.billing

import android.app.Activity
import android.app.Application
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.torratix.caelite.DataLayer.PreferencesManager

import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val LOG_TAG = "BillingRepository"

/**
 * BillingRepository
 *
 * Central repository for all Play Store Billing interactions.
 * It connects the billing client, queries SKU details and existing purchases,
 * launches purchases and reports the results through a [BillingCallback].
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener,
    BillingClientStateListener,
    SkuDetailsResponseListener {

    /* The Play Store billing library instance handling our transaction */
    private lateinit var playStoreBillingClient: BillingClient

    /* Allows BillingRepository to notify a client (e.g. a ViewModel or Activity)
    * about purchase events and SKU details */
    lateinit var callback: BillingCallback

    /* Singleton pattern */
    companion object {
        /**
         * Volatile makes a repository created on one thread visible to threads that read INSTANCE
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: BillingRepository? = null

        // Returns the singleton instance of the billing repository.
        fun getInstance(application: Application): BillingRepository {
            // The unlocked read serves later calls. The second check inside the lock keeps two
            // racing threads from each building a repository. The first Application passed wins,
            // and later arguments are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingRepository(application).also { newInstance ->
                    INSTANCE = newInstance
                }
            }
        }
    }

    /*
     * These values should match the SKUs defined in the Play Store Console.
     * */
    object CaeLiteSku {
        const val SKU_25 = "com.caeacademy.partner25"
        const val SKU_UPGRADE = "com.caeacademy.upgrade"

        /**
         * These are queried as INAPP right after a successful setup; a SKU left out of this list
         * gets no details.
         */
        val INAPP_SKUS = listOf(
            SKU_25,
            SKU_UPGRADE
        )
    }

    /*
     * This is the starting point for a purchase request.
     * It accepts an `AugmentedSkuDetails` object, rebuilds the SKU details from its original JSON
     * and delegates the purchase to the other `launchBillingFlow()`.
     * Nothing happens when no original JSON is present.
     */
    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        // A null originalJson starts no purchase and reports nothing to the callback.
        augmentedSkuDetails.originalJson?.let {
            launchBillingFlow(activity, SkuDetails(it))
        }
    }

    /*
     * This code starts the in-app purchase flow with Google Play.
     * - `BillingFlowParams` configures the purchase that the user is about to make,
     *   the `setSkuDetails()` associates it with the specific product being purchased.
     * - The call `playStoreBillingClient.launchBillingFlow()` opens the system billing UI
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // If the client isn't ready, the flow opens only after a 2000 ms wait, whether or not the
        // connection finished by then.
        RetryPolicies.taskExecutionRetryPolicy(playStoreBillingClient, this)
        {
            playStoreBillingClient.launchBillingFlow(activity, params)
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // An OK result with a null purchase list does nothing.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The Google Play Store billingResult is OK.
                purchases?.apply { processPurchases(this.toSet()) }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // The user tried to purchase an already owned item. Reload the purchases.
                Log.d(LOG_TAG, "already owned items")
                // The owned item then goes through processPurchases like any other purchase,
                // including signature checks and acknowledgement.
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                // Fatal error in the API - check the logs
                Log.e(
                    LOG_TAG,
                    "Your app's configuration is incorrect. Review in the Google PlayConsole. " +
                            "Possible causes of this error include: APK is not signed with release key; " +
                            "SKU productId mismatch."
                )
            }
            else -> {
                Log.i(
                    LOG_TAG,
                    "BillingClient.BillingResponse error code: ${billingResult.responseCode}"
                )
            }
        }
    }

    /**
     * Part of the BillingClientStateListener implementation: when the connection to the
     * billing service is lost, reconnecting is retried with exponential back-off.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected")
        // Each disconnect uses up one retry. After four retries without a successful setup, no
        // more attempts are made until the counter is reset.
        RetryPolicies.connectionRetryPolicy { connectToPlayBillingService() }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            // The Google Play Store billingResult is OK.
            BillingClient.BillingResponseCode.OK -> {
                Log.d(LOG_TAG, "onBillingSetupFinished successfully")
                // Reset the connection retry back-off
                RetryPolicies.resetConnectionRetryPolicyCounter()
                // When the setup has finished successfully the SkuDetails are retrieved
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, CaeLiteSku.INAPP_SKUS)
                // Load the purchases the Play Store already knows about
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                // Billing isn't available on every device
                Log.d(
                    LOG_TAG,
                    "onBillingSetupFinished but billing is not available on this device"
                )
            }
            else -> {
                Log.d(
                    LOG_TAG,
                    "onBillingSetupFinished with failure response code: " +
                            "${billingResult.responseCode}"
                )
            }
        }
    }

    // Reads the in-app purchases owned by the user and processes them
    private fun queryPurchasesAsync() {
        // A set, so each purchase is processed once. A null result or list leaves it empty, which
        // processPurchases treats as owning nothing.
        val purchasesResult = HashSet<Purchase>()
        RetryPolicies.taskExecutionRetryPolicy(playStoreBillingClient, this)
        {
            Log.d(LOG_TAG, "queryPurchasesAsync called")
            val purchases = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
            Log.d(
                LOG_TAG,
                "queryPurchasesAsync INAPP results: ${purchases?.purchasesList}"
            )
            purchases?.purchasesList?.let {
                purchasesResult.addAll(it)
            }
            processPurchases(purchasesResult)
        }
    }

    /**
     * Processes the given purchases on a background thread.
     *
     * - No purchases: the premium status is reset and the UI is refreshed.
     * - Purchased items with a valid signature are acknowledged.
     * - Pending items with a valid signature younger than 15 minutes are reported as pending.
     * - When nothing is pending, valid or expired, a failure is reported.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) =
        CoroutineScope(Job() + Dispatchers.IO).launch {
            // The refresh and failure callbacks are posted to the main thread through this scope.
            val uiScope = CoroutineScope(Job() + Dispatchers.Main)

            // Owning nothing clears the premium status to 0 and records the sync time.
            if (purchasesResult.isEmpty()) {
                val prefs = PreferencesManager.getInstance(application)
                prefs.savePremiumStatus(0)
                prefs.saveBillingSyncDate(Date())

                uiScope.launch {
                    // Refresh UI
                    callback.onPurchaseRefresh()
                }
                return@launch
            }

            // Outcome order: any pending purchase reports pending and acknowledges nothing in this
            // pass, even when valid purchases are present. Otherwise valid purchases are
            // acknowledged.
            val validPurchases = HashSet<Purchase>(purchasesResult.size)
            val pendingPurchases = HashSet<Purchase>(purchasesResult.size)
            val expiredPurchases = HashSet<Purchase>(purchasesResult.size)

            /*
            * Each purchase is sorted by its state. Only purchases whose signature
            * is valid against the app's public key are kept.
            * Pending purchases are split by age: less than 15 minutes old counts
            * as pending, older counts as expired.
            * Pending transactions have no final state, so they are not acknowledged.
            * */
            for (purchase in purchasesResult) {
                // States other than PURCHASED and PENDING land in no set.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        Log.d(LOG_TAG, "Received a valid purchase of SKU: ${purchase.sku}")
                        // A PURCHASED item whose signature doesn't verify is dropped. If nothing
                        // else qualifies, a failure is reported.
                        if (isSignatureValid(purchase)) {
                            validPurchases.add(purchase)
                        }
                    }
                    // Item purchase is pending, delivery of the item will be initiated once
                    // Item purchase has been confirmed by the user.
                    Purchase.PurchaseState.PENDING -> {
                        Log.d(LOG_TAG, "Received a pending purchase of SKU: ${purchase.sku}")
                        // Age is now minus purchaseTime, in ms, against 900000 (15 * 60 * 1000).
                        // Bought 14 minutes ago gives 840000, so it counts as pending; 16 minutes
                        // ago gives 960000, so it counts as expired.
                        if (isSignatureValid(purchase)) {
                            // Checks whether the purchase was made less than 15 minutes ago (15 * 60 * 1000 milliseconds).
                            if (System.currentTimeMillis() - purchase.purchaseTime < 15 * 60 * 1000) {
                                // Less than 15 minutes ago
                                pendingPurchases.add(purchase)
                            } else {
                                // More than 15 minutes ago
                                expiredPurchases.add(purchase)
                            }
                        }
                    }
                }
            }

            //TODO surface snackbar to client for different case when there is no success, first pending, ...

            if (pendingPurchases.isNotEmpty()) {
                // There are pending items => tell the user and stop
                callback.onPurchasePending()
            } else if (validPurchases.isNotEmpty()) {
                // acknowledgeNonConsumablePurchasesAsync(...) acknowledges only valid,
                // non-consumable purchases.
                acknowledgeNonConsumablePurchasesAsync(validPurchases)
            } else if (expiredPurchases.isEmpty()) {
                // No usable purchase at all: report a failure
                uiScope.launch {
                    // Reached only when nothing is pending, valid or expired. When only expired
                    // purchases exist, no callback fires.
                    callback.onPurchaseFailure()
                }
            }
        }

    /**
     * Acknowledges each non-consumable purchase.
     * On success the premium status is stored and the callback is told about the success,
     * otherwise the callback is told about the failure.
     */
    private fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: HashSet<Purchase>) {
        // Each purchase is acknowledged on its own, so several purchases produce one success or
        // failure callback each.
        nonConsumables.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            playStoreBillingClient.acknowledgePurchase(params) { billingResult ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        // Acknowledged: store premium status and notify UI about successful purchase
                        savePremiumStatusToPrefs(purchase)
                        callback.onPurchaseSuccess()
                    }
                    else -> {
                        Log.d(
                            LOG_TAG,
                            "acknowledgeNonConsumablePurchasesAsync response is " +
                                    billingResult.debugMessage
                        )
                        callback.onPurchaseFailure()
                    }
                }
            }
        }
    }

    private fun savePremiumStatusToPrefs(purchase: Purchase) {
        val prefs = PreferencesManager.getInstance(application)

        // Status stored: 1 for SKU_25, 2 for SKU_UPGRADE, 3 for any other SKU; 0 is written when
        // nothing is owned. With several purchases, the last acknowledgement to finish sets the
        // value.
        when(purchase.sku) {
            CaeLiteSku.SKU_25 -> prefs.savePremiumStatus(1)
            CaeLiteSku.SKU_UPGRADE -> prefs.savePremiumStatus(2)
            else ->  prefs.savePremiumStatus(3)
        }

        prefs.saveBillingSyncDate(Date())
    }

    // verifying if the signature of the purchase is valid
    private fun isSignatureValid(purchase: Purchase): Boolean =
        Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )

    /**
     * Queries Google Play Billing for the details of the given SKUs.
     * The result arrives in [onSkuDetailsResponse].
     */
    private fun querySkuDetailsAsync(@BillingClient.SkuType skuType: String, skuList: List<String>) {
        // The params are built inside the task, so they are created only when the query actually
        // runs.
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList).setType(skuType)
        }

        RetryPolicies.taskExecutionRetryPolicy(playStoreBillingClient, this)
        {
            Log.d(LOG_TAG, "querySkuDetailsAsync for $skuType")
            playStoreBillingClient.querySkuDetailsAsync(params.build(), this)
        }
    }

    /**
     * Delivers the queried SKU details to the callback.
     */
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list reaches the callback as an empty list, so the callback never
                // receives null.
                callback.onSkuDetailsResponse(skuDetailsList ?: emptyList())
                Log.d(LOG_TAG, "SkuDetails query responded with success. List: $skuDetailsList")
            }
            else -> {
                /* TODO present a snakBar */
                Log.w(LOG_TAG, "SkuDetails query failed with response: ${billingResult.responseCode}")
            }
        }
    }

    /**
     * Stores the callback and connects to the Play billing service.
     */
    fun startDataSourceConnections(callback: BillingCallback) {
        Log.d(LOG_TAG, "startDataSourceConnections")
        // This must run before any other public call. callback and playStoreBillingClient are
        // lateinit and are read by the listeners, so touching them earlier throws
        // UninitializedPropertyAccessException.
        this.callback = callback
        instantiateAndConnectToPlayBillingService()
    }

    fun endDataSourceConnections() {
        // Calling this before startDataSourceConnections throws, since the client isn't
        // initialized yet. Tasks already waiting in the retry policies keep running.
        playStoreBillingClient.endConnection()
        Log.d(LOG_TAG, "endDataSourceConnections")
    }

    /**
     * Creates the billing client, with this repository as purchase listener,
     * and starts the connection to the Google Play Billing service.
     */
    private fun instantiateAndConnectToPlayBillingService() {
        // Each call builds a new client and replaces the previous one. With pending purchases
        // enabled, PENDING states can arrive in processPurchases.
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases().setListener(this).build()
        connectToPlayBillingService()
    }

    /**
     * Starts a connection unless the client is already ready.
     * Returns whether a connection was started.
     */
    private fun connectToPlayBillingService(): Boolean {
        Log.d(LOG_TAG, "connectToPlayBillingService")
        // A ready client is left alone, so repeated retries don't start a second connection.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Retry policies for the billing client.
     *
     * The connection retry waits with exponential back-off between attempts and stops
     * once the retry counter reaches maxRetry; the counter is reset after a successful setup.
     * Tasks are run on the main thread once the client had a chance to connect.
     */
    private object RetryPolicies {

        private val maxRetry: Int = 5
        /**
         * The counter is shared by every disconnect and starts at 1, so the first retry waits 1000
         * ms.
         */
        private var retryCounter = AtomicInteger(1)
        private val baseDelayMillis = 500

        fun resetConnectionRetryPolicyCounter() {
            retryCounter.set(1)
        }

        /**
         * Retry the billing service connection with exponential back-off
         * while the retry counter is below maxRetry
         */
        fun connectionRetryPolicy(block: () -> Unit) {
            Log.d(LOG_TAG, "connectionRetryPolicy")
            CoroutineScope(Job() + Dispatchers.Main).launch {
                // Delay in milliseconds: baseDelayMillis * 2^attempt
                val currentRetryPolicyCount = retryCounter.getAndIncrement()
                // With maxRetry 5, the attempts use counts 1 to 4 and wait 1000, 2000, 4000 and
                // 8000 ms. The counter keeps growing past 5 until it is reset.
                if (currentRetryPolicyCount < maxRetry) {
                    val delayMillis =
                        baseDelayMillis * 2.0.pow(currentRetryPolicyCount.toDouble()).toFloat()
                    delay(delayMillis.toLong())
                    block()
                }
            }
        }

        /**
         * Runs the task on the main thread; if the client isn't ready, a connection is
         * started first and the task waits for taskDelay.
         */
        fun taskExecutionRetryPolicy(
            billingClient: BillingClient,
            listener: BillingRepository,
            task: () -> Unit
        ) {
            // The Job is not kept, so ending the connections doesn't cancel a task that is still
            // waiting.
            CoroutineScope(Job() + Dispatchers.Main).launch {
                if (!billingClient.isReady) {
                    Log.d(LOG_TAG, "taskExecutionRetryPolicy billing not ready")
                    billingClient.startConnection(listener)
                    delay(taskDelay)
                }
                task()
            }
        }

        // Define the delay to be used between connection and task.
        private val taskDelay = 2000L
    }
}
