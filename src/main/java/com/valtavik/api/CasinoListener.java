package com.valtavik.api;

/**
 * Marker type for callbacks; the interface declares no methods, so callers define fail, cancel and
 * success themselves.
 */
public interface CasinoListener<T> {
}
