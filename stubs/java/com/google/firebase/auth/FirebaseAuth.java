// Stand-in for Firebase Auth (obfuscated names: c() current user, t() token task): one per app, starts
// signed out; tokens are random, served later on the main looper, and only to the user still signed in then.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.g_2;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<g_2, FirebaseAuth> INSTANCES = new HashMap<>();
    private final g_2 app;
    private FirebaseUser currentUser;

    private FirebaseAuth(g_2 app) {
        this.app = app;
    }

    /** The default app's instance (key null). */
    public static FirebaseAuth getInstance() {
        return getInstance(null);
    }

    public static synchronized FirebaseAuth getInstance(g_2 app) {
        return INSTANCES.computeIfAbsent(app, FirebaseAuth::new);
    }

    /** getCurrentUser */
    public synchronized FirebaseUser c() {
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

    /** getAccessToken */
    public Task<GetTokenResult> t(FirebaseUser user, boolean forceRefresh) {
        Task<GetTokenResult> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (c() != user) {
                task.setException(new IllegalStateException("user is signed out"));
            } else {
                if (forceRefresh || user.idToken == null) user.idToken = UUID.randomUUID().toString();
                task.setResult(new GetTokenResult(user.idToken));
            }
        });
        return task;
    }
}
