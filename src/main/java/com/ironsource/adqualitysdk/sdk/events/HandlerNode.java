package com.ironsource.adqualitysdk.sdk.events;

/**
 * A handler's configuration entry and the node of the entry it extends.
 */
final class HandlerNode {
    private final ConfigEntry entry;
    private final HandlerNode parent;

    HandlerNode(ConfigEntry entry, HandlerNode parent) {
        this.entry = entry;
        this.parent = parent;
    }

    String getName() {
        return entry.getName();
    }
}
