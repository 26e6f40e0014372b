package com.ironsource.adqualitysdk.sdk.events;

/**
 * Position, current pair and its places in the table during a table decode.
 */
final class DecodeState {
    /**
     * Plain fields that the decode reads and updates in place.
     */
    int index;
    char first;
    char second;
    int firstRow;
    int secondRow;
    int firstColumn;
    int secondColumn;
}
