/*
 * Collects device and app identifiers once into static fields and reports, through queued success
 * and failure callbacks, whether a usable Google advertising ID was obtained. initializeInternal
 * starts the advertising-ID request, on a background task or inline. It then reads the Android ID,
 * a stored OpenUDID, the serial number, a stored random UUID, the Wi-Fi MAC and a settings
 * advertising ID, and finally marks itself initialized. Callbacks run once both the reads and the
 * request have finished, whichever comes last. The shared lock guards the callback lists and that
 * hand-off, and later calls reuse the first request.
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;

import com.valtavik.activities.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class UDID {

    private static String androidId;
    private static String serial;
    private static String uuid;
    private static String macAddr;
    private static GoogleAIDRequest googleAIDRequest;
    private static String encryptedGoogleAID;
    private static String openUDID;
    private static String amazonAID;
    /**
     * Set only at the end of the first initializeInternal; the advertising-ID callback checks it
     * so it does not notify before the identifier fields are filled.
     */
    private static volatile boolean initialized;

    /**
     * Guards the callback lists, the creation of googleAIDRequest and the initialized hand-off;
     * notifyCallbacks relies on its callers holding it.
     */
    private static final Object lock = new Object();

    private static final List<Runnable> successCallbacks = new ArrayList<>();
    private static final List<Runnable> failureCallbacks = new ArrayList<>();

    private static Random random = new Random();

    /**
     * Does nothing while the advertising-ID request runs; success callbacks need SUCCESS with
     * limit-ad-tracking off, else failure callbacks run. Callbacks that ran are dropped, so each
     * runs once.
     */
    private static void notifyCallbacks() {
        if (googleAIDRequest.getState() == GoogleAIDRequest.State.RUNNING)
            return;

        if (googleAIDRequest.getState() == GoogleAIDRequest.State.SUCCESS && !googleAIDRequest.isLatEnabled()) {
            for (Runnable callback : successCallbacks)
                callback.run();
        } else {
            for (Runnable callback : failureCallbacks)
                callback.run();
        }
        successCallbacks.clear();
        failureCallbacks.clear();
    }

    /**
     * Keeps the Android ID unless it is null, shorter than 15 characters or equal to one fixed
     * value; otherwise it returns a random 64-bit number in hex. toString(16) drops leading zeros,
     * so that value can be shorter than 16 digits.
     */
    private static String generateFallbackId(Context context) {
        Log.d("Generating OpenUDID");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15)
            return (new BigInteger(64, random)).toString(16);
        else
            return androidId;
    }

    private static void initializeInternal(final Context context, Runnable success, Runnable failure, boolean async) {
        synchronized (lock) {
            if (success != null)
                successCallbacks.add(success);
            if (failure != null)
                failureCallbacks.add(failure);

            // A later call re-reads no identifier; it queues its callbacks and runs them now if
            // the request has finished, otherwise they wait for the request's callback.
            if (googleAIDRequest != null) {
                notifyCallbacks();
                return;
            } else {
                // Runs on whichever thread completes the request. It encrypts the ID under the
                // lock and notifies only if the reads below have already finished; otherwise the
                // final block does it.
                googleAIDRequest = new GoogleAIDRequest(() -> {
                    Log.d("GoogleAId:" + googleAIDRequest);

                    synchronized (lock) {
                        encryptedGoogleAID = UuidEncryptor.encryptUuid(getGoogleAID());
                        Log.d("EncryptedGoogleAID:" + encryptedGoogleAID);
                        if (initialized)
                            notifyCallbacks();
                    }
                });
                // In sync mode the fetch and its callback run here while lock is held; Java
                // monitors are reentrant, so the callback's own synchronized block does not
                // deadlock, and since initialized is still false it does not notify.
                startAdvertisingIdRequest(context, googleAIDRequest, async);
            }
        }

        // These reads happen outside the lock, so a slow read does not block other callers that
        // are adding callbacks.
        androidId = readAndroidId(context);
        Log.d("AndroidId:" + androidId);

        openUDID = loadOpenUDID(context);
        Log.d("OpenUDID:" + openUDID);

        serial = readSerialNumber();
        Log.d("SerialId:" + serial);

        uuid = loadUUID(context);
        Log.d("UUID:" + uuid);

        macAddr = readMacAddress(context);
        Log.d("MacAddr:" + macAddr);

        amazonAID = readAdvertisingId(context);
        Log.d("AmazonAId:" + amazonAID);

        Log.d("Begin");

        // Logs the SHA hash of each signing certificate of this app.
        try {
            // Base64.DEFAULT appends a line break, so each logged hash ends with one; a missing
            // package or algorithm skips this logging without a message.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d(hash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        Log.d("End");

        synchronized (lock) {
            // Notifies before setting initialized, both under the lock: if the request already
            // finished, its callbacks run here; if it is still running, they wait for the
            // request's callback, which then sees initialized true.
            notifyCallbacks();
            initialized = true;
        }
    }

    private static String readAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    private static String readAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAmazonAID() {
        return amazonAID;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getEncryptedGoogleAID() {
        return encryptedGoogleAID;
    }

    public static String getGoogleAID() {
        // Copied to a local so the null check and getId use the same reference; the result stays
        // null until a request succeeds, and also after a failure.
        GoogleAIDRequest request = googleAIDRequest;
        return request == null ? null : request.getId();
    }

    public static String getMacAddr() {
        return macAddr;
    }

    public static String getOpenUDID() {
        return openUDID;
    }

    public static String getSerial() {
        return serial;
    }

    public static String getUUID() {
        return uuid;
    }

    private static void fetchGoogleAdvertisingId(final Context context, final GoogleAIDRequest req) {
        try {
            AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Any caught exception, or a null info, falls through to fail(), so the request leaves
            // RUNNING on every path shown.
            if (advertisingInfo != null) {
                req.success(advertisingInfo.getId(), advertisingInfo.isLimitAdTrackingEnabled());
                return;
            }
        } catch (IllegalStateException e) {
            Log.e("IllegalStateException");
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("GooglePlayServicesRepairableException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IOException");
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("GooglePlayServicesNotAvailableException");
            e.printStackTrace();
        }
        req.fail();
    }

    private static void startAdvertisingIdRequest(final Context context, final GoogleAIDRequest req, boolean async) {
        if (async) {
            // initialize(Runnable, Runnable) takes this async path; initialize(Context) runs the
            // fetch inline on the calling thread.
            AsyncTask.execute(() -> fetchGoogleAdvertisingId(context, req));
        } else {
            fetchGoogleAdvertisingId(context, req);
        }
    }

    public static void initialize(Runnable success, Runnable failure) {
        initializeInternal(MainActivity.current().getApplicationContext(), success, failure, true);
    }

    public static boolean isGoogleAIDAvailable() {
        return getGoogleAID() != null;
    }

    public static boolean isLATEnabled() {
        GoogleAIDRequest request = googleAIDRequest;
        return request != null && request.isLatEnabled();
    }

    private static String readMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                String macAddress = connectionInfo.getMacAddress();
                // Strips colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null
                // connection info or address throws here and is caught, which yields "".
                macAddress = macAddress.replace(":", "");
                return macAddress;
            }
        } catch (Exception e) {
            Log.d(e.toString());
        }

        return "";
    }

    private static String loadOpenUDID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String openUDID = preferences.getString("openudid", null);

        // Generated and stored only when absent, so later launches reuse the stored value.
        if (openUDID == null) {
            openUDID = generateFallbackId(context);
            preferences.edit().putString("openudid", openUDID).apply();
        }
        return openUDID;
    }

    private static String readSerialNumber() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Reads the system property through reflection; any failure along the way returns
            // null.
            return (String)get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            return null;
        }
    }

    private static String loadUUID(Context context) {
        // Stored in a preferences file named after the package, apart from the OpenUDID file, so
        // the two values are independent.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String storedUuid = sharedPreferences.getString("UUID", null);
        if(storedUuid == null) {
            storedUuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UUID", storedUuid);
            editor.apply();
        }

        return storedUuid;
    }

    public static void initialize(Context context) {
        initializeInternal(context, null, null, false);
    }

    public static class GoogleAIDRequest {
        private String id;
        private boolean latEnabled;
        private State state = State.RUNNING;
        private Runnable callback;

        public enum State {
            RUNNING,
            SUCCESS,
            FAIL
        }

        public GoogleAIDRequest(Runnable callback) {
            this.callback = callback;
        }

        /**
         * Clears the callback after running it, so a second success or fail call still updates the
         * fields but does not notify again.
         */
        private void invokeCallback() {
            if (callback != null)
                callback.run();

            callback = null;
        }

        public void fail() {
            this.state = State.FAIL;
            invokeCallback();
        }

        public String getId() {
            return id;
        }

        public State getState() {
            return state;
        }

        public boolean isLatEnabled() {
            return latEnabled;
        }

        public void success( String id, boolean latEnabled ) {
            this.id = id;
            this.latEnabled = latEnabled;
            // The state is set before the callback runs, so notifyCallbacks inside it sees SUCCESS
            // rather than RUNNING.
            this.state = State.SUCCESS;
            invokeCallback();
        }

        @Override
        public String toString() {
            // String concatenation yields the text "null" while no ID has been obtained.
            return "" + id;
        }
    }
}
