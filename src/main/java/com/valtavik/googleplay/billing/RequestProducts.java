/*
 * Collects the results of one or more asynchronous product-details queries and fires a completion
 * callback once all have answered. The creator passes the number of queries it will send and
 * registers this object as the listener of each. Every response or reported exception adds
 * products or errors and counts down by one. When the count reaches zero, the callback receives
 * this object, and BillingManager's callback reads getProducts and toJSON from it.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.valtavik.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestProducts implements ProductDetailsResponseListener 
{
    public interface CompleteListener {
        void onCompleted(RequestProducts requestProducts);
    }

    /**
     * Queries still to answer. For example, it is 2 when in-app and subscription queries are both
     * sent, so the callback runs after the second response.
     */
    private int pendingCount;
    private final CompleteListener listener;

    private final ArrayList<BillingProduct> products;
    private final ArrayList<BillingError> errors;

    public RequestProducts(int pendingCount, CompleteListener listener)
    {
        this.pendingCount = pendingCount;
        this.listener = listener;

        this.products = new ArrayList<>();
        this.errors = new ArrayList<>();
    }

    private void checkCompleted()
    {
        pendingCount--;

        // Completion is checked after every answer, including failed ones, so one failed query
        // does not hold up the callback.
        if(pendingCount <= 0) {
            listener.onCompleted(this);
        }
    }

    @NonNull
    public ArrayList<BillingProduct> getProducts()
    {
        return products;
    }

    public void onException(@NonNull Exception ex)
    {
        // An exception names no product, so the error carries an empty id and the generic ERROR
        // code.
        errors.add(new BillingError("", BillingClient.BillingResponseCode.ERROR, "Exception: " + ex.getMessage()));
        checkCompleted();
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> result)
    {
        Log.d("[RequestProducts] onProductDetailsResponse.");

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        if(responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("[RequestProducts] onProductDetailsResponse: Success.");
            for (ProductDetails productDetails : result) {
                products.add(new BillingProduct(productDetails));
            }
        } else {
            Log.e("[RequestProducts] onProductDetailsResponse: Failed. Code: " + responseCode + ", Message: " + debugMessage);

            // A failed response is recorded once per returned product id, or as one error with an
            // empty id when no details came back.
            if(!result.isEmpty()) {
                for (ProductDetails productDetails : result) {
                    errors.add(new BillingError(productDetails.getProductId(), responseCode, debugMessage));
                }
            } else {
                errors.add(new BillingError("", responseCode, debugMessage));
            }
        }

        checkCompleted();
    }

    @NonNull
    public JSONObject toJSON()
    {
        // Writes {"products": [...], "errors": [...]}, and both arrays are present even when
        // empty.
        JSONObject json = new JSONObject();

        JSONArray jsonProducts = new JSONArray();
        for(BillingProduct product : products) {
            jsonProducts.put(product.toJSON());
        }

        JSONArray jsonErrors = new JSONArray();
        for(BillingError error : errors) {
            jsonErrors.put(error.toJSON());
        }

        try {
            json.put("products", jsonProducts);
            json.put("errors", jsonErrors);
        } catch (JSONException e) {
            Log.e("[RequestProducts] toJSON: Failed to create products JSON. Exception: " + e.getMessage());
        }

        return json;
    }
}
