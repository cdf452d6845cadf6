/*
 * Drives CrispNotificationClient under Robolectric with a real default FirebaseApp, the shadowed
 * NotificationManager and the SessionStore and ChannelRegistry singletons. Each test begins with
 * notification permission granted and Firebase initialised. Most tests first join session S for a
 * website, because messages whose website and session pair is not stored are dropped. Results are
 * read back from the active notifications (tagged with the website id, id 0), from the intents
 * saved in their content PendingIntent, and from ShadowLog output for the branches that post
 * nothing.
 */
package im.crisp.client.external.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import compat.TaskStack;
import im.crisp.client.R;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.Crisp;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.store.ChannelRegistry;
import im.crisp.client.internal.store.SessionStore;
import im.crisp.client.internal.theme.ThemeColorHelper.ThemeColor;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrispNotificationClientTest {
    /**
     * W is the website most tests join and S the session every join uses; COLOR is the colour
     * expected for a website with no stored theme colour, as in the w3 case below.
     */
    private static final String W = "w1", S = "session_1", COLOR = "#1972F5";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // Granted here so posting works by default; single tests deny it again to reach the
        // refused path.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        FirebaseApp.initializeApp(app);
    }

    @After
    public void tearDown() {
        // A default app can only be initialised once, so deleting it lets the next setUp call
        // initializeApp again without an IllegalStateException.
        FirebaseApp.getInstance().delete();
    }

    /**
     * Payload of one push: sender crisp marks it as a Crisp message, title and body become the
     * notification title and text, and website_id with session_id must match a joined session for
     * it to be posted.
     */
    private static Map<String, String> data(String website, String session) {
        Map<String, String> m = new HashMap<>();
        m.put("sender", "crisp");
        m.put("title", "Anna");
        m.put("body", "Hello");
        m.put("website_id", website);
        m.put("session_id", session);
        return m;
    }

    private static Intent crispIntent() {
        return new Intent().putExtra("sender", "crisp").putExtra("website_id", W).putExtra("session_id", S);
    }

    /**
     * Stores session S for the website in the SessionStore singleton, the lookup behind posting,
     * isSessionExist and openChatbox in these tests.
     */
    private SessionStore join(String website) {
        SessionStore store = SessionStore.getInstance(app);
        store.joinSession(website, new SessionJoinedEvent(S));
        return store;
    }

    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    /**
     * Fails unless exactly one notification is active and tagged with W, then returns it.
     */
    private Notification only() {
        StatusBarNotification[] active = nm.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(W, active[0].getTag());
        return active[0].getNotification();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void firebaseConfiguredOnlyOnceInitialized() {
        FirebaseApp.getInstance().delete();
        assertFalse(CrispNotificationClient.isFirebaseConfigured());
        assertTrue(logged("Crisp", "Firebase is not configured"));
        // Re-initialised because tearDown calls getInstance(), which throws when no default app
        // exists.
        FirebaseApp.initializeApp(app);
        assertTrue(CrispNotificationClient.isFirebaseConfigured());
    }

    @Test
    public void initializeCreatesWebsiteChannelOnce() {
        // Switched off first so the next assertion proves initialize turns FCM auto-init on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        CrispNotificationClient.initialize(app, W, "Shop");
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        NotificationChannel channel = nm.getNotificationChannel("crisp_sdk_chat_w1");
        assertEquals("Chat messages from Shop", channel.getName().toString());
        assertEquals(android.graphics.Color.parseColor(COLOR), channel.getLightColor());
        assertEquals(Uri.parse("android.resource://com.bat.apps/" + R.raw.crisp_chat_message_receive), channel.getSound());
        assertEquals(1, ChannelRegistry.getInstance(app).getCount(W));

        // The channel is deleted by hand and not recreated: ChannelRegistry already counts W once,
        // so creation happens once per website rather than whenever the channel is missing.
        nm.deleteNotificationChannel("crisp_sdk_chat_w1");
        CrispNotificationClient.initialize(app, W, "Shop");
        assertNull(nm.getNotificationChannel("crisp_sdk_chat_w1"));
    }

    @Test
    public void eachWebsiteGetsTheColourOfItsStoredTheme() {
        // Stored theme colours per website: TEAL gives #009688 and RED #F44336, while w3 has
        // nothing stored and falls back to COLOR. Both the channel light and the posted
        // notification colour follow the stored value.
        join(W).setThemeColor(W, ThemeColor.TEAL);
        join("w2").setThemeColor("w2", ThemeColor.RED);
        Map<String, String> colours = Map.of(W, "#009688", "w2", "#F44336", "w3", COLOR);
        colours.forEach((website, colour) -> {
            CrispNotificationClient.initialize(app, website, "Shop");
            assertEquals(android.graphics.Color.parseColor(colour), nm.getNotificationChannel("crisp_sdk_chat_" + website).getLightColor());
        });
        // Both websites joined session S, so each message is posted under its own website tag with
        // id 0.
        CrispNotificationClient.handleNotification(app, data(W, S));
        CrispNotificationClient.handleNotification(app, data("w2", S));
        assertEquals(android.graphics.Color.parseColor("#009688"), shadowOf(nm).getNotification(W, 0).color);
        assertEquals(android.graphics.Color.parseColor("#F44336"), shadowOf(nm).getNotification("w2", 0).color);
    }

    @Test
    public void remoteMessagePostsChatNotificationTaggedWithWebsite() {
        join(W);
        Bundle bundle = new Bundle();
        // Builds a RemoteMessage from the same keys, so this covers the RemoteMessage overload
        // rather than the Map one.
        data(W, S).forEach(bundle::putString);
        bundle.putString("from", "1234");
        CrispNotificationClient.handleNotification(app, new RemoteMessage(bundle));

        Notification n = only();
        assertEquals("Anna", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", text(n));
        assertEquals(android.graphics.Color.parseColor(COLOR), n.color);
        assertEquals("crisp_sdk_chat_w1", n.getChannelId());
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        // The tap opens a two-intent back stack: the first intent clears the existing task, the
        // second opens ChatActivity with the Crisp extras that isCrispIntent and getSessionId read
        // back.
        assertEquals(2, intents.length);
        assertNotEquals(0, intents[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent chat = intents[1];
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(CrispNotificationClient.isCrispIntent(chat));
        assertEquals(S, CrispNotificationClient.getSessionId(chat));
    }

    @Test
    public void prefixMarksFoldedMessagesOfSameWebsiteOnly() {
        join(W);
        join("w2");
        // Trace: w2 posts first and leaves W untouched; the W call with true posts plain Hello;
        // the next W call replaces tag W id 0 and its text gains the […] line marking an earlier
        // message folded in. Two stay active, one per website.
        CrispNotificationClient.handleNotification(app, data("w2", S));
        CrispNotificationClient.handleNotification(app, data(W, S), true);
        assertEquals("Hello", text(shadowOf(nm).getNotification(W, 0)));
        CrispNotificationClient.handleNotification(app, data(W, S), (TaskStack) null);
        assertEquals("[…]\nHello", text(shadowOf(nm).getNotification(W, 0)));
        assertEquals(2, nm.getActiveNotifications().length);
    }

    @Test
    public void nothingPostedWhenDisabledDeniedOrSessionMissing() {
        join(W);
        // Four silent cases in turn: notifications disabled, permission denied, an unknown session
        // on W and a website never joined; each is logged and nothing is posted.
        shadowOf(nm).setNotificationsEnabled(false);
        CrispNotificationClient.handleNotification(app, data(W, S));
        shadowOf(nm).setNotificationsEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CrispNotificationClient.handleNotification(app, data(W, S));
        assertTrue(logged("Crisp", "Notifications are disabled or permission is denied"));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CrispNotificationClient.handleNotification(app, data(W, "session_other"));
        CrispNotificationClient.handleNotification(app, data("w2", S));
        assertTrue(logged("Crisp", "not found, ignoring"));
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void notifyWhenClosedPutsExtrasOnLastIntentOfStack() {
        join(W);
        // With false the content intent is a single intent that is not ChatActivity, yet it still
        // carries the website extra, which goes on the last intent of the stack.
        CrispNotificationClient.handleNotification(app, data(W, S), false);
        Intent[] intents = shadowOf(only().contentIntent).getSavedIntents();
        assertEquals(1, intents.length);
        assertNotEquals(ChatActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(W, CrispNotificationClient.getWebsite(intents[0]));

        // A new TaskStack with no intents leaves nothing to launch, so the notification is posted
        // without a content intent and a warning is logged.
        CrispNotificationClient.handleNotification(app, data(W, S), new TaskStack(app), false);
        assertNull(only().contentIntent);
        assertTrue(logged("Logger2", "No intents added to TaskStackBuilder"));
    }

    @Test
    public void queriesAnswerFromInputAndSessionStore() {
        Intent intent = crispIntent();
        assertFalse(CrispNotificationClient.isCrispIntent(new Intent()));
        assertTrue(CrispNotificationClient.isCrispNotification(data(W, S)));
        assertFalse(CrispNotificationClient.isCrispNotification(new RemoteMessage(new Bundle())));
        assertEquals(W, CrispNotificationClient.getWebsite(intent));
        assertTrue(CrispNotificationClient.canPostNotifications(app));
        // isSessionExist needs only a stored session, while isCurrentSession also needs Crisp
        // configured for the intent's website.
        assertFalse(CrispNotificationClient.isSessionExist(app, intent));
        join(W);
        assertTrue(CrispNotificationClient.isSessionExist(app, intent));
        assertFalse(CrispNotificationClient.isCurrentSession(app, intent));
        Crisp.configure(app, W);
        assertTrue(CrispNotificationClient.isCurrentSession(app, intent));
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertFalse(CrispNotificationClient.canPostNotifications(app));
    }

    @Test
    public void openChatboxOpensStoredOrCurrentSessionOnly() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing starts for an intent without Crisp extras or before the session is joined.
        assertFalse(CrispNotificationClient.openChatbox(host, new Intent()));
        assertFalse(CrispNotificationClient.openChatbox(host, crispIntent()));
        assertNull(shadowOf(app).getNextStartedActivity());

        SessionStore store = join(W);
        Crisp.configure(app, "w2");
        // Crisp is configured for w2, yet the stored W session still opens and the store switches
        // its website to W; the repeat call then opens it as the current session.
        assertTrue(CrispNotificationClient.openChatbox(host, crispIntent()));
        assertEquals(W, store.getWebsiteId());
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CrispNotificationClient.openChatbox(host, crispIntent()));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tokenReachesCrispOnlyForKnownSession() {
        SessionStore store = SessionStore.getInstance(app);
        CrispNotificationClient.sendTokenToCrisp(app, "t0");
        assertNull(store.getToken());

        join(W);
        Crisp.configure(app, W);
        CrispNotificationClient.requestToken(token -> CrispNotificationClient.sendTokenToCrisp(app, token));
        // Runs the queued main-looper callbacks so the asynchronous token task delivers its result
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(store.getToken());
        assertTrue(logged("Crisp", "FCM registration token fetched"));
    }

    @Test
    public void tokenFailureDeliversNullAndLogsCause() {
        // No active network makes the FCM token fetch fail with SERVICE_NOT_AVAILABLE.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The array is a mutable holder the lambda can write to; the unset start value proves the
        // callback ran and was given null.
        String[] got = {"unset"};
        CrispNotificationClient.requestToken(token -> got[0] = token);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);
        assertTrue(logged("Crisp", "FCM registration token fetch failed (cause: SERVICE_NOT_AVAILABLE)"));
    }
}
