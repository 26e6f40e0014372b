package com.ironsource.adqualitysdk.sdk.events;

/**
 * Keeps the last session a tracker started with.
 */
final class SessionStore {
    private static Session saved;

    /**
     * Each save replaces the last one; a null session clears it.
     */
    static synchronized void save(Session session) {
        saved = session;
    }
}
