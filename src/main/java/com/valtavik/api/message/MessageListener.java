/*
 * Marker type with no methods; SocialMessageListener implements it.
 */
package com.valtavik.api.message;

public interface MessageListener {
}
