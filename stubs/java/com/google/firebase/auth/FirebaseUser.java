// Stand-in for a signed-in Firebase user (getApp(): its app).
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

public class FirebaseUser {
    private final FirebaseApp app;
    private final String uid;
    private final String phoneNumber;
    String idToken;

    FirebaseUser(FirebaseApp app, String uid, String phoneNumber) {
        this.app = app;
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public FirebaseApp getApp() {
        return app;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
