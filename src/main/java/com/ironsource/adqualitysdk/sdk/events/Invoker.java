package com.ironsource.adqualitysdk.sdk.events;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * The runtime's reflection: calls methods found by signature, reads fields as strings and finds
 * the items of a target's collection that a query keeps.
 */
final class Invoker {
    /** Calls the first method matching the call's signature that takes its values; the fallback when none does. */
    Object invoke(Class<?> target, Object receiver, InvocationArgs args, Object fallback) {
        if (target == null || args == null) {
            return fallback;
        }
        // Matches come lowest class first, so an override is tried before forms declared higher
        // up. A method that runs and then throws has still run, and the next match runs as well;
        // the fallback is returned only when every match fails.
        for (Method method : MethodFinder.findMethods(target, args.getSignature())) {
            try {
                return method.invoke(receiver, args.getValues());
            } catch (ReflectiveOperationException | RuntimeException e) {
                // One that cannot take these values, or fails, leaves the call to the next.
            }
        }
        return fallback;
    }

    /** Calls every method matching the call's signature and gives the results of those that succeed. */
    List<Object> invokeMatching(Class<?> target, Object receiver, InvocationArgs args) {
        List<Object> results = new ArrayList<>();
        if (target == null || args == null) {
            return results;
        }
        for (Method method : MethodFinder.findMethods(target, args.getSignature())) {
            try {
                // A null returned by a method is still added, so the list's size counts successful
                // calls.
                results.add(method.invoke(receiver, args.getValues()));
            } catch (ReflectiveOperationException | RuntimeException e) {
                // A method that cannot be called gives no result.
            }
        }
        return results;
    }

    String readAsString(Object target, String name) {
        return target == null ? null : asString(readField(target.getClass(), target, name));
    }

    String readStaticAsString(Class<?> target, String name) {
        return target == null ? null : asString(readField(target, null, name));
    }

    /** Follows the path of field names from the target; null as soon as a step finds nothing. */
    String readPathAsString(Object target, JSONArray path) {
        Object current = target;
        // Each step reads the named field from the value the previous step gave. For example, the
        // path ["a","b"] reads target.a and then that value's b. An empty path gives the target
        // itself as a string.
        for (int i = 0; i < path.length() && current != null; i++) {
            current = readField(current.getClass(), current, path.optString(i));
        }
        return asString(current);
    }

    <T> ResultItem<T> findFirst(Object target, ItemQuery query) {
        List<ResultItem> found = findMatches(target, query, true);
        // The cast is unchecked: the item's value is not tested against T.
        return found.isEmpty() ? null : (ResultItem<T>) found.get(0);
    }

    // The key and seed arguments only select this entry point; they are not read here.
    static Object findAll(Object[] args, int key, int negatedKey, int seed) {
        return ((Invoker) args[0]).findMatches(args[1], (ItemQuery) args[2], false);
    }

    private List<ResultItem> findMatches(Object target, ItemQuery query, boolean firstOnly) {
        List<ResultItem> found = new ArrayList<>();
        Object items = target == null ? null : readField(target.getClass(), target, query.getCollection().getField());
        // A missing field, a null or a value that is not a Collection all give no items.
        for (Object item : elements(items)) {
            ResultItem<Object> result = new ResultItem<>(item);
            if (query.accepts(result)) {
                found.add(result);
                if (firstOnly) {
                    break;
                }
            }
        }
        return found;
    }

    private static Collection<?> elements(Object items) {
        // The loop works on a copy, so later changes to the target's collection do not reach it.
        return items instanceof Collection ? new ArrayList<>((Collection<?>) items) : new ArrayList<>();
    }

    /** The field's value from the type or its superclasses; null when there is no such field. */
    private static Object readField(Class<?> type, Object target, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // Look further up.
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Any failure other than a missing field, such as setAccessible being refused,
                // ends the search with null instead of trying superclasses.
                return null;
            }
        }
        return null;
    }

    private static String asString(Object value) {
        // Only a missing value reads as null; any other value is turned into a string with
        // String.valueOf.
        return value == null ? null : String.valueOf(value);
    }
}
