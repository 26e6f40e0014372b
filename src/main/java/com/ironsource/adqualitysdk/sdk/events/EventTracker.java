/*
 * Holds one app's ad configuration, settings and session, turns the config's enabled entries into
 * event handlers, and fans events out to them. start() applies the config's session, stores the
 * settings in the registry under a decoded key, builds one EventHandler per enabled entry with a
 * chain of parent nodes, then registers the handlers by node name when settings are enabled.
 * dispatchEvent and registerHandlers work on a snapshot taken under the instance lock, so the live
 * list can change while events are delivered. Several getters are reached only through the static
 * keyed dispatch, which picks a target from two int keys and the tracker's identity hash. Static
 * counters are shared by every instance and advanced modulo 128 in most methods, and their parity
 * picks which of two branches runs.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventTracker {


    /**
     * Taken from getApplicationContext of the constructor's context rather than the context
     * itself, and handed out only through dispatchContext.
     */
    private Context appContext;

    /**
     * Returned unchanged by getLoader and not otherwise used in this class.
     */
    private Environment loader;
    /**
     * Source of name, version, app id, base URL, session, registry and entries, and of the keyed
     * value lookup that dispatch does for a token.
     */
    private AdConfig config;
    /**
     * Shared with every EventHandler built in start, and read for the enabled flag, session id and
     * token.
     */
    private Settings settings;
    /**
     * Written only by setSession, which keeps the old value when handed null, and read under the
     * same lock by getSession.
     */
    private Session session;

    private Callbacks callbacks;

    /**
     * Starts empty and is filled by addHandler during start. Most readers iterate a copy from
     * copyHandlers, not this list.
     */
    private List<EventHandler> handlers;

    /**
     * These counters are static, so all trackers and threads share them. Methods add fixed
     * amounts, keep the result modulo 128, and branch on its parity. Example: with flowState 0,
     * isEnabled computes 0 + 123 = 123, stores 123 in flowStep, and takes the odd branch.
     */
    private static int flowStep = 1;
    private static int flowState = 0;
    private static int decodeState = 0;
    /**
     * Passed through the reflected char conversion in decode to give the table width.
     */
    private static char decodeKey = (char) 0x8EC8;
    private static int decodeStep = 1;
    private static char[] decodeTable;

    static {
        // Each entry is run through the reflected char conversion before decode indexes into it.
        decodeTable = new char[]{

        };
    }

    // Decodes an encoded string with the character table and stores the result in out[0].
    private static void decode(int length, byte shift, String encoded, Object[] out) {
        // Every reflective failure is caught, kept in failure and leaves the labelled block. The
        // outer catch then rethrows through sneakyThrow, so checked exceptions reach callers
        // without being declared.
        try {
            Object source;
            // Only a non-null input advances decodeStep. A null one is carried through as a null
            // array.
            if (encoded != null) {
                int step = decodeState + 75;
                decodeStep = step % 128;
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            DecodeState state = new DecodeState();
            char[] table = decodeTable;
            Throwable failure;
            decoding: {
                if (table != null) {
                    int step = decodeStep + 107;
                    decodeState = step % 128;
                    int tableLength;
                    char[] converted;
                    int index;
                    if (step % 2 != 0) {
                        tableLength = table.length;
                        converted = new char[tableLength];
                        index = 1;
                    } else {
                        tableLength = table.length;
                        converted = new char[tableLength];
                        index = 0;
                    }
                    for (; index < tableLength; index++) {
                        char c = table[index];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            // The reflected method is resolved once through
                            // ReflectionCache.loadClass and stored in methodCache under this int
                            // key. Later calls, including the width lookup below, reuse it.
                            Object method = ReflectionCache.methodCache.get(-881546301);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(ViewConfiguration.getLongPressTimeout() >> 16,
                                        (char) (TextUtils.indexOf("", '0') + 1), View.MeasureSpec.getMode(0) + 41))
                                        .getMethod("", int.class);
                                ReflectionCache.methodCache.put(-881546301, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                        converted[index] = charValue;
                    }
                    table = converted;
                }
                // The key char goes through the same cached conversion, and its result is the row
                // width used in every row*width+column index below.
                char key = decodeKey;
                char width;
                try {
                    Object[] args = {(int) key};
                    Object method = ReflectionCache.methodCache.get(-881546301);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(ViewConfiguration.getJumpTapTimeout() >> 16,
                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                                (ViewConfiguration.getJumpTapTimeout() >> 16) + 41)).getMethod("", int.class);
                        ReflectionCache.methodCache.put(-881546301, method);
                    }
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decoding;
                }
                char[] result = new char[length];
                int count;
                // With an odd length the last char is outside every pair and is only shifted.
                // Example: length 7 gives count 6, and result[6] = input[6] - shift.
                if (length % 2 == 0) {
                    count = length;
                } else {
                    count = length - 1;
                    result[count] = (char) (input[count] - shift);
                }
                // Walks the input two chars at a time. state.index is the pair start and advances
                // by 2 at the end of each pass.
                if (count > 1) {
                    state.index = 0;
                    while (true) {
                        int pos = state.index;
                        if (pos >= count) {
                            break;
                        }
                        int step = decodeStep + 105;
                        decodeState = step % 128;
                        pair: {
                            // Parity of the shared counter picks between two ways of reading the
                            // pair.
                            if (step % 2 != 0) {
                                // An unsigned shift by zero leaves pos as it is, so both reads
                                // here take the same char. This branch then writes that char,
                                // shifted, into both slots.
                                if ((state.first = input[pos]) == (state.second = input[pos >>> 0])) {
                                    int target = state.index;
                                    result[target] = (char) (state.first - shift);
                                    result[target + 1] = (char) (state.second - shift);
                                    break pair;
                                }
                            } else {
                                char c = state.first = input[pos];
                                pos++;
                                // When the two chars of a pair are equal, both are only shifted
                                // and no table lookup happens.
                                if (c == (state.second = input[pos])) {
                                    int target = state.index;
                                    result[target] = (char) (state.first - shift);
                                    result[target + 1] = (char) (state.second - shift);
                                    break pair;
                                }
                            }
                            // The row and column fields read below are not set in this method.
                            // They change only through the state object passed several times into
                            // the reflected calls.
                            int position;
                            try {
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) width;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) width;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) width;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) width;
                                args[1] = state;
                                args[0] = state;
                                Object method = ReflectionCache.methodCache.get(-1705462189);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(ViewConfiguration.getDoubleTapTimeout() >> 16,
                                            (char) View.MeasureSpec.getSize(0),
                                            41 - ExpandableListView.getPackedPositionType(0L)))
                                            .getMethod("", Object.class, Object.class, int.class, Object.class,
                                            Object.class, int.class, Object.class, Object.class, int.class,
                                            Object.class, Object.class, int.class, Object.class);
                                    ReflectionCache.methodCache.put(-1705462189, method);
                                }
                                position = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            // When the reflected result equals secondColumn, a second reflected
                            // call gives the first table index. The second index is built directly
                            // from secondRow and secondColumn.
                            if (position == state.secondColumn) {
                                int firstPosition;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) width;
                                    args[8] = state;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = ReflectionCache.methodCache.get(1445588609);
                                    if (method == null) {
                                        method = ((Class) ReflectionCache.loadClass(ViewConfiguration.getMinimumFlingVelocity() >> 16,
                                                (char) (ViewConfiguration.getTapTimeout() >> 16),
                                                41 - (android.os.Process.myTid() >> 22)))
                                                .getMethod("", Object.class, Object.class, int.class, int.class,
                                                Object.class, Object.class, int.class, int.class, Object.class,
                                                int.class, Object.class);
                                        ReflectionCache.methodCache.put(1445588609, method);
                                    }
                                    firstPosition = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decoding;
                                }
                                // Row-major index. Example: width 5, row 2, column 3 gives 2*5+3 =
                                // 13.
                                int secondPosition = state.secondRow * width + state.secondColumn;
                                int target = state.index;
                                result[target] = table[firstPosition];
                                result[target + 1] = table[secondPosition];
                            } else if (state.firstRow == state.secondRow) {
                                int rowStep = decodeState + 1;
                                decodeStep = rowStep % 128;
                                // Adding width - 1 before the modulo keeps the value non-negative.
                                // Example: width 5, column 0 gives (0+4)%5 = 4, the last column.
                                int firstColumn = state.firstColumn = (state.firstColumn + width - 1) % width;
                                int secondColumn = state.secondColumn = (state.secondColumn + width - 1) % width;
                                int firstPosition = state.firstRow * width + firstColumn;
                                int secondPosition = state.secondRow * width + secondColumn;
                                int target = state.index;
                                result[target] = table[firstPosition];
                                result[target + 1] = table[secondPosition];
                            } else {
                                int firstPosition = state.firstRow * width + state.secondColumn;
                                int secondPosition = state.secondRow * width + state.firstColumn;
                                int target = state.index;
                                result[target] = table[firstPosition];
                                result[target + 1] = table[secondPosition];
                            }
                        }
                        state.index += 2;
                    }
                }
                // Each decoded char is XORed with a fixed mask after the pair step, including the
                // unpaired last char.
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (result[index] ^ 13722);
                    decodeState = (decodeStep + 17) % 128;
                }
                // The result goes back through the single-slot array, since the method returns
                // nothing.
                out[0] = new String(result);
                return;
            }
            // Invoke wraps a target's exception in InvocationTargetException, so the cause is
            // rethrown when present and the failure itself otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The handler list starts empty. Nothing is built or registered until start is called.
     */
    public EventTracker(Context context, AdConfig config, Environment loader, Callbacks callbacks, Settings settings) {
        this.config = config;
        this.loader = loader;
        this.callbacks = callbacks;
        this.settings = settings;
        this.appContext = context.getApplicationContext();
        this.handlers = new ArrayList();
    }

    /**
     * Calls System.identityHashCode through reflection and feeds the hash, with this call's two
     * keys, into dispatch, which picks what is returned.
     */
    public final Context getContext() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (Context) dispatch(new Object[]{this}, 1314562168, -1314562168, ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class).invoke(null, this)).intValue());
    }

    /**
     * Locked on the instance, so a copy is never taken while addHandler or setSession holds the
     * lock on the same tracker.
     */
    private synchronized List<EventHandler> copyHandlers() {
        int step = flowStep + 63;
        flowState = step % 128;
        copy: {
            if (step % 2 != 0) {
                List<EventHandler> current = this.handlers;
                try {
                    ((Object) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
                if (current == null) {
                    break copy;
                }
            } else if (this.handlers == null) {
                break copy;
            }
            // A new list is returned so callers can iterate while the live list is added to or
            // cleared.
            ArrayList arrayList = new ArrayList(this.handlers);
            int nextStep = flowStep + 77;
            flowState = nextStep % 128;
            if (nextStep % 2 != 0) {
                try {
                    int unused = 51 / 0;
                    return arrayList;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return arrayList;
        }
        // A null handler list gives an empty list rather than null, so callers can iterate without
        // a check.
        return new ArrayList();
    }

    /**
     * Synchronized to match setSession, so a reader sees the last session set under the lock.
     */
    protected final synchronized Session getSession() {
        Session session;
        int step = flowStep + 63;
        flowState = step % 128;
        if (step % 2 != 0) {
            session = this.session;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            session = this.session;
        }
        return session;
    }

    /**
     * Reads the flag from settings on every call. Nothing is cached here.
     */
    public final synchronized boolean isEnabled() {
        int step = flowState + 123;
        flowStep = step % 128;
        boolean enabled;
        if (step % 2 != 0) {
            enabled = settings.isEnabled();
        } else {
            enabled = settings.isEnabled();
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int nextStep = flowState + 97;
        flowStep = nextStep % 128;
        if (nextStep % 2 == 0) {
            try {
                ((Object) null).hashCode();
                return enabled;
            } catch (Throwable e) {
                throw e;
            }
        }
        return enabled;
    }

    /**
     * Not synchronized, unlike the session accessors. The loader is set only in the constructor.
     */
    public final Environment getLoader() {
        Environment environment;
        int step = flowStep + 7;
        flowState = step % 128;
        if (step % 2 != 0) {
            environment = this.loader;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            environment = this.loader;
        }
        return environment;
    }

    /**
     * A null argument leaves the current session in place, so a config without a session cannot
     * clear one set earlier.
     */
    private synchronized void setSession(Session session) {
        if (session != null) {
            int step = flowState + 89;
            flowStep = step % 128;
            if (step % 2 != 0) {
                this.session = session;
            } else {
                this.session = session;
                try {
                    ((Object) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        int step = flowState + 51;
        flowStep = step % 128;
        if (step % 2 == 0) {
            try {
                ((Object) null).hashCode();
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Walks the live list directly rather than a copy, sending each handler a keyed
     * EventHandler.dispatch call. It then hands the emptying of the list to TaskExecutor.
     */
    public final void clearHandlers() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        int step = flowStep + 51;
        flowState = step % 128;
        Iterator<EventHandler> it = this.handlers.iterator();
        while (it.hasNext()) {
            EventHandler eventHandler = it.next();
            EventHandler.dispatch(new Object[]{eventHandler}, 1222495314, -1222495308, ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class).invoke(null, eventHandler)).intValue());
            int nextStep = flowStep + 45;
            flowState = nextStep % 128;
        }
        // The clear runs inside a ClearTask given to TaskExecutor.execute, not inline after the
        // loop.
        TaskExecutor.execute(new ClearTask() {
            @Override
            public final void run() {
                handlers.clear();
            }
        });
    }

    /**
     * Returns the String that dispatch yields for these keys and this tracker's identity hash.
     */
    public final String getEndpoint() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (String) dispatch(new Object[]{this}, 348850205, -348850204, ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class).invoke(null, this)).intValue());
    }

    /**
     * Same keyed path as getEndpoint with a different key pair, and the result is cast to String.
     */
    public final String getRemoteKey() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (String) dispatch(new Object[]{this}, 130304272, -130304270, ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class).invoke(null, this)).intValue());
    }

    /**
     * Reads the session id from settings each time.
     */
    public final String getSessionId() {
        flowStep = (flowState + 125) % 128;
        String sessionId = settings.getSessionId();
        flowState = (flowStep + 71) % 128;
        return sessionId;
    }

    /**
     * Returns the settings token. Dispatch also reads it, to decide whether to look up a config
     * value.
     */
    public final String getToken() {
        int step = flowStep + 57;
        flowState = step % 128;
        String token = settings.getToken();
        int nextStep = flowState + 57;
        flowStep = nextStep % 128;
        if (nextStep % 2 == 0) {
            try {
                int unused = 14 / 0;
                return token;
            } catch (Throwable e) {
                throw e;
            }
        }
        return token;
    }

    /**
     * Delegates to the config. The branches differ only in the shared-counter work.
     */
    public final String getName() {
        int step = flowStep + 25;
        flowState = step % 128;
        String name;
        if (step % 2 == 0) {
            name = this.config.getName();
        } else {
            name = this.config.getName();
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int nextStep = flowState + 43;
        flowStep = nextStep % 128;
        return name;
    }

    public final String getVersion() {
        int step = flowState + 83;
        flowStep = step % 128;
        String version;
        if (step % 2 == 0) {
            version = this.config.getVersion();
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            version = this.config.getVersion();
        }
        return version;
    }



    /**
     * Delegates to the config's app id.
     */
    public final String getAppId() {
        int step = flowState + 93;
        flowStep = step % 128;
        String appId;
        if (step % 2 == 0) {
            appId = this.config.getAppId();
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            appId = this.config.getAppId();
        }
        return appId;
    }

    /**
     * Delivers the same event id and list to each handler in a snapshot, in list order. An empty
     * snapshot delivers nothing.
     */
    public final void dispatchEvent(String eventId, List<Object> list) {
        int step = flowState + 13;
        flowStep = step % 128;
        Iterator<EventHandler> it = copyHandlers().iterator();
        while (it.hasNext()) {
            int nextStep = flowState + 17;
            flowStep = nextStep % 128;
            if (nextStep % 2 == 0) {
                it.next().onEvent(eventId, list);
                try {
                    ((Object) null).hashCode();
                    continue;
                } catch (Throwable e) {
                    throw e;
                }
            }
            it.next().onEvent(eventId, list);
        }
    }

    /**
     * Goes through the synchronized setSession, so a null session is ignored here too.
     */
    private void applySession(Session session) {
        int step = flowStep + 83;
        flowState = step % 128;
        setSession(session);
        int nextStep = flowState + 31;
        flowStep = nextStep % 128;
        if (nextStep % 2 != 0) {
            return;
        }
        try {
            ((Object) null).hashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Appends without taking the lock. Its only caller in this class is start.
     */
    private void addHandler(EventHandler eventHandler) {
        int step = flowState + 93;
        flowStep = step % 128;
        if (step % 2 != 0) {
            this.handlers.add(eventHandler);
        } else {
            this.handlers.add(eventHandler);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the config's base URL unchanged.
     */
    public final String getBaseUrl() {
        int step = flowStep + 99;
        flowState = step % 128;
        String baseUrl;
        if (step % 2 != 0) {
            baseUrl = this.config.getBaseUrl();
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            baseUrl = this.config.getBaseUrl();
        }
        return baseUrl;
    }

    /**
     * Order matters: the session and settings are set up first, then the handlers are built, and
     * registration runs last so it sees every handler added here.
     */
    public final void start() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        flowState = (flowStep + 71) % 128;
        // A config session is applied to this tracker in any case, but saved through SessionStore
        // only while settings are enabled.
        Session configSession = this.config.getSession();
        if (configSession != null) {
            flowState = (flowStep + 85) % 128;
            applySession(configSession);
            if (this.settings.isEnabled()) {
                SessionStore.save(configSession);
            }
        }
        Registry registry = this.config.getRegistry();
        // AndroidCharacter.getMirror returns '0' unchanged because it has no mirror form, so the
        // length is 60 - 48 = 12.
        int length = 60 - AndroidCharacter.getMirror('0');
        byte shift = (byte) (MotionEvent.axisFromString("") + 61);
        Object[] decoded = new Object[1];
        decode(length, shift, "", decoded);
        // The decoded text is interned and used as the registry key under which this tracker's
        // settings are stored.
        registry.putSettings(((String) decoded[0]).intern(), this.settings);
        // Walks the entry keys and fetches each entry again by key from the same map.
        Iterator<String> it = this.config.getEntries().keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            ConfigEntry configEntry = this.config.getEntries().get(key);
            // Disabled entries get no handler and so are never registered or sent events.
            if (!configEntry.isDisabled()) {
                HandlerNode handlerNode = buildNode(configEntry);
                addHandler(new EventHandler(this, this.callbacks, this.settings, handlerNode, this.config.getRegistry()));
            }
            flowStep = (flowState + 77) % 128;
        }
        // Runs after the loop so that handlers built from every enabled entry are in the list when
        // registration copies it.
        registerHandlers(this.config, this.settings);
        flowState = (flowStep + 25) % 128;
    }

    /**
     * Builds a node for the entry whose parent is the node built for its parent key, recursing
     * until a lookup gives null. Example: C with parent B, B with parent A, and A's parent key
     * missing gives node(C, node(B, node(A, null))).
     */
    private HandlerNode buildNode(ConfigEntry configEntry) {
        int step = flowStep + 11;
        flowState = step % 128;
        if (step % 2 == 0) {
            if (configEntry == null) {
                return null;
            }
        } else {
            try {
                int unused = 37 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (configEntry == null) {
                return null;
            }
        }
        // Each level recurses once, so parent keys have to end in a missing key and must not loop
        // back.
        ConfigEntry parent = this.config.getEntries().get(configEntry.getParentKey());
        HandlerNode handlerNode = new HandlerNode(configEntry, buildNode(parent));
        int nextStep = flowStep + 85;
        flowState = nextStep % 128;
        return handlerNode;
    }

    /**
     * Does nothing while settings are disabled. Otherwise each handler in a snapshot is stored in
     * the config registry's handler registry under its node's name.
     */
    private synchronized void registerHandlers(AdConfig adConfig, Settings settings) {
        int step = flowState + 41;
        flowStep = step % 128;
        register: {
            if (step % 2 == 0) {
                boolean enabled = settings.isEnabled();
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
                if (!enabled) {
                    break register;
                }
            } else if (!settings.isEnabled()) {
                break register;
            }
            int nextStep = flowStep + 27;
            flowState = nextStep % 128;
            Iterator<EventHandler> it;
            if (nextStep % 2 != 0) {
                it = copyHandlers().iterator();
                try {
                    ((Object) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                it = copyHandlers().iterator();
            }
            while (it.hasNext()) {
                int loopStep = flowState + 121;
                flowStep = loopStep % 128;
                if (loopStep % 2 == 0) {
                    EventHandler next = it.next();
                    // The key is the name of the handler's own node, the first node built for its
                    // entry.
                    adConfig.getRegistry().getHandlerRegistry().putHandler(next.getNode().getName(), next);
                    try {
                        int length = ((Object[]) null).length;
                        continue;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                EventHandler next = it.next();
                adConfig.getRegistry().getHandlerRegistry().putHandler(next.getNode().getName(), next);
            }
        }
        int endStep = flowState + 85;
        flowStep = endStep % 128;
        if (endStep % 2 == 0) {
            try {
                int unused = 80 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Routes a call to the member selected by the given keys and the target's identity hash.
    public static Object dispatch(Object[] args, int selector, int offset, int identityHash) {
        // The two negations feed the mixed arithmetic and bitwise formula below, whose result
        // picks the target.
        int notHash = ~identityHash;
        int notOffset = ~offset;
        int branch = selector * 758 + offset * -756 + (selector | notHash) * -757 + ~(notOffset | selector | identityHash) * 1514
                + (~(selector | offset | identityHash) | (~(notHash | notOffset) | ~(~selector | notOffset))) * 757;
        Object result;
        // A result of 1 selects the token lookup, 2 selects dispatchConfig, and any other value
        // selects dispatchContext.
        if (branch != 1) {
            result = branch != 2 ? dispatchContext(args) : dispatchConfig(args);
        } else {
            EventTracker eventTracker = (EventTracker) args[0];
            int step = flowStep + 117;
            flowState = step % 128;
            String token = eventTracker.getToken();
            // An empty or null token skips the lookup and the result is null.
            if (!TextUtils.isEmpty(token)) {
                // The shift by 16 gives 0 for any fading edge length under 65536, making length 7
                // and shift 73.
                int length = (ViewConfiguration.getFadingEdgeLength() >> 16) + 7;
                byte shift = (byte) (73 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                Object[] decoded = new Object[1];
                decode(length, shift, "", decoded);
                if (!((String) decoded[0]).intern().equals(token)) {
                    int nextStep = flowState + 33;
                    flowStep = nextStep % 128;
                    // MeasureSpec.getSize(0) is 0 and resolveOpacity(0, 0) returns 0, so length is
                    // 8 and shift is 20.
                    int otherLength = View.MeasureSpec.getSize(0) + 8;
                    byte otherShift = (byte) (20 - Drawable.resolveOpacity(0, 0));
                    Object[] otherDecoded = new Object[1];
                    decode(otherLength, otherShift, "", otherDecoded);
                    if (!((String) otherDecoded[0]).intern().equals(token)) {
                        // Only a token that matches neither decoded value is looked up in the
                        // config. getToken is read again for the lookup.
                        return eventTracker.config.getValue(eventTracker.getToken());
                    }
                }
            }
            // Reached when the token is empty or matches either decoded value.
            result = null;
        }
        return result;
    }

    /**
     * Returns the stored application context. The counter work does not change the result.
     */
    private static Object dispatchContext(Object[] args) {
        EventTracker eventTracker = (EventTracker) args[0];
        int step = flowState + 83;
        flowStep = step % 128;
        Context context = eventTracker.appContext;
        int nextStep = flowState + 15;
        flowStep = nextStep % 128;
        if (nextStep % 2 == 0) {
            try {
                int length = ((Object[]) null).length;
                return context;
            } catch (Throwable e) {
                throw e;
            }
        }
        return context;
    }

    /**
     * Makes a keyed AdConfig.dispatch call on the tracker's config, using the config's own
     * identity hash, and casts the result to String.
     */
    private static Object dispatchConfig(Object[] args) {
        try {
            EventTracker eventTracker = (EventTracker) args[0];
            int step = flowState + 95;
            flowStep = step % 128;
            AdConfig adConfig = eventTracker.config;
            String value = (String) AdConfig.dispatch(new Object[]{adConfig}, 2110475410, -2110475410,
                    ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class)
                    .invoke(null, adConfig)).intValue());
            int nextStep = flowState + 41;
            flowStep = nextStep % 128;
            if (nextStep % 2 == 0) {
                try {
                    ((Object) null).hashCode();
                    return value;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return value;
        } catch (Throwable e) {
            // Reflective checked exceptions leave here unchanged instead of being wrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown as it is. The
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
