package com.valtavik.didomi.events;

/**
 * The consent events the game receives; the code is sent as the event's "type".
 */
public enum DidomiEventType {
    /**
     * The game reads these numbers, so changing one changes what it takes the event to be.
     */
    INITIALIZED(0),
    VIEW_SHOWN(1),
    VIEW_HIDDEN(2),
    USER_ACTION(3),
    CONSENT_CHANGED(4);

    private final int value;

    DidomiEventType(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }
}
