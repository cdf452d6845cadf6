package im.crisp.client.external;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.store.SessionStore;
import im.crisp.client.internal.theme.ThemeColorHelper;

import java.util.UUID;

/**
 * Stand-in for Crisp's chat screen (the real one needs Crisp's server): opens the website named by the intent's
 * Crisp extras or the configured one, joins its stored session or a new one, records it with the chat settings'
 * theme (the server's default, blue) and shows both.
 */
public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionStore store = SessionStore.getInstance(this);
        String websiteId = getIntent().getStringExtra("website_id");
        if (websiteId != null) {
            Crisp.configure(this, websiteId);
        } else {
            websiteId = store.getWebsiteId();
        }
        if (websiteId == null) {
            Crisp.log(Logger.Level.WARN, "Crisp", "No website configured, closing chat");
            finish();
            return;
        }
        SessionJoinedEvent session = store.getSession(websiteId);
        if (session == null) {
            session = new SessionJoinedEvent("session_" + UUID.randomUUID());
        }
        store.joinSession(websiteId, session);
        store.setThemeColor(websiteId, ThemeColorHelper.ThemeColor.BLUE);
        TextView view = new TextView(this);
        view.setText("Website: " + websiteId + "\nSession: " + session.getSessionId());
        setContentView(view);
    }
}
