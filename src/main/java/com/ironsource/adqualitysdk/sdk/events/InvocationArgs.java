package com.ironsource.adqualitysdk.sdk.events;

import java.util.List;

/**
 * A call to make: the signature of the method to call and the values to pass.
 */
public final class InvocationArgs {
    private final MethodSignature signature;
    private final Object[] values;

    public InvocationArgs(MethodSignature signature, List<Object> values) {
        this.signature = signature;
        this.values = values.toArray();
    }

    MethodSignature getSignature() {
        return signature;
    }

    Object[] getValues() {
        // The list is copied on construction and each read gives a fresh copy, so neither the
        // caller nor a method that is invoked changes the stored values.
        return values.clone();
    }
}
