// Stand-in for Huawei AGConnect Auth: sends random phone codes (its outbox stands for the SMS) and
// creates, and signs in, the user whose code matches the one sent. Starts signed out.
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    private final Map<String, String> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private AGConnectUser currentUser;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber) {
        Task<VerifyCodeResult> task = new Task<>();
        if (countryCode.isEmpty() || phoneNumber.isEmpty()) {
            task.setException(new IllegalArgumentException("country code and phone number are required"));
        } else {
            outbox.put(countryCode + " " + phoneNumber, String.format("%06d", random.nextInt(1_000_000)));
            // The interval and validity are reported but never enforced here: a code stays usable
            // until it is used, and requests are never throttled.
            task.setResult(new VerifyCodeResult("30", "300"));
        }
        return task;
    }

    public synchronized Task<SignInResult> createUser(PhoneUser user) {
        Task<SignInResult> task = new Task<>();
        String key = user.countryCode + " " + user.phoneNumber;
        if (user.verifyCode == null || !user.verifyCode.equals(outbox.get(key))) {
            task.setException(new IllegalArgumentException("verify code is wrong"));
        } else {
            outbox.remove(key);
            currentUser = new AGConnectUser(UUID.randomUUID().toString(), user.phoneNumber);
            task.setResult(new SignInResult(currentUser));
        }
        return task;
    }

    public synchronized AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The last code sent to this number and not used yet (the SMS the user would read), or null. */
    public synchronized String lastCodeSentTo(String countryCode, String phoneNumber) {
        return outbox.get(countryCode + " " + phoneNumber);
    }
}
