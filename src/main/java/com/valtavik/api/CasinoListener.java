package com.valtavik.api;

/**
 * Callback a service-side provider answers through; exactly one of cancel, fail and success ends
 * the call.
 */
public interface CasinoListener<T> {
    void cancel();

    void fail(String reason);

    void success(T value);
}
