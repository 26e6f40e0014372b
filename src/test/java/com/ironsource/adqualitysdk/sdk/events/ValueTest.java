/*
 * Checks how event values and accessor chains behave under Robolectric. It covers which kinds of
 * value count as truthy, what getNumber and toString return, and the chainable lock, enabled and
 * pending flags. It also checks how resolve follows accessors that yield further accessors until
 * it reaches a plain value or null. Fixed is a stub Accessor that returns a preset object, so
 * nesting Fixed instances builds a chain of any depth.
 */
package com.ironsource.adqualitysdk.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValueTest {
    static final class Fixed extends Accessor {
        private final Object value;

        Fixed(Node node, Object value) {
            super(node);
            this.value = value;
        }

        @Override
        public Value findValue(Session session, CallContext callContext) {
            // A null preset yields null rather than a Value wrapping null, and the second chain in
            // the first test relies on this to end in null.
            return value == null ? null : new Value(value);
        }
    }

    @Test
    public void valuesOfEachKindAndAccessorsResolveToAPlainValue() throws Exception {
        List<Object> truthy = Arrays.asList(true, 1, 2L, 0.5, "a", new Object());
        List<Object> falsy = Arrays.asList(null, false, 0, 0L, 0.0, "");
        for (Object value : truthy) {
            assertTrue(String.valueOf(value), new Value(value).isTruthy());
        }
        for (Object value : falsy) {
            assertFalse(String.valueOf(value), new Value(value).isTruthy());
        }
        assertEquals(3, new Value(3).getNumber());
        assertEquals(4L, new Value(4L).getNumber());
        assertEquals(1.5, new Value(1.5).getNumber());
        assertNull(new Value("5").getNumber());
        assertEquals("12", new Value(12).toString());
        assertEquals("text", new Value("text").toString());

        Value value = new Value("v");
        assertFalse(value.isLocked() || value.isEnabled() || value.isPending());
        // Each setter returns the same instance, which is why the three calls chain and why
        // assertSame holds.
        assertSame(value, value.lock().setEnabled(true).setPending());
        assertTrue(value.isLocked() && value.isEnabled() && value.isPending());
        assertFalse(value.setEnabled(false).isEnabled());

        // This is a three-level chain: the outer Fixed yields a Value holding the middle Fixed,
        // and so on, and resolve is expected to unwrap it down to the innermost 7.
        Accessor chain = new Fixed(null, new Fixed(null, new Fixed(null, 7)));
        assertEquals(7, chain.resolve(new Session(), new CallContext()).getValue());
        assertNull(new Fixed(null, new Fixed(null, null)).resolve(new Session(), new CallContext()));
    }

    @Test
    public void describeNeedsAHiddenStringAndFailsAsItsCodeDoes() {
        // The node decides the outcome: a null node gives an empty description, while a bare Node
        // gives an index exception.
        assertEquals("", new Fixed(null, 1).describe());
        assertThrows(StringIndexOutOfBoundsException.class, () -> new Fixed(new Node(), 1).describe());
    }
}
