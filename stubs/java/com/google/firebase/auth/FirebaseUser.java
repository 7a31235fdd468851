// Stand-in for a signed-in Firebase user (obfuscated t0(): its app).
package com.google.firebase.auth;

import com.google.firebase.g_2;

public class FirebaseUser {
    private final g_2 app;
    private final String uid;
    private final String phoneNumber;
    String idToken;

    FirebaseUser(g_2 app, String uid, String phoneNumber) {
        this.app = app;
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public g_2 t0() {
        return app;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
