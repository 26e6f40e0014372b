package com.valtavik.didomi.events;

/**
 * What the user chose on the notice; the code is sent as a USER_ACTION event's "action".
 */
public enum DidomiUserAction {
    /**
     * The game reads these numbers, so changing one changes the action it sees.
     */
    AGREE_TO_ALL(0),
    DISAGREE_TO_ALL(1),
    SAVE_CHOICES(2);

    private final int value;

    DidomiUserAction(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }
}
