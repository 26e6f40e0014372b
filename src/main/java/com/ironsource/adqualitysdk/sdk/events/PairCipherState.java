package com.ironsource.adqualitysdk.sdk.events;

/**
 * Position of a decode that works on pairs of characters.
 */
final class PairCipherState {
    /**
     * A plain field that the decode reads and updates in place.
     */
    int index;
}
