/*
 * Keeps a ConfigSource, and getSettings reads straight through to it rather than holding a copy.
 */
package com.ironsource.adqualitysdk.sdk.events;

import org.json.JSONObject;

/**
 * Settings read from a config source.
 */
public abstract class SettingsBase {
    private ConfigSource configSource;

    public ConfigSource getConfigSource() {
        return configSource;
    }

    public void setConfigSource(ConfigSource configSource) {
        this.configSource = configSource;
    }

    /**
     * Throws NullPointerException until setConfigSource has run.
     */
    public JSONObject getSettings() {
        return configSource.getSettings();
    }
}
