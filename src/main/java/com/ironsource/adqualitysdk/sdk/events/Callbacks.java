package com.ironsource.adqualitysdk.sdk.events;

/**
 * What the tracker's owner is told through; the tracker hands it to each handler.
 */
public interface Callbacks {
}
