package com.ironsource.adqualitysdk.sdk.events;

/**
 * One handler's entry in the configuration, with the key of the entry it extends.
 */
public final class ConfigEntry {
    private String name;
    private String parentKey;
    private boolean disabled;

    String getName() {
        return name;
    }

    /**
     * The key of the entry this one extends; HandlerNode is built with that entry's node as its
     * parent.
     */
    String getParentKey() {
        return parentKey;
    }

    boolean isDisabled() {
        return disabled;
    }
}
