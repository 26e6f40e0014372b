/*
 * Shows the Didomi consent notice in its own activity and finishes with RESULT_OK when consent
 * changes; any other exit keeps the default canceled result.
 */
package com.valtavik.didomi;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.utils.Log;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class DidomiActivity extends AppCompatActivity {
    private ConsentListener consentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance finishes at once instead of showing the notice a second time.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // The listener is added before the notice is shown so that a consent change is not missed,
        // and it is removed again in onDestroy.
        Didomi.getInstance().addEventListener(consentListener = new ConsentListener());

        try {
            Didomi.getInstance().showNotice(this);
        } catch (DidomiNotReadyException e) {
            Log.e("Error in didomi: " + e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Didomi.getInstance().removeEventListener(consentListener);
    }

    class ConsentListener extends EventListener {

        @Override
        public void consentChanged(@NonNull ConsentChangedEvent event) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
