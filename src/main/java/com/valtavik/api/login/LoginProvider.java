/*
 * Marker type with no methods, implemented by ServiceLoginProvider.
 */
package com.valtavik.api.login;

public interface LoginProvider {
}
