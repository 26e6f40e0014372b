/*
 * Pairs a Play Billing purchase with its product type and serialises it to the JSON sent to Unity.
 * BillingManager builds it with the type taken from the cached product details, and the
 * purchaseToken and type written here are the values finishTransaction expects back.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.valtavik.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingPurchase 
{
    private final String type;
    private final Purchase purchase;

    public BillingPurchase(String type, @NonNull Purchase purchase)
    {
        this.type = type;
        this.purchase = purchase;
    }

    public Purchase getPurchase()
    {
        return purchase;
    }

    public String getType()
    {
        return type;
    }

    @NonNull
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("productsId", new JSONArray(purchase.getProducts()));
            json.put("orderId", purchase.getOrderId());
            json.put("purchaseState", purchase.getPurchaseState());
            json.put("purchaseToken", purchase.getPurchaseToken());
            json.put("signature", purchase.getSignature());
            json.put("purchaseTime", purchase.getPurchaseTime());
            json.put("acknowledged", purchase.isAcknowledged());
            json.put("originalJson", purchase.getOriginalJson());
            // The type is written next to the token so the receiver can pass both back to
            // finishTransaction, which consumes for "inapp" and acknowledges for "subs".
            json.put("type", type);

        } catch (JSONException e) {
            Log.e("[BillingPurchase] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }

        return json;
    }

    @NonNull 
    public JSONObject toListJSON()
    {
        // Wraps the one purchase as {"purchases": [ ... ]}, the result shape for a single
        // completed purchase.
        JSONObject jsonList = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(toJSON());
        try {
            jsonList.put("purchases", jsonArray);
        } catch (JSONException e) {
            Log.e("[BillingPurchase] toListJSON: Failed to create JSON. Exception: " + e.getMessage());
        }

        return jsonList;
    }
}
