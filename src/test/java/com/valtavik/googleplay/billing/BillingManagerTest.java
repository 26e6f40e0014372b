/*
 * Exercises BillingManager under Robolectric against a BillingClient whose static storeCatalog and
 * storePurchases lists play the store, so each test fills the catalog and reads back what was
 * bought. Answers reach the test as JSON strings appended to results, and connection callbacks
 * append short strings to events. Store presence is simulated by installing the
 * com.android.vending package. Connecting, retries and billing-flow answers only run when the main
 * looper is idled, so the helpers idle before reading. Most purchase tests follow initialize, then
 * requestProducts, then purchaseProduct, then answerBillingFlow.
 */
package com.valtavik.googleplay.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.valtavik.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private MainActivity activity;
    private final List<String> events = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    /**
     * Each callback is recorded as one string, and a failure keeps only its code, so assertions
     * such as "failed 3" compare codes and ignore the message.
     */
    private final BillingManager.ConnectionListener connection = new BillingManager.ConnectionListener() {
        public void connectionSuccess() { events.add("success"); }
        public void disconnected() { events.add("disconnected"); }
        public void connectionFailed(int code, String message) { events.add("failed " + code); }
    };

    @Before
    public void setUp() {
        // The activity supplies the package manager that installPlayStore changes; it is built
        // fresh before every test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both store lists are static and outlive a test, so they are emptied before the catalog
        // is rebuilt.
        BillingClient.storePurchases.clear();
        BillingClient.storeCatalog.clear();
        BillingClient.storeCatalog.add(inapp("coins", 1990000));
        BillingClient.storeCatalog.add(inapp("gems", 4990000));
        // vip has exactly one offer with one pricing phase in EUR, which is what requestProducts
        // reads its price from.
        BillingClient.storeCatalog.add(subs("vip", "{\"offerIdToken\":\"vip-month\",\"pricingPhases\":[{\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"EUR\"}]}"));
        // Wrapped in brackets by subs, this text becomes two offer objects, giving club several
        // plans.
        BillingClient.storeCatalog.add(subs("club", "{\"offerIdToken\":\"a\"},{\"offerIdToken\":\"b\"}"));
        // An empty string yields "subscriptionOfferDetails":[], a subscription with no offer at
        // all.
        BillingClient.storeCatalog.add(subs("trial", ""));
    }

    private static String inapp(String id, long micros) {
        // Title is the id plus " pack" and the price is in USD micros, so 1990000 means 1.99.
        return "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + id + " pack\",\"description\":\"d\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\"}}";
    }

    private static String subs(String id, String offers) {
        // The offers text is pasted between the brackets verbatim, so callers pass comma-separated
        // objects or nothing.
        return "{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"" + id + "\",\"description\":\"d\","
                + "\"subscriptionOfferDetails\":[" + offers + "]}";
    }

    /**
     * Without this package every connection attempt fails, as the first test shows with its
     * "failed" events.
     */
    private void installPlayStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static void idle(long millis) {
        // idleFor advances the looper clock and runs posts that fall due within millis; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Installs the store before initialize, so the first attempt succeeds; the check for exactly
     * one "success" keeps later event indexes predictable.
     */
    private BillingManager connected() {
        installPlayStore();
        BillingManager manager = new BillingManager();
        manager.initialize("player-1", connection, results::add);
        idle(0);
        assertEquals(List.of("success"), events);
        return manager;
    }

    /**
     * Idles first so pending answers are delivered, then parses the newest one; if nothing was
     * reported, results.get throws.
     */
    private JSONObject last() throws Exception {
        idle(0);
        return new JSONObject(results.get(results.size() - 1));
    }

    /**
     * The flow reports nothing until answerBillingFlow supplies the user's outcome code, so the
     * answer must come before last reads it.
     */
    private JSONObject buy(BillingManager manager, String id, int answer) throws Exception {
        manager.purchaseProduct(id);
        BillingClient.answerBillingFlow(answer);
        return last();
    }

    private static Purchase purchase(String id, boolean acknowledged) throws Exception {
        // The token is "t-" plus the id, e.g. "t-vip", which later assertions match against.
        String json = "{\"productIds\":[\"" + id + "\"],\"purchaseToken\":\"t-" + id + "\",\"acknowledged\":" + acknowledged + "}";
        return new Purchase(json, "");
    }

    @Test
    public void connectRetriesWithBackoffReconnectsAfterDisconnectAndStopsOnUninitialize() throws Exception {
        BillingManager manager = new BillingManager();
        manager.initialize("player-1", connection, results::add);
        // First attempt fails at once; idle(1000) runs a retry due one second later, which also
        // fails.
        idle(0);
        idle(1000);
        assertEquals(List.of("failed 3", "failed 3"), events);
        installPlayStore();
        // The next retry is due 2000 ms after the previous one, so 1999 ms delivers nothing and
        // the final 1 ms brings "success": the delay doubled from 1000 to 2000.
        idle(1999);
        assertEquals(2, events.size());
        idle(1);
        assertEquals("success", events.get(2));

        // After a successful connection the delay is back to 1000 ms: idle(0) delivers
        // "disconnected" and idle(1000) the reconnect.
        BillingClient.dropServiceConnection();
        idle(0);
        idle(1000);
        assertEquals(List.of("disconnected", "success"), events.subList(3, 5));

        BillingClient.dropServiceConnection();
        idle(0);
        // Uninitialize right after the drop; ten minutes of looper time then add no reconnect,
        // leaving six events.
        manager.uninitialize();
        idle(600000);
        assertEquals("disconnected", events.get(events.size() - 1));
        assertEquals(6, events.size());
    }

    @Test
    public void requestProductsGivesPricesAndErrors() throws Exception {
        installPlayStore();
        BillingManager early = new BillingManager();
        // No idle has run, so the client is not connected when products are asked for.
        early.initialize("player-1", connection, json -> {});
        early.requestProducts(new String[]{"coins"}, results::add);
        JSONObject error = last().getJSONArray("errors").getJSONObject(0);
        assertEquals(-1, error.getInt("errorCode"));
        // The error lists a single empty id instead of the requested ones.
        assertEquals("", error.getJSONArray("productsId").getString(0));
        // last idles again, which connects this manager and adds "success" to events; the clear
        // below keeps connected()'s assertion exact.
        assertEquals(0, last().getJSONArray("products").length());
        early.uninitialize();
        events.clear();

        BillingManager manager = connected();
        // "none" is not in the catalog and is dropped without an error, so five ids give four
        // products in request order.
        manager.requestProducts(new String[]{"coins", "gems", "vip", "club", "none"}, results::add);
        JSONObject answer = last();
        assertEquals(0, answer.getJSONArray("errors").length());
        JSONArray products = answer.getJSONArray("products");
        assertEquals(4, products.length());
        // The exact string fixes both the key names and their order in each product object.
        assertEquals("{\"price_currency_code\":\"USD\",\"price_amount_micros\":1990000,\"productId\":\"coins\","
                + "\"title\":\"coins pack\",\"description\":\"d\",\"type\":\"inapp\"}", products.getString(0));
        assertEquals(4990000, products.getJSONObject(1).getLong("price_amount_micros"));
        JSONObject vip = products.getJSONObject(2);
        assertEquals("subs", vip.getString("type"));
        assertEquals("EUR", vip.getString("price_currency_code"));
        assertEquals(9990000, vip.getLong("price_amount_micros"));
        // Several plans: the product is left empty.
        assertEquals(0, products.getJSONObject(3).length());
    }

    @Test
    public void purchaseCompletesOnlyWhenTheUserPaysAndReportsEachError() throws Exception {
        installPlayStore();
        BillingManager manager = new BillingManager();
        manager.initialize("player-1", connection, results::add);
        manager.purchaseProduct("coins");
        assertEquals(-1, last().getJSONArray("errors").getJSONObject(0).getInt("errorCode"));
        // The previous last() idled the connection through, but no products were requested yet, so
        // the item is reported as unavailable with 4.
        manager.purchaseProduct("coins");
        assertEquals(4, last().getJSONArray("errors").getJSONObject(0).getInt("errorCode"));

        // Products must be loaded before a purchase can start; these answers are discarded.
        manager.requestProducts(new String[]{"coins", "gems", "vip", "club", "trial"}, json -> {});
        idle(0);
        int before = results.size();
        manager.purchaseProduct("coins");
        idle(0);
        // Starting the flow alone sends nothing and stores nothing; only the flow answer completes
        // it.
        assertEquals(before, results.size());
        assertTrue(BillingClient.storePurchases.isEmpty());
        BillingClient.answerBillingFlow(0);
        JSONObject bought = last().getJSONArray("purchases").getJSONObject(0);
        assertEquals("coins", bought.getJSONArray("productsId").getString(0));
        assertEquals("inapp", bought.getString("type"));
        assertEquals(1, bought.getInt("purchaseState"));
        assertFalse(bought.getBoolean("acknowledged"));
        assertEquals(BillingClient.storePurchases.get(0).getPurchaseToken(), bought.getString("purchaseToken"));
        // The account id given to initialize travels inside the purchase's originalJson.
        assertEquals("player-1", new JSONObject(bought.getString("originalJson")).getString("obfuscatedAccountId"));

        // Answering 1 reports an error naming the product and code 1, and the store keeps only the
        // coins purchase.
        JSONObject cancelled = buy(manager, "gems", 1).getJSONArray("errors").getJSONObject(0);
        assertEquals("[\"gems\"]", cancelled.getJSONArray("productsId").toString());
        assertEquals(1, cancelled.getInt("errorCode"));
        assertEquals(1, BillingClient.storePurchases.size());

        manager.purchaseProduct("coins");
        // coins is still owned and unconsumed, so a second purchase gives 7.
        assertEquals(7, last().getJSONArray("errors").getJSONObject(0).getInt("errorCode"));
        // club has two plans, so no single offer can be chosen and -2 is reported.
        manager.purchaseProduct("club");
        assertEquals(-2, last().getJSONArray("errors").getJSONObject(0).getInt("errorCode"));
        // A subscription with no offer has nothing to buy.
        manager.purchaseProduct("trial");
        assertEquals(-2, last().getJSONArray("errors").getJSONObject(0).getInt("errorCode"));
        assertEquals("subs", buy(manager, "vip", 0).getJSONArray("purchases").getJSONObject(0).getString("type"));

        BillingClient.dropServiceConnection();
        // idle(0) delivers the disconnect but not the reconnect due 1000 ms later, so the manager
        // is down when vip is tried.
        idle(0);
        manager.purchaseProduct("vip");
        JSONObject notReady = last().getJSONArray("errors").getJSONObject(0);
        assertEquals(-1, notReady.getInt("errorCode"));
        assertEquals("Billing is not ready.", notReady.getString("errorMessage"));
    }

    @Test
    public void requestPurchasesSkipsAcknowledgedSubscriptionsAndRestoreGivesSubscriptions() throws Exception {
        BillingManager manager = connected();
        manager.requestPurchases(results::add);
        assertEquals("{\"purchases\":[],\"errors\":[]}", last().toString());
        // coins is an unacknowledged in-app item, vip an acknowledged subscription, club an
        // unacknowledged subscription.
        BillingClient.storePurchases.addAll(List.of(purchase("coins", false), purchase("vip", true), purchase("club", false)));

        manager.requestPurchases(results::add);
        JSONArray pending = last().getJSONArray("purchases");
        // Acknowledged subscriptions are left out, so coins and club come back in store order.
        assertEquals(2, pending.length());
        assertEquals("inapp", pending.getJSONObject(0).getString("type"));
        assertEquals("t-club", pending.getJSONObject(1).getString("purchaseToken"));

        manager.restorePurchases(results::add);
        JSONArray restored = last().getJSONArray("purchases");
        // Restore lists only subscriptions, acknowledged or not, so vip and club appear and coins
        // does not.
        assertEquals(2, restored.length());
        assertEquals("t-vip", restored.getJSONObject(0).getString("purchaseToken"));
        assertEquals("t-club", restored.getJSONObject(1).getString("purchaseToken"));
    }

    @Test
    public void finishTransactionConsumesInAppAndAcknowledgesSubscriptions() throws Exception {
        BillingManager manager = connected();
        manager.requestProducts(new String[]{"coins", "vip"}, json -> {});
        idle(0);
        String coins = buy(manager, "coins", 0).getJSONArray("purchases").getJSONObject(0).getString("purchaseToken");
        String vip = buy(manager, "vip", 0).getJSONArray("purchases").getJSONObject(0).getString("purchaseToken");

        // The type decides the action: the in-app token is consumed and removed from the store,
        // the subscription token acknowledged and kept.
        manager.finishTransaction("inapp", coins);
        manager.finishTransaction("subs", vip);
        // Consume and acknowledge complete asynchronously; idling lets both finish before the
        // store is checked.
        idle(0);
        assertEquals(1, BillingClient.storePurchases.size());
        manager.requestPurchases(results::add);
        // coins is consumed and vip now acknowledged, so nothing is pending.
        assertEquals(0, last().getJSONArray("purchases").length());
        manager.restorePurchases(results::add);
        JSONObject restored = last().getJSONArray("purchases").getJSONObject(0);
        assertEquals(vip, restored.getString("purchaseToken"));
        assertTrue(restored.getBoolean("acknowledged"));
        // Consumed, so it can be bought again.
        assertEquals("coins", buy(manager, "coins", 0).getJSONArray("purchases").getJSONObject(0).getJSONArray("productsId").getString(0));
    }
}
