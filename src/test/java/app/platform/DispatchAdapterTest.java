/*
 * Tests DispatchAdapter, which takes a kind number and a target and then acts as whichever
 * interface that target needs. Each test wraps a small fake or a real object, calls the adapter
 * through the interface it plays, and checks what reaches the target. Robolectric shadows supply
 * the network capabilities, the input method manager, and a main looper whose clock the test
 * advances by hand.
 */
package app.platform;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.AudioAttributes;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentMenuProvider;
import androidx.fragment.app.HttpException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivario.clash.core.InvokeInterface;
import http.*;
import io.flutter.plugin.editing.TextInputPlugin;
import java.io.IOException;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import jsonimpl.TreeBoundAdapter;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import menu.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import parts.SnapshotPart;
import playback.PlaybackConfig;
import snapshot.Snapshot;
import snapshot.SnapshotOption;
import textinput.EditState;
import textinput.InputConfig;
import threads.WorkerThreadFactory;
import transport.PayloadBody;
import widget.ActionPresenter;
import widget.MenuStateCallback;
import widget.SnapshotFields;

@RunWith(RobolectricTestRunner.class)
public class DispatchAdapterTest {
    @Implements(InputMethodManager.class)
    public static class CountingImm extends ShadowInputMethodManager {
        /**
         * Static so the shadow and the test share one count; the test resets it before counting.
         */
        static int restarts;

        @Implementation
        @Override
        protected void restartInput(View view) {
            // Only counts the call; no real restart takes place.
            restarts++;
        }
    }

    /**
     * Keeps the last Result passed to resumeWith, so a test can unwrap a success or rethrow a
     * failure with throwOnFailure.
     */
    static class Box implements Continuation<Object> {
        Object result;

        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }

        @Override public void resumeWith(Object r) { result = r; }
    }

    static class Menu implements MenuModel {
        final String name;
        final List<String> log;

        Menu(String name, List<String> log) { this.name = name; this.log = log; }

        /**
         * Each Menu is its own root, so closing the root closes this same instance.
         */
        @Override public MenuModel getRootMenu() { return this; }

        /**
         * Logs the name and flag, giving entries such as "root close false".
         */
        @Override public void close(boolean all) { log.add(name + " close " + all); }
    }

    static NetworkCapabilities caps(int[] capabilities, int... transports) {
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        for (int c : capabilities) shadowOf(nc).addCapability(c);
        for (int t : transports) shadowOf(nc).addTransportType(t);
        return nc;
    }

    static Object run(Flow<?> flow, boolean distinct) throws InterruptedException {
        // With distinct, every value is collected after dropping consecutive repeats; otherwise
        // only the first value is taken.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                distinct ? FlowKt.toList(FlowKt.distinctUntilChanged(flow), new ArrayList<>(), cont) : FlowKt.first(flow, cont));
    }

    @Test
    public void transportNamesAndDialChars() {
        int[] internet = {NET_CAPABILITY_INTERNET};
        // The names do not follow the order added: VPN then Wi-Fi go in, and wifi then vpn come
        // out.
        assertEquals(List.of("wifi", "vpn"), DispatchAdapter.getTransportNames(caps(internet, TRANSPORT_VPN, TRANSPORT_WIFI)));
        assertEquals(List.of("other"), DispatchAdapter.getTransportNames(caps(internet)));
        // Without the internet capability the result is none whatever the transport, and null
        // capabilities give none too. Internet with no transport gives other.
        assertEquals(List.of("none"), DispatchAdapter.getTransportNames(caps(new int[0], TRANSPORT_WIFI)));
        assertEquals(List.of("none"), DispatchAdapter.getTransportNames(null));
        assertTrue(DispatchAdapter.isDialChar('#') && DispatchAdapter.isDialChar('7'));
        assertFalse(DispatchAdapter.isDialChar('+'));
    }

    @Test
    public void threadPoolRunsWorkOnTheFactorysThreads() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) new DispatchAdapter(new WorkerThreadFactory("worker")).delegate;
        // The submitted task reports its own thread's name, showing that the pool's threads come
        // from the given factory.
        assertEquals("worker", pool.submit(() -> Thread.currentThread().getName()).get());
        pool.shutdown();
    }

    @Test
    public void audioAttributesCarryTheGatedOptions() {
        AudioAttributes attributes = (AudioAttributes) new DispatchAdapter(new PlaybackConfig()).delegate;
        assertEquals(AudioAttributes.USAGE_MEDIA, attributes.getUsage());
        assertEquals(AudioAttributes.ALLOW_CAPTURE_BY_ALL, attributes.getAllowedCapturePolicy());
        assertEquals(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO, attributes.getSpatializationBehavior());
    }

    @Test
    public void timelineHasOneEventAtZero() {
        DispatchAdapter timeline = new DispatchAdapter(0, List.of("cue"));
        assertEquals(0, timeline.getOffset(0));
        // Only index 0 is a valid event; asking for 1 throws.
        assertThrows(IllegalArgumentException.class, () -> timeline.getOffset(1));
        assertEquals(List.of("cue"), timeline.getItemsAt(5));
        // The cue is returned for any time at or after zero, 5 included, and nothing is returned
        // before zero.
        assertEquals(List.of(), timeline.getItemsAt(-1));
        assertEquals(0, timeline.getNextEventTimeIndex(-1));
        // From -1 the next event index is 0; from 0 on there is no next event, shown as -1.
        assertEquals(-1, timeline.getNextEventTimeIndex(0));
        assertEquals(1, timeline.getEventTimeCount());
    }

    @Test
    public void httpCallbacksResumeWithBodyOrFailure() {
        Box box = new Box();
        DispatchAdapter callback = new DispatchAdapter(0, box);
        RemoteCall<Object> call = new RemoteCall<>() {};
        callback.onResponse(call, new RemoteResponse<>(new RawResponse(200, "OK"), "body"));
        assertEquals("body", box.result);
        callback.onResponse(call, new RemoteResponse<>(new RawResponse(503, "Unavailable"), "body"));
        // A non-2xx response resumes with an HttpException whose message is "HTTP", the code and
        // the reason: 503 and Unavailable give "HTTP 503 Unavailable".
        assertEquals("HTTP 503 Unavailable", assertThrows(HttpException.class, () -> ResultKt.throwOnFailure(box.result)).getMessage());
        IOException failure = new IOException();
        callback.onFailure(call, failure);
        // A transport failure resumes with the very same IOException object.
        assertSame(failure, assertThrows(IOException.class, () -> ResultKt.throwOnFailure(box.result)));

        PayloadBody body = new PayloadBody() {};
        assertEquals(Optional.of("x"), new DispatchAdapter(0, (ResponseConverter<PayloadBody, Object>) b -> "x").mapToOptional(body));
        // A converter that returns null maps to an empty Optional rather than failing.
        assertEquals(Optional.empty(), new DispatchAdapter(0, (ResponseConverter<PayloadBody, Object>) b -> null).mapToOptional(body));
    }

    @Test
    public void deserializeReadsTheTreeThroughGson() {
        DispatchAdapter context = new DispatchAdapter(0, new TreeBoundAdapter(new Gson()));
        JsonElement tree = JsonParser.parseString("{\"a\":[1,2]}");
        // The TypeToken carries the element type, so Gson yields Integer list elements rather than
        // doubles.
        assertEquals(Map.of("a", List.of(1, 2)), context.deserialize(tree, new TypeToken<Map<String, List<Integer>>>() {}.getType()));
        assertNull(context.deserialize(null, String.class));
    }

    @Test
    @Config(qualifiers = "xhdpi", shadows = CountingImm.class)
    public void textEditingAttachesTransformsAndRestartsOnComposingChange() {
        TextInputPlugin plugin = new TextInputPlugin(new View(RuntimeEnvironment.getApplication()));
        DispatchAdapter editing = new DispatchAdapter(0, plugin);
        editing.attachEditable(7, new InputConfig(new InputConfig.Autofill("field", new EditState("hello", -1, -1))));
        // Attaching stores the client id 7 and target type 2, and copies the initial text into the
        // editable. The plugin is registered as the editable's only listener.
        assertEquals(2, plugin.inputTarget.type);
        assertEquals(7, plugin.inputTarget.id);
        assertEquals("hello", plugin.editable.toString());
        assertEquals(List.of(plugin), plugin.editable.listeners);

        // Affine: x from 10.3 to 20.2, y from 5.25 to 7.75, at density 2.
        double[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 10.3, 5.25, 0, 1};
        editing.updateEditableTransform(9.9, 2.5, m);
        // At density 2, x 10.3 to 20.2 becomes 20.6 to 40.4 and y 5.25 to 7.75 becomes 10.5 to
        // 15.5. Rounding outward gives 20, 10, 41, 16.
        assertEquals(new Rect(20, 10, 41, 16), plugin.lastClientRect);
        // Perspective: w = 2 halves the box.
        double[] p = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2};
        editing.updateEditableTransform(10, 4, p);
        // w of 2 turns the 10 by 4 box into 5 by 2, and density 2 brings it back to 10 by 4.
        assertEquals(new Rect(0, 0, 10, 4), plugin.lastClientRect);

        // Reset so the counts below start from zero.
        CountingImm.restarts = 0;
        editing.updateEditingValue(new EditState("hello", 1, 3)); // pending restart from attach
        assertEquals(1, CountingImm.restarts);
        // Range 1 to 3 of "hello" is "el", and range 2 to 4 of "xxel" is also "el", so no restart
        // happens.
        editing.updateEditingValue(new EditState("xxel", 2, 4)); // same characters elsewhere
        assertEquals(1, CountingImm.restarts);
        // "ab" differs from "el", so input restarts once.
        editing.updateEditingValue(new EditState("xxab", 2, 4)); // changed characters
        assertEquals(2, CountingImm.restarts);
        // Range 1 to 4 holds three characters against two before, so input restarts again.
        editing.updateEditingValue(new EditState("xxab", 1, 4)); // changed length
        assertEquals(3, CountingImm.restarts);
        assertEquals("xxab", plugin.editable.toString());
    }

    @Test
    public void resultsGoToSinkOrHandler() {
        List<String> got = new ArrayList<>();
        InvokeInterface sink = new DispatchAdapter(13, (results.ResultSink) s -> got.add("sink " + s));
        InvokeInterface handler = new DispatchAdapter(0, (handlers.ResultHandler) s -> got.add("handler " + s));
        sink.onResult("a");
        handler.onResult("b");
        // Both adapters pass onResult to their functional target once, in call order; the sink
        // uses kind 13 and the handler kind 0.
        assertEquals(List.of("sink a", "handler b"), got);
    }

    @Test
    public void menuCallbacks() {
        List<String> log = new ArrayList<>();
        Menu root = new Menu("root", log);
        SubMenuModel sub = new SubMenuModel(root, new MenuEntry() {}) {
            @Override public void close(boolean all) {}
        };
        MenuStateCallback callback = new MenuStateCallback() {
            @Override public void onMenuModeChanged(MenuModel menu, boolean all) { log.add("changed " + all); }

            @Override public boolean shouldDismiss(MenuModel menu) { return true; }
        };
        DispatchAdapter presenter = new DispatchAdapter(0, new ActionPresenter(root, callback));
        presenter.onMenuModeChanged(sub, true);
        // A mode change on a submenu closes the root without closing all, then reports to the
        // callback with the flag passed in.
        assertEquals(List.of("root close false", "changed true"), log);
        assertFalse(presenter.shouldDismiss(root));
        // The root gives false even though the callback answers true, while a submenu gives the
        // callback's true.
        assertTrue(presenter.shouldDismiss(sub));

        log.clear();
        Toolbar bar = new Toolbar();
        bar.menuView = new ActionMenuView();
        bar.menuView.presenter = new ActionPresenter(root, null);
        bar.menuHostHelper.menuProviders.add(new FragmentMenuProvider(menu -> log.add("provider")));
        bar.menuCallback = new MenuCallback() {
            @Override public boolean onPreviewItem(MenuModel menu, android.view.MenuItem item) { return false; }

            @Override public void onMenuPrepared(MenuModel menu) { log.add("f0"); }
        };
        DispatchAdapter toolbar = new DispatchAdapter(0, bar);
        // With no overflow menu shown, the menu providers run before the toolbar's own callback.
        toolbar.onMenuPrepared(root);
        bar.menuView.presenter.overflowPopup = new CascadingPopup();
        bar.menuView.presenter.overflowPopup.shownMenus.add(new MenuHolder(root));
        toolbar.onMenuPrepared(root); // overflow showing: providers skipped
        assertEquals(List.of("provider", "f0", "f0"), log);
    }

    @Test
    public void hoverClosesTheNextShownMenuAfter200ms() {
        List<String> log = new ArrayList<>();
        Menu first = new Menu("first", log);
        Menu last = new Menu("last", log);
        CascadingPopup popup = new CascadingPopup();
        popup.shownMenus.add(new MenuHolder(first));
        popup.shownMenus.add(new MenuHolder(last));
        DispatchAdapter hover = new DispatchAdapter(0, popup);

        // Hovering the first shown menu schedules a close of the menu shown after it, 200 ms
        // later.
        hover.scheduleItemUpdate(first, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(List.of(), log);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Nothing happens at 199 ms; the extra millisecond reaches 200, and "last" is closed
        // without closing all.
        assertEquals(List.of("last close false"), log);

        hover.scheduleItemUpdate(last, null); // last shown: posted, closes nothing
        // The message is posted with the menu as its token, and hasMessages matches on that token.
        assertTrue(popup.handler.hasMessages(0, last));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, log.size());

        hover.scheduleItemUpdate(first, null);
        hover.scheduleItemUpdate(new Menu("hidden", log), null); // not shown: clears, posts nothing
        assertFalse(popup.handler.hasMessages(0));

        hover.scheduleItemUpdate(first, null);
        hover.cancelPending(first, null);
        // cancelPending removes the message scheduled for first, so none is left.
        assertFalse(popup.handler.hasMessages(0));
    }

    @Test
    public void snapshotIsMadeFromTheFields() {
        SnapshotFields fields = new SnapshotFields();
        fields.primary = new SnapshotPart() {};
        fields.secondary = new SnapshotPart() {};
        fields.tertiary = new SnapshotPart() {};
        fields.quaternary = new SnapshotPart() {};
        fields.startOption = new SnapshotOption() {};
        fields.endOption = new SnapshotOption() {};
        fields.extra = new extras.SnapshotExtra() {};
        Snapshot snapshot = new DispatchAdapter(0, fields).createSnapshot();
        // The parts are passed by reference, so assertSame holds for each one checked.
        assertSame(fields.primary, snapshot.primary);
        assertSame(fields.quaternary, snapshot.quaternary);
        assertSame(fields.endOption, snapshot.endOption);
        assertSame(fields.extra, snapshot.extra);
    }

    @Test
    public void flowRolesLabelAndLatch() throws Exception {
        Flow<?> values = FlowKt.flowOf(new Object[] {1, 1, 2});
        // Kind 7 relays the flow unchanged: first gives 1, and distinct collection of 1, 1, 2
        // gives 1, 2.
        assertEquals(1, run(new DispatchAdapter(7, values), false));
        assertEquals(List.of(1, 2), run(new DispatchAdapter(7, values), true));
        Flow<?> screen = FlowKt.flowOf(new android.content.Intent(android.content.Intent.ACTION_SCREEN_ON));
        // Kind 24 turns a screen-on Intent into true.
        assertEquals(true, run(new DispatchAdapter(24, screen), false));

        assertEquals("<on>", new DispatchAdapter(10, "on").toString());
        // Kind 10 prints the value in angle brackets, null included.
        assertEquals("<null>", new DispatchAdapter(10, null).toString());
        CountDownLatch latch = new CountDownLatch(1);
        new DispatchAdapter(0, latch).onComplete(new tasks.PendingTask() {});
        // Completing any task counts the latch down once.
        assertEquals(0, latch.getCount());
    }
}
