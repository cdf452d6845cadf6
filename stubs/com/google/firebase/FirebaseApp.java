package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's app registry: one default app, made by initializeApp as Firebase's start-up does. */
public class FirebaseApp {
    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        synchronized (LOCK) {
            // Firebase reads the app's options from resources and returns null when they are
            // absent; this stub always makes the default app.
            if (defaultApp == null) {
                defaultApp = new FirebaseApp(context.getApplicationContext());
            }
            return defaultApp;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Removes this app; getInstance throws again until the next initializeApp. */
    public void delete() {
        synchronized (LOCK) {
            if (defaultApp == this) {
                defaultApp = null;
            }
        }
    }
}
