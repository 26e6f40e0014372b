/*
 * Accessor is the abstract base for objects that produce a Value when evaluated. Subclasses
 * implement findValue, and resolve keeps calling it, following any Value whose payload is itself
 * an Accessor, until it reaches a plain payload or null. Each accessor may wrap a Node, which
 * supplies the index from getIndex and the text used by describe. decodeString builds the marker
 * strings that describe and joinArguments insert, using round and advance methods that are looked
 * up by reflection and cached in ReflectionCache.methodCache. The static counters are shared by
 * all instances and updated by resolve, getIndex, describe and joinArguments.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public abstract class Accessor {
    /**
     * These four 16-bit constants drive the pair cipher. The mix keys are XORed with a fixed long
     * and cut to a char in every round, while the round keys are passed unchanged to the reflected
     * round function.
     */
    private static char secondMixKey = '\u2e4d';
    private static char secondRoundKey = '\uafb2';
    private static char firstMixKey = '\ubc9d';
    private static char firstRoundKey = '\ubb4c';
    /**
     * These counters are shared by every Accessor. Each update adds a constant to one of them and
     * stores the result modulo 128 in the other, so their values depend on the call history of all
     * instances.
     */
    private static int flowCounter;
    private static int flowToggle = 1;
    private static int decodeCounter;
    private static int decodeToggle = 1;

    /**
     * The node may be null. In that case getIndex returns -1 and describe returns an empty string.
     */
    private Node node;

    public Accessor(Node node) {
        this.node = node;
    }

    // 按两字符一组、16轮解码混淆字符串，取前length个字符放入out[0]
    private static void decodeString(String encoded, int length, Object[] out) {
        // The encoded text must have an even number of characters, because each step reads
        // chars[index] and chars[index + 1]. length must not exceed that count, because the result
        // is cut with new String(result, 0, length).
        try {
            Object source;
            if ((encoded != null ? 0 : 1) != 0) {
                source = encoded;
            } else {
                int step = decodeToggle + 35;
                decodeCounter = step % 128;
                int parity = step % 2;
                source = encoded.toCharArray();
                int next = decodeCounter + 85;
                decodeToggle = next % 128;
                int nextParity = next % 2;
            }
            char[] chars = (char[]) source;
            // state.index is the position of the current pair. Nothing in this loop changes it
            // except the reflected advance call after each pair, so the outer loop depends on that
            // call to move forward.
            PairCipherState state = new PairCipherState();
            char[] result = new char[chars.length];
            state.index = 0;
            char[] pair = new char[2];
            while ((state.index < chars.length ? 77 : 38) == 77) {
                int index = state.index;
                pair[0] = chars[index];
                pair[1] = chars[index + 1];
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so the
                // second round uses 58224 - 40503 = 17721. Later values go below zero in plain int
                // arithmetic.
                int sum = 58224;
                int round = 0;
                while (true) {
                    Throwable failure;
                    rethrow: {
                        if (round < 16) {
                            int step = decodeToggle + 93;
                            decodeCounter = step % 128;
                            int parity = step % 2;
                            char second = pair[1];
                            // Because + binds tighter than ^, this is (pair[0] + sum) XOR
                            // ((pair[0] << 4) + key), where key is the low 16 bits of firstMixKey
                            // XOR the long constant.
                            int mixedFirst = pair[0] + sum ^ (pair[0] << 4) + (char) (int) (firstMixKey ^ 0x27a9b000c0cd3254L);
                            int shiftedFirst = pair[0] >>> 5;
                            char roundKey = Accessor.firstRoundKey;
                            char newSecond;
                            try {
                                Object[] roundArgs = new Object[4];
                                roundArgs[3] = (int) roundKey;
                                roundArgs[2] = shiftedFirst;
                                roundArgs[1] = mixedFirst;
                                roundArgs[0] = (int) second;
                                // The round function is looked up once, stored under -810904765,
                                // and reused from methodCache. Both half-steps of every round use
                                // that same cached method.
                                Object roundMethod = ReflectionCache.methodCache.get(-810904765);
                                if (roundMethod == null) {
                                    roundMethod = ((Class) ReflectionCache.loadClass(TextUtils.getTrimmedLength(""),
                                            (char) View.MeasureSpec.getSize(0), KeyEvent.normalizeMetaState(0) + 41))
                                            .getMethod("", int.class, int.class, int.class, int.class);
                                    ReflectionCache.methodCache.put(-810904765, roundMethod);
                                }
                                // The result is unboxed as a Character, so the reflected method
                                // must return a char. This value becomes the new second half
                                // before the first half is updated from it.
                                newSecond = (Character) ((Method) roundMethod).invoke(null, roundArgs);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break rethrow;
                            }
                            pair[1] = newSecond;
                            char first = pair[0];
                            // This mirrors the first half-step but mixes from the pair[1] that was
                            // just updated and uses the second key pair. The two updates within a
                            // round must therefore stay in this order.
                            int mixedSecond = pair[1] + sum ^ (pair[1] << 4) + (char) (int) (secondMixKey ^ 0x27a9b000c0cd3254L);
                            int shiftedSecond = pair[1] >>> 5;
                            char secondKey = Accessor.secondRoundKey;
                            char newFirst;
                            try {
                                Object[] roundArgs = new Object[4];
                                roundArgs[3] = (int) secondKey;
                                roundArgs[2] = shiftedSecond;
                                roundArgs[1] = mixedSecond;
                                roundArgs[0] = (int) first;
                                Object roundMethod = ReflectionCache.methodCache.get(-810904765);
                                if (roundMethod == null) {
                                    // The first half-step has already stored the method under this
                                    // key, so this lookup runs only if that cache entry is
                                    // missing.
                                    int repeatBits = ViewConfiguration.getKeyRepeatTimeout() >> 16;
                                    char axisChar = (char) (-1 - MotionEvent.axisFromString(""));
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    roundMethod = ((Class) ReflectionCache.loadClass(repeatBits, axisChar,
                                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 41))
                                            .getMethod("", int.class, int.class, int.class, int.class);
                                    ReflectionCache.methodCache.put(-810904765, roundMethod);
                                }
                                newFirst = (Character) ((Method) roundMethod).invoke(null, roundArgs);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break rethrow;
                            }
                            pair[0] = newFirst;
                            sum -= 40503;
                            round++;
                            continue;
                        }
                        // After 16 rounds the decoded pair is written back at the same position it
                        // was read from.
                        int position = state.index;
                        result[position] = pair[0];
                        result[position + 1] = pair[1];
                        try {
                            Object[] stateArgs = new Object[2];
                            stateArgs[1] = state;
                            stateArgs[0] = state;
                            // The advance method receives the state object twice and is the only
                            // step that moves state.index on to the next pair. Its lookup is
                            // cached under 290860264.
                            Object advance = ReflectionCache.methodCache.get(290860264);
                            if (advance == null) {
                                advance = ((Class) ReflectionCache.loadClass(TextUtils.getCapsMode("", 0, 0),
                                        (char) ExpandableListView.getPackedPositionGroup(0L),
                                        (ViewConfiguration.getEdgeSlop() >> 16) + 41))
                                        .getMethod("", Object.class, Object.class);
                                ReflectionCache.methodCache.put(290860264, advance);
                            }
                            ((Method) advance).invoke(null, stateArgs);
                            break;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                    }
                    // Reflective calls wrap their errors in InvocationTargetException, so the
                    // underlying cause is rethrown when one exists. Otherwise the lookup or invoke
                    // error itself is thrown.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
            // Characters beyond length are dropped, so an odd-length output can come from an
            // even-length encoded input.
            String decoded = new String(result, 0, length);
            int step = decodeToggle + 37;
            decodeCounter = step % 128;
            int parity = step % 2;
            out[0] = decoded;
        } catch (Throwable thrown) {
            // Checked exceptions from the reflective calls leave through sneakyThrow without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 根据当前环境解析对应的Value，结果仍为Accessor时继续解析
     * @param session 当前环境
     * @param callContext 调用的当前上下文
     */
    public final Value resolve(Session session, CallContext callContext) {
        // This follows a chain of accessors. For example, if findValue returns a Value that wraps
        // accessor B, then B.findValue is called with the same session and context, and so on.
        Accessor accessor = this;
        Value value;
        while (true) {
            value = accessor.findValue(session, callContext);
            // The loop stops on a null Value or on a payload that is not an Accessor. A Value
            // holding null also stops it, because null is not an instance of Accessor.
            if ((value != null ? 41 : 69) == 69 || (value.getValue() instanceof Accessor ? 94 : 20) != 94) {
                break;
            }
            int step = flowToggle + 91;
            flowCounter = step % 128;
            int parity = step % 2;
            accessor = (Accessor) value.getValue();
        }
        int step = flowToggle + 85;
        flowCounter = step % 128;
        int parity = step % 2;
        return value;
    }

    public final int getIndex() {
        // The index comes from the attached node, and -1 signals that no node is attached.
        if ((this.node != null ? 52 : 95) != 95) {
            int step = flowToggle + 59;
            flowCounter = step % 128;
            int parity = step % 2;
            int index = this.node.getIndex();
            int next = flowToggle + 39;
            flowCounter = next % 128;
            if ((next % 2 != 0 ? 0 : 1) != 1) {
                try {
                    int unused = 61 / 0;
                    return index;
                } catch (Throwable error) {
                    throw error;
                }
            }
            return index;
        }
        return -1;
    }

    public final String describe() {
        int step = flowToggle + 1;
        flowCounter = step % 128;
        int parity = step % 2;
        // The result is a decoded prefix followed by the node's string form. The prefix is
        // interned, so repeated calls share one String instance.
        if (this.node != null) {
            StringBuilder builder = new StringBuilder();
            int prefixLength = 11 - KeyEvent.normalizeMetaState(0);
            Object[] prefix = new Object[1];
            decodeString("", prefixLength, prefix);
            return builder.append(((String) prefix[0]).intern()).append(this.node).toString();
        }
        int next = flowCounter + 13;
        flowToggle = next % 128;
        int nextParity = next % 2;
        return "";
    }

    public abstract Value findValue(Session session, CallContext callContext);

    // 拼接参数，字符串参数前后加上解码出的标记
    static String joinArguments(Object[] args) {
        // Arguments are written in array order, so an empty array returns an empty string.
        StringBuilder builder = new StringBuilder();
        int length = args.length;
        int step = flowCounter + 91;
        flowToggle = step % 128;
        int parity = step % 2;
        int index = 0;
        int first = 1;
        while (index < length) {
            Object arg = args[index];
            // The separator is written before every argument except the first, so a single
            // argument produces no separator.
            if ((first == 0 ? 31 : 17) == 31) {
                int next = flowToggle + 103;
                flowCounter = next % 128;
                int nextParity = next % 2;
                int separatorLength = 2 - Drawable.resolveOpacity(0, 0);
                Object[] separator = new Object[1];
                decodeString("", separatorLength, separator);
                builder.append(((String) separator[0]).intern());
            }
            // Arguments that are not Strings, including null, go through StringBuilder.append
            // unchanged. Only String arguments are wrapped in the decoded prefix and suffix, so
            // {"a", 5} becomes prefix, a, suffix, separator, 5.
            if ((arg instanceof String ? 0 : 1) != 0) {
                builder.append(arg);
            } else {
                int next = flowToggle + 11;
                flowCounter = next % 128;
                int nextParity = next % 2;
                int prefixLength = (ViewConfiguration.getTouchSlop() >> 8) + 1;
                Object[] prefix = new Object[1];
                decodeString("", prefixLength, prefix);
                builder.append(((String) prefix[0]).intern());
                builder.append(arg);
                int suffixLength = 1 - TextUtils.indexOf("", "");
                Object[] suffix = new Object[1];
                decodeString("", suffixLength, suffix);
                builder.append(((String) suffix[0]).intern());
            }
            index++;
            first = 0;
        }
        return builder.toString();
    }

    /**
     * This rethrows any Throwable without wrapping it. The cast to T is unchecked and erased, so
     * checked exceptions get past the compiler. The RuntimeException return type lets callers
     * write throw sneakyThrow(t) to end a code path.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
