package com.ironsource.adqualitysdk.sdk.events;

/**
 * A place in the configuration, known by its index.
 */
public class Node {
    /**
     * There is no setter in this class.
     */
    private int index;

    public int getIndex() {
        return index;
    }
}
