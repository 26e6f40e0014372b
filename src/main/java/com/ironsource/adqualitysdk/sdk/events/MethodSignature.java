package com.ironsource.adqualitysdk.sdk.events;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * What a method must look like to be found: a name, parameter types and return type, each left
 * out to match any.
 */
public final class MethodSignature {
    private final String name;
    private final Class<?>[] parameterTypes;
    private final Class<?> returnType;

    private MethodSignature(String name, Class<?>[] parameterTypes, Class<?> returnType) {
        this.name = name;
        this.parameterTypes = parameterTypes;
        this.returnType = returnType;
    }

    boolean matches(Method method) {
        return (name == null || name.equals(method.getName()))
                && (parameterTypes == null || Arrays.equals(parameterTypes, method.getParameterTypes()))
                && (returnType == null || returnType.equals(method.getReturnType()));
    }

    public static final class MethodSignatureBuilder {
        private String name;
        private Class<?>[] parameterTypes;
        private Class<?> returnType;

        public MethodSignatureBuilder name(String name) {
            this.name = name;
            return this;
        }

        public MethodSignatureBuilder parameterTypes(Class<?>... parameterTypes) {
            this.parameterTypes = parameterTypes;
            return this;
        }

        public MethodSignatureBuilder returnType(Class<?> returnType) {
            this.returnType = returnType;
            return this;
        }

        public MethodSignature build() {
            return new MethodSignature(name, parameterTypes, returnType);
        }
    }
}
