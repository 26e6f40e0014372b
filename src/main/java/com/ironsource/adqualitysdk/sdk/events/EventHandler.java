package com.ironsource.adqualitysdk.sdk.events;

import java.util.List;

/**
 * Takes the tracker's events for one configuration entry and tells the callbacks of each, until
 * it is released.
 */
final class EventHandler {
    private final EventTracker tracker;
    private final Callbacks callbacks;
    private final Settings2 settings;
    private final HandlerNode node;
    private final Registry registry;
    private volatile boolean released;

    EventHandler(EventTracker tracker, Callbacks callbacks, Settings2 settings, HandlerNode node, Registry registry) {
        this.tracker = tracker;
        this.callbacks = callbacks;
        this.settings = settings;
        this.node = node;
        this.registry = registry;
    }

    HandlerNode getNode() {
        return node;
    }

    void onEvent(String eventId, List<Object> args) {
        if (!released && settings.isEnabled()) {
            callbacks.onEvent(node.getName(), eventId, args);
        }
    }

    // Releases the handler. The key and seed arguments only select this entry point; they are not read here.
    static Object dispatch(Object[] args, int key, int offsetKey, int seed) {
        ((EventHandler) args[0]).released = true;
        return null;
    }
}
