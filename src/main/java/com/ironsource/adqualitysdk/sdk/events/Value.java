/*
 * Value is a mutable holder for one evaluated result plus three flags: enabled, locked and
 * pending. resolve in Accessor returns these objects, and getNumber, isTruthy and toString
 * interpret the held object by its runtime type. setEnabled and isPending do not touch their flags
 * directly. Instead they go through dispatch, which chooses applyEnabled or readPending from an
 * arithmetic combination of its integer arguments. decodeString decodes the marker strings that
 * toString places around string values, using reflected helpers cached in
 * ReflectionCache.methodCache. All instances share the static counters that many of the methods
 * update.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Value {
    /**
     * cipherKey is only read, never reassigned. It is XORed with a fixed long to form the mask
     * applied to every decoded value.
     */
    private static long cipherKey = 3165638331571637253L;
    private static int flowCounter;
    private static int flowToggle = 1;
    private static int decodeCounter;
    private static int decodeToggle = 1;

    /**
     * enabled is written only by applyEnabled, which setEnabled reaches through dispatch. It stays
     * false until a call stores true.
     */
    private boolean enabled;
    /**
     * locked is set to true by lock, and no method of this class clears it.
     */
    private boolean locked;
    /**
     * pending is written only by setPending, which may store either true or false depending on the
     * shared counters.
     */
    private boolean pending;
    /**
     * value may be null. isTruthy treats null as false, getNumber returns null for it, and
     * toString renders it through StringBuilder.append.
     */
    private Object value;

    public Value(Object value) {
        this.value = value;
    }

    // 解码混淆字符串，结果放入out[0]
    private static void decodeString(String encoded, int key, Object[] out) {
        try {
            int step = decodeToggle + 125;
            decodeCounter = step % 128;
            Object source;
            if ((step % 2 != 0 ? 32 : 23) != 23) {
                int marker;
                try {
                    int unused = 89 / 0;
                    marker = encoded != null ? 38 : 53;
                } catch (Throwable error) {
                    throw error;
                }
                if (marker != 38) {
                    source = encoded;
                } else {
                    source = encoded.toCharArray();
                }
            } else if (encoded == null) {
                source = encoded;
            } else {
                source = encoded.toCharArray();
            }
            char[] chars = (char[]) source;
            // state.key carries the caller's key into the reflected mix method, which receives the
            // state object along with every character.
            CharCipherState state = new CharCipherState();
            state.key = key;
            int length = chars.length;
            // The first pass stores one long per input character, and the second pass narrows each
            // long to a char.
            long[] decodedValues = new long[length];
            state.index = 0;
            while (true) {
                Throwable failure;
                rethrow: {
                    // Once index reaches the end, the first pass is complete and the second pass
                    // restarts from index 0. Until then the character at index is mixed.
                    if ((state.index < chars.length ? 1 : 0) != 1) {
                        char[] result = new char[length];
                        state.index = 0;
                        while (true) {
                            if ((state.index < chars.length ? 98 : 2) == 2) {
                                String decoded = new String(result);
                                int next = decodeCounter + 123;
                                decodeToggle = next % 128;
                                int parity = next % 2;
                                out[0] = decoded;
                                return;
                            }
                            int round = decodeToggle + 39;
                            decodeCounter = round % 128;
                            if ((round % 2 != 0 ? 1 : 0) != 0) {
                                int position = state.index;
                                result[position] = (char) (int) decodedValues[position];
                                try {
                                    Object[] stateArgs = new Object[2];
                                    stateArgs[1] = state;
                                    stateArgs[0] = state;
                                    Object advance = ReflectionCache.methodCache.get(1802873829);
                                    if (advance == null) {
                                        int tidBits = android.os.Process.myTid() >> 22;
                                        float scrollFriction = ViewConfiguration.getScrollFriction();
                                        advance = ((Class) ReflectionCache.loadClass(tidBits,
                                                (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)
                                                - 1), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 41))
                                                .getMethod("", Object.class, Object.class);
                                        ReflectionCache.methodCache.put(1802873829, advance);
                                    }
                                    ((Method) advance).invoke(null, stateArgs);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break;
                                }
                                try {
                                    int unused = ((Object[]) null).length;
                                    continue;
                                } catch (Throwable thrown) {
                                    throw thrown;
                                }
                            }
                            int position = state.index;
                            // Narrowing the decoded long to char keeps only its low 16 bits.
                            result[position] = (char) (int) decodedValues[position];
                            try {
                                Object[] stateArgs = new Object[2];
                                stateArgs[1] = state;
                                stateArgs[0] = state;
                                // The advance method shares cache key 1802873829 across all three
                                // call sites, so whichever site runs first performs the lookup. No
                                // other step in either pass moves state.index.
                                Object advance = ReflectionCache.methodCache.get(1802873829);
                                if (advance == null) {
                                    advance = ((Class) ReflectionCache.loadClass(-1 - TextUtils.indexOf("", '0'),
                                            (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1),
                                            (ViewConfiguration.getScrollBarSize() >> 8) + 41))
                                            .getMethod("", Object.class, Object.class);
                                    ReflectionCache.methodCache.put(1802873829, advance);
                                }
                                ((Method) advance).invoke(null, stateArgs);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                    } else {
                        int position = state.index;
                        char current = chars[position];
                        long longValue;
                        try {
                            Object[] mixArgs = new Object[3];
                            mixArgs[2] = state;
                            mixArgs[1] = state;
                            // The mix method receives the character as an int plus the state
                            // twice. It must return a Long, which is unboxed here.
                            mixArgs[0] = (int) current;
                            Object mix = ReflectionCache.methodCache.get(1040775439);
                            if (mix == null) {
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                mix = ((Class) ReflectionCache.loadClass(1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                        (char) View.MeasureSpec.getSize(0), 41 - KeyEvent.getDeadChar(0, 0)))
                                        .getMethod("", int.class, Object.class, Object.class);
                                ReflectionCache.methodCache.put(1040775439, mix);
                            }
                            longValue = (Long) ((Method) mix).invoke(null, mixArgs);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break rethrow;
                        }
                        // The mask is cipherKey XOR the fixed constant. Because XOR is its own
                        // inverse, applying the same mask again would restore the mix output.
                        decodedValues[position] = longValue ^ (cipherKey ^ 0x2c76e012532bf148L);
                        try {
                            Object[] stateArgs = new Object[2];
                            stateArgs[1] = state;
                            stateArgs[0] = state;
                            Object advance = ReflectionCache.methodCache.get(1802873829);
                            if (advance == null) {
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                advance = ((Class) ReflectionCache.loadClass(complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1,
                                        (char) (TextUtils.indexOf("", '0') + 1),
                                        41 - (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                        .getMethod("", Object.class, Object.class);
                                ReflectionCache.methodCache.put(1802873829, advance);
                            }
                            ((Method) advance).invoke(null, stateArgs);
                            // continue goes back to the top of the first pass for the next
                            // character. A failure instead falls through to the shared rethrow
                            // code below.
                            continue;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                    }
                }
                // Reflective failures are unwrapped to their cause when one is present, the same
                // way as in Accessor.decodeString.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * dispatch reaches this method with args {target, Boolean}. It stores the flag and returns the
     * same Value, so setEnabled can be chained.
     */
    private static Object applyEnabled(Object[] args) {
        Value target = (Value) args[0];
        // args[1] is unboxed, so it must be a non-null Boolean.
        boolean booleanValue = (Boolean) args[1];
        int step = flowCounter + 89;
        flowToggle = step % 128;
        if ((step % 2 == 0 ? 5 : 53) != 5) {
            target.enabled = booleanValue;
        } else {
            target.enabled = booleanValue;
            try {
                ((Object) null).hashCode();
            } catch (Throwable error) {
                throw error;
            }
        }
        int next = flowCounter + 77;
        flowToggle = next % 128;
        int parity = next % 2;
        return target;
    }

    /**
     * dispatch reaches this method with args {target}. It returns the pending flag boxed as a
     * Boolean, which isPending unboxes.
     */
    private static Object readPending(Object[] args) {
        Value target = (Value) args[0];
        int step = flowCounter + 47;
        flowToggle = step % 128;
        int parity = step % 2 == 0 ? 0 : 1;
        boolean pending = target.pending;
        if (parity == 0) {
            try {
                int unused = 49 / 0;
            } catch (Throwable error) {
                throw error;
            }
        }
        return pending;
    }

    // 根据混淆参数计算结果，选择applyEnabled或readPending
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        // Worked bit by bit, the weighted sum below equals key + negatedKey whatever the seed is.
        // A bit set only in key contributes -589 + 590 = 1, and a bit set in both contributes -589
        // + 591 = 2. So setEnabled's 1052373781 + (-1052373781) = 0 selects applyEnabled, and
        // isPending's -973325187 + 973325188 = 1 selects readPending. The identity hash passed as
        // seed never changes the choice.
        int notNegatedKey = ~negatedKey;
        int notSeed = ~seed;
        int mixed = ~(notNegatedKey | key) | ~(notNegatedKey | notSeed) | ~(notSeed | key);
        int notKey = ~key;
        // Any sum other than exactly 1 goes to applyEnabled, which casts args[0] and args[1]. To
        // reach readPending, a caller must make key plus negatedKey equal 1 in int arithmetic.
        return key * -589 + negatedKey * 591 + (~(seed | (notKey | negatedKey)) | mixed) * 590 + mixed * -1180 + (~(notKey | notSeed) | ~(negatedKey | notSeed)) * 590 != 1
                ? applyEnabled(args) : readPending(args);
    }

    /**
     * This returns this Value once the flag is stored. The reflective lookup of
     * System.identityHashCode supplies the seed and is the source of the declared checked
     * exceptions.
     */
    public final Value setEnabled(boolean enabled) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return (Value) dispatch(new Object[]{this, Boolean.valueOf(enabled)}, 1052373781, -1052373781,
                ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                .invoke(null, this)).intValue());
    }

    /**
     * This reads the flag last stored through setEnabled, which is false for a new Value.
     */
    public final boolean isEnabled() {
        int step = flowToggle + 5;
        flowCounter = step % 128;
        boolean enabled;
        if ((step % 2 != 0 ? 36 : 87) != 36) {
            enabled = this.enabled;
        } else {
            enabled = this.enabled;
            try {
                ((Object) null).hashCode();
            } catch (Throwable error) {
                throw error;
            }
        }
        return enabled;
    }

    /**
     * This marks the value as locked and returns this, so calls can be chained.
     */
    public final Value lock() {
        int step = flowCounter + 45;
        flowToggle = step % 128;
        int parity = step % 2;
        this.locked = true;
        int next = flowToggle + 49;
        flowCounter = next % 128;
        int nextParity = next % 2;
        return this;
    }

    /**
     * This reads the flag that lock sets.
     */
    public final boolean isLocked() {
        int step = flowToggle + 33;
        flowCounter = step % 128;
        boolean locked;
        if ((step % 2 != 0 ? 66 : 8) != 8) {
            locked = this.locked;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable error) {
                throw error;
            }
        } else {
            locked = this.locked;
        }
        int next = flowToggle + 91;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            try {
                int unused = 24 / 0;
                return locked;
            } catch (Throwable error) {
                throw error;
            }
        }
        return locked;
    }

    /**
     * This goes through dispatch to readPending. Reflective exceptions from the identityHashCode
     * lookup are rethrown unchecked through sneakyThrow.
     */
    public final boolean isPending() {
        try {
            return (Boolean) dispatch(new Object[]{this}, -973325187, 973325188,
                    ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                    .invoke(null, this)).intValue());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The flag stored depends on the shared counter. With flowToggle at its initial 1, step is 46,
     * which is even, so pending becomes true. When flowToggle is even, step is odd and pending is
     * set to false.
     */
    public final Value setPending() {
        int step = flowToggle + 45;
        flowCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            this.pending = false;
        } else {
            this.pending = true;
        }
        int next = flowToggle + 51;
        flowCounter = next % 128;
        int parity = next % 2;
        return this;
    }

    /**
     * This returns the raw held object, which may be null or an Accessor that Accessor.resolve
     * goes on to follow.
     */
    public final Object getValue() {
        int step = flowCounter + 77;
        flowToggle = step % 128;
        int parity = step % 2;
        Object value = this.value;
        int next = flowCounter + 69;
        flowToggle = next % 128;
        int nextParity = next % 2;
        return value;
    }

    /**
     * Only Integer, Long and Double payloads are returned, with no conversion between them. Any
     * other type, such as a Float or a String of digits, and null give null.
     */
    public final Number getNumber() {
        int step = flowToggle + 121;
        flowCounter = step % 128;
        int parity = step % 2;
        Object value = this.value;
        if (value instanceof Integer) {
            Integer integer = (Integer) value;
            int next = flowCounter + 43;
            flowToggle = next % 128;
            int nextParity = next % 2;
            return integer;
        }
        if ((value instanceof Long ? 78 : 91) != 78) {
            if ((this.value instanceof Double ? 1 : 0) != 1) {
                return null;
            }
            return (Double) this.value;
        }
        Long longValue = (Long) this.value;
        int next = flowToggle + 9;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 29 : 12) != 29) {
            return longValue;
        }
        try {
            ((Object) null).hashCode();
            return longValue;
        } catch (Throwable error) {
            throw error;
        }
    }

    /**
     * Truthiness depends on the type. null is false, a Boolean is its own value, and Integer, Long
     * and Double are true when nonzero. A String is true when non-empty, and any other object is
     * true. For example, Integer 0 and "" are false, while Double NaN is true because NaN != 0.0.
     */
    public final boolean isTruthy() {
        int step = flowCounter + 99;
        flowToggle = step % 128;
        int parity = step % 2;
        Object value = this.value;
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            int next = flowCounter + 63;
            flowToggle = next % 128;
            int nextParity = next % 2;
            return (Boolean) this.value;
        }
        if ((value instanceof Integer ? 0 : 1) != 1) {
            if (((Integer) this.value).intValue() != 0) {
                return true;
            }
            int next = flowCounter + 31;
            flowToggle = next % 128;
            if ((next % 2 == 0 ? 0 : 1) != 1) {
                try {
                    int unused = 59 / 0;
                    return false;
                } catch (Throwable error) {
                    throw error;
                }
            }
            return false;
        }
        if ((this.value instanceof Long ? 0 : 1) != 1) {
            // The Long case is true exactly when the value is nonzero, so 0L is false and -1L is
            // true.
            return (((Long) this.value).longValue() != 0L ? 0 : 1) != 1;
        }
        Object current = this.value;
        if (current instanceof Double) {
            int next = flowToggle + 45;
            flowCounter = next % 128;
            if (next % 2 != 0 ? ((Double) current).doubleValue() != 0.0 : ((Double) current).doubleValue() != 0.0) {
                return true;
            }
            return false;
        }
        if (current instanceof String) {
            int next = flowToggle + 107;
            flowCounter = next % 128;
            int nextParity = next % 2;
            return (!TextUtils.isEmpty((String) this.value) ? 7 : 76) != 76;
        }
        return true;
    }

    /**
     * String payloads are wrapped in two decoded markers, each decoded with a key of 41843 minus a
     * shifted ViewConfiguration value. Every other payload, null included, goes through
     * StringBuilder.append, so null prints as "null".
     */
    @Override
    public final String toString() {
        int step = flowCounter + 83;
        flowToggle = step % 128;
        notString: {
            if ((step % 2 == 0 ? 96 : 78) != 96) {
                if (!(this.value instanceof String)) {
                    break notString;
                }
            } else {
                boolean isString = this.value instanceof String;
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable error) {
                    throw error;
                }
                if (!isString) {
                    break notString;
                }
            }
            StringBuilder builder = new StringBuilder();
            int prefixKey = 41843 - (ViewConfiguration.getEdgeSlop() >> 16);
            Object[] prefix = new Object[1];
            decodeString("", prefixKey, prefix);
            StringBuilder withValue = builder.append(((String) prefix[0]).intern()).append(this.value);
            int suffixKey = 41843 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] suffix = new Object[1];
            decodeString("", suffixKey, suffix);
            String text = withValue.append(((String) suffix[0]).intern()).toString();
            int next = flowToggle + 23;
            flowCounter = next % 128;
            int parity = next % 2;
            return text;
        }
        // Payloads that are not Strings get no markers, so the Integer 5 and the String "5" print
        // differently.
        return new StringBuilder().append(this.value).toString();
    }

    /**
     * This works like Accessor.sneakyThrow. Erasure lets a checked Throwable leave methods that do
     * not declare it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
