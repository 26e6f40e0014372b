/*
 * Reads typed values from the JSON settings object supplied by SettingsBase and falls back to
 * fixed defaults when a key is absent. Each getter builds its JSON key at run time through
 * decodeString or decodeStringAt. Those two methods rebuild text from the static keys set by
 * initKeys, using helper methods found by reflection and cached in ReflectionCache. Four static
 * counters are stepped modulo 128, and their parity steers several getters between two branches,
 * so one getter can use a different fallback on different calls. getStringList and getLongSetting
 * go through resolveValue, whose selector arithmetic picks a list or a long result.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class SettingsReader extends SettingsBase {

    /**
     * cipherKeyB, cipherKeyC and cipherKeyD are assigned by initKeys and each is XORed with the
     * same 64-bit mask inside decodeString before it touches an output character, so their stored
     * values are never used directly.
     */
    private static long cipherKeyB;
    private static int cipherKeyC;
    private static char cipherKeyD;
    /**
     * cipherKeyA feeds decodeStringAt twice: XORed with a different mask it seeds
     * StreamCursor.unpack, and in raw form it is passed as the third argument to the per-character
     * reflective helper.
     */
    private static long cipherKeyA;
    /**
     * flowIndex and flowState are static, so every SettingsReader instance shares them; getters
     * add a fixed step to one, store the sum modulo 128 in the other, and branch on its parity.
     * flowIndex starts at 1 and flowState at 0.
     */
    private static int flowIndex = 1;
    /**
     * decodeIndex and decodeState mirror flowIndex and flowState but are stepped only inside
     * decodeString and decodeStringAt.
     */
    private static int decodeIndex;
    private static int decodeState = 1;
    private static int flowState;

    /**
     * TimeUnit turns 120 seconds into 120000 milliseconds, which fits easily in an int;
     * getCacheTimeout returns this when its key is missing.
     */
    private final int defaultTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(120L);

    static {
        // initKeys has to run first because decodeString and decodeStringAt read the keys it sets,
        // and the constructor starts decoding right away.
        initKeys();
        ViewConfiguration.getGlobalActionKeyTimeout();
        ViewConfiguration.getScrollBarFadeDuration();
        Color.green(0);
        TextUtils.getCapsMode("", 0, 0);
        // At class load flowIndex is still 1, so i is 30 and flowState becomes 30; the even parity
        // makes the ternary yield 69, which skips the guarded block.
        int i = flowIndex + 29;
        flowState = i % 128;
        if ((i % 2 != 0 ? 30 : 69) != 69) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e1) {
                throw e1;
            }
        }
    }

    public SettingsReader(ConfigSource configSource) {
        // Two strings are decoded and interned here, but neither result is stored in a field; the
        // lasting effect on this object is the setConfigSource call below.
        char c = (char) TextUtils.getOffsetAfter("", 0);
        int i = 482963441 - (KeyEvent.getMaxKeyCode() >> 16);
        Object[] objArr = new Object[1];
        decodeString(c, "", "", i, "", objArr);
        ((String) objArr[0]).intern();
        char c1 = (char) (Color.rgb(0, 0, 0) + 16777216);
        int i1 = 1088802479 - Color.alpha(0);
        Object[] objArr2 = new Object[1];
        decodeString(c1, "", "", i1, "", objArr2);
        ((String) objArr2[0]).intern();
        // Hands the source to SettingsBase; getSettingList and the list branch of resolveValue
        // later read a base list through getConfigSource().
        setConfigSource(configSource);
    }

    public final int getIntValue() {
        // The parity of flowIndex + 63 picks both the decoder seed and the fallback. With
        // flowIndex at 1, i is 64 and even, so the ternary gives 77, the first branch runs, and a
        // missing key yields 40. With flowIndex at 2, i is 65 and odd, and the fallback is 58.
        int i = flowIndex + 63;
        flowState = i % 128;
        JSONObject settings;
        String key;
        int fallback;
        if ((i % 2 != 0 ? 22 : 77) != 22) {
            settings = getSettings();
            float minVolume = AudioTrack.getMinVolume();
            char c = (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 32219);
            int i2 = TextUtils.indexOf("", "", 0, 0) + 1442331336;
            Object[] objArr = new Object[1];
            decodeString(c, "", "", i2, "", objArr);
            key = ((String) objArr[0]).intern();
            fallback = 40;
        } else {
            settings = getSettings();
            float minVolume = AudioTrack.getMinVolume();
            char c = (char) (13463 << (minVolume > 1.0F ? 1 : minVolume == 1.0F ? 0 : -1));
            int i2 = TextUtils.indexOf("", "", 0, 1) + 1442331336;
            Object[] objArr = new Object[1];
            decodeString(c, "", "", i2, "", objArr);
            key = ((String) objArr[0]).intern();
            fallback = 58;
        }
        // optInt returns the fallback when the key is absent or its value cannot be read as an
        // int.
        int value = settings.optInt(key, fallback);
        // This step only advances flowState for later calls; the value read above is returned
        // unchanged.
        int i2 = flowIndex + 47;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return value;
    }

    public final long getLongValue() {
        // Reads a long under a key produced by decodeStringAt and returns 0L when that key is
        // absent.
        int i = flowIndex + 45;
        flowState = i % 128;
        int i1 = i % 2;
        JSONObject settings = getSettings();
        int i2 = 1 - (ViewConfiguration.getTouchSlop() >> 8);
        Object[] objArr = new Object[1];
        decodeStringAt("", i2, objArr);
        long value = settings.optLong(((String) objArr[0]).intern(), 0L);
        // flowIndex is rewritten from flowState + 1, so this call changes which branch the next
        // parity-driven getter takes.
        int i3 = flowState + 1;
        flowIndex = i3 % 128;
        if ((i3 % 2 == 0 ? 76 : 10) != 10) {
            try {
                ((Object) null).hashCode();
                return value;
            } catch (Throwable e1) {
                throw e1;
            }
        }
        return value;
    }

    public final String getStringValue() {
        // Looks up a nested JSON object under a decoded key and then reads one string inside it.
        // When that object is missing, a decoded fallback is returned and no inner key is decoded.
        int i = flowIndex + 39;
        flowState = i % 128;
        JSONObject section;
        // The labeled block lets either parity branch jump to the inner lookup once the section
        // exists; falling out of the if/else means the section was null.
        found: {
            if (i % 2 != 0) {
                JSONObject settings = getSettings();
                int i1 = 1 % Color.alpha(0);
                Object[] objArr = new Object[1];
                decodeStringAt("", i1, objArr);
                section = settings.optJSONObject(((String) objArr[0]).intern());
                if ((section != null ? 81 : 4) == 81) {
                    break found;
                }
            } else {
                JSONObject settings = getSettings();
                int i1 = 1 - Color.alpha(0);
                Object[] objArr = new Object[1];
                decodeStringAt("", i1, objArr);
                section = settings.optJSONObject(((String) objArr[0]).intern());
                if ((section != null ? 0 : 1) == 0) {
                    break found;
                }
            }
            // Reached only when optJSONObject found no JSONObject under the key, which includes a
            // key that maps to a value of another type.
            char c = (char) (ViewConfiguration.getScrollBarSize() >> 8);
            int i1 = 1088802479 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            Object[] objArr = new Object[1];
            decodeString(c, "", "", i1, "", objArr);
            String fallback = ((String) objArr[0]).intern();
            int i2 = flowState + 85;
            flowIndex = i2 % 128;
            if (i2 % 2 == 0) {
                try {
                    int length = ((Object[]) null).length;
                    return fallback;
                } catch (Throwable e1) {
                    throw e1;
                }
            }
            return fallback;
        }
        // section is known to be non-null here; both the inner key and the optString default are
        // decoded, so a missing or null inner value yields that decoded default.
        char c = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 3869);
        int i1 = TextUtils.getCapsMode("", 0, 0) - 2007032517;
        Object[] objArr = new Object[1];
        decodeString(c, "", "", i1, "", objArr);
        String key = ((String) objArr[0]).intern();
        char c1 = (char) Color.green(0);
        int i2 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1088802479;
        Object[] objArr2 = new Object[1];
        decodeString(c1, "", "", i2, "", objArr2);
        return section.optString(key, ((String) objArr2[0]).intern());
    }

    public final List<String> getStringList() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // The selector pair -215474949 and 215474949 sums to 0, and resolveValue takes its list
        // branch for any sum other than 1, so this call gets the list whatever token the
        // reflective call returns.
        return (List) resolveValue(new Object[]{this}, -215474949, 215474949,
                ((Integer) Class.forName("").getMethod("", Object.class)
                .invoke(null, this)).intValue());
    }

    public final List<String> getSettingList() {
        // The list returned by the config source is extended in place with addAll and then
        // returned itself; no copy is made here, so the caller receives the same object the source
        // handed out.
        List<String> list = getConfigSource().getSettingList();
        JSONObject settings = getSettings();
        char c = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 59721);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int i = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1204252144;
        Object[] objArr = new Object[1];
        decodeString(c, "", "", i, "", objArr);
        // A new empty ArrayList is passed as the default on each call, so no default object is
        // shared between calls.
        list.addAll(SettingsParser.optStringList(settings, ((String) objArr[0]).intern(), new ArrayList()));
        int i1 = flowIndex + 25;
        flowState = i1 % 128;
        int i2 = i1 % 2;
        return list;
    }

    public final int getCacheTimeout() {
        // Reads an int timeout under a decoded key and returns defaultTimeoutMillis, 120000, when
        // the key is absent. The value comes back as stored, with no unit conversion or range
        // check.
        int i = flowIndex + 27;
        flowState = i % 128;
        int i1 = i % 2;
        JSONObject settings = getSettings();
        char c = (char) (30378 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
        int i2 = Gravity.getAbsoluteGravity(0, 0) - 666022509;
        Object[] objArr = new Object[1];
        decodeString(c, "", "", i2, "", objArr);
        int value = settings.optInt(((String) objArr[0]).intern(), this.defaultTimeoutMillis);
        int i3 = flowState + 93;
        flowIndex = i3 % 128;
        int i4 = i3 % 2;
        return value;
    }

    public final int getIntSetting() {
        // The parity of flowIndex + 113 picks the decoder offset and the fallback. With flowIndex
        // at 1, i is 114 and even, so the else branch runs and a missing key gives 9850. With
        // flowIndex at 2, i is 115 and odd, and the fallback is 26080.
        int i = flowIndex + 113;
        flowState = i % 128;
        JSONObject settings;
        String key;
        int fallback;
        if ((i % 2 != 0 ? 1 : 0) != 0) {
            settings = getSettings();
            float complexToFraction = TypedValue.complexToFraction(1, 1.0F, 0.0F);
            int i2 = 0 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            Object[] objArr = new Object[1];
            decodeStringAt("", i2, objArr);
            key = ((String) objArr[0]).intern();
            fallback = 26080;
        } else {
            settings = getSettings();
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int i2 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 1;
            Object[] objArr = new Object[1];
            decodeStringAt("", i2, objArr);
            key = ((String) objArr[0]).intern();
            fallback = 9850;
        }
        // No counter is stepped after this read, so flowState keeps the value set on entry.
        return settings.optInt(key, fallback);
    }

    public final long getLongSetting() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // -747325007 plus 747325008 is 1, the one sum for which resolveValue takes its long
        // branch; the Object it returns is unboxed to a primitive long here.
        return ((Long) resolveValue(new Object[]{this}, -747325007, 747325008,
                ((Integer) Class.forName("").getMethod("", Object.class)
                .invoke(null, this)).intValue())).longValue();
    }

    public final String getStringSetting() {
        // Steps from flowState into flowIndex, the reverse of most getters, then does the same
        // nested lookup as getStringValue, with decoded fallbacks for a missing section and for a
        // missing inner value.
        int i = flowState + 101;
        flowIndex = i % 128;
        JSONObject section;
        found: {
            // The ternary yields 49 for odd i and 94 for even i, and 49 takes the first branch.
            // Both branches do the same lookup and differ only in how the decoder offset is
            // computed.
            if ((i % 2 == 0 ? 94 : 49) != 94) {
                JSONObject settings = getSettings();
                int i1 = 1 - TextUtils.getOffsetAfter("", 0);
                Object[] objArr = new Object[1];
                decodeStringAt("", i1, objArr);
                section = settings.optJSONObject(((String) objArr[0]).intern());
                if ((section != null ? 11 : 47) != 47) {
                    break found;
                }
            } else {
                JSONObject settings = getSettings();
                int i1 = 1 >>> TextUtils.getOffsetAfter("", 1);
                Object[] objArr = new Object[1];
                decodeStringAt("", i1, objArr);
                section = settings.optJSONObject(((String) objArr[0]).intern());
                if ((section != null ? 0 : 1) == 0) {
                    break found;
                }
            }
            // This is the fallback path for a missing section; the counter step that follows only
            // affects later calls.
            char c = (char) View.resolveSize(0, 0);
            int i1 = View.MeasureSpec.makeMeasureSpec(0, 0) + 482963441;
            Object[] objArr = new Object[1];
            decodeString(c, "", "", i1, "", objArr);
            String fallback = ((String) objArr[0]).intern();
            int i2 = flowState + 43;
            flowIndex = i2 % 128;
            int i3 = i2 % 2;
            return fallback;
        }
        char c = (char) (37099 - TextUtils.lastIndexOf("", '0', 0));
        int i1 = (ViewConfiguration.getTouchSlop() >> 8) + 1585864008;
        Object[] objArr = new Object[1];
        decodeString(c, "", "", i1, "", objArr);
        String key = ((String) objArr[0]).intern();
        char c1 = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        int i2 = ImageFormat.getBitsPerPixel(0) + 482963442;
        Object[] objArr2 = new Object[1];
        decodeString(c1, "", "", i2, "", objArr2);
        // section is non-null here. An absent or null inner value gives the decoded default, while
        // other value types are turned into text by org.json.
        return section.optString(key, ((String) objArr2[0]).intern());
    }

    public final long getLongOption() {
        // Reads a long under a key built by decodeString rather than decodeStringAt, and returns
        // 0L when the key is absent.
        int i = flowIndex + 21;
        flowState = i % 128;
        int i1 = i % 2;
        JSONObject settings = getSettings();
        float length = PointF.length(0.0F, 0.0F);
        char c = (char) (49144 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
        int i2 = TextUtils.indexOf("", '0', 0, 0) + 1;
        Object[] objArr = new Object[1];
        decodeString(c, "", "", i2, "", objArr);
        long value = settings.optLong(((String) objArr[0]).intern(), 0L);
        int i3 = flowState + 37;
        flowIndex = i3 % 128;
        int i4 = i3 % 2;
        return value;
    }

    // Decodes an obfuscated string constant and stores it in out[0].
    private static void decodeString(char seed, String keyText, String encodedText, int keyShift,
            String stateText, Object[] out) {
        // Everything runs inside one try, so any Throwable, checked or not, leaves through
        // sneakyThrow without the method declaring it.
        try {
            int i1 = decodeIndex + 75;
            decodeState = i1 % 128;
            int i2 = i1 % 2;
            Object o;
            // Each text becomes a char array only when it is non-null. stateChars.length and
            // keyChars.length below require stateText and keyText to be non-null.
            if ((stateText != null ? 5 : 16) != 16) {
                o = stateText.toCharArray();
                int i3 = decodeState + 35;
                decodeIndex = i3 % 128;
                int i4 = i3 % 2;
            } else {
                o = stateText;
            }
            char[] stateChars = (char[]) o;
            Object o1;
            if ((encodedText != null ? 15 : 94) != 94) {
                o1 = encodedText.toCharArray();
                int i3 = decodeIndex + 125;
                decodeState = i3 % 128;
                int i4 = i3 % 2;
            } else {
                o1 = encodedText;
            }
            char[] encodedChars = (char[]) o1;
            Object o2;
            if (keyText != null) {
                int i3 = decodeState + 123;
                decodeIndex = i3 % 128;
                if (i3 % 2 != 0) {
                    o2 = keyText.toCharArray();
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                } else {
                    o2 = keyText.toCharArray();
                }
            } else {
                o2 = keyText;
            }
            char[] keyChars = (char[]) o2;
            // state carries the running index and value that the reflective helpers read and
            // update; a new one is made per call, so separate decodes share no progress.
            CipherState state = new CipherState();
            int length = stateChars.length;
            // The copies are mutated as decoding goes on. stateCopy[0] is XORed with the seed and
            // keyCopy[2] is raised by keyShift first, so the same encoded text gives different
            // output for different seed and shift pairs. The key text needs at least 3 chars and
            // the state text at least 4.
            char[] stateCopy = new char[length];
            int length1 = keyChars.length;
            char[] keyCopy = new char[length1];
            System.arraycopy(stateChars, 0, stateCopy, 0, length);
            System.arraycopy(keyChars, 0, keyCopy, 0, length1);
            stateCopy[0] ^= seed;
            keyCopy[2] += (char) keyShift;
            int length2 = encodedChars.length;
            char[] result = new char[length2];
            // One output char is produced per encoded char, and state.index, the loop cursor,
            // advances only at the end of a completed step.
            state.index = 0;
            while (state.index < length2) {
                Throwable error;
                step: {
                    int first;
                    int second;
                    try {
                        Object[] args = {state};
                        // Helper methods are looked up by reflection once per integer id and kept
                        // in ReflectionCache.methodCache, so later iterations and calls reuse the
                        // cached Method.
                        Object method = ReflectionCache.methodCache.get(-2099713118);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(ViewConfiguration.getMaximumFlingVelocity() >> 16,
                                    (char) (-1 - TextUtils.indexOf("", '0')),
                                    41 - (ViewConfiguration.getFadingEdgeLength() >> 16))).getMethod("", Object.class);
                            ReflectionCache.methodCache.put(-2099713118, method);
                        }
                        // The first two helpers read state and return first and second, which are
                        // used directly as indices into keyCopy and stateCopy and so must fall
                        // within those arrays.
                        first = (Integer) ((Method) method).invoke(null, args);
                        Object[] args2 = {state};
                        Object method2 = ReflectionCache.methodCache.get(-1888362205);
                        if (method2 == null) {
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            int i3 = packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1;
                            char c1 = (char) View.combineMeasuredStates(0, 0);
                            float complexToFloat = TypedValue.complexToFloat(0);
                            method2 = ((Class) ReflectionCache.loadClass(i3, c1,
                                    (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 41))
                                    .getMethod("", Object.class);
                            ReflectionCache.methodCache.put(-1888362205, method2);
                        }
                        second = (Integer) ((Method) method2).invoke(null, args2);
                    } catch (Throwable e2) {
                        error = e2;
                        break step;
                    }
                    // The third helper gets state, stateCopy[state.index % 4] times 32718, and
                    // keyCopy[first]; its return value is not used, and state.value is read only
                    // after it runs.
                    int i3 = stateCopy[state.index % 4] * 32718;
                    char c1 = keyCopy[first];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) c1;
                        args[1] = i3;
                        args[0] = state;
                        Object method = ReflectionCache.methodCache.get(1613970820);
                        if (method == null) {
                            int i4 = -1 - TextUtils.lastIndexOf("", '0', 0, 0);
                            char c2 = (char) KeyEvent.normalizeMetaState(0);
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            method = ((Class) ReflectionCache.loadClass(i4, c2,
                                    41 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)))
                                    .getMethod("", Object.class, int.class, int.class);
                            ReflectionCache.methodCache.put(1613970820, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e2) {
                        error = e2;
                        break step;
                    }
                    // The fourth helper combines stateCopy[second] times 32718 with keyCopy[first]
                    // into a char that replaces keyCopy[second], while stateCopy[second] takes
                    // state.value, so each later character depends on every earlier step.
                    int i4 = stateCopy[second] * 32718;
                    char c2 = keyCopy[first];
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) c2;
                        args[0] = i4;
                        Object method = ReflectionCache.methodCache.get(2005388625);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (char) View.MeasureSpec.getMode(0), Drawable.resolveOpacity(0, 0) + 41))
                                    .getMethod("", int.class, int.class);
                            ReflectionCache.methodCache.put(2005388625, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e2) {
                        error = e2;
                        break step;
                    }
                    keyCopy[second] = charValue;
                    stateCopy[second] = state.value;
                    int i5 = state.index;
                    char c3 = encodedChars[i5];
                    // The output char is the updated stateCopy[second] XORed with the encoded char
                    // and with the three static keys, each first XORed with the same mask; the
                    // char cast keeps the low 16 bits.
                    long l = stateCopy[second] ^ c3 ^ (cipherKeyB ^ 0xed67e16f54af2f8L);
                    result[i5] = (char) (int) ((int) (cipherKeyC ^ 0xed67e16f54af2f8L) ^ l
                            ^ (char) (int) (cipherKeyD ^ 0xed67e16f54af2f8L));
                    state.index = i5 + 1;
                    continue;
                }
                // A helper's failure arrives wrapped by Method.invoke, so the cause is rethrown
                // when present to surface the helper's own exception; otherwise the reflection
                // error itself is thrown.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Callers pass a one-slot array and read the decoded string from out[0] after the
            // call.
            String decoded = new String(result);
            int i3 = decodeIndex + 75;
            decodeState = i3 % 128;
            if ((i3 % 2 == 0 ? 0 : 1) != 0) {
                out[0] = decoded;
                return;
            }
            try {
                int i4 = 17 / 0;
                out[0] = decoded;
                return;
            } catch (Throwable e1) {
                throw e1;
            }
        } catch (Throwable undeclared) {
            // sneakyThrow always throws, so this throw is never reached; writing it lets the catch
            // block end without a return.
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string constant (skipping its 4-char header) and stores it in out[0].
    private static void decodeStringAt(String encodedText, int offset, Object[] out) {
        // Unpacks the text with StreamCursor.unpack, keyed by cipherKeyA under a second mask, then
        // rewrites every char from index 4 on; the first four chars act as a repeating XOR key.
        try {
            Object o = encodedText;
            int i1 = decodeState + 7;
            decodeIndex = i1 % 128;
            int i2 = i1 % 2;
            if ((encodedText != null ? 43 : 37) == 43) {
                int i3 = decodeIndex + 75;
                decodeState = i3 % 128;
                int i4 = i3 % 2;
                o = encodedText.toCharArray();
            }
            char[] encodedChars = (char[]) o;
            StreamCursor cursor = new StreamCursor();
            char[] decoded = StreamCursor.unpack(cipherKeyA ^ 0xd9054af8bfb68abL, encodedChars, offset);
            // Starting at 4 skips the leading four chars, and position % 4 then cycles through
            // them; for example, position 9 is XORed with decoded[1].
            cursor.position = 4;
            int i3 = decodeIndex + 111;
            decodeState = i3 % 128;
            int i4 = i3 % 2;
            while ((cursor.position < decoded.length ? 29 : 64) != 64) {
                int i5 = decodeIndex + 103;
                decodeState = i5 % 128;
                int i6 = i5 % 2;
                int i7 = cursor.position;
                // cursor.index is the position counted from the first payload char, so that char
                // gets index 0; it goes to the helper as the second argument.
                int i8 = cursor.index = i7 - 4;
                long l = decoded[i7] ^ decoded[i7 % 4];
                long l1 = i8;
                long key = cipherKeyA;
                Throwable error;
                step: {
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = l1;
                        args[0] = l;
                        Object method = ReflectionCache.methodCache.get(-95847284);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(Color.red(0), (char) KeyEvent.keyCodeFromString(""),
                                    (ViewConfiguration.getDoubleTapTimeout() >> 16) + 41))
                                    .getMethod("", long.class, long.class, long.class);
                            ReflectionCache.methodCache.put(-95847284, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e2) {
                        error = e2;
                        break step;
                    }
                    // The new char replaces the unpacked one in place. Chars 0 to 3 are never
                    // rewritten, so the XOR key stays fixed for the whole loop.
                    decoded[i7] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = ReflectionCache.methodCache.get(-490860009);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (char) (android.os.Process.getGidForName("") + 1),
                                    41 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(-490860009, method);
                        }
                        ((Method) method).invoke(null, args);
                        // The second helper receives the cursor twice and must advance
                        // cursor.position, because nothing else in the loop changes it.
                        continue;
                    } catch (Throwable e2) {
                        error = e2;
                    }
                }
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // The result drops the four leading chars, so an unpacked array of 10 chars gives a
            // 6-char string; unpack must return at least four chars or the length here becomes
            // negative.
            out[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Assigns the four static keys. The static initializer calls it before any decoding, and a
     * later call would only write the same constants again.
     */
    static void initKeys() {
        cipherKeyC = -179637512;
        cipherKeyB = 1069180598616781560L;
        cipherKeyD = '\u895c';
        cipherKeyA = 900408991141824672L;
    }

    // The opaque arithmetic on the selector arguments picks either the string list or the long setting.
    public static Object resolveValue(Object[] args, int selector, int selectorCheck, int token) {
        // The condition reduces to selector + selectorCheck != 1 because the token terms cancel
        // bit by bit. getStringList's sum of 0 takes the list branch and getLongSetting's sum of 1
        // takes the long branch.
        int inverted = ~selector;
        Object result;
        if (selector * -380 + selectorCheck * 382 + (selectorCheck | token | inverted) * -381
                + (~(selector | selectorCheck) | (~(~token | selectorCheck) | ~(~selectorCheck | inverted))) * 381
                + ~(inverted | selectorCheck) * 381 != 1) {
            // args[0] must be a SettingsReader or the cast throws ClassCastException. The config
            // source's string list is extended in place with the JSON list under a decoded key and
            // becomes the result.
            SettingsBase settingsBase = (SettingsReader) args[0];
            List<String> list = settingsBase.getConfigSource().getStringList();
            result = list;
            JSONObject settings = settingsBase.getSettings();
            char c = (char) (48373 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
            int i4 = View.MeasureSpec.getSize(0) - 1128484268;
            Object[] objArr2 = new Object[1];
            decodeString(c, "", "", i4, "", objArr2);
            list.addAll(SettingsParser.optStringList(settings, ((String) objArr2[0]).intern(), new ArrayList()));
            int i5 = flowState + 65;
            flowIndex = i5 % 128;
            int i6 = i5 % 2;
        } else {
            // In the long branch a decoded key is read with optLong, defaulting to 0L, and the
            // primitive is boxed into the Object result.
            SettingsBase settingsBase = (SettingsReader) args[0];
            int i4 = flowState + 99;
            flowIndex = i4 % 128;
            int i5 = i4 % 2 == 0 ? 1 : 0;
            JSONObject settings = settingsBase.getSettings();
            Object key;
            if (i5 != 1) {
                int i6 = 1 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                Object[] objArr2 = new Object[1];
                decodeStringAt("", i6, objArr2);
                key = objArr2[0];
            } else {
                int i6 = 1 / (ViewConfiguration.getDoubleTapTimeout() - 106);
                Object[] objArr2 = new Object[1];
                decodeStringAt("", i6, objArr2);
                key = objArr2[0];
            }
            long value = settings.optLong(((String) key).intern(), 0L);
            int i6 = flowIndex + 75;
            flowState = i6 % 128;
            int i7 = i6 % 2;
            result = value;
        }
        return result;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the given throwable propagates unchanged,
        // checked exceptions included, and the declared RuntimeException is never actually
        // returned.
        throw (T) thrown;
    }
}
