/*
 * Pairs a collection with a predicate. Invoker reads the collection's field from a target and
 * keeps each item that accepts passes.
 */
package com.ironsource.adqualitysdk.sdk.events;

/**
 * The items of a collection that pass a predicate.
 */
final class ItemQuery {
    private final ItemCollection collection;
    private final ItemPredicate predicate;

    ItemQuery(ItemCollection collection, ItemPredicate predicate) {
        this.collection = collection;
        this.predicate = predicate;
    }

    ItemCollection getCollection() {
        return collection;
    }

    /**
     * The predicate must be non-null.
     */
    boolean accepts(ResultItem item) {
        return predicate.test(item);
    }
}
