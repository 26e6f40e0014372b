// Stand-in for Google Play Billing (com.android.billingclient.api), a store service this machine lacks.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
