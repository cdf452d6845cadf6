/*
 * Persists chat state as strings in the same preferences file ChannelRegistry uses: one website id
 * and one push token globally, and a session id and theme name per website under prefixed keys.
 * getCurrentSession joins the two levels by reading the configured website first. Writes go
 * through apply, so they land in memory at once and on disk later.
 */
package im.crisp.client.internal.store;

import android.content.Context;
import android.content.SharedPreferences;

import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.theme.ThemeColorHelper.ThemeColor;

/**
 * Configured website, the session joined and the theme its chat settings name per website, and the push token, kept
 * in the app's preferences.
 */
public final class SessionStore {
    private static final String WEBSITE_KEY = "crisp_website_id";
    private static final String SESSION_KEY = "crisp_session_";
    private static final String THEME_KEY = "crisp_theme_";
    private static final String TOKEN_KEY = "crisp_push_token";

    private static SessionStore instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SessionStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SessionStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Same rule as ChannelRegistry: kept on the application context, so passing an activity
        // does not keep it alive.
        if (instance == null || instance.context != app) {
            instance = new SessionStore(app);
        }
        return instance;
    }

    public String getWebsiteId() {
        return prefs.getString(WEBSITE_KEY, null);
    }

    public void setWebsiteId(String websiteId) {
        prefs.edit().putString(WEBSITE_KEY, websiteId).apply();
    }

    /** The session joined for the configured website, or null. */
    public SessionJoinedEvent getCurrentSession() {
        String websiteId = getWebsiteId();
        // Because sessions are kept per website, setWebsiteId switches which session this returns.
        return websiteId == null ? null : getSession(websiteId);
    }

    public SessionJoinedEvent getSession(String websiteId) {
        String sessionId = prefs.getString(SESSION_KEY + websiteId, null);
        // Each call builds a new event, so two reads give equal ids but distinct objects.
        return sessionId == null ? null : new SessionJoinedEvent(sessionId);
    }

    /** Records the session the chat joined for a website. */
    public void joinSession(String websiteId, SessionJoinedEvent session) {
        // A later join for the same website overwrites the previous id.
        prefs.edit().putString(SESSION_KEY + websiteId, session.getSessionId()).apply();
    }

    /** The theme a website's chat settings name; blue, the default, when none is stored. */
    public ThemeColor getThemeColor(String websiteId) {
        // The enum name is stored; a stored string matching no ThemeColor constant makes valueOf
        // throw IllegalArgumentException.
        return ThemeColor.valueOf(prefs.getString(THEME_KEY + websiteId, ThemeColor.BLUE.name()));
    }

    /** Records the theme of a website's chat settings, as the chat receives them on joining. */
    public void setThemeColor(String websiteId, ThemeColor theme) {
        prefs.edit().putString(THEME_KEY + websiteId, theme.name()).apply();
    }

    /** A token can be registered once a current session is known. */
    public boolean isSessionKnown(String token) {
        // A null or empty token gives false before preferences are read; a valid token with a
        // website set but no session joined is still false.
        return token != null && !token.isEmpty() && getCurrentSession() != null;
    }

    public String getToken() {
        return prefs.getString(TOKEN_KEY, null);
    }

    public void setToken(String token) {
        // Kept globally, not per website, so configuring another website keeps the same token.
        prefs.edit().putString(TOKEN_KEY, token).apply();
    }
}
