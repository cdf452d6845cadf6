package im.crisp.client.external.notification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import common.ErrorReporter;

import compat.ChannelHelper;
import compat.NotificationBuilder;
import compat.NotificationManagerCompat;
import compat.SideChannelEntry;
import compat.SideChannelManager;
import compat.TaskStack;

import im.crisp.client.R;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.store.ChannelRegistry;
import im.crisp.client.internal.store.SessionStore;
import im.crisp.client.internal.theme.ThemeColorHelper;
import im.crisp.client.internal.utils.PermissionChecker;
import im.crisp.client.internal.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Provides utilities to handle and display notifications related to Crisp in your application.
 * <p>
 * Responsibilities include:
 * <ul>
 *     <li>Displaying incoming push notifications from Crisp via {@link #handleNotification(Context, Map)} or variants.</li>
 *     <li>Launching or resuming the {@link ChatActivity} via {@link #openChatbox(Context, Intent)}.</li>
 *     <li>Providing utility methods to manage or query notification channels and permissions.</li>
 *     <li>Requesting and managing the Firebase Cloud Messaging (FCM) token via {@link #requestToken(TokenCallback)}.</li>
 * </ul>
 *
 * <p>Typically, you'll integrate this class in your FirebaseMessagingService or in your notification-handling
 * logic to route Crisp-specific messages to the appropriate Activity.
 */
public final class CrispNotificationClient {
    /**
     * Callback interface for receiving the FCM token result.
     */
    public interface TokenCallback {
        /**
         * Called when the FCM token has been retrieved or has failed.
         *
         * @param token
         *      The FCM token string if successful, or null if an error occurred.
         */
        void onToken(String token);
    }

    /**
     * Enum representing the states of the notification permission flow.
     */
    public enum PermissionStatus {
        NONE, ASKED, REPLIED
    }


    // ------------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------------
    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";
    private static final String WEBSITE_ID_KEY = "website_id";
    private static final String SESSION_ID_KEY = "session_id";
    private static final String SENDER_KEY = "sender";
    private static final String CRISP_SENDER_VALUE = "crisp";

    private static final String ICON_META_DATA_KEY = "com.google.firebase.messaging.default_notification_icon";
    private static final String COLOR_META_DATA_KEY = "com.google.firebase.messaging.default_notification_color";
    private static final int NOTIFICATION_NUMBER = 1;


    // ------------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------------

    /**
     * Checks if Firebase is configured in the application.
     * If the Firebase setup is absent, an exception is caught
     * and notifications will be considered disabled.
     *
     * @return {@code true} if Firebase is available and initialized, {@code false} otherwise.
     */
    public static boolean isFirebaseConfigured() {
        try {
            // Attempt to get the default FirebaseApp instance; if absent, an IllegalStateException is thrown.
            FirebaseApp.getInstance();
            return true;
        } catch (IllegalStateException e) {
            Crisp.log(Logger.Level.WARN, "Crisp", "Firebase is not configured, notifications are disabled.");
            return false;
        }
    }

    /**
     * Enables FCM auto-initialization and creates the notification channel for a given Crisp website.
     * If the channel already exists in the registry, channel creation is skipped.
     *
     * @param context
     *      The {@link Context} used to create or reference
     *      the notification channel.
     * @param websiteId
     *      The identifier of the Crisp website. This is used both
     *      to create a unique channel ID and to track whether the channel
     *      of this website has been created.
     * @param websiteName
     *      A user-friendly website name that appears in
     *      system notification settings.
     */
    public static void initialize(Context context, String websiteId, String websiteName) {
        Crisp.log(Logger.Level.INFO, "Crisp", "FCM init");

        // FirebaseMessaging.getInstance throws when no default FirebaseApp exists.
        // isFirebaseConfigured can be checked first.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();

        //  Ensuring auto-initialization is turned on
        messaging.setAutoInitEnabled(true);
        // Channel creation is skipped below API 26 and when the registry already holds this
        // website.
        createChannel(context, websiteId, websiteName);
    }

    /**
     * Handles an incoming FCM remote message from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the message data, checks the
     * session validity, and then displays a notification.
     * <br/><br/>
     * If the session is not found locally, the notification is not displayed.
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param message
     *      The {@link RemoteMessage} containing Crisp-related data keys.
     */
    public static void handleNotification(Context context, RemoteMessage message) {
        handleNotification(context, message, null);
    }

    /**
     * Handles an incoming FCM remote message from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the message data, checks the
     * session validity, and then displays a notification.
     * <br/><br/>
     * If the session is not found locally, the notification is not displayed.
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param message
     *      The {@link RemoteMessage} containing Crisp-related data keys.
     * @param taskStack
     *      An optional {@link TaskStack} defining custom deep link navigation. If {@code null},
     *      a task stack starting from the app's launch intent is used.
     */
    public static void handleNotification(@NonNull Context context, @NonNull RemoteMessage message, @Nullable TaskStack taskStack) {
        // notifyWhenOpen defaults to true, so ChatActivity is pushed on top of the stack.
        handleNotification(context, message, taskStack, true);
    }

    /**
     * Handles an incoming FCM remote message from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the message data, checks the
     * session validity, and then displays a notification.
     * <br/><br/>
     * If the session is not found locally, the notification is not displayed.
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param message
     *      The {@link RemoteMessage} containing Crisp-related data keys.
     * @param notifyWhenOpen
     *      If true, an intent opening {@link ChatActivity} is added on top of the task stack. If false,
     *           the Crisp extras are put on the last intent of the task stack.
     */
    public static void handleNotification(@NonNull Context context, @NonNull RemoteMessage message, boolean notifyWhenOpen) {
        handleNotification(context, message, null, notifyWhenOpen);
    }

    /**
     * Handles an incoming FCM remote message from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the message data, checks the
     * session validity, and then displays a notification.
     * <br/><br/>
     * If the session is not found locally, the notification is not displayed.
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param message
     *      The {@link RemoteMessage} containing Crisp-related data keys.
     * @param taskStack
     *      An optional {@link TaskStack} defining custom deep link navigation. If {@code null},
     *      a task stack starting from the app's launch intent is used.
     * @param notifyWhenOpen
     *      If true, an intent opening {@link ChatActivity} is added on top of the task stack. If false,
     *           the Crisp extras are put on the last intent of the task stack.
     */
    public static void handleNotification(@NonNull Context context, @NonNull RemoteMessage message, @Nullable TaskStack taskStack, boolean notifyWhenOpen) {
        // Only the message's data map is read. Its notification fields are ignored.
        handleNotification(context, message.getData(), taskStack, notifyWhenOpen);
    }

    /**
     * Handles an incoming data payload from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the data keys, validates the session,
     * and shows a notification (if the session is found locally).
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param data
     *      The data map from the FCM message containing Crisp-related keys.
     */
    public static void handleNotification(@NonNull Context context, @NonNull Map<String, String> data) {
        handleNotification(context, data, null);
    }

    /**
     * Handles an incoming data payload from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the data keys, validates the session,
     * and shows a notification (if the session is found locally).
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param data
     *      The data map from the FCM message containing Crisp-related keys.
     * @param taskStack
     *      An optional {@link TaskStack} defining custom deep link navigation. If {@code null},
     *      a task stack starting from the app's launch intent is used.
     */
    public static void handleNotification(@NonNull Context context, @NonNull Map<String, String> data, @Nullable TaskStack taskStack) {
        handleNotification(context, data, taskStack, true);
    }

    /**
     * Handles an incoming data payload from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the data keys, validates the session,
     * and shows a notification (if the session is found locally).
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param data
     *      The data map from the FCM message containing Crisp-related keys.
     * @param notifyWhenOpen
     *      If true, an intent opening {@link ChatActivity} is added on top of the task stack. If false,
     *           the Crisp extras are put on the last intent of the task stack.
     */
    public static void handleNotification(@NonNull Context context, @NonNull Map<String, String> data, boolean notifyWhenOpen) {
        handleNotification(context, data, null, notifyWhenOpen);
    }

    /**
     * Handles an incoming data payload from Crisp.
     * <p>
     * This method extracts the title, body, website ID, and session ID from the data keys, validates the session,
     * and shows a notification (if the session is found locally).
     *
     * @param context
     *      The {@link Context} in which to display the notification. Typically the service or activity
     *      handling the message.
     * @param data
     *      The data map from the FCM message containing Crisp-related keys.
     * @param taskStack
     *      An optional {@link TaskStack} defining custom deep link navigation. If {@code null},
     *      a task stack starting from the app's launch intent is used.
     * @param notifyWhenOpen
     *      If true, an intent opening {@link ChatActivity} is added on top of the task stack. If false,
     *           the Crisp extras are put on the last intent of the task stack.
     */
    @SuppressLint("MissingPermission")
    public static void handleNotification(@NonNull Context context, @NonNull Map<String, String> data, @Nullable TaskStack taskStack, boolean notifyWhenOpen) {
        NotificationManagerCompat notificationCompat = new NotificationManagerCompat(context);

        // 1) If notifications are fully disabled or not granted for Android 13+, skip.
        if (!notificationCompat.notificationManager.areNotificationsEnabled() || !canPostNotifications(context)) {
            Crisp.log(Logger.Level.WARN, "Crisp", "Notifications are disabled or permission is denied");
            return;
        }

        // 2) Extract title, body, website ID, and session ID from the payload.
        String title = data.get(TITLE_KEY);
        String text = data.get(BODY_KEY);
        String websiteId = data.get(WEBSITE_ID_KEY);
        String sessionId = data.get(SESSION_ID_KEY);

        // 3) Check if a session is stored locally; skip if mismatch or not found.
        if (!isSessionStored(context, websiteId, sessionId)) {
            // IDs appear in this log only at DEBUG level or more verbose.
            Crisp.log(Logger.Level.WARN, "Crisp", "Notification session " + (Crisp.getLogger().isAtLeast(Logger.Level.DEBUG) ? sessionId + " (website: " + websiteId + ") " : "") + "not found, ignoring...");
            return;
        }

        // 4) Prepare data needed for building the notification.
        String channelId = context.getString(R.string.crisp_sdk_notification_channel_id, websiteId);
        final int smallIcon = getNotificationIcon(context);
        final int color = getNotificationColor(context, websiteId);

        // If there's already a notification for this website, prepend "[…]".
        text = (hasActiveNotification(context, websiteId) ? "[…]\n" : "") + text;

        // 5) Build the notification.
        NotificationBuilder builder = new NotificationBuilder(context, channelId);
        builder.notification.icon = smallIcon;
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
        builder.contentText = NotificationBuilder.limitCharSequenceLength(text);
        // The timestamp is the moment the message is handled, not when it was sent.
        builder.notification.when = new Date().getTime();
        builder.autoCancel = true;
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        // Notification.CATEGORY_MESSAGE requires API level 21
        builder.category = Notification.CATEGORY_MESSAGE;
        builder.contentIntent = createPendingIntent(context, taskStack, notifyWhenOpen, websiteId, sessionId);

        // 6) Configure notification styling (color, lights, sound, etc.).
        builder.color = color;
        // The LED blinks in the accent color, 500 ms on and 2000 ms off. Like the sound fields
        // below, this takes effect only before API 26, where the channel's settings apply instead.
        builder.notification.ledARGB = color;
        builder.notification.ledOnMS = 500;
        builder.notification.ledOffMS = 2000;
        builder.notification.flags = (builder.notification.flags & ~Notification.FLAG_SHOW_LIGHTS) | Notification.FLAG_SHOW_LIGHTS;
        // The badge number is always this constant, not a count of unread messages.
        builder.number = NOTIFICATION_NUMBER;
        // Notification.VISIBILITY_PRIVATE requires API level 21
        builder.visibility = Notification.VISIBILITY_PRIVATE;

        // 7) Set up sound.
        Uri soundUri = getSoundUri(context);
        builder.notification.sound = soundUri;
        //noinspection deprecation
        builder.notification.audioStreamType = Notification.STREAM_DEFAULT;
        builder.notification.audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        builder.notification.defaults = Notification.DEFAULT_VIBRATE;
        builder.notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // 8) Build the final Notification object and display it.
        Notification notification = builder.build();

        Bundle extras = notification.extras;
        // The side-channel path is taken only when the built notification's extras carry this
        // flag. Otherwise the notification is posted directly.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            // Post the notification to the side channel
            SideChannelEntry entry = new SideChannelEntry(context.getPackageName(), websiteId, notification);
            // The manager is a shared static created lazily. The lock makes concurrent calls build
            // only one, and it is given the application context so a short-lived service or
            // activity context is not held.
            synchronized (NotificationManagerCompat.sideChannelLock) {
                if (NotificationManagerCompat.sideChannelManager == null) {
                    NotificationManagerCompat.sideChannelManager = new SideChannelManager(context.getApplicationContext());
                }
                NotificationManagerCompat.sideChannelManager.handler.obtainMessage(0, entry).sendToTarget();
            }
            // Once the notification is handed to the side channel, any copy posted directly under
            // the same tag and id is cancelled so it does not show twice.
            notificationCompat.notificationManager.cancel(websiteId, 0);

        } else {
            // Every notification for a website is posted with the website ID as tag and 0 as id,
            // so a new message replaces the previous one for that website instead of stacking. The
            // "[…]" prefix is what signals that earlier messages were folded into this one.
            notificationCompat.notificationManager.notify(websiteId, 0, notification);
        }
    }

    /**
     * Determines if the given Intent is a Crisp intent (i.e., contains Crisp "sender" data).
     * This helps identify deep links or intents originating from Crisp push notifications.
     *
     * @param intent
     *      The intent to check.
     *
     * @return {@code true} if the intent indicates the sender is Crisp, {@code false} otherwise.
     */
    public static boolean isCrispIntent(Intent intent) {
        String sender = intent.getStringExtra(SENDER_KEY);
        // Calling equals on the constant returns false for a missing extra instead of throwing.
        return CRISP_SENDER_VALUE.equals(sender);
    }

    /**
     * Checks if the given {@link RemoteMessage} contains the expected Crisp sender information.
     *
     * @param message
     *      The {@code RemoteMessage} to inspect.
     *
     * @return {@code true} if this message is recognized as a Crisp notification, {@code false} otherwise.
     */
    public static boolean isCrispNotification(RemoteMessage message) {
        return isCrispNotification(message.getData());
    }

    /**
     * Checks if the given {@link Map} contains the expected Crisp sender information.
     *
     * @param data
     *      A map of data.
     *
     * @return {@code true} if this message is recognized as a Crisp notification, {@code false} otherwise.
     */
    public static boolean isCrispNotification(Map<String,String> data) {
        // A missing sender key gives null, which the constant-first equals turns into false.
        String sender = data.get(SENDER_KEY);
        return CRISP_SENDER_VALUE.equals(sender);
    }


    /**
     * Determines whether the user currently has notification permission (required for Android 13+).
     *
     * @return {@code true} if notifications can be posted, {@code false} otherwise.
     */
    public static boolean canPostNotifications(@NonNull Context context) {
        // Check if runtime permission is needed (Android 13+) or if it's already granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || PermissionChecker.getInstance().hasPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Retrieves the Crisp website ID from an intent, typically found in push notifications.
     *
     * @param intent
     *      The intent that possibly contains the "website_id" extra.
     *
     * @return The Crisp website ID, or null if not present.
     */
    public static String getWebsite(Intent intent) {
        return intent.getStringExtra(WEBSITE_ID_KEY);
    }

    /**
     * Retrieves the Crisp session ID from an intent, typically found in push notifications.
     *
     * @param intent
     *      The intent that possibly contains the "session_id" extra.
     *
     * @return The Crisp session ID, or null if not present.
     */
    public static String getSessionId(Intent intent) {
        return intent.getStringExtra(SESSION_ID_KEY);
    }

    /**
     * Checks whether a notification intent refers to the currently active Crisp session.
     *
     * @param context
     *      The context used to retrieve the currently stored session.
     * @param intent
     *      The intent containing Crisp website and session identifiers.
     *
     * @return {@code true} if it matches the currently active session, {@code false} otherwise.
     */
    public static boolean isCurrentSession(@NonNull Context context, @NonNull Intent intent) {
        return isCurrentSessionMatch(context, getWebsite(intent), getSessionId(intent));
    }

    /**
     * Determines if a session specified in a notification intent is known to the Crisp SDK.
     *
     * @param context
     *      The context used to retrieve session data.
     * @param intent
     *      The intent containing Crisp website and session identifiers.
     *
     * @return {@code true} if the session is stored and recognized, {@code false} otherwise.
     */
    public static boolean isSessionExist(@NonNull Context context, @NonNull Intent intent) {
        return isSessionStored(context, getWebsite(intent), getSessionId(intent));
    }

    /**
     * Starts the {@link ChatActivity} if the provided intent references a Crisp session
     * that either is already active or is stored locally.
     *
     * @param context
     *      The context to start the {@link ChatActivity} if needed.
     * @param intent
     *      The intent containing Crisp session data (e.g., originating from a push notification).
     *
     * @return {@code true} if the activity was successfully launched, {@code false} otherwise.
     */
    public static boolean openChatbox(Context context, Intent intent) {
        if (!isCrispIntent(intent)) {
            Crisp.log(Logger.Level.WARN, "Crisp", "Intent is not a Crisp one, abort chatbox opening...");
            return false;
        }

        String websiteId = getWebsite(intent);
        String sessionId = getSessionId(intent);
        boolean isDebug = Crisp.getLogger().isAtLeast(Logger.Level.DEBUG);
        // The label is built only when both IDs are present, and it is logged only at DEBUG level
        // or more verbose.
        String sessionLabel = (websiteId != null && sessionId != null) ? sessionId + " (website: " + websiteId + ") " : null;
        boolean isCurrentSession = isCurrentSessionMatch(context, websiteId, sessionId);

        if (isCurrentSession) {
            Crisp.log(Logger.Level.INFO, "Crisp", "Session " + (isDebug ? sessionLabel : "") + "is current, opening chatbox...");
            // The current session is already loaded, so ChatActivity starts without reconfiguring
            // and without extras.
            context.startActivity(new Intent(context, ChatActivity.class));
            return true;
        } else if (isSessionStored(context, websiteId, sessionId)) {
            Crisp.log(Logger.Level.INFO, "Crisp", "Session " + (isDebug ? sessionLabel : "") + "exists, switching website and opening chatbox...");
            // The session is stored but not current, so the SDK is configured for its website
            // before the chat opens.
            Crisp.configure(context, websiteId);
            context.startActivity(new Intent(context, ChatActivity.class));
            return true;
        } else {
            Crisp.log(Logger.Level.WARN, "Crisp", "Session " + (isDebug ? sessionLabel : "") + "not found, abort chatbox opening...");
            return false;
        }
    }

    /**
     * Submits the FCM token to the Crisp SDK, if the session store reports it as known.
     *
     * @param context
     *      The context that will be used to retrieve session data.
     * @param token
     *      The FCM token.
     */
    public static void sendTokenToCrisp(Context context, String token) {
        // The token is forwarded only when SessionStore.isSessionKnown accepts it. Otherwise
        // nothing is sent and nothing is logged.
        if (SessionStore.getInstance(context).isSessionKnown(token)) {
            Crisp.sendToken(context, token);
        }
    }

    /**
     * Requests the Firebase Cloud Messaging (FCM) token and delivers it asynchronously
     * via the given {@link TokenCallback}.
     *
     * @param callback
     *      The callback to invoke once the token is retrieved
     *      or fails.
     */
    public static void requestToken(@NonNull final TokenCallback callback) {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> handleTokenResult(callback, task));
    }


    // ------------------------------------------------------------------------------
    // Private Helper Methods
    // ------------------------------------------------------------------------------

    /**
     * Checks if there is at least one active notification tagged with the given ID.
     * This is used to decide whether the prefix "[…]" will be added.
     *
     * @param context
     *      The {@link Context} to access the {@link NotificationManagerCompat}.
     * @param websiteId
     *      The tag (the website ID) that each new notification is posted with.
     *
     * @return {@code true} if there's at least one active notification for the given ID,
     *         {@code false} otherwise.
     */
    private static boolean hasActiveNotification(Context context, String websiteId) {
        NotificationManagerCompat notificationCompat = new NotificationManagerCompat(context);
        StatusBarNotification[] activeNotifications = notificationCompat.notificationManager.getActiveNotifications();
        // A null array from getActiveNotifications becomes an empty list, and the method then
        // returns false.
        List<StatusBarNotification> notifications = (activeNotifications == null ? new ArrayList<>() : Arrays.asList(activeNotifications));

        // Check if any existing notification has the same tag (the website ID).
        // Return immediately upon the first match.
        for (StatusBarNotification activeNotification : notifications) {
            // Calling equals on the ID keeps a null tag from throwing. The ID itself must be
            // non-null.
            if (websiteId.equals(activeNotification.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the notification channel for a given website ID, unless it was already created.
     * For API level >= 26 (Oreo), notification channels are mandatory, so this
     * also records the channel in the {@link ChannelRegistry}.
     *
     * @param context
     *      The {@link Context} used to create or reference the notification channel.
     * @param websiteId
     *      The website identifier, used to generate a unique channel ID
     *      and to track channel creation.
     * @param websiteName
     *      A user-friendly website name that appears in
     *      system notification settings.
     */
    private static void createChannel(Context context, String websiteId, String websiteName) {
        // Notification Channels are only needed/available on Android Oreo (API 26) and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 nothing is created or recorded, so the registry stays empty on those
            // devices.
            return;
        }

        ChannelRegistry registry = ChannelRegistry.getInstance(context);
        // The registry count is a created-once marker per website, so channel setup runs only on
        // the first initialize. Later edits to the sound or light color do not reach websites
        // already recorded.
        if (registry.getCount(websiteId) < 1) {
            NotificationManagerCompat notificationCompat = new NotificationManagerCompat(context);
            NotificationChannel notificationChannel =
                    new NotificationChannel(context.getString(R.string.crisp_sdk_notification_channel_id, websiteId), context.getString(R.string.crisp_sdk_notification_channel_name, websiteName), NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            // Set custom sound for Android Oreo or higher.
            Uri soundUri = getSoundUri(context);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Channel sound and attributes must be set before the channel is created. After
            // creation the system keeps its own settings for that channel.
            notificationChannel.setSound(soundUri, audioAttributes);

            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setLightColor(getNotificationColor(context, websiteId));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelHelper.createNotificationChannel(notificationCompat.notificationManager, notificationChannel);
            }

            boolean isDebug = Crisp.getLogger().isAtLeast(Logger.Level.DEBUG);
            Crisp.log(Logger.Level.INFO, "Crisp", "Notification channel created for website" + (isDebug ? " " + websiteId : ""));

            // The marker is recorded only after the channel is created, so if any step above
            // throws, the next initialize retries.
            registry.setCount(websiteId, 1);
        }
    }

    /**
     * Creates a {@link TaskStack} from the app's launcher intent. Returns null if
     * the launcher intent cannot be found.
     *
     * @param context
     *      The {@link Context} used to query the package manager.
     *
     * @return The {@link TaskStack} or null if no launcher intent was found.
     */
    @Nullable
    private static TaskStack createTaskStack(Context context) {
        TaskStack taskStack = new TaskStack(context);

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the app has no launcher activity. The
        // notification is then built with a null content intent, and tapping it opens nothing.
        if (launcher != null) {
            taskStack.intents.add(launcher);
            return taskStack;
        }
        return null;
    }

    /**
     * Creates a {@link PendingIntent} to be used by the notification. If no {@link TaskStack}
     * is given, it creates one from the app's launcher intent. Then it either adds the
     * Crisp-specific intent (pointing to {@link ChatActivity}) or puts the Crisp extras
     * on the last intent of the stack.
     *
     * @param context
     *      The context to interact with the Android system.
     * @param taskStack
     *      A custom stack of intents if you need a more complex navigation flow.
     * @param notifyWhenOpen
     *      If true, an intent opening {@link ChatActivity} is added on top of the task stack. If false,
     *           the Crisp extras are put on the last intent of the task stack.
     * @param websiteId
     *      The Crisp website ID from our payload.
     * @param sessionId
     *      The Crisp session ID from our payload.
     *
     * @return A {@link PendingIntent} or null if no intent is available.
     */
    @Nullable
    private static PendingIntent createPendingIntent(Context context, @Nullable TaskStack taskStack, boolean notifyWhenOpen, String websiteId, String sessionId) {
        if (taskStack == null) {
            taskStack = createTaskStack(context);
        }
        if (taskStack != null) {
            // This is the TaskStack's own list, so the chat intent or the extras are added to the
            // caller's stack. Passing the same TaskStack again adds one more ChatActivity intent
            // each time.
            ArrayList<Intent> intents = taskStack.intents;
            if (notifyWhenOpen) {
                intents.add(buildChatIntent(context, websiteId, sessionId));
            } else {
                // With notifyWhenOpen false and an empty stack, no extras are added. The
                // empty-stack check below then reports an error and returns null.
                int count = intents.size();
                Intent intent = (count > 0) ?
                        intents.get(count - 1) : null;

                if (intent != null)
                    putCrispExtras(intent, websiteId, sessionId);
            }
        }
        if (taskStack != null) {
            if (!taskStack.intents.isEmpty()) {
                // Convert the ArrayList to an array for the PendingIntent
                Intent[] allIntents = taskStack.intents.toArray(new Intent[0]);
                // The first intent starts a new, cleared task on top of the home screen.
                allIntents[0] = new Intent(allIntents[0]).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME
                );

                // The request code differs per website and session, so each notification keeps
                // its own PendingIntent and opens its own target; FLAG_UPDATE_CURRENT refreshes
                // the extras of the same target. FLAG_IMMUTABLE stops the intents from being
                // filled in by the sender.
                return PendingIntent.getActivities(
                        taskStack.context,
                        Objects.hash(websiteId, sessionId),
                        allIntents,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT,
                        null
                );
            }
            ErrorReporter.reportError("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        return null;
    }

    /**
     * Inserts Crisp-specific keys such as the sender, website ID, and session ID
     * into the provided intent.
     *
     * @param intent
     *      The intent to be augmented.
     * @param websiteId
     *      The Crisp website ID.
     * @param sessionId
     *      The Crisp session ID.
     */
    private static void putCrispExtras(Intent intent, String websiteId, String sessionId) {
        intent.putExtra(SENDER_KEY, CRISP_SENDER_VALUE);
        intent.putExtra(WEBSITE_ID_KEY, websiteId);
        intent.putExtra(SESSION_ID_KEY, sessionId);
    }

    /**
     * Builds a {@link ChatActivity} {@link Intent}, setting the clear-top and single-top flags
     * so it can be relaunched or reused if needed.
     *
     * @param context
     *      The {@link Context} for creating the intent.
     * @param websiteId
     *      The Crisp website ID to be passed to ChatActivity.
     * @param sessionId
     *      The Crisp session ID to be passed to ChatActivity.
     *
     * @return The created {@link Intent}.
     */
    private static Intent buildChatIntent(Context context, String websiteId, String sessionId) {
        Intent intent = new Intent(context, ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to a running ChatActivity through onNewIntent
        // instead of stacking a second instance above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        putCrispExtras(intent, websiteId, sessionId);
        return intent;
    }

    /**
     * Compares the provided Crisp website/session IDs with the current active session
     * (if any) stored by the SDK.
     *
     * @param context
     *      The context for retrieving the session store.
     * @param targetWebsiteId
     *      The website ID to check.
     * @param targetSessionId
     *      The session ID to match.
     *
     * @return {@code true} if the IDs match the currently active session,
     *         {@code false} otherwise.
     */
    private static boolean isCurrentSessionMatch(@NonNull Context context, String targetWebsiteId, String targetSessionId) {
        SessionStore sessionStore = SessionStore.getInstance(context);
        String currentWebsiteId = sessionStore.getWebsiteId();
        SessionJoinedEvent session = sessionStore.getCurrentSession();
        String currentSessionId = (session != null ? session.getSessionId() : null);

        // Both IDs must match the store. Because null equals null here, a target with no session
        // ID matches when there is no current session for the same website.
        return Objects.equals(targetWebsiteId, currentWebsiteId)
                && Objects.equals(targetSessionId, currentSessionId);
    }

    /**
     * Checks if a session is stored in the Crisp {@link SessionStore} for the specified
     * website and session ID.
     *
     * @param context
     *      The context used to access the session store.
     * @param websiteId
     *      The website ID to look up.
     * @param sessionId
     *      The session ID to find within that website.
     *
     * @return {@code true} if the session is stored locally, {@code false} otherwise.
     */
    private static boolean isSessionStored(@NonNull Context context, String websiteId, String sessionId) {
        // A missing website_id always fails the check. handleNotification and openChatbox rely on
        // this to stop before using the ID.
        if (websiteId == null) return false;

        SessionJoinedEvent session = SessionStore.getInstance(context).getSession(websiteId);
        String storedSessionId = (session != null ? session.getSessionId() : null);
        // Objects.equals treats two nulls as equal, so a payload without session_id matches when
        // getSession returns null for that website.
        return Objects.equals(sessionId, storedSessionId);
    }

    /**
     * Retrieves the appropriate notification icon, checking meta-data keys and falling back
     * to a default icon if none is found.
     *
     * @param context
     *      The context used to look up the meta-data.
     *
     * @return The resource ID for the notification icon.
     */

    private static int getNotificationIcon(Context context) {
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            // An app that sets Firebase's default notification icon meta-data overrides the SDK's
            // bundled icon. The bundled icon is also the default when the key is missing.
            return metaData.getInt(ICON_META_DATA_KEY, R.drawable.crisp_sdk_notification_icon);
        }

        return R.drawable.crisp_sdk_notification_icon;
    }

    /**
     * Retrieves the notification color, checking meta-data or theme color as fallback.
     *
     * @param context
     *      The {@link Context} for accessing resources/meta-data.
     * @param websiteId
     *      The Crisp website identifier, used to query the theme color.
     *
     * @return The final {@code int} color value.
     */
    private static int getNotificationColor(Context context, String websiteId) {
        // 0 means the color meta-data is absent. A non-zero value is a color resource ID, resolved
        // through getColor rather than used as a color.
        int colorResId = 0;
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            colorResId = metaData.getInt(COLOR_META_DATA_KEY, 0);
        }

        if (colorResId != 0) {
            return context.getResources().getColor(colorResId);
        }

        // Without the app's meta-data, the color comes from the website's theme, so each website
        // can have its own accent and light color.
        return ThemeColorHelper.INSTANCE.getThemeColor(context, websiteId).getRegular(context, websiteId);
    }

    /**
     * Obtains the custom sound {@link Uri} for the Crisp notifications.
     *
     * @param context
     *      The context used to build the resource string.
     *
     * @return The {@link Uri} pointing to the custom notification sound.
     */
    private static Uri getSoundUri(Context context) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + context.getApplicationContext().getPackageName()
                        + "/" + ResourceHelper.resolveResource(context, "crisp_chat_message_receive"));
    }

    /**
     * Retrieves the {@link Bundle} of meta-data (like icon or color references) from
     * the application info.
     *
     * @param context
     *      The context used to access {@link PackageManager}.
     *
     * @return The {@link Bundle} of meta-data, or null if not found.
     */
    private static Bundle getMetaData(@NonNull Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. Callers treat that like a
            // missing key.
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // null is the fallback that both icon and color lookups already handle.
            return null;
        }
    }

    // ------------------------------------------------------------------------------
    // handleTokenResult Methods
    // ------------------------------------------------------------------------------
    private static void handleTokenResult(@NonNull TokenCallback callback,
                                          @NonNull Task<String> task) {
        String cause = null;
        String token = null;
        // Only a successful task with a non-null token takes this path. The callback is then
        // called once and the method returns.
        if (task.isSuccessful()) {
            token = task.getResult();
            if (token != null) {
                boolean isDebug = Crisp.getLogger().isAtLeast(Logger.Level.DEBUG);
                Crisp.log(Logger.Level.INFO, "Crisp", "FCM registration token fetched" + (isDebug ? " " + token : ""));
                callback.onToken(token);
                return;
            }
        }
        // getException is null when the task succeeded with a null token, so the log then carries
        // no cause.
        Throwable throwable = task.getException();
        if (throwable != null) {
            cause = throwable.getLocalizedMessage();
        }
        Crisp.log(Logger.Level.WARN, "Crisp", "FCM registration token fetch failed" + (cause != null ? " (cause: " + cause + ")" : ""));
        // Reached on failure or on a successful null result, so token is always null here, as
        // TokenCallback documents.
        callback.onToken(token);
    }
}
