/*
 * Gathers the results of several asynchronous purchase queries into one result object. A caller
 * creates it with the number of queries it will start and passes each query a callback from
 * getRequest that is tagged with a purchase type. Each callback adds purchases or per-purchase
 * errors to the shared lists and lowers the pending count. Once the count reaches zero or below,
 * the completion listener gets this object, and toJSON then turns both lists into JSON.
 */
package com.valtavik.googleplay.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.valtavik.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPurchases
{
	public interface CompleteListener
	{
		void onCompleted(RequestPurchases request);
	}
	private final CompleteListener listener;
	
	/**
	 * Number of callbacks still expected. It is only ever decremented, so one instance serves a
	 * single batch.
	 */
	private int pendingCount;
	private final List<BillingPurchase> purchases;
	private final List<BillingError> errors;
	
	public RequestPurchases(int pendingCount, CompleteListener listener)
	{
		this.pendingCount = pendingCount;
		this.listener = listener;
		this.purchases = new ArrayList<>();
		this.errors = new ArrayList<>();
	}
	
	/**
	 * Every call makes a new callback, and the number made is never checked against pendingCount.
	 * If fewer callbacks respond than the count given, the listener is never called.
	 */
	public QueryPurchasesCallback getRequest(final String purchaseType)
	{
		return new QueryPurchasesCallback(purchaseType);	
	}
	
	@NonNull
	public JSONObject toJSON(boolean allPurchases)
	{
		JSONObject object = new JSONObject();
		
		JSONArray purchases = new JSONArray();
		for (BillingPurchase purchase : this.purchases)
		{
			// Unless all purchases are asked for, subscriptions already acknowledged are
			// left out of the JSON.
			if (!allPurchases && "subs".equals(purchase.getType()) && purchase.getPurchase().isAcknowledged())
				continue;
			
			purchases.put(purchase.toJSON());			
		}
			
		JSONArray errors = new JSONArray();
		for (BillingError error : this.errors)
			errors.put(error.toJSON());
		
		try
		{
			// If a put throws, the object is returned with only the keys already set.
			object.put("purchases", purchases);
			object.put("errors", errors);
		}
		catch (JSONException e)
		{
			Log.e("[RequestPurchases] requestProducts: Failed to create products JSON. Exception: " + e.getMessage());
		}
		
		return object;
	}
	
	class QueryPurchasesCallback implements PurchasesResponseListener
	{
		private final String purchaseType;
		
		private QueryPurchasesCallback(String purchaseType)
		{
			this.purchaseType = purchaseType;
		}
		
		@Override
		public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
		{
			Log.d("[RequestPurchases] onQueryPurchasesResponse.");
			
			int responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			
			// 0 is the billing OK response code
			if (responseCode == 0) 
			{
				Log.d("[RequestPurchases] onQueryPurchasesResponse. Success.");
				
				for (Purchase purchase : list)
					purchases.add(new BillingPurchase(purchaseType, purchase));
			}
			else
			{
				Log.d("[RequestPurchases] onQueryPurchasesResponse. Failed. Code: " + responseCode + ", Message: " + debugMessage);
				
				// A failed query records one error per returned purchase, carrying that purchase's
				// product ids. A failed query that returns an empty list records nothing.
				for (Purchase purchase : list)
					errors.add(new BillingError(purchase.getProducts(), responseCode, debugMessage));
			}
			
			// For example, built with 2, the first callback leaves 1 and the second leaves 0 and
			// fires the listener. Built with 0, the first callback fires it at once.
			pendingCount--;
			if (pendingCount <= 0)
				listener.onCompleted(RequestPurchases.this);
		}
	}
}
