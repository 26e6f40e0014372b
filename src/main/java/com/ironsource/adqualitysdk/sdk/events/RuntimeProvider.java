/*
 * One eagerly built, process-wide instance hands every caller the same Invoker, which keeps no
 * state of its own.
 */
package com.ironsource.adqualitysdk.sdk.events;

/**
 * Holds the runtime's shared parts.
 */
final class RuntimeProvider {
    private static final RuntimeProvider instance = new RuntimeProvider();
    private final Invoker invoker = new Invoker();

    static RuntimeProvider getInstance() {
        return instance;
    }

    Invoker getInvoker() {
        return invoker;
    }
}
