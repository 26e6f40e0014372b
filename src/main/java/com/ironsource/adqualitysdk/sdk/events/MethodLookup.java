/*
 * Resolves reflective Method objects from an argument list whose second element is a
 * MethodSignature. The first element is either a Class or an instance whose runtime class is
 * searched. Matching is delegated to MethodFinder, and fresh signature builders are also handed
 * out.
 */
package com.ironsource.adqualitysdk.sdk.events;

import java.lang.reflect.Method;
import java.util.List;

public final class MethodLookup extends ArgumentReader {
    public static Method findMethod(List<Object> paramList) {
        MethodSignature methodSignature = ArgumentReader.getArg(paramList, 1, MethodSignature.class);
        if (paramList.get(0) instanceof Class) {
            Class<?> targetClass = ArgumentReader.getArg(paramList, 0, Class.class);
            return MethodFinder.findMethod(targetClass, methodSignature);
        }
        // A non-Class first element must be non-null, since its getClass result is what gets
        // searched.
        return MethodFinder.findMethod(ArgumentReader.getArg(paramList, 0, Object.class).getClass(), methodSignature);
    }

    public static List<Method> findMethods(List<Object> argList) {
        MethodSignature sig = ArgumentReader.getArg(argList, 1, MethodSignature.class);
        if (!(argList.get(0) instanceof Class)) {
            return MethodFinder.findMethods(ArgumentReader.getArg(argList, 0, Object.class).getClass(), sig);
        }
        return MethodFinder.findMethods(ArgumentReader.getArg(argList, 0, Class.class), sig);
    }

    public static MethodSignature.MethodSignatureBuilder newBuilder() {
        return new MethodSignature.MethodSignatureBuilder();
    }
}
