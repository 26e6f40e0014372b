package com.valtavik.didomi;

/**
 * Implemented by the game: receives each consent event as the JSON that DidomiEvents builds.
 */
public interface DidomiEventListener {
    /**
     * event is JSON text such as {"type":0}, with the codes from DidomiEventType.
     */
    void onEvent(String event);
}
