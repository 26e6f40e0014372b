package com.ironsource.adqualitysdk.sdk.events;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the methods of a class and its superclasses that match a signature, whatever their access;
 * a method overridden lower down is found once, in its lowest form.
 */
final class MethodFinder {
    /** The first match, or null when none matches. */
    static Method findMethod(Class<?> type, MethodSignature signature) {
        List<Method> methods = findMethods(type, signature);
        // Matches come lowest class first, so this is the most derived match.
        return methods.isEmpty() ? null : methods.get(0);
    }

    static List<Method> findMethods(Class<?> type, MethodSignature signature) {
        List<Method> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                // The key is the name plus the parameter types, so a superclass form of a method
                // already found lower down is skipped. Each overload is kept.
                if (signature.matches(method) && seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    // Set on every match, so private and protected methods can be invoked.
                    method.setAccessible(true);
                    found.add(method);
                }
            }
        }
        return found;
    }
}
