// Stand-in for Huawei AGConnect's signed-in user: its tokens are random and go only to the signed-in user.
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;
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

    public Task<TokenResult> getToken(boolean forceRefresh) {
        Task<TokenResult> task = new Task<>();
        if (AGConnectAuth.getInstance().getCurrentUser() != this) {
            task.setException(new IllegalStateException("user is signed out"));
        } else {
            if (forceRefresh || token == null) token = UUID.randomUUID().toString();
            // The token here never expires, whatever period is reported.
            task.setResult(new TokenResult(token, 3600));
        }
        return task;
    }
}
