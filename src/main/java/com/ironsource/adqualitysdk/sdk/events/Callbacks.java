package com.ironsource.adqualitysdk.sdk.events;

import java.util.List;

/**
 * Told of each event a handler takes.
 */
public interface Callbacks {
    void onEvent(String handler, String eventId, List<Object> args);
}
