package com.ironsource.adqualitysdk.sdk.events;

/**
 * A place in the configuration, known by its index.
 */
public class Node {
    private final int index;

    public Node(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
