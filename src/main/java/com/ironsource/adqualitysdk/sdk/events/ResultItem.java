package com.ironsource.adqualitysdk.sdk.events;

/**
 * One item found in a collection.
 */
public final class ResultItem<T> {
    /**
     * Fixed at construction; it is null for a null element.
     */
    private final T value;

    ResultItem(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
