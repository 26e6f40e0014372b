package com.ironsource.adqualitysdk.sdk.events;

import android.view.View;

/**
 * Told when a window's view appears on screen or leaves it.
 */
public interface ViewListener {
    /**
     * Called with the view that has just appeared on screen.
     */
    void onViewAdded(View view);

    void onViewRemoved(View view);
}
