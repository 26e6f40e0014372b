package com.ironsource.adqualitysdk.sdk.events;

import java.util.List;

import org.json.JSONObject;

/**
 * Where settings come from: their JSON and the lists the settings extend.
 */
public interface ConfigSource {
    /**
     * SettingsBase.getSettings returns this directly, without a copy.
     */
    JSONObject getSettings();

    List<String> getSettingList();

    List<String> getStringList();
}
