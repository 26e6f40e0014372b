package com.ironsource.adqualitysdk.sdk.events;

/**
 * A unit of work that can be posted to a handler or run in place.
 */
abstract class BaseTask implements Runnable {
    public abstract void execute();

    @Override
    public final void run() {
        // run is final, so every task's work goes through execute.
        execute();
    }
}
