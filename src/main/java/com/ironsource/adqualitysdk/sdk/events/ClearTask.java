package com.ironsource.adqualitysdk.sdk.events;

/**
 * Work that empties a collection, handed to the task executor.
 */
abstract class ClearTask implements Runnable {
}
