package com.ironsource.adqualitysdk.sdk.events;

/**
 * Decides whether an item is kept.
 */
interface ItemPredicate {
    /**
     * Invoker stops at the first item accepted when it wants only one.
     */
    boolean test(ResultItem item);
}
