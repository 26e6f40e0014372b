package com.ironsource.adqualitysdk.sdk.events;

/**
 * Position in a packed string during a decode.
 */
final class StreamCursor {
    int position;
    int index;

    /** Nothing is unpacked here: the characters come back as they were given. */
    static char[] unpack(long key, char[] packed, int offset) {
        // Returns a copy, so changing the result does not touch packed.
        return packed.clone();
    }
}
