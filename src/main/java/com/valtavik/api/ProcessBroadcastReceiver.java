/*
 * Routes string messages between services of this package as Intents started with startService,
 * keyed by a type string held in one static map. One-way events go through send and register.
 * Request/response pairs go through request, which stores a numbered listener, and
 * registerResponse, whose handler's answer is sent back to the return action with the same request
 * id and a result code. Subclasses supply the action they accept; onHandleIntent filters on it,
 * looks up the type under the map lock and hands the Intent to the registered receiver, replying
 * with a failure when a request finds none.
 */
package com.valtavik.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

abstract public class ProcessBroadcastReceiver extends IntentService {
    /**
     * Intent extra keys: TYPE picks the receiver, DATA holds the string payload, REQUEST the
     * numeric id, RETURN the action to answer to, and RESULT one of the codes below.
     */
    public final static String TYPE = "com.valtavik.api.EXT_TYPE";
    public final static String DATA = "com.valtavik.api.EXT_DATA";
    public final static String REQUEST = "com.valtavik.api.EXT_REQUEST";
    public final static String RETURN = "com.valtavik.api.EXT_RETURN";
    public final static String RESULT = "com.valtavik.api.EXT_RESULT";

    /**
     * Result codes carried in RESULT; a reply without RESULT is read as RESULT_FAIL.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;

    /**
     * Shared by every subclass; all reads and writes happen while holding this map's monitor,
     * which also guards the per-request maps inside RequestMapReceiver.
     */
    private final static Map<String, ProcessDataReceiver> receivers = new HashMap<>();
    /**
     * Raised under the receivers lock; each request takes its id from it once.
     */
    private static int requestCounter = 0;

    public ProcessBroadcastReceiver(String name) {
        super(name);
    }

    @NonNull
    abstract protected String getAction();

    /**
     * A second registration for the same type is logged but still replaces the first, so the last
     * receiver wins.
     */
    protected static void addReceiver(@NonNull String type, @NonNull ProcessDataReceiver receiver) {
        synchronized (receivers) {
            if (receivers.containsKey(type)) {
                Log.e("Unity", "Duplicate receiver");
            }
            receivers.put(type, receiver);
        }
    }

    protected interface ProcessDataReceiver {
        void receive(Intent data);
    }

    protected static void request(@NonNull Context context, @NonNull String action, @NonNull String returnAction, @NonNull String type, @Nullable String data, DataListener listener) {
        // The id is taken once under the lock, so the id registered is the id sent.
        int requestId;

        synchronized (receivers) {
            requestId = ++requestCounter;
            // A type with no handler, or with a handler of another kind, gets a fresh
            // RequestMapReceiver that replaces it; later requests of that type reuse it, each
            // under its own id, e.g. ids 4 and 5 share one map.
            ProcessDataReceiver handler = receivers.get(type);

            RequestMapReceiver dispatcher;
            if (!(handler instanceof RequestMapReceiver)) {
                dispatcher = new RequestMapReceiver();
                addReceiver(type, dispatcher);
            } else {
                dispatcher = (RequestMapReceiver) handler;
            }

            dispatcher.register(requestId, listener);
        }

        // Started after the lock is released; the listener is already registered, so even a quick
        // reply finds it.
        context.startService(new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(TYPE, type)
                .putExtra(RETURN, returnAction)
                .putExtra(DATA, data)
                .putExtra(REQUEST, requestId));
    }

    /**
     * Unlike request, this sets no REQUEST or RETURN extras, so a RequestDataReceiver for this
     * type would not call its handler.
     */
    protected static void send(@NonNull Context context, @NonNull String action, @NonNull String type, @Nullable String data) {
        context.startService(new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(TYPE, type)
                .putExtra(DATA, data));
    }

    /**
     * Registers a handler for one-way events; the DataReceiver gets only the DATA string.
     */
    public static void register(@NonNull String type, DataReceiver receiver) {
        addReceiver(type, new EventDataReceiver(receiver));
    }

    /**
     * Registers the answering side of a request type; replies are sent through the given context's
     * application context.
     */
    public static void registerResponse(@NonNull Context context, @NonNull String type, DataRequest handler) {
        addReceiver(type, new RequestDataReceiver(context, type, handler));
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Intents for another action, or without a TYPE, are dropped silently.
        if (intent == null || !getAction().equals(intent.getAction())) {
            return;
        }

        String type = intent.getStringExtra(TYPE);
        if (type == null) return;

        // Dispatch runs while holding the map lock, so receivers and the listeners they call run
        // with it held, and register or request calls from other threads wait until they return.
        synchronized (receivers) {
            ProcessDataReceiver handler = receivers.get(type);
            if (handler != null) {
                handler.receive(intent);
            } else {
                // With no receiver, a request that names a return action gets a RESULT_FAIL reply
                // with its own id, so the requester's listener ends instead of waiting; a missing
                // id is sent as -1.
                if (intent.hasExtra(REQUEST) && intent.hasExtra(RETURN)) {
                    startService(new Intent(intent.getStringExtra(RETURN))
                            .setPackage(getPackageName())
                            .putExtra(TYPE, type)
                            .putExtra(REQUEST, intent.getIntExtra(REQUEST, -1))
                            .putExtra(RESULT, RESULT_FAIL)
                            .putExtra(DATA, "Can't find receiver for this response"));
                }
            }
        }
    }

    protected static class EventDataReceiver implements ProcessDataReceiver {
        private final DataReceiver receiver;

        public EventDataReceiver(DataReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void receive(Intent data) {
            // With a null DataReceiver, events of this type are swallowed; a null Intent passes
            // null data.
            if (receiver != null) {
                receiver.receive(data != null ? data.getStringExtra(DATA) : null);
            }
        }
    }

    protected static class RequestMapReceiver implements ProcessDataReceiver {
        /**
         * Pending listeners keyed by request id; an entry stays until its reply arrives.
         */
        private final Map<Integer, RequestDataListener> listeners = new HashMap<>();

        @Override
        public void receive(Intent data) {
            // Replies whose id has no entry, such as a second reply for an id already answered,
            // are ignored.
            int requestId = data.getIntExtra(REQUEST, -1);

            RequestDataListener listener = listeners.get(requestId);
            if (listener != null) {
                listener.receive(data);
            }
        }

        public void register(int requestId, DataListener listener) {
            listeners.put(requestId, new RequestDataListener(requestId, listener));
        }

        protected class RequestDataListener implements ProcessDataReceiver {
            private final int requestId;
            private final DataListener listener;

            public RequestDataListener(int requestId, DataListener listener) {
                this.requestId = requestId;
                this.listener = listener;
            }

            @Override
            public void receive(Intent data) {
                if (data == null) {
                    return;
                }

                // Checks the reply's id against the id this listener was registered under.
                int dataId = data.getIntExtra(REQUEST, -1);
                if (dataId != requestId) {
                    return;
                }

                if (listener != null) {
                    // Any RESULT other than success or cancel, including a missing one, counts as
                    // a failure with DATA as the reason.
                    int result = data.getIntExtra(RESULT, RESULT_FAIL);

                    if (result == RESULT_SUCCESS) {
                        listener.success(data.getStringExtra(DATA));
                    } else if (result == RESULT_CANCEL) {
                        listener.cancel();
                    } else {
                        listener.fail(data.getStringExtra(DATA));
                    }
                }

                // Removed after any outcome, even with a null listener, so each id is answered at
                // most once.
                RequestMapReceiver.this.listeners.remove(requestId);
            }
        }
    }

    protected static class RequestDataReceiver implements ProcessDataReceiver {
        private final Context context;
        private final DataRequest request;
        private final String type;

        public RequestDataReceiver(@NonNull Context context, @NonNull String type, DataRequest handler) {
            // Keeps the application context rather than the caller's, so the stored reference does
            // not hold a shorter-lived component.
            this.context = context.getApplicationContext();
            this.type = type;
            this.request = handler;
        }

        /**
         * The reply repeats the request's TYPE and id so the requester's RequestMapReceiver for
         * that type routes it to the right listener.
         */
        private void sendResponse(@NonNull String action, int request, int result, String data) {
            context.startService(new Intent(action)
                    .setPackage(context.getPackageName())
                    .putExtra(TYPE, type)
                    .putExtra(REQUEST, request)
                    .putExtra(RESULT, result)
                    .putExtra(DATA, data));
        }

        @Override
        public void receive(Intent data) {
            if (data == null) {
                return;
            }

            int requestId = data.getIntExtra(REQUEST, -1);
            String returnAction = data.getStringExtra(RETURN);

            // Without a return action there is nowhere to reply, so the handler is not called at
            // all.
            if (request != null && returnAction != null) {
                // Each callback sends one reply; for id 7 and success with "x", the return action
                // gets REQUEST 7, RESULT 0 and DATA "x".
                request.request(
                        data.getStringExtra(DATA),
                        new DataListener() {
                            @Override
                            public void fail(String reason) {
                                sendResponse(returnAction, requestId, RESULT_FAIL, reason);
                            }

                            @Override
                            public void cancel() {
                                sendResponse(returnAction, requestId, RESULT_CANCEL, null);
                            }

                            @Override
                            public void success(String result) {
                                sendResponse(returnAction, requestId, RESULT_SUCCESS, result);
                            }
                        }
                );
            }
        }
    }
}
