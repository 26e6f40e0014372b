/*
 * Drives UDID.initialize under Robolectric with controlled device ids, then checks which callback
 * ran and the ids UDID exposes afterwards. The Play-services lookup is captured from AsyncTask's
 * default executor and run on a separate thread after initialize returns, which fixes the order of
 * the local reads and the remote answer. For the success path, the server key held in
 * UuidEncryptor is overwritten with a JDK-generated X25519 key. The test can then derive the
 * shared secret itself and decrypt the sealed advertising id.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UDIDTest {
    private static final String AID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    // An X.509 X25519 public key is this prefix and the raw key.
    private static final byte[] X509_PREFIX = HashGenerator.fromHex("302a300506032b656e032100");
    private MainActivity activity;
    /**
     * The callbacks fire on the lookup thread started in initialize, and the test thread reads the
     * list afterwards.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // UDID keeps its advertising-id request for the life of the process: each case starts afresh.
        Field request = UDID.class.getDeclaredField("googleAIDRequest");
        request.setAccessible(true);
        // Static field, so the null target needs no instance.
        request.set(null, null);
        AdvertisingIdClient.advertisingId = null;
        AdvertisingIdClient.limitAdTracking = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An installed app is signed: UDID logs its certificates' hashes.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    private static void installPlayServices(Context context) {
        // Makes the Play services package visible; without it, initialize takes the failure path,
        // as the second case shows.
        shadowOf(context.getPackageManager()).addPackage("com.google.android.gms");
    }

    private String initialize() throws InterruptedException {
        ran.clear();
        // Tasks posted to the default executor are collected here and not run, so initialize
        // returns before either callback.
        List<Runnable> lookups = new ArrayList<>();
        // Play services answers after initialize has read the local ids, as its binder call does.
        AsyncTask.setDefaultExecutor(lookups::add);
        try {
            UDID.initialize(() -> ran.add("success"), () -> ran.add("failure"));
        } finally {
            // Restored in finally so that later cases get the normal executor even if initialize
            // throws.
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        assertTrue(ran.isEmpty());
        // Only the first captured task is run, and it must call exactly one of the two callbacks
        // before join returns.
        Thread lookup = new Thread(lookups.get(0));
        lookup.start();
        lookup.join();
        // Joined with commas, so a double call would show as, for example, "success,failure".
        return String.join(",", ran);
    }

    @Test
    public void initializeReadsTheIdsAndEncryptsTheAdvertisingIdForTheServer() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5a1c9e07b3d24f68");
        Settings.Secure.putString(resolver, "advertising_id", "amzn-7f3e2a");
        shadowOf(((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo())
                .setMacAddress("a4:5e:60:c2:11:0b");
        installPlayServices(activity);
        AdvertisingIdClient.advertisingId = AID;

        // The server's key pair, made by the JDK's own XDH (SunEC); the client encrypts to its public key.
        KeyPair server = KeyPairGenerator.getInstance("X25519", "SunEC").generateKeyPair();
        Field keyField = UuidEncryptor.class.getDeclaredField("serverPublicKey");
        keyField.setAccessible(true);
        byte[] serverKey = (byte[]) keyField.get(null);
        byte[] shippedKey = serverKey.clone();
        // Overwrites the static key array in place with the 32 raw bytes that follow the 12-byte
        // prefix in the 44-byte X.509 encoding, so UuidEncryptor encrypts to this test's server.
        System.arraycopy(server.getPublic().getEncoded(), X509_PREFIX.length, serverKey, 0, 32);
        try {
            assertEquals("success", initialize());
        } finally {
            // Puts the shipped key back whatever the outcome, because the array is static and
            // later cases share it.
            System.arraycopy(shippedKey, 0, serverKey, 0, 32);
        }
        // A later call's callbacks run at once, and the earlier ones not again.
        ran.clear();
        // UDID has finished initializing, so only the new success callback runs, and it runs
        // synchronously.
        UDID.initialize(() -> ran.add("second"), () -> ran.add("failure"));
        assertEquals(List.of("second"), ran);

        assertEquals("5a1c9e07b3d24f68", UDID.getAndroidId());
        assertEquals("5a1c9e07b3d24f68", UDID.getOpenUDID());
        assertEquals(UDID.getUUID(), activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("UUID", null));
        // The MAC comes back in lower case with the colons removed.
        assertEquals("a45e60c2110b", UDID.getMacAddr());
        assertEquals("amzn-7f3e2a", UDID.getAmazonAID());
        assertEquals(AID, UDID.getGoogleAID());

        // The sealed bytes are read as the client's raw 32-byte X25519 public key followed by 32
        // bytes of AES ciphertext.
        byte[] sealed = Base64.decode(UDID.getEncryptedGoogleAID(), Base64.NO_WRAP);
        PublicKey client = KeyFactory.getInstance("XDH", "SunEC").generatePublic(new X509EncodedKeySpec(
                ByteBuffer.allocate(44).put(X509_PREFIX).put(sealed, 0, 32).array()));
        // The server's private key with the client's public key yields the same secret the client
        // derived from the server's public key.
        KeyAgreement agreement = KeyAgreement.getInstance("XDH", "SunEC");
        agreement.init(server.getPrivate());
        agreement.doPhase(client, true);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Decrypts to 16 bytes: from 38400000-8cf0-11bd-..., the first group's four bytes reverse
        // to 00004038, the next two groups become f08c and bd11, and the last eight bytes stay as
        // written.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(agreement.generateSecret(), "AES"), new IvParameterSpec(new byte[16]));
        // The advertising id in .NET Guid byte order.
        assertArrayEquals(HashGenerator.fromHex("00004038f08cbd11b23e10b96e40000d"),
                cipher.doFinal(Arrays.copyOfRange(sealed, 32, 64)));
    }

    @Test
    public void withoutPlayServicesOrWithTrackingLimitedFailureRuns() throws Exception {
        assertEquals("failure", initialize());
        assertNull(UDID.getGoogleAID());
        assertNull(UDID.getEncryptedGoogleAID());

        // Calling start() again clears the static request and builds a new activity, so the second
        // lookup is made afresh.
        start();
        installPlayServices(activity);
        AdvertisingIdClient.advertisingId = AID;
        // With tracking limited, the id is still read and stored, yet the failure callback runs.
        AdvertisingIdClient.limitAdTracking = true;
        assertEquals("failure", initialize());
        assertEquals(AID, UDID.getGoogleAID());
        assertTrue(UDID.isLATEnabled());
    }
}
