/*
 * Robolectric tests that drive the service's notification and suspension handlers, the flow merge
 * and HandlerHolder. Time moves only when the main looper is idled, so each assertion sees exactly
 * the work that is due by then. Screen and idle changes reach the handlers as real broadcasts sent
 * through the service.
 */
package app.clash.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import app.merge.MergeAllCollector;
import com.mivario.clash.core.Core;
import com.mivario.clash.service.ProxyService;
import handlers.HandlerHolder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import modules.NotificationUpdater;
import modules.SuspensionHandler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class NotificationFlowTest {
    private final ProxyService service = Robolectric.buildService(ProxyService.class).create().get();

    @After
    public void settle() {
        // ServiceState is a shared singleton, so each test leaves it stopped for the next one.
        ServiceState.INSTANCE.update(RunState.STOPPED);
    }

    /**
     * Runs main-looper work due within the given time; idle(0) runs only what is already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void broadcast(String action) {
        service.sendBroadcast(new Intent(action));
        // Idling after sending lets the receivers for the action run before the caller asserts.
        idle(0);
    }

    private Notification posted() {
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(NotificationUpdater.ID);
    }

    private static String text(Notification n) {
        // Title and text are joined by one space, so empty content gives the trailing space in
        // "Stopped ".
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void runningServiceShowsAndUpdatesItsNotification() {
        ServiceState.INSTANCE.update(RunState.STOPPED);
        service.start();
        ShadowService shadow = shadowOf(service);
        // The foreground notification is already there after start, before any idling.
        assertEquals("Stopped ", text(shadow.getLastForegroundNotification()));
        ServiceState.INSTANCE.update(RunState.STARTED);
        idle(1);
        // One second after STARTED the text shows a timer at 00:00, and each further idle(1)
        // advances it by one second.
        assertEquals("Running 00:00", text(posted()));
        idle(1);
        assertEquals("Running 00:01", text(posted()));
        service.stop();
        idle(2);
        // Two seconds after stop, the foreground is released and no notification with that ID
        // remains.
        assertTrue(shadow.isForegroundStopped());
        assertNull(posted());
    }

    @Test
    public void repeatsAndScreenOffChangesAreNotPosted() {
        ServiceState.INSTANCE.update(RunState.STOPPED);
        NotificationUpdater updater = new NotificationUpdater(service);
        updater.install();
        idle(1);
        Notification stopped = posted();
        assertEquals("Stopped ", text(stopped));
        idle(3);
        // assertSame shows that while the state stays stopped, no new notification object is
        // posted over three seconds.
        assertSame(stopped, posted());
        ServiceState.INSTANCE.update(RunState.STARTED);
        idle(0);
        assertEquals("Running 00:00", text(posted()));
        broadcast(Intent.ACTION_SCREEN_OFF);
        Notification off = posted();
        idle(3);
        assertSame(off, posted());
        broadcast(Intent.ACTION_SCREEN_ON);
        // The timer kept counting while nothing was posted, so the repost after three seconds
        // reads 00:03.
        assertEquals("Running 00:03", text(posted()));
        updater.uninstall();
    }

    @Test
    public void suspensionFollowsScreenAndIdleMode() {
        ShadowPowerManager power = shadowOf(service.getSystemService(PowerManager.class));
        power.setIsInteractive(false);
        power.setIsDeviceIdleMode(true);
        SuspensionHandler handler = new SuspensionHandler(service);
        handler.install();
        idle(0);
        assertTrue(Core.INSTANCE.isSuspended);
        power.setIsDeviceIdleMode(false);
        broadcast(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        // Leaving idle mode resumes the core even with the screen off, so suspension needs both
        // conditions.
        assertFalse(Core.INSTANCE.isSuspended);
        power.setIsDeviceIdleMode(true);
        broadcast(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        assertTrue(Core.INSTANCE.isSuspended);
        power.setIsInteractive(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen on resumes the core on its own, even while idle mode is still on.
        assertFalse(Core.INSTANCE.isSuspended);
        handler.uninstall();
        idle(0);
        power.setIsInteractive(false);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Idle mode is still on here, yet screen off no longer suspends, because uninstall stopped
        // the handler.
        assertFalse(Core.INSTANCE.isSuspended);
    }

    private static List<String> merge(Flow<?>... flows) throws InterruptedException {
        List<String> merged = new ArrayList<>();
        @SuppressWarnings("unchecked")
        MergeAllCollector collector = new MergeAllCollector((Flow<Object>[]) flows,
                (out, values, c) -> merged.add(Arrays.toString(values)) ? Unit.INSTANCE : null, (v, c) -> Unit.INSTANCE);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> collector.invoke(scope, c));
        return merged;
    }

    @Test
    public void mergesOnceEveryFlowEmittedAndEndsWithTheLast() throws Exception {
        Flow<?> late = FlowKt.onEach(FlowKt.flowOf("x", "y"), (v, c) -> DelayKt.delay(50, c));
        // Nothing is merged until every flow has a value. By the time "x" arrives the fast flow is
        // already at 2, so 1 never appears and the output ends with the last values.
        assertEquals(List.of("[2, x]", "[2, y]"), merge(FlowKt.flowOf(1, 2), late));
        // An empty flow never supplies a value, so nothing is merged at all.
        assertEquals(List.of(), merge(FlowKt.flowOf(1, 2), FlowKt.emptyFlow()));
    }

    @Test
    public void holderIsClearedOnlyByItsCurrentJob() {
        HandlerHolder holder = new HandlerHolder();
        CompletableJob first = JobKt.Job(null);
        CompletableJob second = JobKt.Job(null);
        holder.hold(first);
        holder.hold(second);
        assertTrue(first.isCancelled());
        assertNotNull(holder.current);
        second.complete();
        // The first job was cancelled without clearing the holder, but completing the current job
        // clears it.
        assertNull(holder.current);
    }
}
