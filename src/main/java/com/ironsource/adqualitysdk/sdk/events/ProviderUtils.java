package com.ironsource.adqualitysdk.sdk.events;

/**
 * Whether the ad provider an event comes from is enabled.
 */
public final class ProviderUtils {
    /**
     * There is no setter in this class, and the field starts out false.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
