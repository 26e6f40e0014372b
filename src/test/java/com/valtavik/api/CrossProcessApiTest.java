/*
 * Exercises the broadcast bridge between the casino side and an external side inside the one
 * process Robolectric provides. setUp reaches the private static receivers table of
 * ProcessBroadcastReceiver by reflection and clears it. on() loads one side's saved handlers into
 * that table, runs code, saves any new handlers back and empties it, so each side sees only its
 * own registrations. deliver() takes each started service intent, resolves its service and
 * process, runs onHandleIntent with the matching side's table, then destroys the service. Friends
 * and Messages are in-memory providers whose answers come back through DataListener into answers.
 */
package com.valtavik.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.appLifecycle.CasinoServiceAppLifecycleManager;
import com.valtavik.api.data.MessageThreadId;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.data.PlayerInfo;
import com.valtavik.api.friends.CasinoFriendsProvider;
import com.valtavik.api.friends.CasinoServiceFriendsManager;
import com.valtavik.api.friends.ServiceFriendsProvider;
import com.valtavik.api.login.CasinoServiceLoginManager;
import com.valtavik.api.login.DgvgLoginData;
import com.valtavik.api.login.ServiceLoginProvider;
import com.valtavik.api.message.CasinoMessageProvider;
import com.valtavik.api.message.CasinoServiceMessageManager;
import com.valtavik.api.message.ServiceMessageProvider;
import com.valtavik.api.message.SocialMessageListener;
import com.valtavik.api.message.data.Message;
import com.valtavik.api.message.data.MessageThread;
import com.valtavik.api.provider.ProvidersManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrossProcessApiTest {
    // Robolectric runs one process: each side's handler table is swapped in while that side runs.
    private final Map<Object, Object> casino = new HashMap<>(), external = new HashMap<>();
    /**
     * Every DataListener callback appends here in arrival order: data as-is, failures prefixed
     * with "fail:", and the literal "cancel".
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * This is the live static map itself, so writes through it change what the receivers see.
     */
    private Map<Object, Object> receivers;
    private MainActivity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        Field field = ProcessBroadcastReceiver.class.getDeclaredField("receivers");
        field.setAccessible(true);
        receivers = (Map<Object, Object>) field.get(null);
        // Cleared so that handlers left by an earlier test cannot answer this one.
        receivers.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void on(Map<Object, Object> side, Runnable run) {
        // Order matters: the side's entries go in before run and are copied back after it, then
        // the table is emptied, so a handler registered inside run stays with that side only.
        receivers.putAll(side);
        run.run();
        side.putAll(receivers);
        receivers.clear();
    }

    // Hands each started intent to the service Android resolves it to, in that service's process.
    private void deliver() throws Exception {
        Intent intent;
        // Polls until the shadow reports no more started services, so intents sent while one
        // service is handled are delivered in the same call.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            ServiceInfo info = activity.getPackageManager().resolveService(intent, 0).serviceInfo;
            ServiceController<? extends ProcessBroadcastReceiver> service = Robolectric.buildService(
                    Class.forName(info.name).asSubclass(ProcessBroadcastReceiver.class), intent).create();
            // A final copy for the lambda, because the loop reassigns intent.
            Intent delivered = intent;
            // The process name picks the side: services in a process ending in ":external" run
            // with the external table, and all others run with the casino table.
            on(info.processName.endsWith(":external") ? external : casino, () -> service.get().onHandleIntent(delivered));
            service.destroy();
        }
    }

    private DataListener listener() {
        return new DataListener() {
            public void cancel() { answers.add("cancel"); }
            public void fail(String reason) { answers.add("fail:" + reason); }
            public void success(String data) { answers.add(data); }
        };
    }

    static PlayerInfo player(String id, String name) {
        return new PlayerInfo(new PlayerId(id), name);
    }

    static class Friends implements CasinoFriendsProvider {
        final List<PlayerInfo> friends = List.of(player("1", "Ann"), player("2", "Bob"));
        final List<String> invites = new ArrayList<>();
        public String getSocialId() { return "fb"; }
        public void getFriends(CasinoListener<List<PlayerInfo>> l) { l.success(friends); }
        public void findBuddy(PlayerId id, CasinoListener<PlayerInfo> l) {
            // Only ids "1" and "2" are known; any other id fails with "no buddy" plus the id,
            // which the friends test expects for id 9.
            int i = List.of("1", "2").indexOf(id.getId());
            if (i >= 0) l.success(friends.get(i)); else l.fail("no buddy " + id.getId());
        }
        public void inviteToTable(PlayerId id, String link) { invites.add(id.getId() + " " + link); }
    }

    static class Messages implements CasinoMessageProvider {
        final MessageThreadId t1 = new MessageThreadId("t1"), t2 = new MessageThreadId("t2");
        final List<MessageThread> threads = List.of(
                new MessageThread(t1, List.of(player("1", "Ann"), player("2", "Bob")), new ArrayList<>(List.of(
                        new Message(t1, new PlayerId("1"), "hello"), new Message(t1, new PlayerId("2"), "hi"))), 2),
                new MessageThread(t2, List.of(player("2", "Bob")), new ArrayList<>(List.of(
                        new Message(t2, new PlayerId("2"), "game?"))), 1));
        final List<String> opened = new ArrayList<>();
        /**
         * Set when the external side registers its listener; the messages test reads its prefix to
         * send an incoming message.
         */
        SocialMessageListener incoming;
        MessageThread find(MessageThreadId id) {
            // Threads are matched by comparing the id strings.
            for (MessageThread t : threads) if (t.getMessageThreadId().getId().equals(id.getId())) return t;
            return null;
        }
        public String getSocialId() { return "fb"; }
        public void getThreads(CasinoListener<List<MessageThread>> l) { l.success(threads); }
        public void getThread(MessageThreadId id, CasinoListener<MessageThread> l) { l.success(find(id)); }
        public void sendMessage(PlayerId p, MessageThreadId id, String text) { find(id).getMessageList().add(new Message(id, p, text)); }
        public void getUnreadCount(CasinoListener<Integer> l) {
            int n = 0;
            for (MessageThread t : threads) n += t.getUnread();
            // With nothing unread the provider answers null, not 0; the last unread query in the
            // messages test comes after both threads are marked read.
            l.success(n > 0 ? n : null);
        }
        public void openMessage(Message m) { opened.add(m.getText()); }
        public void markAsRead(MessageThreadId id) { find(id).setUnread(0); }
        public void registerMessageListener(SocialMessageListener l) { incoming = l; }
    }

    @Test
    public void loginAnswersWithTheProvidersLoginData() throws Exception {
        ServiceLoginProvider login = new ServiceLoginProvider();
        // This first request reaches deliver with nothing registered to answer it.
        on(casino, () -> login.login(listener()));
        deliver(); // no login provider on the external side yet
        // The provider consumes these flags in order, so the first login succeeds with u7's data
        // and the second cancels.
        List<Boolean> succeed = new ArrayList<>(List.of(true, false));
        on(external, () -> CasinoServiceLoginManager.setLoginAuthDataProvider(activity, l -> {
            if (succeed.remove(0)) l.success(new DgvgLoginData("u7", "tok")); else l.cancel();
        }));
        on(casino, () -> { login.login(listener()); login.login(listener()); });
        deliver();
        // The order follows delivery: the failure from the first round, then the success
        // serialized as USER_ID and TOKEN JSON, then the cancel.
        assertEquals(List.of("fail:Can't find receiver for this response",
                "{\"USER_ID\":\"u7\",\"TOKEN\":\"tok\"}", "cancel"), answers);
    }

    @Test
    public void friendsListFindBuddyAndInvite() throws Exception {
        Friends friends = new Friends();
        on(external, () -> CasinoServiceFriendsManager.registerProvider(activity, friends));
        ServiceFriendsProvider provider = new ServiceFriendsProvider("fb");
        on(casino, () -> {
            provider.getFriends(listener());
            // Player ids travel as JSON with an ID key. "2" finds Bob and "9" is unknown. Text
            // that is not JSON fails with a parse message rather than the provider's.
            provider.findBuddy("{\"ID\":\"2\"}", listener());
            provider.findBuddy("{\"ID\":\"9\"}", listener());
            provider.findBuddy("not json", listener());
            provider.inviteToTable("{\"ID\":\"1\"}", "https://example.org/table/5");
        });
        deliver();
        // Each player serializes as PLAYER_ID holding an ID object, plus NAME.
        String bob = "{\"PLAYER_ID\":{\"ID\":\"2\"},\"NAME\":\"Bob\"}";
        assertEquals(List.of("[{\"PLAYER_ID\":{\"ID\":\"1\"},\"NAME\":\"Ann\"}," + bob + "]", bob,
                "fail:no buddy 9", "fail:FindBuddy: Can't get player id from data"), answers);
        // inviteToTable takes no listener, so its effect is checked through the provider's
        // recorded invites.
        assertEquals(List.of("1 https://example.org/table/5"), friends.invites);
    }

    @Test
    public void messagesThreadsUnreadSendOpenMarkAndReceive() throws Exception {
        Messages messages = new Messages();
        // Taken before any call, so the expected JSON holds the original messages and unread
        // counts before sendMessage and markAsRead change them.
        String threadsJson = JsonizableArrays.toJsonArray(messages.threads).toString();
        on(external, () -> CasinoServiceMessageManager.registerProvider(activity, messages));
        ServiceMessageProvider provider = new ServiceMessageProvider("fb");
        List<String> received = new ArrayList<>();
        on(casino, () -> {
            // received gets each message pushed from the external side to this listener.
            provider.registerListeners(received::add);
            provider.getThreads(listener());
            provider.getUnreadCount(listener());
            // Adds "yes" from player 1 to thread t2, which the later getThread answer shows as its
            // second message.
            provider.sendMessage("{\"PLAYER_ID\":{\"ID\":\"1\"},\"MESSAGE_THREAD_ID\":{\"ID\":\"t2\"},\"TEXT\":\"yes\"}");
            provider.openMessage(new Message(messages.t1, new PlayerId("2"), "hi").toJson().toString());
            // Marking both threads as read zeroes every unread count, so the second unread query
            // answers "0".
            provider.markAsRead("{\"ID\":\"t1\"}");
            provider.markAsRead("{\"ID\":\"t2\"}");
            provider.getThread("{\"ID\":\"t2\"}", listener());
            provider.getUnreadCount(listener());
        });
        deliver();
        String go = new Message(messages.t2, new PlayerId("2"), "go").toJson().toString();
        // Sends as the external side would, on the listener's prefix plus MESSAGE_RECEIVED; the
        // second deliver routes it back to the registered listener.
        on(external, () -> CasinoProcessBroadcastReceiver.send(activity,
                messages.incoming.prefix + ServiceMessageProvider.MESSAGE_RECEIVED, go));
        deliver();

        // Answers arrive in call order: the threads, then the unread total 2 + 1 = 3, then thread
        // t2, then the unread count after marking.
        assertEquals(List.of(threadsJson, "3"), answers.subList(0, 2));
        MessageThread t2 = MessageThread.parse(new JSONObject(answers.get(2)));
        assertEquals("yes", t2.getMessageList().get(1).getText());
        assertEquals(0, t2.getUnread());
        assertEquals("0", answers.get(3));
        assertEquals(List.of("hi"), messages.opened);
        assertEquals(List.of(go), received);
    }

    @Test
    public void registeredProvidersReachTheListenerAsServiceProviders() throws Exception {
        // prepare runs on the casino side before any provider registers. The friends provider is
        // known before initialize is called, and the message provider registers only afterwards.
        on(casino, ProvidersManager::prepare);
        on(external, () -> CasinoServiceFriendsManager.registerProvider(activity, new Friends()));
        deliver();
        Map<String, Object> providers = new LinkedHashMap<>();
        ProvidersManager.initialize(providers::put);
        on(external, () -> CasinoServiceMessageManager.registerProvider(activity, new Messages()));
        deliver();
        // Both providers are expected in registration order, including the one registered after
        // initialize, and each as a service-backed provider with social id "fb".
        assertEquals(List.of("AndroidFriendsProvider", "AndroidMessageProvider"), new ArrayList<>(providers.keySet()));
        assertEquals("fb", ((ServiceFriendsProvider) providers.get("AndroidFriendsProvider")).getSocialId());
        assertEquals("fb", ((ServiceMessageProvider) providers.get("AndroidMessageProvider")).getSocialId());
    }

    @Test
    public void minimizeEventRunsTheProvidersMinimize() throws Exception {
        int[] minimized = {0};
        on(external, () -> CasinoServiceAppLifecycleManager.setMinimizeProvider(() -> minimized[0]++));
        // The event is sent from the casino side toward the external process, where the minimize
        // provider is expected to run exactly once.
        on(casino, () -> ExternalProcessBroadcastReceiver.send(activity, "ServiceLoginProvider.minimize", null));
        deliver();
        assertEquals(1, minimized[0]);
    }
}
