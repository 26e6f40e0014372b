/*
 * Robolectric tests of MethodLookup and MethodCallBridge against Sample, a class with a static
 * field, a static method, private fields, a nested child and a private one-argument greet beside
 * Base's two-argument greet. They pin several behaviours. Methods are found by name and invoked
 * reflectively, and the overload is chosen by argument count. Fields are read by name or by a path
 * given as a List or a JSONArray. A cursor opens on a list at a start index. An ItemCollection
 * filters with a predicate, where invokeSingle returns the first match and invokeAll returns every
 * match. A missing method yields the trailing extra value, and a null collection yields null or an
 * empty list.
 */
package com.ironsource.adqualitysdk.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavik.activities.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MethodCallBridgeTest {
    /**
     * Base supplies a second greet with two parameters, so a lookup by the name "greet" sees two
     * overloads.
     */
    static class Base {
        String greet(String who, String how) {
            return how;
        }
    }

    static class Sample extends Base {
        /**
         * Read through the class itself, with no instance, at the label check below.
         */
        static String label = "sample";
        private final String name;
        private final Sample child;
        private final List<String> tags;

        Sample(String name, Sample child, List<String> tags) {
            this.name = name;
            this.child = child;
            this.tags = tags;
        }

        static int twice(int value) {
            return 2 * value;
        }

        private String greet(String who) {
            return name + " greets " + who;
        }
    }

    /**
     * Parent "Bo" with child "Cy". Its tags ab, b and ac give ab and ac for the prefix "a".
     */
    private final Sample sample = new Sample("Bo", new Sample("Cy", null, List.of()), List.of("ab", "b", "ac"));

    /**
     * Only the name is set, so the signature matches any parameter list.
     */
    private static MethodSignature named(String name) {
        return MethodLookup.newBuilder().name(name).build();
    }

    private static InvocationArgs call(String name, Object... values) {
        return new InvocationArgs(named(name), Arrays.asList(values));
    }

    @Test
    public void findsAndInvokesMethodsAndReadsFieldsOnTheGamesObjects() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A static method is invoked with a null receiver: 21 becomes 42.
        assertEquals(42, MethodLookup.findMethod(List.of(Sample.class, named("twice"))).invoke(null, 21));
        // findMethod returns the private one-argument greet here, as the one-argument invoke
        // shows.
        assertEquals("Bo greets Al", MethodLookup.findMethod(List.of(sample, named("greet"))).invoke(sample, "Al"));
        // findMethods returns both greets, Sample's private one and Base's.
        assertEquals(2, MethodLookup.findMethods(List.of(sample, named("greet"))).size());

        assertEquals(42, MethodCallBridge.invokeStatic(List.of(Sample.class, call("twice", 21))));
        assertEquals("Bo greets Ann", MethodCallBridge.invokeStatic(List.of(sample, call("greet", "Ann"))));
        // Two arguments reach Base.greet, which returns its second argument, "hi".
        assertEquals("hi", MethodCallBridge.invokeStatic(List.of(sample, call("greet", "Ann", "hi"))));
        // buildArgs returns a list holding the call's result.
        assertEquals(List.of("Bo greets Di"), MethodCallBridge.buildArgs(List.of(sample, call("greet", "Di"))));

        assertEquals("sample", MethodCallBridge.callForString(List.of(Sample.class, "label")));
        assertEquals("Bo", MethodCallBridge.callForString(List.of(sample, "name")));
        // A path walks child and then name, giving "Cy"; a JSONArray path works the same way.
        assertEquals("Cy", MethodCallBridge.callForString(List.of(sample, List.of("child", "name"))));
        assertEquals("Cy", MethodCallBridge.callForString(List.of(sample, new JSONArray(List.of("child", "name")))));

        // The cursor starts at index 1, so it yields "y" and then has no more items.
        ItemCollection.ItemCursor cursor = MethodCallBridge.openCursor(List.of(List.of("x", "y"), 1));
        assertEquals("y", cursor.next());
        assertFalse(cursor.hasNext());

        ItemCollection tags = new ItemCollection("tags",
                (item, session, handler, args) -> ((String) item.getValue()).startsWith((String) args.get(0)));
        MethodCallBridge bridge = new MethodCallBridge();
        // EventHandler must stay public.
        assertTrue(Modifier.isPublic(EventHandler.class.getModifiers()));
        assertEquals("ab", bridge.invokeSingle(new Session(), null, List.of(sample, tags, "a")));
        assertEquals(List.of("ab", "ac"), bridge.invokeAll(new Session(), null, List.of(sample, tags, "a")));
    }

    @Test
    public void aMissingMethodGivesTheExtraValueAndAMissingCollectionNothing() throws Exception {
        // Sample has no method "none", so the result is the trailing value "extra".
        assertEquals("extra", MethodCallBridge.invokeStatic(List.of(Sample.class, sample, call("none"), "extra")));

        // An ArrayList is used because List.of rejects a null element.
        List<Object> noCollection = new ArrayList<>(Arrays.asList(sample, null));
        MethodCallBridge bridge = new MethodCallBridge();
        assertNull(bridge.invokeSingle(new Session(), null, noCollection));
        // Without a collection, invokeSingle gives null and invokeAll gives an empty list.
        assertEquals(List.of(), bridge.invokeAll(new Session(), null, noCollection));
    }
}
