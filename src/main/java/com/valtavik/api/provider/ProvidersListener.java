package com.valtavik.api.provider;

/**
 * Receives each provider ProvidersManager holds, with the name it is registered under.
 */
public interface ProvidersListener {
    /**
     * The provider arrives as Object; the receiver decides its type.
     */
    void register(String name, Object provider);
}
