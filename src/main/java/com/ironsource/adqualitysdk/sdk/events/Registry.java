/*
 * Keeps settings and handlers by name in two maps, each guarded by its owner's lock. A later put
 * under the same name replaces the earlier value.
 */
package com.ironsource.adqualitysdk.sdk.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the settings and handlers a configuration runs with.
 */
public final class Registry {
    /**
     * Each AdConfig builds its own Registry, so names are scoped to one configuration.
     */
    private final Map<String, Settings> settings = new HashMap<>();
    private final HandlerRegistry handlerRegistry = new HandlerRegistry();

    synchronized void putSettings(String name, Settings value) {
        settings.put(name, value);
    }

    HandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }

    static final class HandlerRegistry {
        private final Map<String, EventHandler> handlers = new HashMap<>();

        synchronized void putHandler(String name, EventHandler handler) {
            handlers.put(name, handler);
        }
    }
}
