/*
 * Adapts the Amazon in-app purchasing SDK to IBillingService, turning each asynchronous SDK
 * response into a MonetisationEvents callback that carries a status ordinal, a status name and a
 * JSON payload. initialise registers one listener and requests user data, and the user data
 * response raises OnInitialisedListener. Products returned by queryInventory are cached by SKU,
 * and purchaseProduct only proceeds for cached SKUs, so inventory must be queried first. Receipts
 * from purchase and purchase-update responses are held by receipt ID until consumePurchase or
 * acknowledgePurchase reports fulfillment and drops them. finalise nulls the callbacks, activity,
 * user data and both maps.
 */
package com.calranor.orion.monetisationcore.billing;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;
import com.calranor.orion.monetisationcore.product.AmazonProduct;
import com.calranor.orion.monetisationcore.transaction.AmazonTransaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

public class AmazonBillingService implements IBillingService {

    private Activity mainActivity;
    private MonetisationEvents monetisationEvents;
    /**
     * Product cache keyed by SKU, replaced as a whole on each successful product data response;
     * purchaseProduct and getPriceBySku read it.
     */
    private Hashtable<String, Product> availableProducts = new Hashtable<>();
    /**
     * Receipts awaiting fulfillment, keyed by receipt ID; purchase responses and purchase updates
     * add to it, and consume or acknowledge removes one entry each.
     */
    private Hashtable<String, Receipt> availablePurchases = new Hashtable<>();
    /**
     * Records which query issued the latest getPurchaseUpdates so the single updates callback can
     * route its result; only the latest value counts, so if both queries are issued before any
     * response arrives, both responses go to the later query's event.
     */
    private QueryPurchaseType queryPurchaseType;
    /**
     * Set only on a successful user data response; otherwise it stays null and is passed as is to
     * the transactions built in consume and acknowledge.
     */
    private UserData userData;

    public AmazonBillingService(MonetisationEvents monetisationEvents) {
        this.monetisationEvents = monetisationEvents;
    }

    @Override
    public boolean isStoreAvailable() {
        return true;
    }

    @Override
    public boolean isSubscriptionSupported() {
        return true;
    }

    @Override
    public void initialise(Activity activity) {
        Utils.Log("[initialise] IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);

        mainActivity = activity;
        // The listener is registered before getUserData so the user data response, and every later
        // response, has somewhere to arrive.
        PurchasingService.registerListener(mainActivity.getApplicationContext(), getPurchaseListener());
        PurchasingService.getUserData();
    }

    @Override
    public void finalise() {
        Utils.Log("[finalise] Ending the connection with the billing client API");

        monetisationEvents = null;
        mainActivity = null;
        userData = null;
        availableProducts = null;
        availablePurchases = null;
    }

    @Override
    public void queryInventory(List<String> productSkus) {
        // The HashSet drops duplicate SKUs; the result comes back through onProductDataResponse
        // rather than from this call.
        PurchasingService.getProductData(new HashSet<>(productSkus));
    }

    @Override
    public void queryPurchases() {
        queryPurchaseType = QueryPurchaseType.All;
        // Passing true asks the SDK for all purchase updates rather than only those since the
        // previous request.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void queryPurchaseHistory() {
        // Answered synchronously with NOT_SUPPORTED and an empty payload; no SDK request is made.
        monetisationEvents.OnPurchaseHistoryListener(AmazonRequestStatus.NOT_SUPPORTED.ordinal(), AmazonRequestStatus.NOT_SUPPORTED.name(), "");
    }

    @Override
    public void queryPendingPurchases() {
        queryPurchaseType = QueryPurchaseType.Pending;
        // Passing false asks only for updates since the previous request; the result is routed to
        // OnPendingPurchasesListener.
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    public void purchaseProduct(String productSku) {
        // Only SKUs from the last successful inventory response can be bought; otherwise failure
        // is reported at once with an empty payload.
        if (availableProducts.containsKey(productSku)) {
            PurchasingService.purchase(productSku);
        } else {
            Utils.LogWarning("Product not found for productId/Sku: " + productSku + ". Make sure you call QueryInventory() first.");
            monetisationEvents.OnProductPurchasedListener(AmazonRequestStatus.FAILED.ordinal(), AmazonRequestStatus.FAILED.name(), "");
        }
    }

    @Override
    public void setApplicationUsername(String applicationUsername) {
        // NOT USED
    }

    @Override
    public void consumePurchase(String transactionId) {
        // Keys are receipt IDs, so the transactionId must be a receipt ID from an earlier purchase
        // response or purchase update.
        if (availablePurchases.containsKey(transactionId)) {
            Receipt receipt = availablePurchases.get(transactionId);
            // The transaction is built before removal, using the stored user data and the cached
            // price, which is an empty string if the SKU is not cached.
            AmazonTransaction amazonTransaction = new AmazonTransaction(receipt, userData, getPriceBySku(receipt.getSku()));

            // Remove the entry from the list
            availablePurchases.remove(transactionId);

            // Removing the receipt first means a second consume of the same ID takes the failed
            // branch, while the SDK is told FULFILLED only once.
            PurchasingService.notifyFulfillment(transactionId, FulfillmentResult.FULFILLED);
            monetisationEvents.OnProductConsumedListener(AmazonRequestStatus.SUCCESSFUL.ordinal(), AmazonRequestStatus.SUCCESSFUL.name(), transactionId, amazonTransaction.toJson().toString());
        } else {
            Utils.LogWarning("Purchase not found to be consumed for transactionId: " + transactionId);
            monetisationEvents.OnProductConsumedListener(AmazonRequestStatus.FAILED.ordinal(), AmazonRequestStatus.FAILED.name(), "", "");
        }
    }

    @Override
    public void acknowledgePurchase(String transactionId) {
        if (availablePurchases.containsKey(transactionId)) {
            Receipt receipt = availablePurchases.get(transactionId);
            AmazonTransaction amazonTransaction = new AmazonTransaction(receipt, userData, getPriceBySku(receipt.getSku()));

            // Remove the entry from the list
            availablePurchases.remove(transactionId);

            // Same steps as consumePurchase; the two differ only in which event fires and in that
            // the consumed event also carries the transactionId.
            PurchasingService.notifyFulfillment(transactionId, FulfillmentResult.FULFILLED);
            monetisationEvents.OnTransactionFinishedListener(AmazonRequestStatus.SUCCESSFUL.ordinal(), AmazonRequestStatus.SUCCESSFUL.name(), amazonTransaction.toJson().toString());
        } else {
            Utils.LogWarning("Purchase not found to be acknowledge for transactionId: " + transactionId);
            monetisationEvents.OnTransactionFinishedListener(AmazonRequestStatus.FAILED.ordinal(), AmazonRequestStatus.FAILED.name(), "");
        }
    }

    @Override
    public void validatePurchase(String idTokenPurchase, String developerPayload, String receiptPurchase, String signaturePurchase, String userID) {
        // NOT USED
    }

    /******************************* PRIVATE *********************************/

    private String getPriceBySku(String sku) {
        // The null check covers calls after finalise; an unknown SKU or a nulled map yields an
        // empty price.
        if (availableProducts != null && availableProducts.containsKey(sku)) {
            return Objects.requireNonNull(availableProducts.get(sku)).getPrice();
        }

        return "";
    }

    /**
     * Serialises each product's toJson into one JSON array; an empty list gives "[]".
     */
    private String ConvertProductsToJsonString(ArrayList<AmazonProduct> products) {
        JSONArray array = new JSONArray();
        for (AmazonProduct prod : products) {
            array.put(prod.toJson());
        }
        return array.toString();
    }

    /**
     * Same as the product conversion but for transactions; a purchase response always passes a
     * one-element list.
     */
    private String ConvertTransactionsToJsonString(ArrayList<AmazonTransaction> amazonTransactions) {
        JSONArray array = new JSONArray();
        for (AmazonTransaction trans : amazonTransactions) {
            array.put(trans.toJson());
        }
        return array.toString();
    }

    private enum AmazonRequestStatus {
        /**
         * Ordinals 0, 1 and 2 are sent as status codes, so reordering these constants changes the
         * codes listeners receive.
         */
        SUCCESSFUL,

        FAILED,

        /* QueryPurchaseHistory -> amazon does not support it */
        NOT_SUPPORTED
    }

    private enum QueryPurchaseType {
        /* queryPurchases */
        All,

        /* queryPendingPurchases */
        Pending
    }

    private PurchasingListener getPurchaseListener() {
        return new PurchasingListener() {

            @Override
            public void onUserDataResponse(final UserDataResponse response) {
                Utils.Log("[onUserDataResponse] requestStatus: " + response.getRequestStatus());

                // OnInitialisedListener fires whatever the status, passing the SDK's own status
                // ordinal and name, so listeners must check it.
                if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
                    userData = response.getUserData();
                }

                monetisationEvents.OnInitialisedListener(response.getRequestStatus().ordinal(), response.getRequestStatus().name());
            }

            @Override
            public void onProductDataResponse(final ProductDataResponse productDataResponse) {
                Utils.Log("[onProductDataResponse] requestStatus: " + productDataResponse.getRequestStatus());

                String jsonInventoryData = "";

                if (productDataResponse.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
                    // A copy of the SDK map replaces the old cache; a failed response leaves the
                    // previous cache untouched.
                    availableProducts = new Hashtable<>(productDataResponse.getProductData());

                    ArrayList<AmazonProduct> amazonProducts = new ArrayList<>();
                    for (Map.Entry<String, Product> entry : productDataResponse.getProductData().entrySet()) {
                        amazonProducts.add(new AmazonProduct(entry.getValue()));
                    }

                    jsonInventoryData = ConvertProductsToJsonString(amazonProducts);
                }

                // On any unsuccessful status the payload is an empty string rather than an empty
                // array.
                monetisationEvents.OnInventoryReceivedListener(productDataResponse.getRequestStatus().ordinal(), productDataResponse.getRequestStatus().name(), jsonInventoryData);
            }

            @Override
            public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
                Utils.Log("[onPurchaseResponse] requestStatus: " + purchaseResponse.getRequestStatus());

                String jsonPurchaseData = "";

                if (purchaseResponse.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                    // Storing the receipt is what lets a later consume or acknowledge find it by
                    // receipt ID.
                    availablePurchases.put(purchaseResponse.getReceipt().getReceiptId(), purchaseResponse.getReceipt());

                    ArrayList<AmazonTransaction> amazonTransactions = new ArrayList<>();
                    // Uses the user data attached to this response, not the stored field, so the
                    // payload has user data even if initial user data failed.
                    amazonTransactions.add(new AmazonTransaction(purchaseResponse.getReceipt(), purchaseResponse.getUserData(), getPriceBySku(purchaseResponse.getReceipt().getSku())));
                    jsonPurchaseData = ConvertTransactionsToJsonString(amazonTransactions);
                }

                monetisationEvents.OnProductPurchasedListener(purchaseResponse.getRequestStatus().ordinal(), purchaseResponse.getRequestStatus().name(), jsonPurchaseData);
            }

            @Override
            public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
                Utils.Log("[onPurchaseUpdatesResponse] requestStatus: " + purchaseUpdatesResponse.getRequestStatus());

                String jsonPurchaseData = "";

                if (purchaseUpdatesResponse.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {

                    ArrayList<AmazonTransaction> amazonTransactions = new ArrayList<>();

                    for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        // An existing entry is kept, but every receipt is still reported, so
                        // purchases already held appear again in the payload.
                        if (!availablePurchases.containsKey(receipt.getReceiptId())) {
                            availablePurchases.put(receipt.getReceiptId(), receipt);
                        }

                        amazonTransactions.add(new AmazonTransaction(receipt, purchaseUpdatesResponse.getUserData(), getPriceBySku(receipt.getSku())));
                    }

                    jsonPurchaseData = ConvertTransactionsToJsonString(amazonTransactions);
                }

                // The routing uses whatever type was set most recently, not the type active when
                // this particular request was issued.
                switch (queryPurchaseType) {
                    case All:
                        monetisationEvents.OnPurchasesListener(purchaseUpdatesResponse.getRequestStatus().ordinal(), purchaseUpdatesResponse.getRequestStatus().name(), jsonPurchaseData);
                        break;
                    case Pending:
                        monetisationEvents.OnPendingPurchasesListener(purchaseUpdatesResponse.getRequestStatus().ordinal(), purchaseUpdatesResponse.getRequestStatus().name(), jsonPurchaseData);
                        break;
                }
            }
        };
    }
}
