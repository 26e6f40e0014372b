package com.ironsource.adqualitysdk.sdk.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads typed slots out of a loosely typed argument list.
 */
public class ArgumentReader {
    /** The slot's value when it is of the type; null when it is not, holds null or is past the end. */
    static <T> T getArg(List<?> args, int index, Class<T> type) {
        if (index >= args.size()) {
            return null;
        }
        Object value = args.get(index);
        // A slot of the wrong type also reads as null, so a caller cannot tell it from a missing
        // slot.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** The slots from index on; empty when the list is shorter. */
    static List<Object> argsFrom(List<?> args, int index) {
        // Always a new list, so the result can be changed without touching args.
        return index >= args.size() ? new ArrayList<>() : new ArrayList<>(args.subList(index, args.size()));
    }
}
