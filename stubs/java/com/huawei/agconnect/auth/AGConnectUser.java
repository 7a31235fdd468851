// Stand-in for Huawei AGConnect's signed-in user: its tokens are random and go only to the signed-in user.
package com.huawei.agconnect.auth;

import d.c.b.a.f_2;
import java.util.UUID;

public class AGConnectUser {
    private final String uid;
    private final String phone;
    private String token;

    AGConnectUser(String uid, String phone) {
        this.uid = uid;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public f_2<TokenResult> getToken(boolean forceRefresh) {
        f_2<TokenResult> task = new f_2<>();
        if (AGConnectAuth.getInstance().getCurrentUser() != this) {
            task.setException(new IllegalStateException("user is signed out"));
        } else {
            if (forceRefresh || token == null) token = UUID.randomUUID().toString();
            task.setResult(new TokenResult(token, 3600));
        }
        return task;
    }
}
