package com.ironsource.adqualitysdk.sdk.events;

/**
 * Where an accessor is being resolved from.
 */
public final class CallContext {
}
