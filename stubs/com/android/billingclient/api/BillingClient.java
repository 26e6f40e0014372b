// Stand-in for Google Play Billing (com.android.billingclient.api), a store service this machine lacks.
// It connects when the Play Store app is installed on the device. The store's side (its catalog and the
// account's purchases) is empty until a test fills it; a purchase flow completes only on a test's
// answerBillingFlow call. Every answer comes on the main thread, as from the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /**
     * Holds fewer codes than Play Billing, which also defines USER_CANCELED (1) and
     * SERVICE_UNAVAILABLE (2), among others.
     */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The store's catalog: one JSON object per product. Only a test fills it. */
    public static final List<String> storeCatalog = new ArrayList<>();
    /** The account's purchases the store holds; a test's answered flows add to it. */
    public static final List<Purchase> storePurchases = new ArrayList<>();

    private static final List<BillingClient> connectedClients = new ArrayList<>();
    private static BillingClient flowClient;
    private static ProductDetails flowProduct;
    private static String flowAccountId;
    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BillingClientStateListener stateListener;
    private boolean connecting;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.context = context;
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A context, a purchases listener and pending purchases are required.");
            }
            return new BillingClient(context, listener);
        }
    }

    /** The user's answer on the store's purchase screen of the flow in progress. */
    public static void answerBillingFlow(int responseCode) throws JSONException {
        BillingClient client = flowClient;
        if (client == null) {
            throw new IllegalStateException("No billing flow in progress.");
        }
        flowClient = null;
        List<Purchase> purchases = null;
        if (responseCode == BillingResponseCode.OK) {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + (++orders))
                    .put("productIds", new JSONArray().put(flowProduct.getProductId()))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 1)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", flowAccountId)
                    .put("acknowledged", false);
            // No store signing key here: purchases come unsigned.
            Purchase purchase = new Purchase(json.toString(), "");
            storePurchases.add(purchase);
            purchases = Collections.singletonList(purchase);
        }
        List<Purchase> updated = purchases;
        client.main.post(() -> client.purchasesListener.onPurchasesUpdated(result(responseCode, ""), updated));
    }

    /** The store's billing service ends its connections, as when the store app stops. */
    public static void dropServiceConnection() {
        for (BillingClient client : new ArrayList<>(connectedClients)) {
            client.connected = false;
            connectedClients.remove(client);
            client.main.post(client.stateListener::onBillingServiceDisconnected);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        connecting = true;
        main.post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (!storeInstalled()) {
                listener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE, "The Play Store app is not installed."));
                return;
            }
            connected = true;
            connectedClients.add(this);
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connecting = false;
        connected = false;
        connectedClients.remove(this);
    }

    public boolean isReady() {
        return connected;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        }
        // Only "subscriptions" counts as supported here, and every other feature string answers
        // FEATURE_NOT_SUPPORTED. Play Billing instead reports each feature it defines according to
        // the installed Play Store.
        return "subscriptions".equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult answer = result(BillingResponseCode.OK, "");
        if (!connected) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        } else {
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = catalogProduct(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        BillingResult response = answer;
        main.post(() -> listener.onProductDetailsResponse(response, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        BillingResult answer = result(BillingResponseCode.OK, "");
        if (!connected) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        } else {
            for (Purchase purchase : storePurchases) {
                ProductDetails details = catalogProduct(purchase.getProducts().get(0));
                if (details != null && details.getProductType().equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        BillingResult response = answer;
        main.post(() -> listener.onQueryPurchasesResponse(response, found));
    }

    /**
     * Unlike Play Billing, which opens the store's purchase screen over the given activity, this
     * ignores the activity and shows nothing. The flow stays pending until a test calls
     * answerBillingFlow, and a second launch before that replaces the first one's client, product
     * and account id.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParams.get(0);
        String productId = item.productDetails.getProductId();
        ProductDetails product = catalogProduct(productId);
        if (product == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
        }
        if (ProductType.SUBS.equals(product.getProductType())) {
            boolean offerFound = false;
            for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
                offerFound |= offer.getOfferToken().equals(item.offerToken);
            }
            if (!offerFound) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "Offer token does not match the product.");
            }
        }
        for (Purchase purchase : storePurchases) {
            if (purchase.getProducts().contains(productId)) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        flowClient = this;
        flowProduct = product;
        flowAccountId = params.obfuscatedAccountId;
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult answer = finish(params.purchaseToken, true);
        main.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = finish(params.purchaseToken, false);
        main.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** Consumes (removes) or acknowledges the account's purchase with the token. */
    private BillingResult finish(String purchaseToken, boolean consume) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        }
        for (int i = 0; i < storePurchases.size(); i++) {
            Purchase purchase = storePurchases.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                if (consume) {
                    storePurchases.remove(i);
                } else {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                        storePurchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                    } catch (JSONException e) {
                        return result(BillingResponseCode.ERROR, e.getMessage());
                    }
                }
                return result(BillingResponseCode.OK, "");
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
    }

    private static ProductDetails catalogProduct(String productId) {
        for (String json : storeCatalog) {
            try {
                ProductDetails details = new ProductDetails(json);
                if (details.getProductId().equals(productId)) {
                    return details;
                }
            } catch (JSONException ignored) {
                // A malformed catalog entry is not a product.
            }
        }
        return null;
    }

    private boolean storeInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }
}
