/*
 * Wraps the Google Play Billing client for the Unity activity and reports every result to Unity as
 * a JSON string through a BillingListener. initialize stores the account id and listeners and
 * opens a connection. The state callbacks then set ready and, on failure or disconnect, schedule
 * reconnects with a growing delay. requestProducts must run before purchaseProduct, because a
 * purchase can start only for a product whose details it cached. A purchase sets pendingProduct
 * and launches the billing flow, onPurchasesUpdated matches the returned purchases against it, and
 * the caller then passes the type and token back to finishTransaction.
 */
package com.valtavik.googleplay.billing;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener 
{
    public interface ConnectionListener {
        void connectionSuccess();
        void disconnected();
        void connectionFailed(int code, String message);
    }

    public interface BillingListener {
        void invoke(String jsonString);
    }

    /**
     * Filled by requestProducts, keyed by product id, and read by purchaseProduct. Entries are
     * added or replaced, never removed.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Posts delayed reconnect attempts on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set true by initialize and false by uninitialize. startConnection does nothing while it is
     * false, which also voids reconnects already posted.
     */
    private volatile Boolean enabled;
    /**
     * True only between a successful setup and the next disconnect or endConnection.
     * purchaseProduct, requestPurchases and restorePurchases refuse to run while it is false.
     */
    private volatile boolean ready;
    private ConnectionListener connectionListener;
    private BillingListener billingListener;
    private volatile BillingClient billingClient;
    /**
     * The product whose billing flow is in progress. It is set on the UI thread just before launch
     * and cleared when a result or error for it is delivered.
     */
    private ProductDetails pendingProduct;
    /**
     * Delay in milliseconds before the next reconnect attempt, reset to 1000 by initialize and by
     * every successful setup.
     */
    private long retryDelay;
    private String accountId;

    private void endConnection()
    {
        Log.d("[BillingManager] endConnection");
        // Closes the old client before startConnection replaces it, so the replaced client is not
        // left open.
        if(billingClient != null) {
            billingClient.endConnection();
        }
        ready = false;
    }

    private boolean isSubscriptionSupported()
    {
        // Response code 0 is BillingResponseCode.OK. A client that is missing or not connected
        // counts as unsupported.
        return billingClient != null && billingClient.isReady() && billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0;
    }

    private void startConnection()
    {
        Log.d("[BillingManager] startConnection");
        if(!enabled) {
            return;
        }

        endConnection();

        // Builds a new client bound to the current Unity activity each time, with this object as
        // both its purchase listener and its connection listener.
        BillingClient.Builder builder = BillingClient.newBuilder(UnityPlayer.currentActivity);
        builder.setListener(this);
        builder.enablePendingPurchases();

        billingClient = builder.build();
        billingClient.startConnection(this);
    }

    private void scheduleReconnect()
    {
        // Each call posts one attempt at the current delay, then doubles the stored delay, capped
        // at 600000 ms. Attempts wait 1000, 2000, 4000 ms and so on up to 512000, then stay at
        // 600000 until a successful setup resets the delay.
        handler.postDelayed(() -> {
            startConnection();
        }, retryDelay);

        retryDelay = Math.min(retryDelay * 2, 600000L);
    }

    public void finishTransaction(String type, String purchaseToken)
    {
        Log.d("[BillingManager] finishTransaction. Type: " + type);

        // Consumables are consumed, which lets them be bought again, while subscriptions are only
        // acknowledged. The two response callbacks below only log the outcome.
        if("inapp".equals(type)) {
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchaseToken);
            ConsumeParams params = builder.build();
            billingClient.consumeAsync(params, this);
        } else if("subs".equals(type)) {
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchaseToken);
            AcknowledgePurchaseParams params = builder.build();
            billingClient.acknowledgePurchase(params, this);
        } else {
            Log.e("[BillingManager] finishTransaction. Error: Unknown product type.");
        }
    }

    public void initialize(String accountId, BillingManager.ConnectionListener connectionListener, BillingManager.BillingListener billingListener)
    {
        Log.d("[BillingManager] initialize.");

        this.accountId = accountId;
        this.connectionListener = connectionListener;
        this.billingListener = billingListener;

        this.enabled = true;
        // If setup fails, the first reconnect waits one second.
        this.retryDelay = 1000;

        startConnection();
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if(responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("[BillingManager] onAcknowledgePurchaseResponse: Success.");
        } else {
            Log.e("[BillingManager] onAcknowledgePurchaseResponse: Failed. Code: " + responseCode + ", Message: " + debugMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("[BillingManager] onBillingServiceDisconnected.");
        ready = false;
        // The listener is told first, then a reconnect is queued. No purchase can start until
        // setup succeeds again.
        connectionListener.disconnected();
        scheduleReconnect();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // On success the backoff restarts from one second, so a later disconnect is retried
        // quickly again.
        if(responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("[BillingManager] onBillingSetupFinished. Success.");
            ready = true;
            retryDelay = 1000;
            connectionListener.connectionSuccess();
        } else {
            Log.d("[BillingManager] onBillingSetupFinished. Error.");
            connectionListener.connectionFailed(responseCode, debugMessage);
            scheduleReconnect();
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if(responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("[BillingManager] onConsumeResponse: Success.");
        } else {
            Log.e("[BillingManager] onConsumeResponse: Failed. Code: " + responseCode + ", Message: " + debugMessage);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d("[BillingManager] onPurchasesUpdated.");
        // An update that arrives while no purchase from purchaseProduct is pending is answered
        // with the full purchase list from requestPurchases rather than matched.
        if (pendingProduct == null) {
            requestPurchases(billingListener);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            // The error is reported against the pending product and the pending state is cleared,
            // so the next purchase can start.
            BillingError error = new BillingError(pendingProduct.getProductId(), responseCode, debugMessage);
            billingListener.invoke(error.toListJSON().toString());
            pendingProduct = null;

            //При ошибке с непустым purchases запрашиваем покупки отдельно
            if (purchases != null && !purchases.isEmpty()) {
                requestPurchases(billingListener);
            }
            return;
        }

        // With an OK code but no purchases, nothing is delivered and pendingProduct stays set.
        if (purchases != null && !purchases.isEmpty()) {

            //Отдаём покупку ожидаемого продукта; если пришли и другие покупки, запрашиваем полный список
            Purchase restoredPurchase = null;
            boolean foundTransaction = false;
            boolean hasOtherPurchases = false;
            for (Purchase purchase : purchases) {
                List<String> ids = purchase.getProducts();
                // Only a purchase covering exactly the pending product matches, and if several
                // match, the last one is delivered. Example: pending "gems" with purchases [gems]
                // and [gems, coins] delivers the first, and because the second counts as another
                // purchase, it also requests the full list.
                if(ids.contains(pendingProduct.getProductId()) && ids.size() == 1) {
                    foundTransaction = true;
                    restoredPurchase = purchase;
                } else {
                    if(!hasOtherPurchases) {
                        hasOtherPurchases = true;
                    }
                }
            }

            if (foundTransaction) {
                // The type comes from the cached product details, since finishTransaction needs it
                // to choose between consuming and acknowledging.
                BillingPurchase billingPurchase = new BillingPurchase(pendingProduct.getProductType(), restoredPurchase);
                billingListener.invoke(billingPurchase.toListJSON().toString());
                pendingProduct = null;
            }

            if (hasOtherPurchases) {
                requestPurchases(billingListener);
            }
        }
    }

    public void purchaseProduct(String productId)
    {
        Log.d("[BillingManager] purchaseProduct: ProductId: " + productId);
        // Each failed check reports one error as {"errors": [...]} through billingListener and
        // returns without touching pendingProduct.
        if(!ready) {
            Log.e("[BillingManager] purchaseProduct: Error: Billing is not ready.");
            BillingError error = new BillingError("", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing is not ready.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        // Only products returned by an earlier requestProducts call can be bought.
        ProductDetails product = productDetailsMap.get(productId);
        if(product == null) {
            Log.e("[BillingManager] purchaseProduct: ProductId: " + productId + ", Error: No product.");
            BillingError error = new BillingError(productId, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No product.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        if("subs".equals(product.getProductType()) && !isSubscriptionSupported()) {
            Log.e("[BillingManager] purchaseProduct: ProductId: " + productId + ", Error: Google play not support subscriptions.");
            BillingError error = new BillingError(productId, BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "Google play not support subscriptions.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        // The flow is launched from the UI thread, and pendingProduct is assigned there so that
        // onPurchasesUpdated can match the result.
        UnityPlayer.currentActivity.runOnUiThread(() ->
        {
            this.pendingProduct = product;

            BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productBuilder.setProductDetails(this.pendingProduct);

            if("subs".equals(this.pendingProduct.getProductType())) {
                List<ProductDetails.SubscriptionOfferDetails> offers = this.pendingProduct.getSubscriptionOfferDetails();
                // Only a single offer is supported, since its token is picked without user choice;
                // a product with no offer has no token to buy.
                if(offers == null || offers.size() != 1) {
                    Log.e("[BillingManager] purchaseProduct: ProductId: " + productId + ", Error: " + "SUBS product with multiple plans not supported");
                    BillingError error = new BillingError(productId, BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "Google play subscription products with multiple plans are not supported.");
                    billingListener.invoke(error.toListJSON().toString());
                    this.pendingProduct = null;
                    return;
                }
                productBuilder.setOfferToken(offers.get(0).getOfferToken());
            }

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setProductDetailsParamsList(Collections.singletonList(productBuilder.build()));
            builder.setObfuscatedAccountId(this.accountId);

            BillingFlowParams flowParams = builder.build();
            BillingResult billingResult = this.billingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            // A launch failure clears pendingProduct at once. On success, the outcome comes later
            // through onPurchasesUpdated.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                BillingError error = new BillingError(productId, responseCode, debugMessage);
                this.billingListener.invoke(error.toListJSON().toString());
                this.pendingProduct = null;
            }
        });
    }

    public void requestProducts(String[] productIds, BillingManager.BillingListener billingListener)
    {
        Log.d("[BillingManager] requestProducts.");
        boolean isSubscriptionSupported = isSubscriptionSupported();

        // Two queries are sent when subscriptions are supported, one for in-app products and one
        // for subscriptions, and the same RequestProducts collects both. Its callback runs once
        // its count reaches zero, caches each returned product's details and sends the combined
        // products and errors JSON.
        RequestProducts requestProducts = new RequestProducts(isSubscriptionSupported ? 2 : 1, completedProducts -> {
            for(BillingProduct product : completedProducts.getProducts()) {
                productDetailsMap.put(product.getProductDetails().getProductId(), product.getProductDetails());
            }
            billingListener.invoke(completedProducts.toJSON().toString());
        });

        {
            try {
                // Every id is queried as INAPP here and again as SUBS below, so a product of
                // either type can be found.
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String productId : productIds)
                {
                    QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
                    product.setProductId(productId);
                    product.setProductType(BillingClient.ProductType.INAPP);
                    productList.add(product.build());
                }

                QueryProductDetailsParams.Builder productQueryParams = QueryProductDetailsParams.newBuilder();
                productQueryParams.setProductList(productList);

                // The response arrives later in RequestProducts.onProductDetailsResponse.
                billingClient.queryProductDetailsAsync(productQueryParams.build(), requestProducts);
            }
            catch (Exception ex) {
                // A failure to send still counts down the pending queries, so the callback still
                // runs and reports it as an error.
                requestProducts.onException(ex);
            }
        }

        if(isSubscriptionSupported) {
            try {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String productId : productIds)
                {
                    QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
                    product.setProductId(productId);
                    product.setProductType(BillingClient.ProductType.SUBS);
                    productList.add(product.build());
                }

                QueryProductDetailsParams.Builder productQueryParams = QueryProductDetailsParams.newBuilder();
                productQueryParams.setProductList(productList);

                billingClient.queryProductDetailsAsync(productQueryParams.build(), requestProducts);
            }
            catch (Exception ex) {
                requestProducts.onException(ex);
            }
        }
    }

    public void requestPurchases(BillingManager.BillingListener billingListener)
    {
        Log.d("[BillingManager] requestPurchases.");
        if(!ready) {
            Log.e("[BillingManager] requestPurchases: Error: Billing is not ready.");
            BillingError error = new BillingError("", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing is not ready.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        boolean isSubscriptionSupported = isSubscriptionSupported();

        // Counts one query, or two with subscriptions, matching the queries sent below. This
        // callback passes false to toJSON, whereas restorePurchases passes true.
        RequestPurchases requestPurchases = new RequestPurchases(isSubscriptionSupported ? 2 : 1, completedPurchases -> {
            boolean onlyActiveSubscriptions = false;
            billingListener.invoke(completedPurchases.toJSON(onlyActiveSubscriptions).toString());
        });

        {
            QueryPurchasesParams.Builder paramsInApp = QueryPurchasesParams.newBuilder();
            paramsInApp.setProductType(BillingClient.ProductType.INAPP);
            billingClient.queryPurchasesAsync(paramsInApp.build(), requestPurchases.getRequest(BillingClient.ProductType.INAPP));
        }

        if(isSubscriptionSupported) {
            QueryPurchasesParams.Builder paramsSubs = QueryPurchasesParams.newBuilder();
            paramsSubs.setProductType(BillingClient.ProductType.SUBS);
            billingClient.queryPurchasesAsync(paramsSubs.build(), requestPurchases.getRequest(BillingClient.ProductType.SUBS));
        }
    }

    public void restorePurchases(BillingManager.BillingListener billingListener)
    {
        Log.d("[BillingManager] restorePurchases.");
        if(!ready) {
            Log.e("[BillingManager] restorePurchases: Error: Billing is not ready.");
            BillingError error = new BillingError("", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing is not ready.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        if(!isSubscriptionSupported()) {
            Log.e("[BillingManager] restorePurchases: Error: Google play not support subscriptions.");
            BillingError error = new BillingError("", BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "Google play not support subscriptions.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        // Only subscriptions are queried here, so the count is one.
        RequestPurchases requestPurchases = new RequestPurchases(1, completedPurchases -> {
            boolean onlyActiveSubscriptions = true;
            billingListener.invoke(completedPurchases.toJSON(onlyActiveSubscriptions).toString());
        });

        QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
        params.setProductType(BillingClient.ProductType.SUBS);
        billingClient.queryPurchasesAsync(params.build(), requestPurchases.getRequest(BillingClient.ProductType.SUBS));
    }

    public void uninitialize()
    {
        Log.d("[BillingManager] uninitialize.");
        // Closing first and then clearing enabled means a reconnect already posted to the handler
        // finds enabled false and returns.
        endConnection();
        enabled = false;
    }
}
