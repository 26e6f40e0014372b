package com.ironsource.adqualitysdk.sdk.events;

/**
 * One handler's entry in the configuration, with the key of the entry it extends.
 */
public final class ConfigEntry {
    private final String name;
    private final String parentKey;
    private final boolean disabled;

    public ConfigEntry(String name, String parentKey, boolean disabled) {
        this.name = name;
        this.parentKey = parentKey;
        this.disabled = disabled;
    }

    String getName() {
        return name;
    }

    String getParentKey() {
        return parentKey;
    }

    boolean isDisabled() {
        return disabled;
    }
}
