// Stand-in for Firebase's FirebaseApp: remembers the application context the messaging stand-in
// works in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Each call makes a new instance and replaces the stored one in this stub, unlike
        // Firebase, where a second call returns the default app already made.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context)");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
