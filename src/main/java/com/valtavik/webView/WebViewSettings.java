/*
 * Carries the web view's requested screen orientation from the bridge to the activity as a
 * Parcelable intent extra. The caller supplies an integer id that OrientationType maps to an
 * ActivityInfo orientation constant, and only that id is written to the parcel and read back from
 * it.
 */
package com.valtavik.webView;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class WebViewSettings implements Parcelable {

    public enum OrientationType {
        /**
         * id is the number that callers and the parcel use; value is what setRequestedOrientation
         * receives.
         */
        UNSPECIFIED(-1, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
        PORTRAIT(0, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
        LANDSCAPE(1, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
        BOTH(2, ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        private final int id;
        private final int value;

        OrientationType(int id, int value) {
            this.id = id;
            this.value = value;
        }

        /**
         * Any id outside -1 to 2 falls back to UNSPECIFIED, so 7 yields UNSPECIFIED while 1 yields
         * LANDSCAPE.
         */
        public static OrientationType fromInt(int value) {
            for (final OrientationType type : values()) {
                if (type.getId() == value) {
                    return type;
                }
            }
            return UNSPECIFIED;
        }
        public int getId() {
            return id;
        }
        public int getValue() {
            return value;
        }
    }

    private final OrientationType orientation;

    public OrientationType getOrientation() {
        return orientation;
    }

    public WebViewSettings(final int orientation) {
        this.orientation = OrientationType.fromInt(orientation);
    }

    // Parcelable

    public static final Creator<WebViewSettings> CREATOR = new Creator<WebViewSettings>() {
        @Override
        public WebViewSettings createFromParcel(Parcel parcel) {
            return new WebViewSettings(parcel);
        }

        @Override
        public WebViewSettings[] newArray(final int size) {
            return new WebViewSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Writing the id rather than the ordinal keeps it in step with the constructor below,
        // which rebuilds the type through fromInt.
        parcel.writeInt(orientation.getId());
    }

    protected WebViewSettings(@NonNull Parcel parcel) {
        orientation = OrientationType.fromInt(parcel.readInt());
    }
}
