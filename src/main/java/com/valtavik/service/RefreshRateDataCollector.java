/*
 * Reports the refresh rates of the display showing MainActivity's window as a JSON string: the
 * current rate, the supported rates, the current mode's alternatives from API 31, and from API 23
 * the deduplicated rates of all modes. A JSON error is logged, and the keys already put are still
 * returned.
 */
package com.valtavik.service;

import android.os.Build;
import android.view.Display;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Collector for device's specific refresh rate data
public class RefreshRateDataCollector {
    public static String getInfo() {
        // Requires MainActivity.current() to be non-null and its decor view attached to a display;
        // otherwise the call on display below throws.
        Display display = MainActivity.current().getWindow().getDecorView().getDisplay();
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("native_current", display.getRefreshRate());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                resultObject.put("native_alternatives", new JSONArray(display.getMode().getAlternativeRefreshRates()));
            }

            resultObject.put("native_supported", new JSONArray(display.getSupportedRefreshRates()));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The HashSet drops rates repeated across modes, e.g. two resolutions each at 60
                // and 120 Hz give 60 and 120 once each; the array order is unspecified.
                Set<Float> modes = new HashSet<>();
                for (Display.Mode mode : display.getSupportedModes()) {
                    modes.add(mode.getRefreshRate());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        for (Float rate: mode.getAlternativeRefreshRates()) {
                            modes.add(rate);
                        }
                    }
                }
                resultObject.put("native_all_modes", new JSONArray(modes));
            }
        } catch (JSONException e) {
            Log.e("Error in json format: " + e);
        }

        return resultObject.toString();
    }
}
