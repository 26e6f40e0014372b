package com.ironsource.adqualitysdk.sdk.events;

/**
 * Key and position of a character-by-character decode.
 */
final class CharCipherState {
    /**
     * Plain fields that the decode reads and updates in place.
     */
    int key;
    int index;
}
