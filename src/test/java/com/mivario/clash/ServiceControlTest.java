/*
 * The service's start and stop paths are tested end to end under Robolectric. Quick-action
 * activities, the tile service, the broadcast receiver and ProxyService's binder all drive
 * ServiceController, and ServiceState publishes each RunState change. setUp resets the shared
 * singletons and starts an unconfined collector that appends every state to seen; tearDown cancels
 * it and resets again. Some work runs on the IO dispatcher, so tests wait by polling while idling
 * the main looper. bindProxy must come before a start for the start to succeed.
 */
package com.mivario.clash;

import static app.clash.service.RunState.STARTED;
import static app.clash.service.RunState.STARTING;
import static app.clash.service.RunState.STOPPED;
import static app.clash.service.RunState.STOPPING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Root;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;


import app.clash.service.AppController;
import app.clash.service.RunState;
import app.clash.service.ServiceController;
import app.clash.service.ServiceOperations;
import app.clash.service.ServiceState;

import com.bat.apps.R;
import com.mivario.clash.core.Core;
import com.mivario.clash.core.TunInterface;
import com.mivario.clash.service.FilesProvider;
import com.mivario.clash.service.ProxyService;

import common.GlobalState;

import engine.Engine;

import ipc.ProxyBinder;
import ipc.ProxyControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceControlTest {
    private Application app;
    // Every state ServiceState takes, in order (collected unconfined, so transitions aren't conflated).
    private final List<RunState> seen = new ArrayList<>();
    /**
     * Collects ServiceState updates for one test and is cancelled in tearDown, so collectors do
     * not build up across tests.
     */
    private Job watcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets the singletons so each test starts at STOPPED, with no control bound, no options,
        // and the core stopped.
        ServiceState.INSTANCE.update(STOPPED);
        ServiceController.INSTANCE.control = null;
        ServiceOperations.INSTANCE.options = null;
        Core.INSTANCE.stop();
        // UNDISPATCHED starts collecting at once, so the current STOPPED value is recorded first
        // and every seen list begins with STOPPED.
        watcher = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.UNDISPATCHED,
                (scope, c) -> ServiceState.INSTANCE.getUpdates().collect((value, c2) -> {
                    seen.add((RunState) value);
                    return Unit.INSTANCE;
                }, (Continuation) c));
    }

    @After
    public void tearDown() {
        // The cast picks the cancel(CancellationException) overload.
        watcher.cancel((CancellationException) null);
        Core.INSTANCE.stop();
        ServiceState.INSTANCE.update(STOPPED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The service's file write runs on the IO dispatcher, so the main looper is idled until done.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of about 10 ms each. Every round idles the main looper so that posted
        // work can run; the test fails if the condition never holds.
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static RunState state() {
        // Reads the current value without waiting for an update.
        return ServiceState.INSTANCE.getUpdates().getValue();
    }

    private void awaitState(RunState state) throws InterruptedException {
        await(() -> state() == state);
    }

    // A ProxyService as Robolectric runs it, handed to whoever binds to it.
    private ProxyService bindProxy() {
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // Binds to ProxyService now receive this service's binder. Without it no binder is found
        // and the start fails.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class), service.onBind(null));
        return service;
    }

    private static Activity quick(String action) {
        // create() alone runs onCreate with the action formed from the shared prefix and the given
        // name.
        return Robolectric.buildActivity(QuickActionActivity.class, new Intent("com.bat.apps.action." + action)).create().get();
    }

    @Test
    public void quickActionsStartAndStopTheService() throws Exception {
        ProxyService service = bindProxy();
        // The activity finishes at once while the start goes on in the background, so the test
        // waits for STARTED.
        assertTrue(quick("START").isFinishing());
        awaitState(STARTED);
        assertEquals(asList(STOPPED, STARTING, STARTED), seen);
        assertTrue(Core.INSTANCE.running);
        // The core's tun is the controller of the service that started it, and the start writes
        // the options file.
        assertSame(service.controller, Core.INSTANCE.tun);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(new File(app.getFilesDir(), ServiceOperations.FILE_NAME).exists());

        assertTrue(quick("STOP").isFinishing());
        awaitState(STOPPED);
        assertEquals(asList(STOPPED, STARTING, STARTED, STOPPING, STOPPED), seen);
        assertFalse(Core.INSTANCE.running);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void toggleFlipsEachSettledStateAndWaitsOutTransitions() throws Exception {
        bindProxy();
        assertTrue(quick("TOGGLE").isFinishing());
        awaitState(STARTED);
        quick("TOGGLE");
        awaitState(STOPPED);
        assertFalse(Core.INSTANCE.running);

        // A TOGGLE while STOPPING does nothing until the state settles. Once STOPPED, the same
        // toggle goes on to start.
        ServiceState.INSTANCE.update(STOPPING);
        quick("TOGGLE");
        idle();
        assertEquals(STOPPING, state());
        ServiceState.INSTANCE.update(STOPPED);
        awaitState(STARTED);

        // Likewise, a toggle during STARTING waits; once STARTED it stops the service.
        ServiceState.INSTANCE.update(STARTING);
        quick("TOGGLE");
        idle();
        assertEquals(STARTING, state());
        ServiceState.INSTANCE.update(STARTED);
        awaitState(STOPPED);
        assertFalse(Core.INSTANCE.running);
    }

    @Test
    public void toggleWithDynamicShortcutsGoesThroughTheFallback() throws Exception {
        bindProxy();
        // With a dynamic shortcut registered, the activity does not finish at once, yet the toggle
        // still reaches STARTED.
        app.getSystemService(ShortcutManager.class).addDynamicShortcuts(asList(new ShortcutInfo.Builder(app, "toggle")
                .setShortLabel("Toggle").setIntent(new Intent("com.bat.apps.action.TOGGLE")).build()));
        assertFalse(quick("TOGGLE").isFinishing());
        awaitState(STARTED);
    }

    @Test
    public void unknownQuickActionOnlyFinishes() {
        // An unknown action finishes the activity and records no state change beyond the initial
        // STOPPED.
        assertTrue(quick("OTHER").isFinishing());
        idle();
        assertEquals(asList(STOPPED), seen);
        assertFalse(Core.INSTANCE.running);
    }

    @Test
    public void failedStartsStopAgain() throws Exception {
        // No binder to be had: the start fails once bound.
        quick("START");
        // Without bindProxy there is no binder, so the sequence passes through STOPPING back to
        // STOPPED.
        await(() -> seen.size() == 4);
        assertEquals(asList(STOPPED, STARTING, STOPPING, STOPPED), seen);

        // The core already runs for someone else: ProxyService's start stops the service and throws.
        ProxyService service = bindProxy();
        TunInterface other = new controller.ServiceController(service);
        // The core is already running for another TunInterface. The start fails, the service stops
        // itself, and the core keeps the other tun.
        Core.INSTANCE.start(other);
        quick("START");
        await(() -> seen.size() == 7);
        assertEquals(asList(STARTING, STOPPING, STOPPED), seen.subList(4, 7));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertSame(other, Core.INSTANCE.tun);
    }

    @Test
    public void tileFollowsTheStateOnlyWhileListening() {
        TileService tile = Robolectric.setupService(TileService.class);
        TileService other = Robolectric.setupService(TileService.class);
        tile.onStartListening();
        other.onStartListening();
        idle();
        // The tile reads INACTIVE while stopped. In the table below, both transitional states map
        // to UNAVAILABLE.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        RunState[] states = {STARTED, STARTING, STOPPED, STOPPING};
        int[] tiles = {Tile.STATE_ACTIVE, Tile.STATE_UNAVAILABLE, Tile.STATE_INACTIVE, Tile.STATE_UNAVAILABLE};
        for (int i = 0; i < states.length; i++) {
            ServiceState.INSTANCE.update(states[i]);
            idle();
            assertEquals(states[i].name(), tiles[i], tile.getQsTile().getState());
        }
        // Once other stops listening it keeps its last state, UNAVAILABLE from STOPPING, while the
        // listening tile goes on to ACTIVE.
        other.onStopListening();
        ServiceState.INSTANCE.update(STARTED);
        idle();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(Tile.STATE_UNAVAILABLE, other.getQsTile().getState());
    }

    @Test
    public void tileClickSendsTheToggleQuickAction() {
        TileService tile = Robolectric.setupService(TileService.class);
        List<Object[]> sent = new ArrayList<>();
        // Swaps the tile's service connection for a proxy that captures the arguments of
        // startActivity; the second argument is the PendingIntent.
        ReflectionHelpers.setField(tile, "mService", Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[] {IQSService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) sent.add(args);
                    return null;
                }));
        tile.onClick();
        PendingIntent pending = (PendingIntent) sent.get(0)[1];
        assertTrue(shadowOf(pending).isActivity());
        assertTrue((shadowOf(pending).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals("com.bat.apps.action.TOGGLE", intent.getAction());
        assertEquals(QuickActionActivity.class.getName(), intent.getComponent().getClassName());
    }

    private ServiceBroadcastReceiver send(String action) {
        // Setting the package delivers the broadcast to the app's own receiver, which is returned
        // for inspection.
        Intent intent = new Intent("com.bat.apps.action." + action).setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        return (ServiceBroadcastReceiver) shadowOf(app).getReceiversForIntent(intent).get(0);
    }

    private static boolean finished(ServiceBroadcastReceiver receiver) {
        // True once the receiver's pending result has been finished.
        return shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone();
    }

    // The state at the moment the broadcast's result is finished.
    private static RunState stateWhenFinished(ServiceBroadcastReceiver receiver) throws InterruptedException {
        // runOneTask delivers the broadcast. The listener then records the state at the moment the
        // result finishes, running on the thread that finishes it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AtomicReference<RunState> at = new AtomicReference<>();
        shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().addListener(() -> at.set(state()), Runnable::run);
        await(() -> at.get() != null);
        return at.get();
    }

    @Test
    public void broadcastsStartAndStopAndFinishOnce() throws Exception {
        bindProxy();
        ServiceBroadcastReceiver receiver = send("VPN_START_REQUESTED");
        assertEquals(STARTED, stateWhenFinished(receiver));
        // The timeout was taken back; a second finish would throw here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(STOPPED, stateWhenFinished(send("VPN_REVOKED")));
        // The static handler returns Unit for an action it does not handle.
        assertSame(Unit.INSTANCE, ServiceBroadcastReceiver.handleSystemEvent(receiver, "other", null));
        assertEquals(asList(STOPPED, STARTING, STARTED, STOPPING, STOPPED), seen);
    }

    @Test
    public void aTimeoutFirstFinishesAndTheHandlingThenDoesNot() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> errors.add(error));
        // Another start is under way: the requested one waits for it to settle.
        ServiceState.INSTANCE.update(STARTING);
        ServiceBroadcastReceiver receiver = send("VPN_START_REQUESTED");
        // The timeout finishes the result at exactly 9000 ms: not at 8999, then at 9000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8999));
        assertFalse(finished(receiver));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(finished(receiver));
        // Settling the start afterwards must not finish the result a second time. An error from
        // that would reach the uncaught-exception handler and show up in errors.
        ServiceState.INSTANCE.update(STARTED);
        idle();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(List.of(), errors);
    }

    @Test
    public void proxyServiceRunsTheCoreThroughItsBinder() {
        org.robolectric.android.controller.ServiceController<ProxyService> controller =
                Robolectric.buildService(ProxyService.class).create();
        ProxyService service = controller.get();
        // onBind returns the service's own binder, whose control starts and stops the core
        // directly.
        ProxyBinder binder = (ProxyBinder) service.onBind(new Intent(app, ProxyService.class));
        assertSame(service.binder, binder);
        ProxyControl control = binder.control;
        control.start();
        assertTrue(Core.INSTANCE.running);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        int gcCount = Core.INSTANCE.gcCount;
        // Each low-memory callback triggers exactly one core garbage collection.
        service.onLowMemory();
        assertEquals(gcCount + 1, Core.INSTANCE.gcCount);
        control.stop();
        assertFalse(Core.INSTANCE.running);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Restarted and then destroyed: destroying the service stops the core.
        control.start();
        controller.destroy();
        assertFalse(Core.INSTANCE.running);
    }

    public static class RecordingVpn extends VpnService {
        /**
         * Holds the socket descriptor last passed to protect; -1 until then. The override returns
         * true without calling the platform.
         */
        int protectedFd = -1;

        @Override
        public boolean protect(int socket) {
            protectedFd = socket;
            return true;
        }
    }

    @Test
    public void theCoreCallsBackIntoTheServiceThatStartedIt() throws Exception {
        ProxyService service = Robolectric.setupService(ProxyService.class);
        service.start();
        TunInterface tun = Core.INSTANCE.tun;
        // The core's resolver callback returns the package name registered for uid 10123.
        shadowOf(app.getPackageManager()).setNameForUid(10123, "org.example.app");
        assertEquals("org.example.app", tun.resolverProcess(6, "127.0.0.1:40000", "127.0.0.1:443", 10123));
        // Only checked not to throw. A controller over RecordingVpn shows that protect forwards
        // the same descriptor to VpnService.protect.
        tun.protect(42);
        RecordingVpn vpn = Robolectric.setupService(RecordingVpn.class);
        new controller.ServiceController(vpn).protect(42);
        assertEquals(42, vpn.protectedFd);
    }

    @Test
    public void mainActivityRegistersItsEngineWhileItIsTheLatest() {
        assertTrue(GlobalState.application instanceof FlClashApplication);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // AppController.flutterEngine follows the newest activity's engine. Destroying an older
        // activity leaves it alone; destroying the newest clears it.
        assertSame(first.get().delegate.engine, AppController.flutterEngine);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        Engine latest = second.get().delegate.engine;
        first.destroy();
        assertSame(latest, AppController.flutterEngine);
        second.destroy();
        assertNull(AppController.flutterEngine);
    }

    @Test
    public void filesProviderServesTheFilesDirectoryOnly() throws Exception {
        FilesProvider provider = Robolectric.setupContentProvider(FilesProvider.class);
        Cursor roots = provider.queryRoots(null);
        assertTrue(roots.moveToFirst());
        // The single root has document id "/", title "BAT" and the service icon.
        assertEquals("/", roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_DOCUMENT_ID)));
        assertEquals("BAT", roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_TITLE)));
        assertEquals(R.drawable.ic_service, roots.getInt(roots.getColumnIndexOrThrow(Root.COLUMN_ICON)));

        File file = new File(app.getFilesDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hi".getBytes(StandardCharsets.UTF_8));
        }
        Cursor children = provider.queryChildDocuments("/", null, (String) null);
        assertTrue(children.moveToFirst());
        // Column 0 of a child is its canonical path, and column 1 of a document is its display
        // name.
        assertEquals(file.getCanonicalPath(), children.getString(0));
        Cursor document = provider.queryDocument(file.getPath(), null);
        assertTrue(document.moveToFirst());
        assertEquals("a.txt", document.getString(1));
        // Read through the descriptor and left open: closing a ParcelFileDescriptor needs java.io opened on Java 17.
        ParcelFileDescriptor descriptor = provider.openDocument(file.getPath(), "r", null);
        assertEquals("hi", new String(new FileInputStream(descriptor.getFileDescriptor()).readAllBytes(), StandardCharsets.UTF_8));
        // A sibling directory whose path starts with the same text, and a path that climbs out
        // with "..", are both rejected with FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> provider.queryDocument(app.getFilesDir().getPath() + "2/x", null));
        assertThrows(FileNotFoundException.class, () -> provider.queryDocument(file.getPath() + "/../../x", null));
    }

    @Test
    public void resetRestartsAndALostServiceHalts() throws Exception {
        bindProxy();
        quick("START");
        awaitState(STARTED);
        // Launches reset in the app's global scope. It stops first (five states in all), and after
        // RESTART_DELAY the service starts again.
        BuildersKt.launch(GlobalState.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> ServiceController.INSTANCE.reset((Continuation) c));
        await(() -> seen.size() == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServiceController.RESTART_DELAY));
        awaitState(STARTED);
        assertEquals(asList(STOPPED, STARTING, STARTED, STOPPING, STOPPED, STARTING, STARTED), seen);
        assertTrue(Core.INSTANCE.running);

        // A lost service connection stops the service and halts the core.
        ServiceController.INSTANCE.onServiceDisconnected(null);
        awaitState(STOPPED);
        assertFalse(Core.INSTANCE.running);
    }
}
