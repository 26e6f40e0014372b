/*
 * Holds one billing failure: the product ids it concerns, a Play Billing response code and a
 * message. It serialises them to the JSON objects passed to the Unity side as error reports.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingError 
{
    private final List<String> productIds;
    private final int errorCode;
    private final String errorMessage;

    public BillingError(@Nullable String productId, int errorCode, @NonNull String errorMessage)
    {
        // A null id leaves the list empty. The empty string that callers pass when no product
        // applies is stored, so toJSON then writes "productsId": [""].
        this.productIds = new ArrayList<>();

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;

        if(productId != null) {
            this.productIds.add(productId);
        }
    }

    public BillingError(@Nullable List<String> productIds, int errorCode, @NonNull String errorMessage)
    {
        // The list is kept as given, including null, and toJSON handles both null and empty.
        this.productIds = productIds;

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @NonNull
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try {

            if(productIds != null && productIds.size() > 0) {
                json.put("productsId", new JSONArray(productIds));
            }

            json.put("errorCode", errorCode);
            json.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            Log.e("[BillingError] toJSON: Failed to create JSON. Exception: " + e.getMessage());
        }

        return json;
    }

    @NonNull
    public JSONObject toListJSON()
    {
        // Wraps the single error as {"errors": [ ... ]}, the same key that RequestProducts uses
        // for its error list.
        JSONObject jsonList = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(toJSON());
        try {
            jsonList.put("errors", jsonArray);
        } catch (JSONException e) {
            Log.e("[BillingError] toListJSON: Failed to create JSON. Exception: " + e.getMessage());
        }

        return jsonList;
    }
}
