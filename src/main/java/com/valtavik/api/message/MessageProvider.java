/*
 * Marker type with no methods; ServiceMessageProvider implements it.
 */
package com.valtavik.api.message;

public interface MessageProvider {
}
