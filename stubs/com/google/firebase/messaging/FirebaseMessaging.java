package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging: auto-init flag and this install's registration token, kept in
 * preferences; like FCM, fetching a token fails with SERVICE_NOT_AVAILABLE while the device has no network.
 */
public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final SharedPreferences prefs;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Throws IllegalStateException while no default FirebaseApp exists. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_init", enabled).apply();
    }

    public boolean isAutoInitEnabled() {
        // FCM falls back to the manifest's firebase_messaging_auto_init_enabled value before true;
        // this stub ignores the manifest.
        return prefs.getBoolean("auto_init", true);
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        ConnectivityManager cm = app.getApplicationContext().getSystemService(ConnectivityManager.class);
        @SuppressWarnings("deprecation")
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            task.setException(new IOException("SERVICE_NOT_AVAILABLE"));
            return task;
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            // FCM gets the token from its servers; here a random one is made on the device and
            // kept in preferences.
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        task.setResult(token);
        return task;
    }
}
