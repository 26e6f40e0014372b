package com.ironsource.adqualitysdk.sdk.events;

/**
 * A handler's configuration entry, built with the node of the entry it extends.
 */
final class HandlerNode {
    private final ConfigEntry entry;

    /**
     * The parent is taken but not kept; only the entry's name is read back.
     */
    HandlerNode(ConfigEntry entry, HandlerNode parent) {
        this.entry = entry;
    }

    String getName() {
        return entry.getName();
    }
}
