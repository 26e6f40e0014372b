// Stand-in for Google Play services' advertising id client (play-services-ads-identifier), whose service this machine lacks.
// The id lives in Play services: here in statics that only a test sets; without Play services on the device it throws.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    /** The id Play services holds for the user; null (the default) when the user has deleted it. Set by tests. */
    public static String advertisingId;
    /** The user's "opt out of ads personalization" setting. Set by tests. */
    public static boolean limitAdTracking;

    private static final String DELETED_ID = "00000000-0000-0000-0000-000000000000";

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("The advertising id is not to be read on the main thread");
        // This stub never throws GooglePlayServicesRepairableException or IOException; the real
        // client can, for outdated Play services or a failed connection.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
            throw new GooglePlayServicesNotAvailableException(status);
        // A deleted id reads as zeros with ad tracking limited.
        return advertisingId == null ? new Info(DELETED_ID, true) : new Info(advertisingId, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        private Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
