package com.ironsource.adqualitysdk.sdk.events;

/**
 * The tracker's settings: whether it is on, and the session and token it runs with.
 */
public interface Settings {
    /**
     * Registry keeps one Settings for each name put into it.
     */
    boolean isEnabled();

    String getSessionId();

    String getToken();
}
