package com.valtavik.api.appLifecycle;

/**
 * The service side's app lifecycle, handed to CasinoServiceAppLifecycleManager.setMinimizeProvider.
 */
public interface CasinoServiceAppLifecycleProvider {
    /**
     * Gives no result, so the caller cannot learn whether it took effect.
     */
    void minimize();
}
