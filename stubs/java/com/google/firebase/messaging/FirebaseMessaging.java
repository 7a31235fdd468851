// Stand-in for Firebase Cloud Messaging's FirebaseMessaging:
// getInstance(), getToken(). The token is made here once (random) and kept.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        // Kept only in memory, so each process gets a new token, whereas Firebase keeps it across
        // restarts.
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            token = sb.toString();
        }
        Task<String> task = new Task<>();
        task.setResult(token);
        return task;
    }
}
