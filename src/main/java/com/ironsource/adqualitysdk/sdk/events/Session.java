package com.ironsource.adqualitysdk.sdk.events;

/**
 * The state of one run of the tracker's configuration, handed to accessors and matchers.
 */
public final class Session {
}
