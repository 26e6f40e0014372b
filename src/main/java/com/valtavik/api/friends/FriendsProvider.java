/*
 * Marker interface with no methods, implemented by ServiceFriendsProvider.
 */
package com.valtavik.api.friends;

public interface FriendsProvider {
}
