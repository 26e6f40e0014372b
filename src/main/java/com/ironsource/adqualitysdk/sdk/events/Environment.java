package com.ironsource.adqualitysdk.sdk.events;

/**
 * The environment the tracker was loaded in.
 */
public interface Environment {
}
