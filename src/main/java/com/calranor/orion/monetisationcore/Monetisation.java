/*
 * Wraps one billing backend behind methods with a Native prefix, each forwarding its arguments to
 * the IBillingService picked at construction. The two-argument constructor picks
 * AmazonBillingService when isAmazon is true and GoogleBillingService otherwise, while the
 * one-argument constructor always picks GoogleBillingService. Results go to the MonetisationEvents
 * passed in. If that is null, they go to an adapter that relays each listener call to a static
 * native method. NativeEnableDebug sets a static logging flag in Utils, so it affects every
 * instance.
 */
package com.calranor.orion.monetisationcore;

import android.app.Activity;

import com.calranor.orion.monetisationcore.billing.AmazonBillingService;
import com.calranor.orion.monetisationcore.billing.GoogleBillingService;
import com.calranor.orion.monetisationcore.billing.IBillingService;

import java.util.Arrays;

public class Monetisation {
    /**
     * Set once in a constructor and never replaced, so every Native method on an instance reaches
     * the same backend.
     */
    private final IBillingService billingService;

    public Monetisation(MonetisationEvents events) {
        // A null events argument sends every result to the static native callbacks instead of to
        // Java code.
        if(events == null) {
            events = createMonetisationEventsForNative();
        }

        this.billingService = new GoogleBillingService(events);
    }

    public Monetisation(MonetisationEvents events, boolean isAmazon) {
        if(events == null) {
            events = createMonetisationEventsForNative();
        }

        if(isAmazon) {
            billingService = new AmazonBillingService(events);
        } else {
            billingService = new GoogleBillingService(events);
        }
    }

    public void NativeEnableDebug(boolean isDebug) {
        // The flag is static in Utils, so it changes logging for all Monetisation instances.
        Utils.setEnableDebug(isDebug);
    }

    public void NativeInitialise(Activity activity) {
        billingService.initialise(activity);
    }

    public void NativeFinalise() {
        billingService.finalise();
    }

    public boolean NativeIsStoreAvailable() {
        return billingService.isStoreAvailable();
    }

    public boolean NativeIsSubscriptionSupported() {
        return billingService.isSubscriptionSupported();
    }

    /**
     * Arrays.asList wraps the array in a fixed-size list view; a null skuList throws
     * NullPointerException here.
     */
    public void NativeQueryInventory(String[] skuList) {
        billingService.queryInventory(Arrays.asList(skuList));
    }

    public void NativeQueryPendingPurchases() {
        billingService.queryPendingPurchases();
    }

    public void NativeQueryPurchases() {
        billingService.queryPurchases();
    }

    public void NativeQueryPurchaseHistory() {
        billingService.queryPurchaseHistory();
    }

    public void NativePurchaseProduct(String skuId) {
        billingService.purchaseProduct(skuId);
    }

    public void NativeConsumePurchase(String purchaseToken) {
        billingService.consumePurchase(purchaseToken);
    }

    public void NativeAcknowledgePurchase(String purchaseToken) {
        billingService.acknowledgePurchase(purchaseToken);
    }
    
    /**
     * All five strings are passed to the backend unchanged; checking them is left to the billing
     * service.
     */
    public void NativeValidatePurchase(String orderId, String packageName, String skuId, String purchaseToken, String uncryptedData) {
        billingService.validatePurchase(orderId, packageName, skuId, purchaseToken, uncryptedData);
    }

    public void NativeSetApplicationUsername(String applicationUsername){
        billingService.setApplicationUsername(applicationUsername);
    }

    /**
     * Each listener method maps one-to-one onto the native method with the same base name, keeping
     * the order of its arguments.
     */
    private MonetisationEvents createMonetisationEventsForNative() {
        return new MonetisationEvents() {
            @Override
            public void OnInitialisedListener(int code, String data) {
                OnInitialised(code, data);
            }

            @Override
            public void OnInventoryReceivedListener(int code, String skuDetailsJSON, String purchasesJSON) {
                OnInventoryReceived(code, skuDetailsJSON, purchasesJSON);
            }

            @Override
            public void OnPurchaseHistoryListener(int code, String skuDetailsJSON, String purchasesJSON) {
                OnPurchaseHistory(code, skuDetailsJSON, purchasesJSON);
            }

            @Override
            public void OnProductPurchasedListener(int code, String purchaseJSON, String extraData) {
                OnProductPurchased(code, purchaseJSON, extraData);
            }

            @Override
            public void OnTransactionFinishedListener(int code, String message, String extraData) {
                // Arguments are matched by position, so message lands in the parameter the native
                // side names productID.
                OnTransactionFinished(code, message, extraData);
            }

            @Override
            public void OnProductConsumedListener(int code, String productID, String status, String purchaseToken) {
                OnProductConsumed(code, productID, status, purchaseToken);
            }

            @Override
            public void OnPendingPurchasesListener(int code, String productInfoJSON, String extraData) {
                OnPendingPurchases(code, productInfoJSON, extraData);
            }

            @Override
            public void OnPurchasesListener(int code, String productInfoJSON, String extraData) {
                OnPurchases(code, productInfoJSON, extraData);
            }

            @Override
            public void OnValidatePurchaseListener(int code, String productInfoJSON, String extraData) {
                // extraData lands in the parameter the native side names validationStatus, since
                // matching is by position.
                OnValidatePurchase(code, productInfoJSON, extraData);
            }
        };
    }

    /**
     * These static natives must be bound by a loaded native library; calling one before that
     * throws UnsatisfiedLinkError.
     */
    public static native void OnInitialised(int code, String message);

    public static native void OnInventoryReceived(int code, String skuDetailsJSON, String purchasesJSON);

    public static native void OnPurchaseHistory(int code, String skuDetailsJSON, String purchasesJSON);

    public static native void OnProductPurchased(int code, String purchaseJSON, String extraData);

    public static native void OnTransactionFinished(int code, String productID, String extraData);

    public static native void OnProductConsumed(int code, String productID, String status, String purchaseToken);

    public static native void OnPendingPurchases(int code, String productInfoJSON, String extraData);

    public static native void OnPurchases(int code, String productInfoJSON, String extraData);

    public static native void OnValidatePurchase(int code, String productInfoJSON, String validationStatus);
}
