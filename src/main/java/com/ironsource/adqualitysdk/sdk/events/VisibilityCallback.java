package com.ironsource.adqualitysdk.sdk.events;

/**
 * Told that the set of windows on screen changed.
 */
interface VisibilityCallback {
    /**
     * Carries no detail, so the receiver must look up the current windows itself.
     */
    void onVisibilityChanged();
}
