package com.ironsource.adqualitysdk.sdk.events;

/**
 * Whether the ad provider an event comes from is enabled.
 */
public final class ProviderUtils {
    private final boolean enabled;

    public ProviderUtils(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
