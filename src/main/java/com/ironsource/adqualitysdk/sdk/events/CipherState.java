package com.ironsource.adqualitysdk.sdk.events;

/**
 * Position and running value of a string decode.
 */
final class CipherState {
    /**
     * Plain fields that the decode reads and updates in place.
     */
    int length;
    int index;
    char value;
}
