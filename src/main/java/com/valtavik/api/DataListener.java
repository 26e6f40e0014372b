package com.valtavik.api;

/**
 * Answer to a cross-process request; exactly one of the three methods ends the request.
 */
public interface DataListener {
    /**
     * Ends the request with no result and no error.
     */
    void cancel();

    void fail(String reason);

    void success(String data);
}
