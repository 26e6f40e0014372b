// Stand-in for the Play Integrity library's manager (com.google.android.play:integrity), whose Play Store service is missing here.
// It checks the request as the service does (Play Store present, nonce web-safe base64 of 16 to 500 characters,
// project number) and answers a token that carries the request and the app's install source, encoded, not signed.
package com.google.android.play.core.integrity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class IntegrityManager {
    private static final String PLAY_STORE = "com.android.vending";
    // IntegrityErrorCode values of the service's answers.
    private static final int PLAY_STORE_NOT_FOUND = -2;
    private static final int NONCE_TOO_SHORT = -10;
    private static final int NONCE_TOO_LONG = -11;
    private static final int NONCE_IS_NOT_BASE64 = -13;
    private static final int CLOUD_PROJECT_NUMBER_IS_INVALID = -16;

    private final Context context;

    IntegrityManager(Context context) {
        this.context = context;
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(PLAY_STORE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return refuse(PLAY_STORE_NOT_FOUND, "The Play Store app is not installed");
        }
        String nonce = request.nonce == null ? "" : request.nonce;
        if (nonce.length() < 16)
            return refuse(NONCE_TOO_SHORT, "Nonce is shorter than 16 characters");
        if (nonce.length() > 500)
            return refuse(NONCE_TOO_LONG, "Nonce is longer than 500 characters");
        if (!nonce.matches("[A-Za-z0-9_-]+={0,2}"))
            return refuse(NONCE_IS_NOT_BASE64, "Nonce is not base64 web-safe no-wrap");
        if (request.cloudProjectNumber != null && request.cloudProjectNumber <= 0)
            return refuse(CLOUD_PROJECT_NUMBER_IS_INVALID, "Cloud project number is invalid");

        try {
            String packageName = context.getPackageName();
            PackageInfo app = packageManager.getPackageInfo(packageName, 0);
            JSONObject details = new JSONObject()
                    .put("requestPackageName", packageName)
                    .put("nonce", nonce)
                    .put("timestampMillis", System.currentTimeMillis());
            if (request.cloudProjectNumber != null)
                details.put("cloudProjectNumber", request.cloudProjectNumber);
            JSONObject appIntegrity = new JSONObject()
                    .put("packageName", packageName)
                    .put("versionCode", app.getLongVersionCode())
                    .put("appRecognitionVerdict", PLAY_STORE.equals(packageManager.getInstallerPackageName(packageName))
                            ? "PLAY_RECOGNIZED" : "UNRECOGNIZED_VERSION");
            // Unlike Play's encrypted, signed token, this payload has no deviceIntegrity or
            // accountDetails verdicts.
            String payload = new JSONObject().put("requestDetails", details).put("appIntegrity", appIntegrity).toString();
            return Tasks.forResult(new IntegrityTokenResponse(Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static Task<IntegrityTokenResponse> refuse(int code, String message) {
        return Tasks.forException(new ApiException(new Status(code, message)));
    }
}
