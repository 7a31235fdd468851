// Stand-in for Huawei AGConnect's token result: the token and how many seconds it lasts.
package com.huawei.agconnect.auth;

public class TokenResult {
    private final String token;
    private final long expirePeriod;

    TokenResult(String token, long expirePeriod) {
        this.token = token;
        this.expirePeriod = expirePeriod;
    }

    public String getToken() {
        return token;
    }

    public long getExpirePeriod() {
        return expirePeriod;
    }
}
