// Stand-in for Firebase Auth (getCurrentUser(), getAccessToken(): a token task): one per app, starts
// signed out; tokens are random, served later on the main looper, and only to the user still signed in then.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> INSTANCES = new HashMap<>();
    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /** The default app's instance (key null). */
    public static FirebaseAuth getInstance() {
        // So getInstance(FirebaseApp.initializeApp(c)) gives another instance with its own user,
        // whereas Firebase returns one instance for both.
        return getInstance(null);
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app, FirebaseAuth::new);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs a phone number in as a new user (tests sign in this way). */
    public synchronized FirebaseUser signIn(String phoneNumber) {
        currentUser = new FirebaseUser(app, UUID.randomUUID().toString(), phoneNumber);
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<GetTokenResult> getAccessToken(FirebaseUser user, boolean forceRefresh) {
        Task<GetTokenResult> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getCurrentUser() != user) {
                task.setException(new IllegalStateException("user is signed out"));
            } else {
                if (forceRefresh || user.idToken == null) user.idToken = UUID.randomUUID().toString();
                task.setResult(new GetTokenResult(user.idToken));
            }
        });
        return task;
    }
}
