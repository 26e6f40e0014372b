/*
 * Routes loosely typed argument lists to the invoker that RuntimeProvider supplies. Each static
 * entry point reads the list's size and whether its leading elements are Class instances. From
 * that it decides which slots hold the target class, the receiver, the InvocationArgs and any
 * extra value, then forwards them. The instance methods take a target, an ItemCollection and
 * trailing match arguments. They wrap the collection's matcher in a predicate bound to the session
 * and handler, and ask the invoker for the first match or for all matches. No state is kept
 * between calls.
 */
package com.ironsource.adqualitysdk.sdk.events;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class MethodCallBridge extends ArgumentReader {
    public static Object invokeStatic(List<Object> args) {
        Class<?> target = null;
        Object receiver = null;
        InvocationArgs invocationArgs = null;
        Object extra = null;
        int size = args.size();
        // Lists of sizes other than 2, 3 and 4 leave every slot null and still reach invoke. For
        // example, [obj, args] has size 2 and obj is not a Class, so receiver is obj and target is
        // obj.getClass().
        if (size != 2) {
            if (size == 3) {
                // With three elements and a non-Class first element, the layout is receiver, args,
                // extra. The receiver must be non-null because its class is read directly.
                if (!(args.get(0) instanceof Class)) {
                    receiver = ArgumentReader.getArg(args, 0, Object.class);
                    target = receiver.getClass();
                    invocationArgs = ArgumentReader.getArg(args, 1, InvocationArgs.class);
                    extra = ArgumentReader.getArg(args, 2, Object.class);
                } else {
                    target = ArgumentReader.getArg(args, 0, Class.class);
                    // A Class-first triple is read by the type of its second element.
                    // InvocationArgs means [Class, args, extra] with no receiver. Anything else
                    // means [Class, receiver, args] with no extra.
                    if (args.get(1) instanceof InvocationArgs) {
                        invocationArgs = ArgumentReader.getArg(args, 1, InvocationArgs.class);
                        extra = ArgumentReader.getArg(args, 2, Object.class);
                    } else {
                        receiver = ArgumentReader.getArg(args, 1, Object.class);
                        invocationArgs = ArgumentReader.getArg(args, 2, InvocationArgs.class);
                    }
                }
            } else if (size == 4) {
                // Four elements are always class, receiver, args, extra, so the class is given
                // explicitly instead of being taken from the receiver.
                target = ArgumentReader.getArg(args, 0, Class.class);
                receiver = ArgumentReader.getArg(args, 1, Object.class);
                invocationArgs = ArgumentReader.getArg(args, 2, InvocationArgs.class);
                extra = ArgumentReader.getArg(args, 3, Object.class);
            }
        } else if (args.get(0) instanceof Class) {
            target = ArgumentReader.getArg(args, 0, Class.class);
            invocationArgs = ArgumentReader.getArg(args, 1, InvocationArgs.class);
        } else {
            receiver = ArgumentReader.getArg(args, 0, Object.class);
            // A null receiver here leaves target null rather than failing.
            target = receiver == null ? null : receiver.getClass();
            invocationArgs = ArgumentReader.getArg(args, 1, InvocationArgs.class);
        }
        return RuntimeProvider.getInstance().getInvoker().invoke(target, receiver, invocationArgs, extra);
    }

    /**
     * A Class first element means a static read by name. Otherwise the type of the second element
     * chooses the path: a List or a JSONArray is a path, and anything else is taken as a String
     * name.
     */
    public static String callForString(List<Object> args) {
        if (args.get(0) instanceof Class) {
            Class<?> targetClass = ArgumentReader.getArg(args, 0, Class.class);
            String name = ArgumentReader.getArg(args, 1, String.class);
            return RuntimeProvider.getInstance().getInvoker().readStaticAsString(targetClass, name);
        }
        Object target = ArgumentReader.getArg(args, 0, Object.class);
        if (args.get(1) instanceof List) {
            // The List is converted so both path forms reach readPathAsString as a JSONArray.
            JSONArray path = new JSONArray(ArgumentReader.getArg(args, 1, List.class));
            return RuntimeProvider.getInstance().getInvoker().readPathAsString(target, path);
        }
        if (!(args.get(1) instanceof JSONArray)) {
            String name = ArgumentReader.getArg(args, 1, String.class);
            return RuntimeProvider.getInstance().getInvoker().readAsString(target, name);
        }
        JSONArray path = ArgumentReader.getArg(args, 1, JSONArray.class);
        return RuntimeProvider.getInstance().getInvoker().readPathAsString(target, path);
    }

    // The key and seed arguments only select this entry point; they are not read here.
    public static Object newCursor(Object[] args, int key, int negatedKey, int seed) {
        // args[0] is the caller's whole list, holding items at index 0 and the position at index
        // 1. A null position fails when it is unboxed.
        List params = (List) args[0];
        List items = ArgumentReader.getArg(params, 0, List.class);
        int position = ArgumentReader.getArg(params, 1, Integer.class).intValue();
        return new ItemCollection.ItemCursor(items, position);
    }

    /**
     * Uses the same slot layout as invokeStatic for two and three elements but never reads an
     * extra value, and calls invokeMatching instead. Other sizes pass all nulls.
     */
    public static List<Object> buildArgs(List<Object> args) {
        Class<?> target = null;
        Object receiver = null;
        InvocationArgs invocationArgs = null;
        int size = args.size();
        if (size == 2) {
            if (!(args.get(0) instanceof Class)) {
                receiver = ArgumentReader.getArg(args, 0, Object.class);
                if (receiver != null) {
                    target = receiver.getClass();
                }
            } else {
                target = ArgumentReader.getArg(args, 0, Class.class);
            }
            invocationArgs = ArgumentReader.getArg(args, 1, InvocationArgs.class);
        } else if (size == 3) {
            if (!(args.get(0) instanceof Class)) {
                receiver = ArgumentReader.getArg(args, 0, Object.class);
                target = receiver.getClass();
                invocationArgs = ArgumentReader.getArg(args, 1, InvocationArgs.class);
            } else {
                target = ArgumentReader.getArg(args, 0, Class.class);
                if (args.get(1) instanceof InvocationArgs) {
                    invocationArgs = ArgumentReader.getArg(args, 1, InvocationArgs.class);
                } else {
                    receiver = ArgumentReader.getArg(args, 1, Object.class);
                    invocationArgs = ArgumentReader.getArg(args, 2, InvocationArgs.class);
                }
            }
        }
        return RuntimeProvider.getInstance().getInvoker().invokeMatching(target, receiver, invocationArgs);
    }

    /**
     * argList holds the target at 0, the collection at 1 and match arguments from 2 onward. A null
     * collection returns null without consulting the invoker.
     */
    public final <T> ResultItem<T> invokeTyped(final Session session, final EventHandler handler, List<Object> argList) {
        ResultItem<T> result = null;
        Object target = ArgumentReader.getArg(argList, 0, Object.class);
        final ItemCollection items = ArgumentReader.getArg(argList, 1, ItemCollection.class);
        final List<Object> matchArgs = ArgumentReader.argsFrom(argList, 2);
        if (items != null) {
            // The predicate asks the collection's own matcher about each item, passing along the
            // captured session, handler and match arguments.
            result = RuntimeProvider.getInstance().getInvoker().findFirst(target, items.filter(new ItemPredicate() {
                @Override
                public final boolean test(ResultItem item) {
                    return items.getMatcher().matches(item, session, handler, matchArgs);
                }
            }));
        }
        return result;
    }

    public static ItemCollection.ItemCursor openCursor(List<Object> args) {
        // The list is wrapped in a one-element array because newCursor reads it from args[0]. The
        // constants and the current time only fill the entry-point parameters.
        return (ItemCollection.ItemCursor) newCursor(new Object[]{args}, -1134283672, 1134283672, (int) System.currentTimeMillis());
    }

    public final Object invokeSingle(Session session, EventHandler handler, List<Object> argList) {
        // A missing match yields null instead of an item's value.
        ResultItem<Object> item = invokeTyped(session, handler, argList);
        return item != null ? item.getValue() : null;
    }

    /**
     * Unwraps each matched item's value in order and skips null items.
     */
    public final List<Object> invokeAll(Session session, EventHandler handler, List<Object> argList) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        List<Object> results = new ArrayList<>();
        // collectMatches returns null when the collection is absent, which gives an empty list.
        List<ResultItem> matches = collectMatches(session, handler, argList);
        for (ResultItem resultItem : matches != null ? matches : new ArrayList<ResultItem>()) {
            if (resultItem != null) {
                results.add(resultItem.getValue());
            }
        }
        return results;
    }

    /**
     * Uses the same argument layout and predicate as invokeTyped, but asks for every match instead
     * of the first. It returns null when the collection is absent.
     */
    public final List<ResultItem> collectMatches(final Session session, final EventHandler handler, List<Object> argList) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object target = ArgumentReader.getArg(argList, 0, Object.class);
        final ItemCollection items = ArgumentReader.getArg(argList, 1, ItemCollection.class);
        final List<Object> matchArgs = ArgumentReader.argsFrom(argList, 2);
        if (items == null) {
            return null;
        }
        ItemQuery query = items.filter(new ItemPredicate() {
            @Override
            public final boolean test(ResultItem item) {
                return items.getMatcher().matches(item, session, handler, matchArgs);
            }
        });
        Invoker invoker = RuntimeProvider.getInstance().getInvoker();
        // The invoker's identity hash is passed as the dispatch seed.
        return (List) Invoker.findAll(new Object[]{invoker, target, query}, -1071640614, 1071640616, ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class).invoke(null, invoker)).intValue());
    }
}
