package com.ironsource.adqualitysdk.sdk.events;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The items held in a collection field of a target object, with
 * the matcher that decides which of them a call is after.
 */
public final class ItemCollection {
    private final String field;
    private final Matcher matcher;

    public ItemCollection(String field, Matcher matcher) {
        this.field = field;
        this.matcher = matcher;
    }

    String getField() {
        return field;
    }

    Matcher getMatcher() {
        return matcher;
    }

    /**
     * The query keeps only the predicate; this collection's matcher is not applied by it.
     */
    ItemQuery filter(ItemPredicate predicate) {
        return new ItemQuery(this, predicate);
    }

    public interface Matcher {
        boolean matches(ResultItem item, Session session, EventHandler handler, List<Object> args);
    }

    /**
     * Walks a list from a start position.
     */
    public static final class ItemCursor implements Iterator<Object> {
        private final List<?> items;
        private int position;

        /**
         * The position is not checked: a position at or past the end gives an empty walk.
         */
        ItemCursor(List<?> items, int position) {
            this.items = items;
            this.position = position;
        }

        @Override
        public boolean hasNext() {
            return position < items.size();
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Reads the list as it is now, so items added ahead of the position during a walk are
            // also returned.
            return items.get(position++);
        }
    }
}
