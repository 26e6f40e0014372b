/*
 * Builds the JSON object for an ad-quality event. buildPayload adds flag and event-name entries
 * whose keys come from decode, then merges in the event's own JSON and the object returned by
 * AdQualityEvent.dispatch. decode builds a string by reading its input in reverse and mapping each
 * element through charTable, shifted by an offset and by an integer derived from cipherKey. Its
 * helper methods are found by reflection and cached in ReflectionCache.methodCache. The static
 * initializer runs initialize first, so the table, key and mode flags are set before decode reads
 * them.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPayloadBuilder {
    /**
     * Lookup table for decode; each entry is remapped through a reflected call on every decode,
     * and the field itself is never modified there.
     */
    private static char[] charTable;
    /**
     * Seed passed to a reflected method whose integer result is subtracted from every decoded
     * character.
     */
    private static int cipherKey;
    /**
     * Mode flags: byte input is checked first, then char input, and the int-array input is used
     * only when both are false.
     */
    private static boolean useCharInput;
    private static boolean useByteInput;
    /**
     * Shared counters, updated modulo 128 on several paths in this class.
     */
    private static int flowToggle = 1;
    private static int cipherCounter;
    private static int cipherState = 1;
    private static int flowCounter;

    static {
        // Must come first: decode reads charTable, cipherKey and the mode flags that initialize
        // sets.
        initialize();
        android.os.Process.getElapsedCpuTime();
        TextUtils.indexOf("", "", 0);
        int i = flowToggle + 109;
        flowCounter = i % 128;
        int i1 = i % 2;
    }

    // Decodes an encoded string through the character table and stores the result in out[0].
    private static void decode(int[] codes, String chars, int offset, String bytes, Object[] out) {
        try {
            // A null bytes argument leaves byteInput null; otherwise ISO-8859-1 gives one byte per
            // character for code points up to 255.
            byte[] byteInput = (byte[]) ((bytes != null ? 33 : 92) != 92 ? bytes.getBytes("ISO-8859-1") : bytes);
            Object charSource;
            if ((chars != null ? 29 : 27) != 29) {
                charSource = chars;
            } else {
                int i1 = cipherState + 53;
                cipherCounter = i1 % 128;
                int i2 = i1 % 2;
                charSource = chars.toCharArray();
            }
            char[] charInput = (char[]) charSource;
            CipherState state = new CipherState();
            char[] table = charTable;
            Throwable failure;
            decoding: {
                // A null table skips remapping; each entry is written into a fresh array so
                // charTable keeps its stored values.
                if (table != null) {
                    int length = table.length;
                    char[] mapped = new char[length];
                    for (int i1 = 0; (i1 < length ? 83 : 98) != 98; i1++) {
                        char c = table[i1];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            // Reflected methods are cached by integer key, so the class load and
                            // getMethod lookup happen once per key and later calls reuse them.
                            Object method = ReflectionCache.methodCache.get(-881218600);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16777216,
                                        (char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
                                        MotionEvent.axisFromString("") + 42)).getMethod("", int.class);
                                ReflectionCache.methodCache.put(-881218600, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            // Any failure leaves the labeled block and goes to the rethrow path
                            // below, so out[0] is never set.
                            failure = thrown;
                            break decoding;
                        }
                        mapped[i1] = charValue;
                    }
                    table = mapped;
                }
                int seed = cipherKey;
                int intValue;
                try {
                    Object[] args = {seed};
                    Object method = ReflectionCache.methodCache.get(-881129227);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(Color.red(0), (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                                (ViewConfiguration.getScrollBarSize() >> 8) + 41)).getMethod("", int.class);
                        ReflectionCache.methodCache.put(-881129227, method);
                    }
                    intValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decoding;
                }
                // initialize sets useByteInput to true and nothing in this class clears it, so
                // this branch handles every decode call here.
                if ((useByteInput ? 1 : 0) != 0) {
                    int i1 = cipherCounter + 121;
                    cipherState = i1 % 128;
                    char[] result;
                    if ((i1 % 2 == 0 ? 14 : 70) != 14) {
                        result = new char[state.length = byteInput.length];
                        state.index = 0;
                    } else {
                        result = new char[state.length = byteInput.length];
                        state.index = 1;
                    }
                    while (state.index < state.length) {
                        int i2 = cipherCounter + 81;
                        cipherState = i2 % 128;
                        int i3 = i2 % 2;
                        int i4 = state.index;
                        // Reads input in reverse. With length 4, index 0 reads byteInput[3]; a
                        // byte value b selects table[b + offset], minus intValue. Bytes are
                        // signed, so values from 0x80 up are negative before the offset is added.
                        result[i4] = (char) (table[byteInput[state.length - 1 - i4] + offset] - intValue);
                        // The loop body never changes state.index itself; progress depends on the
                        // reflected call, which receives state as both of its arguments.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = ReflectionCache.methodCache.get(-914506731);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0') + 1,
                                        (char) (ViewConfiguration.getEdgeSlop() >> 16), View.getDefaultSize(0, 0) + 41))
                                        .getMethod("", Object.class, Object.class);
                                ReflectionCache.methodCache.put(-914506731, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decoding;
                        }
                        int i5 = cipherState + 45;
                        cipherCounter = i5 % 128;
                        int i6 = i5 % 2;
                    }
                    // Callers read the decoded string back from out[0].
                    out[0] = new String(result);
                    return;
                }
                // Char mode subtracts the offset from each input value, whereas byte mode adds it.
                if ((useCharInput ? 24 : 61) != 61) {
                    char[] result = new char[state.length = charInput.length];
                    state.index = 0;
                    while (true) {
                        int i1 = state.index;
                        int i2 = state.length;
                        if (i1 >= i2) {
                            out[0] = new String(result);
                            return;
                        }
                        i2--;
                        // i2 is length minus 1 here, so i2 - i1 walks charInput from its end
                        // toward its start.
                        result[i1] = (char) (table[charInput[i2 - i1] - offset] - intValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = ReflectionCache.methodCache.get(-914506731);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(Color.red(0), (char) TextUtils.getOffsetBefore("", 0),
                                        40 - TextUtils.lastIndexOf("", '0'))).getMethod("", Object.class, Object.class);
                                ReflectionCache.methodCache.put(-914506731, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decoding;
                        }
                    }
                }
                // Int-array mode advances state.index directly, with no reflected call.
                char[] result = new char[state.length = codes.length];
                state.index = 0;
                while (true) {
                    int i1 = state.index;
                    int i2 = state.length;
                    if (i1 >= i2) {
                        break;
                    }
                    i2--;
                    result[i1] = (char) (table[codes[i2 - i1] - offset] - intValue);
                    i1++;
                    state.index = i1;
                }
                out[0] = new String(result);
                return;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the underlying cause is rethrown when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Lets checked exceptions leave decode without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    static void initialize() {
        useCharInput = true;
        charTable = new char[]{};
        useByteInput = true;
        cipherKey = 881237891;
    }

    /**
     * Returns a new JSONObject with optional boolean flag entries and an event-name entry. The
     * event's toJson output and the dispatch result are then merged in. Checked exceptions from
     * the reflective identityHashCode call are declared rather than handled.
     */
    public static JSONObject buildPayload(String eventName, AdQualityEvent adQualityEvent, boolean shouldIncludeAuid, ProviderUtils providerUtils) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        JSONObject payload = new JSONObject();
        try {
            // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so the offset computed
            // below is 127.
            if ((shouldIncludeAuid ? 56 : 37) == 56) {
                int i = flowCounter + 115;
                flowToggle = i % 128;
                int i1 = i % 2;
                int i2 = -16777089 - Color.rgb(0, 0, 0);
                Object[] os = new Object[1];
                decode(null, null, i2, "", os);
                // Interning makes repeated decodes of the same key return one shared String
                // instance.
                payload.put(((String) os[0]).intern(), true);
            }
            if ((providerUtils.isEnabled() ? 12 : 52) == 12) {
                int i3 = flowCounter + 83;
                flowToggle = i3 % 128;
                int i4 = i3 % 2;
                String key;
                // The parity of the updated counter selects which of two offset expressions is
                // passed to decode.
                if ((i4 == 0 ? 13 : 22) != 22) {
                    int i5 = 38 >> ViewConfiguration.getKeyRepeatTimeout() / 111;
                    Object[] os = new Object[1];
                    decode(null, null, i5, "", os);
                    key = ((String) os[0]).intern();
                } else {
                    int i5 = 127 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    Object[] os = new Object[1];
                    decode(null, null, i5, "", os);
                    key = ((String) os[0]).intern();
                }
                payload.put(key, true);
            }
            // The event name is added on every call unless an earlier put has thrown.
            int i6 = (ViewConfiguration.getTouchSlop() >> 8) + 127;
            Object[] os = new Object[1];
            decode(null, null, i6, "", os);
            payload.put(((String) os[0]).intern(), eventName);
        } catch (JSONException e) {
            int i7 = 127 - View.MeasureSpec.makeMeasureSpec(0, 0);
            Object[] os = new Object[1];
            decode(null, null, i7, "", os);
            String tag = ((String) os[0]).intern();
            int i8 = Gravity.getAbsoluteGravity(0, 0) + 127;
            Object[] os1 = new Object[1];
            decode(null, null, i8, "", os1);
            Logger.logException(tag, ((String) os1[0]).intern(), e);
        }
        // The event's own JSON is merged first and the dispatch result second; both merge into the
        // same payload object.
        JsonUtils.merge(payload, adQualityEvent.toJson());
        // The event's identity hash code is obtained through reflection on System and passed to
        // dispatch together with the two fixed integers.
        JsonUtils.merge(payload, (JSONObject) AdQualityEvent.dispatch(new Object[]{adQualityEvent}, -1400020414, 1400020414, ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class).invoke(null, adQualityEvent)).intValue()));
        return payload;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable propagates
        // unchanged and the return type is never produced.
        throw (T) thrown;
    }
}
