/*
 * Turns cached Play Billing product details into the JSON object sent to Unity for one product:
 * currency code, price in micros, id, title, description and type. In-app products take their
 * price from the one-time offer, and subscriptions from the single pricing phase of their single
 * offer. A product the method cannot price, or of another type, yields an empty object. A
 * JSONException is logged, and the method returns whatever was written so far.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.valtavik.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingProduct 
{
    /**
     * Kept so that BillingManager can cache the details for purchaseProduct after a query
     * completes.
     */
    private final ProductDetails productDetails;

    public BillingProduct(@NonNull ProductDetails productDetails)
    {
        this.productDetails = productDetails;
    }

    public ProductDetails getProductDetails()
    {
        return productDetails;
    }

    @NonNull
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try {
            switch(productDetails.getProductType()) {
                case BillingClient.ProductType.INAPP:
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if(oneTimePurchaseOfferDetails == null) {
                        Log.e("[BillingProduct] toJSON: Failed to create JSON. INAPP product has no OneTimePurchaseOfferDetails");
                        // Returning here before any put leaves the object empty, so the product
                        // appears in the list with no fields.
                        return json;
                    }

                    json.put("price_currency_code", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                    // Price in millionths of the currency unit, so 1990000 means 1.99.
                    json.put("price_amount_micros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                break;

                case BillingClient.ProductType.SUBS:
                    List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                    if(offerDetails == null) {
                        Log.e("[BillingProduct] toJSON: Failed to create JSON. SUBS product has no SubscriptionOfferDetails");
                        return json;
                    }

                    // Only one offer with one pricing phase is exported; no offer, several, or
                    // trials and intro phases make the product export empty.
                    if(offerDetails.size() != 1) {
                        Log.e(String.format("[BillingProduct] toJSON: Failed to create JSON. SUBS product has %s SubscriptionOfferDetails", offerDetails.size()));
                        return json;
                    }

                    ProductDetails.PricingPhases offerDetailsPhases = offerDetails.get(0).getPricingPhases();
                    List<ProductDetails.PricingPhase> pricingPhases = offerDetailsPhases.getPricingPhaseList();
                    if(pricingPhases.size() > 1) {
                        Log.e(String.format("[BillingProduct] toJSON: Failed to create JSON. SUBS product has %s PricingPhases", pricingPhases.size()));
                        return json;
                    }

                    // The phase's currency and micros go under the same keys as for in-app
                    // products, so both types are read the same way.
                    ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                    json.put("price_currency_code", pricingPhase.getPriceCurrencyCode());
                    json.put("price_amount_micros", pricingPhase.getPriceAmountMicros());

                break;
                default:
                    Log.e("[BillingProduct] toJSON: Failed to create JSON. Unsupported ProductType: " + productDetails.getProductType());
                    return json;
            }

            // The common fields are written only after a price, so every object that has a
            // productId also carries both price fields.
            json.put("productId", productDetails.getProductId());
            json.put("title", productDetails.getTitle());
            json.put("description", productDetails.getDescription());
            json.put("type", productDetails.getProductType());

        } catch (JSONException e) {
            Log.e("[BillingProduct] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }

        return json;
    }
}
