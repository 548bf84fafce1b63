/*
 * Adapts the Google Play BillingClient to IBillingService and reports every outcome to
 * MonetisationEvents as a response code, a debug message and a JSON string. Catalogue,
 * owned-purchase and history queries each run two chained asynchronous requests, INAPP first and
 * then SUBS, and report once after the second. availableProducts, keyed by SKU, supplies
 * SkuDetails for launching purchases and prices for every transaction. availablePurchases, keyed
 * by purchase token, supplies the purchases that consume and acknowledge act on, and
 * currentPurchase carries one of them from the request to its callback. initialise must come
 * first, queryInventory before purchaseProduct, and a purchase query or update before consume or
 * acknowledge.
 */
package com.calranor.orion.monetisationcore.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;
import com.calranor.orion.monetisationcore.product.GoogleProduct;
import com.calranor.orion.monetisationcore.transaction.GoogleTransaction;
import com.calranor.orion.monetisationcore.validation.GoogleHoustonValidation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Keeps all store state in memory, so after a restart nothing is known until the queries are run
 * again.
 */
public class GoogleBillingService implements IBillingService {

    /**
     * Receives every result; set by the constructor and nulled by finalise.
     */
    private MonetisationEvents monetisationEvents;

    /**
     * Built in initialise; every query, purchase, consume and acknowledge path dereferences it, so
     * none of them can run before initialise.
     */
    private BillingClient billingClient;
    /**
     * Needed by launchBillingFlow, which shows the purchase screen over this activity.
     */
    private Activity mainActivity;

    // Purchase in current progress
    private Purchase currentPurchase;

    /**
     * Entries are only ever added, and the first SkuDetails stored for a SKU is kept, so later
     * queries do not refresh prices.
     */
    private Hashtable<String, SkuDetails> availableProducts = new Hashtable<String, SkuDetails>();
    /**
     * Filled from queryPurchases and onPurchasesUpdated; an entry is removed only inside a consume
     * or acknowledge callback, through GetGoogleTransactionAfterPurchase.
     */
    private Hashtable<String, Purchase> availablePurchases = new Hashtable<String, Purchase>();

    /**
     * Rebuilt on each queryPurchases call; keyed by token, so a purchase returned twice appears
     * once in the reported JSON.
     */
    private Hashtable<String, GoogleTransaction> transactionPurchases = new Hashtable<String, GoogleTransaction>();

    /**
     * Cleared at the start of queryPurchaseHistory and appended to without de-duplication by both
     * the INAPP and the SUBS response.
     */
    private ArrayList<GoogleTransaction> transactionHistory = new ArrayList<>();

    // Sent as the obfuscated account id when launching the billing flow
    private String applicationUsername;

    /**
     * The account id starts null, so purchases launched before setApplicationUsername carry no
     * account id.
     */
    public GoogleBillingService(MonetisationEvents listener) {
        this.monetisationEvents = listener;
        this.applicationUsername = null;
    }

    /**
     * One worker thread, so validation tasks run one after another in the order they were
     * submitted and off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Builds the transaction for currentPurchase, priced from its first SKU ("" when it has no SKU
     * or the SKU is not in the catalogue). It drops the purchase from availablePurchases and
     * clears currentPurchase. This happens whatever the callback's response code was. Returns null
     * when no purchase is in progress.
     */
    private GoogleTransaction GetGoogleTransactionAfterPurchase() {
        GoogleTransaction googleTransaction = null;
        if (currentPurchase != null) {
            String productId = "";
            if (currentPurchase.getSkus() != null && currentPurchase.getSkus().size() > 0) {
                productId = currentPurchase.getSkus().get(0);
            }
            googleTransaction = new GoogleTransaction(currentPurchase, getPriceBySku(productId));
            availablePurchases.remove(currentPurchase.getPurchaseToken());
            currentPurchase = null;
        }
        return googleTransaction;
    }

    /*
     * BillingClientStateListener
     */

    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Utils.Log("[onBillingSetupFinished] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage());
            monetisationEvents.OnInitialisedListener(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }

        // A lost connection is reported through the initialisation listener with code -1, so the
        // caller sees it like a failed setup; nothing here reconnects.
        @Override
        public void onBillingServiceDisconnected() {
            int responseCode = -1;
            String debugMessage = "Billing Service Disconnected";
            Utils.Log("[onBillingServiceDisconnected] ResponseCode: " + responseCode + " DebugMessage: " + debugMessage);
            monetisationEvents.OnInitialisedListener(responseCode, debugMessage);
        }
    };
    /*
     * IBillingService methods
     */

    @Override
    public void initialise(Activity mainActivity) {
        this.mainActivity = mainActivity;

        // The updates listener must be attached before build so results of the billing flow reach
        // onPurchasesUpdated. enablePendingPurchases lets purchases that are not yet paid arrive
        // too.
        billingClient = BillingClient.newBuilder(mainActivity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // Connection is asynchronous: isStoreAvailable stays false until onBillingSetupFinished
        // has run with success.
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Nulls every collection without recreating them, so this instance cannot be initialised or
     * used again; create a new service instead.
     */
    @Override
    public void finalise() {
        Utils.Log("[finalise] Ending the connection with the billing client API");
        if (billingClient != null) {
            billingClient.endConnection();
        }
        this.monetisationEvents = null;
        this.mainActivity = null;
        this.billingClient = null;
        this.currentPurchase = null;
        this.availableProducts = null;
        this.availablePurchases = null;
        this.transactionHistory = null;
        this.transactionPurchases = null;
        this.applicationUsername = null;
    }

    @Override
    public boolean isStoreAvailable() {
        return billingClient.isReady();
    }

    @Override
    public boolean isSubscriptionSupported() {
        // The result of a local capability check is turned into a boolean: only the OK response
        // code counts as supported.
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /*
     * SkuDetailsResponseListener
     */

    private final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        // Final stage of queryInventory: it reports the whole accumulated catalogue, including
        // earlier queries, not just this response, and the response code passed on is that of the
        // SUBS request only.
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            Utils.Log("[onSkuDetailsResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " SkuDetails: " + skuDetailsList);
            updateAvailableProducts(skuDetailsList);
            monetisationEvents.OnInventoryReceivedListener(billingResult.getResponseCode(), billingResult.getDebugMessage(), ConvertProductsToJsonString(getAvailableProducts()));
        }
    };

    @Override
    public void queryInventory(final List<String> productIds) {
        // The INAPP response is merged and only logged, and then the same IDs are queried as SUBS.
        // For example, with IDs ["a","b"] where "a" is in-app and "b" a subscription, the first
        // response adds "a", the second adds "b", and the event carries both.
        queryInventory(productIds, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Utils.Log("[onSkuDetailsResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " SkuDetails: " + skuDetailsList);
                updateAvailableProducts(skuDetailsList);
                queryInventory(productIds, BillingClient.SkuType.SUBS, skuDetailsResponseListener);
            }
        });
    }

    /**
     * The same ID list is sent for both types; the store returns details only for IDs of the
     * requested type.
     */
    private void queryInventory(final List<String> productIds, String billingType, SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(productIds).setType(billingType);
        billingClient.querySkuDetailsAsync(paramsBuilder.build(), listener);
    }

    /*
     * PurchasesResponseListener
     */

    private final PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
        // Final stage of queryPurchases, reporting INAPP and SUBS owned purchases together with
        // the SUBS response code.
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            Utils.Log("[onQueryPurchasesResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " Purchases: " + purchases);
            updatePurchasesInAvailableProducts(purchases);
            for (Purchase purchase : purchases) {
                transactionPurchases.put(purchase.getPurchaseToken(), new GoogleTransaction(purchase, getPriceBySku(purchase)));
            }
            monetisationEvents.OnPurchasesListener(billingResult.getResponseCode(), billingResult.getDebugMessage(), ConvertTransactionsToJsonString(getTransactionPurchases()));
        }
    };

    @Override
    public void queryPurchases() {
        // Cleared first so that purchases no longer owned drop out of the report;
        // availablePurchases is not cleared and keeps older entries.
        transactionPurchases.clear();
        queryPurchases(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                Utils.Log("[onQueryPurchasesResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " Purchases: " + purchases);
                updatePurchasesInAvailableProducts(purchases);
                for (Purchase purchase : purchases) {
                    // Each owned purchase is also added to availablePurchases by the call above,
                    // making it available to consume or acknowledge by its token.
                    transactionPurchases.put(purchase.getPurchaseToken(), new GoogleTransaction(purchase, getPriceBySku(purchase)));
                }
                queryPurchases(BillingClient.SkuType.SUBS, purchasesResponseListener);
            }
        });
    }

    /**
     * Results arrive on the listener; the INAPP listener chains into the SUBS request.
     */
    private void queryPurchases(String billingType, final PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(billingType, listener);
    }

    /*
     * PurchaseHistoryResponseListener
     */

    private final PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
        // Final stage of queryPurchaseHistory, reporting the records of both requests with the
        // SUBS response code.
        @Override
        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
            Utils.Log("[onPurchaseHistoryResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " PurchaseHistory: " + purchaseHistoryRecords);
            updatePurchaseHistory(purchaseHistoryRecords);
            monetisationEvents.OnPurchaseHistoryListener(billingResult.getResponseCode(), billingResult.getDebugMessage(), ConvertTransactionsToJsonString(transactionHistory));
        }
    };

    @Override
    public void queryPurchaseHistory() {
        // Cleared before the first request so the two responses build one fresh list.
        transactionHistory.clear();
        queryPurchaseHistory(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                Utils.Log("[onPurchaseHistoryResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " PurchaseHistory: " + purchaseHistoryRecords);
                updatePurchaseHistory(purchaseHistoryRecords);
                // History records may name SKUs absent from availableProducts; their price is then
                // "".
                queryPurchaseHistory(BillingClient.SkuType.SUBS, purchaseHistoryResponseListener);
            }
        });
    }

    private void queryPurchaseHistory(String billingType, final PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(billingType, listener);
    }

    @Override
    public void queryPendingPurchases() {
        // Makes no store call and always reports code 0 with an empty message. The list is every
        // purchase held in availablePurchases, whatever its purchase state.
        monetisationEvents.OnPendingPurchasesListener(0, "", ConvertTransactionsToJsonString(getAvailablePurchases()));
    }

    /*
     * PurchasesUpdatedListener
     */

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // Receives results of launched billing flows and other purchase updates. purchases may be
        // null, for example on cancellation, and then the event carries "[]" with the store's
        // response code.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Utils.Log("[onPurchasesUpdated] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " Purchases: " + purchases);
            ArrayList<GoogleTransaction> googleTransactions = new ArrayList<>();
            if (purchases != null) {
                // Stored by token so the caller can later consume or acknowledge them.
                updatePurchasesInAvailableProducts(purchases);
                for (Purchase purchase : purchases) {
                    Utils.Log("[onPurchasesUpdated] JSON: " + purchase.getOriginalJson());
                    googleTransactions.add(new GoogleTransaction(purchase, getPriceBySku(purchase)));
                }
            }
            monetisationEvents.OnProductPurchasedListener(billingResult.getResponseCode(),
                    billingResult.getDebugMessage(),
                    ConvertTransactionsToJsonString(googleTransactions));
        }
    };

    @Override
    public void purchaseProduct(String productId) {
        // The SKU must already be in the catalogue, so queryInventory has to finish before a
        // purchase can start.
        if (availableProducts.containsKey(productId)) {
            purchaseProduct(availableProducts.get(productId));
        } else {
            String debugMessage = "Product not found for productId/Sku: " + productId + ". Make sure you call QueryInventory() first.";
            Utils.LogWarning(debugMessage);
            // Failure payload is "" rather than a JSON array.
            monetisationEvents.OnProductPurchasedListener(BillingClient.BillingResponseCode.ERROR, debugMessage, "");
        }
    }

    private void purchaseProduct(SkuDetails skuDetails) {
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(applicationUsername);
        // This result only says whether the purchase screen opened; the purchase outcome arrives
        // later in onPurchasesUpdated, so nothing is reported here on OK.
        BillingResult responseCode = billingClient.launchBillingFlow(mainActivity, billingFlowParamsBuilder.build());
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Utils.LogWarning("Failed to launch billing flow for productId/Sku: " + skuDetails.getSku() + " Error:" + responseCode.getDebugMessage());
            monetisationEvents.OnProductPurchasedListener(responseCode.getResponseCode(), responseCode.getDebugMessage(), "");
        }
    }

    /*
     * ConsumeResponseListener
     */

    private final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        // The transaction is taken from currentPurchase and removed from availablePurchases even
        // when consumption failed, so retrying needs queryPurchases to load the purchase again.
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Utils.Log("[onConsumeResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage() + " PurchaseToken: " + purchaseToken);
            GoogleTransaction googleTransaction = GetGoogleTransactionAfterPurchase();
            monetisationEvents.OnProductConsumedListener(billingResult.getResponseCode(), billingResult.getDebugMessage(), purchaseToken, googleTransaction.toJson().toString());
        }
    };

    @Override
    public void consumePurchase(String transactionId) {
        // transactionId is a purchase token, the key of availablePurchases.
        if (availablePurchases.containsKey(transactionId)) {
            // Set before the asynchronous call because the callback reads it. Only one purchase is
            // held, so each consume or acknowledge should wait for its callback before the next
            // starts.
            currentPurchase = availablePurchases.get(transactionId);
            consumePurchase(Objects.requireNonNull(currentPurchase));
        } else {
            String debugMessage = "Purchase not found to be consumed for transactionId: " + transactionId;
            Utils.LogWarning(debugMessage);
            monetisationEvents.OnProductConsumedListener(BillingClient.BillingResponseCode.ERROR, debugMessage, "", "");
        }
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /*
     * AcknowledgePurchaseResponseListener
     */

    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        // As with consumption, the purchase leaves availablePurchases whatever the response code.
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Utils.Log("[onAcknowledgePurchaseResponse] ResponseCode: " + billingResult.getResponseCode() + " DebugMessage: " + billingResult.getDebugMessage());
            GoogleTransaction googleTransaction = GetGoogleTransactionAfterPurchase();
            monetisationEvents.OnTransactionFinishedListener(billingResult.getResponseCode(), billingResult.getDebugMessage(), googleTransaction.toJson().toString());
        }
    };

    @Override
    public void acknowledgePurchase(String transactionId) {
        if (availablePurchases.containsKey(transactionId)) {
            currentPurchase = availablePurchases.get(transactionId);
            acknowledgePurchase(Objects.requireNonNull(currentPurchase));
        } else {
            String debugMessage = "Purchase not found to be acknowledge for transactionId: " + transactionId;
            Utils.LogWarning(debugMessage);
            monetisationEvents.OnTransactionFinishedListener(BillingClient.BillingResponseCode.ERROR, debugMessage, "");
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        String errorMessage = null;
        // Only a PURCHASED, not yet acknowledged purchase reaches the store. A pending or already
        // acknowledged one fails at once with ERROR, and the purchase stays in availablePurchases.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                errorMessage = "Purchase of the transactionId: " + purchase.getPurchaseToken() + " was already acknowledge";
            }
        } else {
            errorMessage = "Purchase of the transactionId: " + purchase.getPurchaseToken() + " is at state " + purchase.getPurchaseState();
        }
        if (errorMessage != null) {
            Utils.LogWarning(errorMessage);
            monetisationEvents.OnTransactionFinishedListener(BillingClient.BillingResponseCode.ERROR, errorMessage, "");
            // Cleared here because no callback will run to clear it.
            currentPurchase = null;
        }
    }

    @Override
    public void validatePurchase(String token, String signature, String productId, String language, String country) {
        // Each validation becomes a task on the single worker thread and is handed the events
        // listener.
        executor.execute(new GoogleHoustonValidation(token, signature, productId, language, country, monetisationEvents));
    }

    @Override
    public void setApplicationUsername(String customer) {
        // Read when a billing flow is launched, so it affects only purchases started after this
        // call.
        applicationUsername = customer;
        Utils.Log("setApplicationUsername = " + applicationUsername);
    }

    /*
     * Private methods
     */

    private void updateAvailableProducts(List<SkuDetails> skuDetailsList) {
        // A null list, which a failed query can deliver, is ignored.
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                Utils.Log("[SkuDetails] JSON: " + skuDetails.getOriginalJson());
                // The first entry for a SKU wins. For example, if the INAPP and SUBS responses
                // both return SKU "x", the INAPP details are kept.
                if (!availableProducts.containsKey(skuDetails.getSku())) {
                    availableProducts.put(skuDetails.getSku(), skuDetails);
                }
            }
        }
    }

    private void updatePurchasesInAvailableProducts(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                Utils.Log("[Purchase] JSON: " + purchase.getOriginalJson());
                // A later copy with the same token does not replace the stored one, even when its
                // purchase state differs.
                if (!availablePurchases.containsKey(purchase.getPurchaseToken())) {
                    availablePurchases.put(purchase.getPurchaseToken(), purchase);
                }
            }
        }
    }

    /**
     * Hashtable iteration order is unspecified, so the JSON array order need not match the
     * requested IDs.
     */
    private ArrayList<GoogleProduct> getAvailableProducts() {
        ArrayList<GoogleProduct> googleProducts = new ArrayList<>();
        for (String productId : availableProducts.keySet()) {
            SkuDetails skuDetails = availableProducts.get(productId);
            // Values are never null here because Hashtable rejects null values; requireNonNull
            // only satisfies the type check.
            googleProducts.add(new GoogleProduct(Objects.requireNonNull(skuDetails)));
        }
        return googleProducts;
    }

    /**
     * Converts the stored purchases to transactions each time it is called, pricing each from the
     * current catalogue.
     */
    private ArrayList<GoogleTransaction> getAvailablePurchases() {
        ArrayList<GoogleTransaction> googleTransactions = new ArrayList<>();
        for (String transactionId : availablePurchases.keySet()) {
            Purchase purchase = availablePurchases.get(transactionId);
            googleTransactions.add(new GoogleTransaction(Objects.requireNonNull(purchase), getPriceBySku(purchase)));
        }
        return googleTransactions;
    }

    /**
     * Returns the transactions built by the last queryPurchases, in Hashtable order.
     */
    private ArrayList<GoogleTransaction> getTransactionPurchases() {
        ArrayList<GoogleTransaction> googleTransactions = new ArrayList<>();
        for (String purchaseToken : transactionPurchases.keySet()) {
            googleTransactions.add(transactionPurchases.get(purchaseToken));
        }
        return googleTransactions;
    }

    /**
     * Records are appended without checking tokens, so repeated responses would add the same
     * record twice.
     */
    private void updatePurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecords) {
        if (purchaseHistoryRecords != null) {
            for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecords) {
                Utils.Log("[PurchaseHistoryRecord] JSON: " + purchaseHistoryRecord.getOriginalJson());
                transactionHistory.add(new GoogleTransaction(purchaseHistoryRecord, getPriceBySku(purchaseHistoryRecord)));
            }
        }
    }

    /**
     * The price is the catalogue's current price for the first SKU, not necessarily what was paid,
     * and "" when the record has no SKUs.
     */
    private String getPriceBySku(PurchaseHistoryRecord purchaseHistoryRecord) {
        if (purchaseHistoryRecord.getSkus() != null && purchaseHistoryRecord.getSkus().size() > 0) {
            return getPriceBySku(purchaseHistoryRecord.getSkus().get(0));
        }
        return "";
    }

    /**
     * Same rule for a live purchase: only the first SKU is priced; extra SKUs in a multi-SKU
     * purchase do not affect the price.
     */
    private String getPriceBySku(Purchase purchase) {
        if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
            return getPriceBySku(purchase.getSkus().get(0));
        }
        return "";
    }

    /**
     * Returns "" when queryInventory has not run or did not return this SKU, so transactions can
     * carry an empty price.
     */
    private String getPriceBySku(String productId) {
        if (availableProducts.containsKey(productId)) {
            return Objects.requireNonNull(availableProducts.get(productId)).getPrice();
        }
        return "";
    }

    /**
     * Each product serialises itself; an empty list gives "[]".
     */
    private String ConvertProductsToJsonString(ArrayList<GoogleProduct> googleProducts) {
        JSONArray array = new JSONArray();
        for (GoogleProduct googleProduct : googleProducts) {
            array.put(googleProduct.toJson());
        }
        return array.toString();
    }

    /**
     * Shared by purchase, history, pending and update events; an empty list gives "[]".
     */
    private String ConvertTransactionsToJsonString(ArrayList<GoogleTransaction> googleTransactions) {
        JSONArray array = new JSONArray();
        for (GoogleTransaction googleTransaction : googleTransactions) {
            array.put(googleTransaction.toJson());
        }
        return array.toString();
    }
}
