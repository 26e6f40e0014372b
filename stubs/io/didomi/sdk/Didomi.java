// Stand-in for Didomi's consent SDK (io.didomi.sdk.Didomi), which this machine lacks. Its notice is a plain dialog
// with Agree and Disagree; it keeps the user's choice in its own preferences, and consent is to be collected until
// the user has made one. Without a network it cannot load the notice's configuration and reports an error.
package io.didomi.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Didomi {
    private static final String CONSENT = "consent";
    private static final Didomi instance = new Didomi();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private SharedPreferences preferences;
    private String noticeId;

    public static Didomi getInstance() {
        return instance;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Ready, or an error event, comes later on the main thread, once the configuration is loaded. */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        if (parameters.apiKey == null || parameters.apiKey.isEmpty())
            throw new IllegalArgumentException("apiKey is required");
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                dispatch(listener -> listener.error(new ErrorEvent("No network: the notice's configuration could not be loaded")));
                return;
            }
            noticeId = parameters.noticeId;
            preferences = application.getSharedPreferences("io.didomi.sdk", Context.MODE_PRIVATE);
            dispatch(listener -> listener.ready(new ReadyEvent()));
        });
    }

    public boolean shouldConsentBeCollected() throws DidomiNotReadyException {
        return !ready().contains(CONSENT);
    }

    public boolean setUserDisagreeToAll() throws DidomiNotReadyException {
        return setConsent(ready(), "disagree");
    }

    public void showNotice(Activity activity) throws DidomiNotReadyException {
        SharedPreferences consent = ready();
        // A two-button dialog: unlike Didomi's notice, it offers no preferences screen, so only
        // agree or disagree can be recorded.
        new AlertDialog.Builder(activity)
                .setTitle("Notice " + noticeId)
                .setMessage("We and our partners use your data. Do you agree?")
                .setPositiveButton("Agree", (dialog, which) -> {
                    dispatch(listener -> listener.noticeClickAgree(new NoticeClickAgreeEvent()));
                    setConsent(consent, "agree");
                })
                .setNegativeButton("Disagree", (dialog, which) -> {
                    dispatch(listener -> listener.noticeClickDisagree(new NoticeClickDisagreeEvent()));
                    setConsent(consent, "disagree");
                })
                .setOnDismissListener(dialog -> dispatch(listener -> listener.hideNotice(new HideNoticeEvent())))
                .show();
        dispatch(listener -> listener.showNotice(new ShowNoticeEvent()));
    }

    private SharedPreferences ready() throws DidomiNotReadyException {
        if (preferences == null)
            throw new DidomiNotReadyException();
        return preferences;
    }

    /**
     * Stores one status string; Didomi keeps consent per purpose and vendor.
     */
    private boolean setConsent(SharedPreferences consent, String status) {
        if (status.equals(consent.getString(CONSENT, null)))
            return false;
        consent.edit().putString(CONSENT, status).apply();
        dispatch(listener -> listener.consentChanged(new ConsentChangedEvent()));
        return true;
    }

    private void dispatch(Consumer<EventListener> event) {
        for (EventListener listener : listeners)
            event.accept(listener);
    }
}
