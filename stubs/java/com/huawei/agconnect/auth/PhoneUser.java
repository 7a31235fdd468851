// Stand-in for Huawei AGConnect's phone account request: the number and the code sent to it.
package com.huawei.agconnect.auth;

public class PhoneUser {
    final String countryCode;
    final String phoneNumber;
    final String verifyCode;

    public PhoneUser(String countryCode, String phoneNumber, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.verifyCode = verifyCode;
    }
}
