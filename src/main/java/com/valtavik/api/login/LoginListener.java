/*
 * Receives one login outcome: a cancellation, a failure with a reason, or a typed value.
 */
package com.valtavik.api.login;

public interface LoginListener<T> {
    void cancel();

    void fail(String reason);

    void success(T value);
}
