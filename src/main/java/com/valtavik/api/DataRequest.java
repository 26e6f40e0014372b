package com.valtavik.api;

/**
 * Handles a request from another process and answers it through the listener.
 */
public interface DataRequest {
    /**
     * Must end with exactly one call on the listener, as DataListener requires.
     */
    void request(String data, DataListener listener);
}
