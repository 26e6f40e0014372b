package com.ironsource.adqualitysdk.sdk.events;

import java.util.Map;

/**
 * A tracker's configuration: who it reports for, where, its handler entries and the values kept
 * by token.
 */
public final class AdConfig {
    private final String appId;
    private final String name;
    private final String version;
    private final String baseUrl;
    private final String remoteKey;
    private final Session session;
    /**
     * Each configuration makes its own registry rather than taking one in, so settings and
     * handlers named under one config do not appear in another.
     */
    private final Registry registry = new Registry();
    private final Map<String, ConfigEntry> entries;
    private final Map<String, String> values;

    public AdConfig(String appId, String name, String version, String baseUrl, String remoteKey, Session session,
            Map<String, ConfigEntry> entries, Map<String, String> values) {
        this.appId = appId;
        this.name = name;
        this.version = version;
        this.baseUrl = baseUrl;
        this.remoteKey = remoteKey;
        this.session = session;
        this.entries = entries;
        this.values = values;
    }

    String getAppId() {
        return appId;
    }

    String getName() {
        return name;
    }

    String getVersion() {
        return version;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    Session getSession() {
        return session;
    }

    Registry getRegistry() {
        return registry;
    }

    Map<String, ConfigEntry> getEntries() {
        return entries;
    }

    /**
     * Null when no value is kept under the key. The map given to the constructor is stored as is,
     * so later changes to it show here.
     */
    Object getValue(String key) {
        return values.get(key);
    }

    // Gives the remote key. The key and seed arguments only select this entry point; they are not read here.
    static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        return ((AdConfig) args[0]).remoteKey;
    }
}
