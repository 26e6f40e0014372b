package com.ironsource.adqualitysdk.sdk.events;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store of the SDK's hidden helpers, each cached by key once looked up. It holds none of them:
 * the class it gives for every lookup is this one, so a helper asked for by its hidden name is not
 * found (NoSuchMethodException) and the caller fails as its code handles.
 */
final class ReflectionCache {
    /**
     * ConcurrentHashMap refuses null keys and values, so a lookup that gives null cannot be stored
     * here.
     */
    static final Map<Integer, Object> methodCache = new ConcurrentHashMap<>();

    static Object loadClass(int seed, char variant, int index) {
        return ReflectionCache.class;
    }
}
