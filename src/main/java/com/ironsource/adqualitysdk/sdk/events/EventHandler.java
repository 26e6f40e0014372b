package com.ironsource.adqualitysdk.sdk.events;

import java.util.List;

/**
 * Takes the tracker's events for one configuration entry. What it does with an event is in its
 * configuration, which only the hidden strings describe, so here it takes them and does nothing.
 */
public final class EventHandler {
    private final HandlerNode node;

    /**
     * Only the node is kept. The tracker, callbacks, settings and registry are taken but not
     * stored, so nothing here reaches them.
     */
    EventHandler(EventTracker tracker, Callbacks callbacks, Settings settings, HandlerNode node, Registry registry) {
        this.node = node;
    }

    HandlerNode getNode() {
        return node;
    }

    void onEvent(String eventId, List<Object> args) {
    }

    // Releases the handler, which holds nothing to let go of here. The key and seed arguments only
    // select this entry point; they are not read here.
    static Object dispatch(Object[] args, int key, int offsetKey, int seed) {
        return null;
    }
}
