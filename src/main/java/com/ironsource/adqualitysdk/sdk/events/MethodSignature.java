/*
 * Matches methods on name alone, so every overload of that name matches. MethodFinder filters
 * declared methods with it.
 */
package com.ironsource.adqualitysdk.sdk.events;

import java.lang.reflect.Method;

/**
 * What a method must look like to be found: its name.
 */
public final class MethodSignature {
    private final String name;

    private MethodSignature(String name) {
        this.name = name;
    }

    /**
     * A null name matches nothing, since equals(null) is false.
     */
    boolean matches(Method method) {
        return method.getName().equals(name);
    }

    public static final class MethodSignatureBuilder {
        private String name;

        public MethodSignatureBuilder name(String name) {
            this.name = name;
            return this;
        }

        public MethodSignature build() {
            return new MethodSignature(name);
        }
    }
}
