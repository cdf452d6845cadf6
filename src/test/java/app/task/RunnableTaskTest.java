/*
 * RunnableTask picks its action from an integer kind and applies it to a target object; each test
 * builds a target of the type that kind expects, runs the task, and asserts on the state it leaves
 * behind. Most tests run the task on the calling thread through run(kind, target). Some kinds do
 * their work later: kind 8 drains through kind 7 on the next tick, kind 2 reposts itself on the
 * main looper, and kind 20 loops on its own thread. Those tests wait with latches, drainLoop,
 * polling, or Robolectric looper idling. The EventLoop and the Robolectric main looper are the
 * only state the tests share.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView$SearchAutoComplete;
import androidx.core.widget.ListViewAutoScrollHelper;
import api.*;
import cache.ResourceReference;
import client.ApiClient;
import com.google.android.material.textfield.TextInputLayout;
import common.ResourceHolder;
import concurrent.*;
import drm.Session;
import dropdown.DropDownList;
import event.EventLoop;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import listener.SignOutCallbacks;
import manager.*;
import media.*;
import menu.MenuBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import power.WakeLockWrapper;
import protocol.Packet;
import state.StateHolder;
import support.ValueHolder;
import tasks.*;
import transport.*;

@RunWith(RobolectricTestRunner.class)
public class RunnableTaskTest {
    /**
     * Runs on the calling thread, so any effect that is not handed to the event loop or a looper
     * can be seen as soon as this returns.
     */
    static void run(int kind, Object target) {
        new RunnableTask(kind, target).run();
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until every task queued on the event loop so far has run. */
    static void drainLoop() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind all work already on the loop, and await fails the test
        // after five seconds instead of hanging if the loop never reaches it.
        EventLoop.nextTick(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    // Engine socket: ping timeout (0) and upgrade (1).
    static EngineSocket socket(int state, List<Object> closes) {
        EngineSocket s = new EngineSocket();
        // The tests treat 2 as open and 4 as closed. A ping timeout moves 2 to 4, and a socket
        // already at 4 is left alone.
        s.readyState = state;
        // Records the first argument of each close event, which is the reason string.
        s.on("close", a -> closes.add(a[0]));
        return s;
    }

    @Test public void kind0_pingTimeoutClosesSocket() {
        List<Object> closes = new ArrayList<>();
        EngineSocket s = socket(2, closes);
        // On an open socket, kind 0 emits exactly one close with reason "ping timeout" and leaves
        // readyState at 4.
        run(0, new PingTimeoutTask(s));
        assertEquals(4, s.readyState);
        assertEquals(List.of("ping timeout"), closes);
    }

    @Test public void kind0_closedSocketLeftAlone() {
        List<Object> closes = new ArrayList<>();
        run(0, new PingTimeoutTask(socket(4, closes)));
        assertTrue(closes.isEmpty());
    }

    static WebSocketTransport open() {
        // Marked open (2) and writable, so it takes writes without a real connection.
        WebSocketTransport ws = new WebSocketTransport();
        ws.readyState = 2;
        ws.writable = true;
        return ws;
    }

    @Test public void kind1_upgradeSwitchesTransportSendsUpgradeThenFlushes() throws Exception {
        EngineSocket s = socket(2, new ArrayList<>());
        // The socket starts on polling and is flagged as mid-upgrade. Its one buffered message
        // must go out over the new transport, after the upgrade packet.
        EngineSocket.setTransport(s, new PollingTransport());
        s.upgrading = true;
        s.writeBuffer.add(new Packet("hi", "message"));
        WebSocketTransport probed = open();
        boolean[] cleaned = {false};
        CountDownLatch drained = new CountDownLatch(1);
        s.on("drain", a -> drained.countDown());
        UpgradeProbe probe = new UpgradeProbe(s, probed, () -> cleaned[0] = true);
        // Goes through the event loop, so the assertions wait for the socket's drain event. By
        // then cleanup has run, the transport is swapped, "upgrade" was written before the
        // buffered "message", the buffer is empty, upgrading is cleared, and the probe's transport
        // slot is nulled.
        EventLoop.nextTick(new RunnableTask(1, new DelegateTask(probe)));
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertTrue(cleaned[0]);
        assertSame(probed, s.transport);
        assertEquals(List.of("upgrade", "message"), probed.written.stream().map(p -> p.type).toList());
        assertTrue(s.writeBuffer.isEmpty());
        assertFalse(s.upgrading);
        assertNull(probe.transport[0]);
    }

    @Test public void kind1_failedProbeChangesNothing() {
        EngineSocket s = socket(2, new ArrayList<>());
        WebSocketTransport old = open();
        EngineSocket.setTransport(s, old);
        s.upgrading = true;
        // The cleanup callback fails the test if it is ever called. With failed set, the task must
        // leave the socket's transport and upgrading flag exactly as they were.
        UpgradeProbe probe = new UpgradeProbe(s, open(), () -> fail("cleanup ran"));
        probe.failed[0] = true;
        run(1, new DelegateTask(probe));
        assertSame(old, s.transport);
        assertTrue(s.upgrading);
    }

    // Transports: polling drain after a post (4), websocket close (6), websocket drain on the next tick (8 -> 7).
    @Test public void kind4_pollingDrainAfterWritable() {
        PollingTransport p = new PollingTransport();
        p.readyState = 2;
        List<Boolean> seen = new ArrayList<>();
        // Records writable at the moment drain fires. A result of [true] shows that the transport
        // is made writable again before drain is emitted.
        p.on("drain", a -> seen.add(p.writable));
        new TransportRunnable(3, p, new Packet[] {new Packet("hi", "message")}).run();
        assertEquals(List.of(true), seen);
        assertEquals("hi", p.written.get(0).data);
    }

    @Test public void kind6_webSocketClosedBeforeCloseEvent() {
        WebSocketTransport ws = new WebSocketTransport();
        List<Integer> seen = new ArrayList<>();
        // Captures readyState inside the close listener. Getting 3 shows that the state is set
        // before the event is emitted.
        ws.on("close", a -> seen.add(ws.readyState));
        run(6, new ValueHolder(ws));
        assertEquals(List.of(3), seen);
    }

    @Test public void kind8_webSocketDrainsOnNextTickThroughKind7() throws Exception {
        WebSocketTransport ws = new WebSocketTransport();
        CountDownLatch drained = new CountDownLatch(1);
        ws.on("drain", a -> drained.countDown());
        // run returns before drain; the event arrives on a later tick, so the latch waits for it.
        run(8, ws);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertTrue(ws.writable);
    }

    // State holder: default kind, and kind 5 running a delegated task.
    @Test public void defaultKindAndDelegatedKind5ResetState() {
        StateHolder h = new StateHolder();
        h.state = 2;
        // 28 is handled by the default branch, which resets the holder's state to 0.
        run(28, h);
        assertEquals(0, h.state);
        h.state = 2;
        // Kind 5 runs the wrapped task, whose kind 99 also falls to the default branch, so the
        // reset arrives by delegation.
        run(5, new DelegateTask(new RunnableTask(99, h)));
        assertEquals(0, h.state);
    }

    // Auto-scroll of a drop-down list (2).
    static ListViewAutoScrollHelper scrollHelper() {
        // Fifty rows, each 100 px tall, sit in a 300 px list. Idling the looper for two seconds
        // lets layout finish before the helper is built.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownList list = new DropDownList(a);
        list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Collections.nCopies(50, "x")) {
            @Override public View getView(int p, View v, ViewGroup g) {
                TextView t = (TextView) super.getView(p, v, g);
                t.setHeight(100);
                return t;
            }
        });
        a.setContentView(list, new ViewGroup.LayoutParams(-1, 300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListViewAutoScrollHelper h = new ListViewAutoScrollHelper(list);
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Forces the scroller into the middle of an animation: velocity 2, started 1000 ms ago,
        // last step 16 ms ago.
        h.animating = true;
        h.scroller.targetVelocityY = 2f;
        h.scroller.startTime = now - 1000;
        h.scroller.deltaTime = now - 16;
        return h;
    }

    @Test public void kind2_autoScrollScrollsListAndReposts() {
        ListViewAutoScrollHelper h = scrollHelper();
        h.needsCancel = true;
        // needsCancel must be cleared by the run. The expected -32 matches 16 ms since the last
        // step times velocity 2.
        run(2, h);
        assertFalse(h.needsCancel);
        assertEquals(-32, h.target.getChildAt(0).getTop());
        // Idling for one frame lets the reposted run scroll again, so the first visible row moves
        // past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(h.target.getFirstVisiblePosition() > 0);
    }

    @Test public void kind2_autoScrollEndsAfterStop() {
        ListViewAutoScrollHelper h = scrollHelper();
        // A stop time equal to the start time, with a 500 ms ramp-down, ends the animation. The
        // run then clears animating and does not scroll.
        h.scroller.stopTime = h.scroller.startTime;
        h.scroller.effectiveRampDown = 500;
        run(2, h);
        assertFalse(h.animating);
        assertEquals(0, h.target.getChildAt(0).getTop());
    }

    // Other views: pager (3), text refresh (13, 25), end icon (14), toolbar menu (15), hover (17), keyboard (18),
    // toolbar overflow (19), image request (9).
    @Test public void kind3_pagerSettles() {
        im.crisp.client.internal.z.PagerView pager = new im.crisp.client.internal.z.PagerView(ctx());
        // Four children with item 2 current and scroll state 1. After kind 3 the state is 0, child
        // 0 is hidden, child 3 is visible, and child 2 has no hardware layer.
        for (int i = 0; i < 4; i++) pager.addView(new View(ctx()));
        pager.currentItem = 2;
        pager.setScrollState(1);
        run(3, pager);
        assertEquals(0, pager.scrollState);
        assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pager.getChildAt(3).getVisibility());
        assertEquals(View.LAYER_TYPE_NONE, pager.getChildAt(2).getLayerType());
    }

    @Test public void kind13_and25_textViewsRefreshTheirText() {
        TextView tv = new TextView(ctx());
        tv.setText("abc");
        int[] changes = {0};
        tv.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable e) { changes[0]++; }
        });
        // Both kinds set the same text again; each fires afterTextChanged once, so the count is 2
        // and the content is still "abc".
        run(13, tv);
        run(25, new TextRefresher(tv));
        assertEquals(2, changes[0]);
        assertEquals("abc", tv.getText().toString());
    }

    @Test public void kind14_endIconClicked() {
        TextInputLayout layout = new TextInputLayout(ctx());
        int[] clicks = {0};
        // Kind 14 performs exactly one click on the end icon view.
        layout.endLayout.endIconView.setOnClickListener(v -> clicks[0]++);
        run(14, layout);
        assertEquals(1, clicks[0]);
    }

    @Test public void kind15_menuRebuiltWithUpdatesSuspended() throws Exception {
        MenuBuilder menu = new MenuBuilder(ctx());
        menu.add("old");
        // Reads the framework's private dispatch-suppression flag by reflection, to see whether
        // item-change dispatch is suspended during the rebuild.
        Field prevent = com.android.internal.view.menu.MenuBuilder.class.getDeclaredField("mPreventDispatchingItemsChanged");
        prevent.setAccessible(true);
        boolean[] suspended = {false};
        // A dynamic Window.Callback. In onCreatePanelMenu it samples the flag and adds "new";
        // every other call returns true.
        Window.Callback cb = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (p, m, args) -> {
                    if (m.getName().equals("onCreatePanelMenu")) {
                        suspended[0] = prevent.getBoolean(menu);
                        ((Menu) args[1]).add("new");
                    }
                    return true;
                });
        run(15, new actionbar.ToolbarActionHandler(menu, cb));
        assertTrue(suspended[0]);
        assertFalse(prevent.getBoolean(menu));
        // "old" is cleared before the rebuild, so only "new" remains, and the flag is false again
        // afterwards.
        assertEquals(1, menu.size());
        assertEquals("new", menu.getItem(0).getTitle());
    }

    @Test public void kind17_hoverClearedAndDrawableStateRefreshed() {
        DropDownList list = new DropDownList(ctx());
        ColorDrawable bg = new ColorDrawable() {
            @Override public boolean isStateful() { return true; }
        };
        list.setBackground(bg);
        // A non-null hover runnable, so clearing it can be observed.
        list.hoverRunnable = () -> {};
        list.setPressed(true);
        int pressed = android.R.attr.state_pressed;
        // The drawable still lacks the pressed state after setPressed. Only the run of kind 17
        // makes the list push it.
        assertFalse(Arrays.stream(bg.getState()).anyMatch(s -> s == pressed));
        run(17, list);
        assertNull(list.hoverRunnable);
        assertTrue(Arrays.stream(bg.getState()).anyMatch(s -> s == pressed));
    }

    @Test public void kind18_keyboardShownOnce() {
        SearchView$SearchAutoComplete field = new SearchView$SearchAutoComplete(ctx());
        InputMethodManager imm = (InputMethodManager) ctx().getSystemService(Context.INPUT_METHOD_SERVICE);
        field.hasPendingShowSoftInputRequest = true;
        // The first run shows the keyboard and clears the pending flag. With the flag cleared, the
        // second run must not show it again.
        run(18, field);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertFalse(field.hasPendingShowSoftInputRequest);
        imm.hideSoftInputFromWindow(null, 0);
        run(18, field);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test public void kind19_toolbarShowsOverflow() {
        androidx.appcompat.widget.Toolbar toolbar = new androidx.appcompat.widget.Toolbar();
        toolbar.menuView = new androidx.appcompat.widget.ActionMenuView();
        toolbar.menuView.presenter = new widget.ActionPresenter(null, null);
        run(19, toolbar);
        assertTrue(toolbar.menuView.presenter.isOverflowShowing());
    }

    @Test public void kind9_requestJoinsStartedLifecycle() {
        // Lifecycle is already started, so kind 9 registers the request as a listener and leaves
        // it unpaused.
        com.bumptech.glide.RequestManager.Lifecycle lifecycle = new com.bumptech.glide.RequestManager.Lifecycle();
        lifecycle.started = true;
        com.bumptech.glide.RequestManager request = new com.bumptech.glide.RequestManager(lifecycle);
        run(9, request);
        assertTrue(lifecycle.listeners.contains(request));
        assertFalse(request.paused);
    }

    // Wake lock timeout (10).
    @Test public void kind10_heldLockForceReleased() {
        WakeLockWrapper w = new WakeLockWrapper(ctx(), "t");
        // One tagged holder. Kind 10 empties the holders and releases both the wrapper and the
        // underlying lock.
        w.acquire("a");
        run(10, w);
        assertTrue(w.holders.isEmpty());
        assertFalse(w.isHeld());
        assertFalse(w.wakeLock.isHeld());
    }

    @Test public void kind10_lockStillHeldAfterForcedReleaseIsDropped() {
        WakeLockWrapper w = new WakeLockWrapper(ctx(), "t");
        // Two untagged acquires plus a tagged one. After kind 10 neither the wrapper nor the
        // underlying lock is held.
        w.acquire(null);
        w.acquire(null);
        w.acquire("a");
        run(10, w);
        assertFalse(w.isHeld());
        assertFalse(w.wakeLock.isHeld());
    }

    // Tasks: completion callback (11), RPC timeout (16).
    @Test public void kind11_callbackRunsUnderLock() {
        boolean[] held = {false};
        CompletionListener l = new CompletionListener(null);
        // The callback records whether its thread owns l.lock's monitor while it runs.
        l.callback = (CompletionCallback) () -> held[0] = Thread.holdsLock(l.lock);
        run(11, l);
        assertTrue(held[0]);
    }

    @Test public void kind16_timeoutFailsPendingTask() {
        TaskSource t = new TaskSource();
        // A fresh task is completed by kind 16 with an exception whose message is "TIMEOUT".
        run(16, t);
        assertTrue(t.complete);
        assertEquals("TIMEOUT", t.exception.getMessage());
    }

    @Test public void kind16_taskAlreadyCompleteKeepsItsResult() {
        TaskSource t = new TaskSource();
        Exception first = new Exception("first");
        // Already failed, so the timeout must not replace the first exception.
        t.trySetException(first);
        run(16, t);
        assertSame(first, t.exception);
    }

    // Media period (12).
    @Test public void kind12_mediaPeriodResetsQueuesReleasesSessionAndExtractorOnce() {
        SampleQueue withSession = new SampleQueue(), plain = new SampleQueue();
        int[] dispatched = {0}, released = {0};
        withSession.session = new Session();
        // The dispatcher and the extractor each count their calls. The period is run twice to show
        // both fire only once.
        withSession.eventDispatcher = () -> dispatched[0]++;
        withSession.format = "f";
        for (SampleQueue q : List.of(withSession, plain)) {
            q.samples.add("s");
            q.upstreamFormat = "u";
        }
        ResourceHolder holder = new ResourceHolder((extractor.Extractor) () -> released[0]++, "input");
        MediaPeriod period = new MediaPeriod(new SampleQueue[] {withSession, plain}, holder);
        run(12, period);
        run(12, period);
        // Samples and upstream formats are cleared in both queues, and only the queue with a
        // session has its session and format nulled.
        assertTrue(plain.samples.isEmpty() && plain.upstreamFormat == null && withSession.samples.isEmpty());
        assertNull(withSession.session);
        assertNull(withSession.format);
        assertArrayEquals(new int[] {1, 1}, new int[] {dispatched[0], released[0]});
        assertNull(holder.state);
    }

    // Reference queue drain (20): loops until its thread is interrupted.
    @Test public void kind20_enqueuedReferencesCleanedUp() throws Exception {
        ReferenceQueue<Object> queue = new ReferenceQueue<>();
        Map<Object, ResourceReference> active = new ConcurrentHashMap<>();
        ResourceReference ref = new ResourceReference("k", new Object(), queue);
        active.put("k", ref);
        // Kind 20 blocks on the reference queue in a daemon thread until interrupted. Enqueuing
        // the reference must remove its key from the active map.
        Thread t = new Thread(new RunnableTask(20, new ResourceHolder(queue, active)));
        t.setDaemon(true);
        t.start();
        ref.enqueue();
        // Polls for up to about five seconds for the removal.
        for (int i = 0; i < 500 && !active.isEmpty(); i++) Thread.sleep(10);
        assertTrue(active.isEmpty());
        // The interrupt ends the loop, and join confirms that the thread exits.
        t.interrupt();
        t.join(5000);
        assertFalse(t.isAlive());
    }

    // Client connection: process (21), sign-out (22), report (23).
    @Test public void kind21_connectionProcessesQueuedCalls() {
        ClientConnection c = new ClientConnection(new ApiClient());
        // Marked connected so that kind 21 processes the queued call.
        c.client.connected = true;
        boolean[] ran = {false};
        c.queue.add(() -> ran[0] = true);
        run(21, c);
        assertTrue(ran[0]);
    }

    @Test public void kind22_signedOutClientDisconnects() {
        ClientConnection c = new ClientConnection(new ApiClient());
        c.client.connected = true;
        run(22, new SignOutCallbacks(c));
        assertFalse(c.client.connected);
        // Kind 22 disconnects the client and records this exact reason.
        assertEquals("client.ApiClient disconnecting because it was signed out.", c.client.disconnectReason);
    }

    @Test public void kind23_clientReportsSignInRequired() {
        List<Integer> codes = new ArrayList<>();
        // The client's callback collects status codes; kind 23 reports exactly one result, with
        // code 4.
        run(23, new ConnectionClient(r -> codes.add(r.statusCode)));
        assertEquals(List.of(4), codes);
    }

    // Task runner (26).
    static Task task(String name, Runnable body) {
        return new Task(name) {
            // Returning -1 marks the task done. In the runner test a return of 0 runs it again.
            @Override public long runOnce() {
                body.run();
                return -1;
            }
        };
    }

    @Test public void kind26_runnerDrainsQueueAndRunsATaskAgainWhenAsked() {
        TaskRunner runner = new TaskRunner();
        TaskQueue q = new TaskQueue(runner, "q");
        List<String> ran = new ArrayList<>();
        q.schedule(task("a", () -> ran.add("a")));
        q.schedule(new Task("again") {
            @Override public long runOnce() {
                ran.add("again");
                // Trace: after "a" the list has 1 entry, so "again" makes it 2 and returns 0,
                // which reruns it. The rerun makes 3 and returns -1, giving a, again, again.
                return ran.size() < 3 ? 0 : -1;
            }
        });
        run(26, runner);
        assertEquals(List.of("a", "again", "again"), ran);
        // No task is left once the queue is drained.
        assertNull(runner.nextTask());
    }

    @Test public void kind26_throwingTaskHandsLoopToFreshThread() throws Exception {
        TaskRunner runner = new TaskRunner();
        TaskQueue q = new TaskQueue(runner, "q");
        Thread test = Thread.currentThread();
        CompletableFuture<Thread> next = new CompletableFuture<>();
        q.schedule(task("boom", () -> { throw new IllegalStateException("boom"); }));
        q.schedule(task("next", () -> next.complete(Thread.currentThread())));
        // The exception from "boom" escapes run. The runner still gets "next" run, on a thread
        // other than the test thread.
        assertThrows(IllegalStateException.class, () -> run(26, runner));
        assertNotSame(test, next.get(5, TimeUnit.SECONDS));
    }

    // Reconnect (27).
    @Test public void kind27_reconnectOpensConnection() throws Exception {
        // A loopback listener on a free port gives the reconnect a real TCP endpoint to connect
        // to.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ConnectionManager m = new ConnectionManager("127.0.0.1", server.getLocalPort());
            List<Object> attempts = new ArrayList<>();
            CountDownLatch reconnected = new CountDownLatch(1);
            m.on("reconnect_attempt", a -> attempts.add(a[0]));
            m.on("reconnect", a -> reconnected.countDown());
            run(27, new ReconnectTask(m));
            assertTrue(reconnected.await(5, TimeUnit.SECONDS));
            // One attempt event, with argument 0. The reconnect event confirms the engine
            // connected.
            assertEquals(List.of(0), attempts);
            assertTrue(m.engine.isConnected());
            m.engine.close();
        }
    }

    @Test public void kind27_skippedReconnect() throws Exception {
        ConnectionManager m = new ConnectionManager("127.0.0.1", 9);
        List<Object> events = new ArrayList<>();
        // With skipReconnect already set, kind 27 emits no attempt at all.
        m.skipReconnect = true;
        m.on("reconnect_attempt", a -> events.add("attempt"));
        run(27, new ReconnectTask(m));
        assertTrue(events.isEmpty());
        // Told to skip by a reconnect_attempt handler: no connection is tried.
        m.skipReconnect = false;
        // This handler sets skip during the attempt, so the task must stop before connecting.
        // drainLoop lets any queued loop work finish before the check that there is no error and
        // no engine.
        m.on("reconnect_attempt", a -> m.skipReconnect = true);
        m.on("error", a -> events.add("error"));
        run(27, new ReconnectTask(m));
        drainLoop();
        assertEquals(List.of("attempt"), events);
        assertNull(m.engine);
    }
}
