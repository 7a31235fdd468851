/*
 * Holds static settings for number verification: an API key header name, an icon resource, a
 * timeout and a channel list. Two checks test that list for instant-messenger and SMS-style
 * channels.
 */
package com.elvalio.numberverification.constants;

import com.silverdialer.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class InfoSupplier {
    public static final int NO_FLAG = 0;

    /**
     * getChannels returns this same list, so a caller's changes to it affect both channel checks.
     */
    private static ArrayList<String> channels = new ArrayList<String>(Arrays.asList("SMS", "TELEGRAM", "WHATSAPP"));

    private static String apiKeyHeader = "REVE-API-KEY";
    private static int iconResId = R.drawable.ic_whatsapp_verify_options;
    private static int timeoutSeconds = 30;

    public static int getIconResId() {
        return iconResId;
    }

    public static String formatPair(String exposedPhone) {
        // Concatenating null yields the text "null", so "555" becomes "null,555,null".
        return (String) null + "," + exposedPhone + "," + null;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static String getApiKeyHeader() {
        return apiKeyHeader;
    }

    public static ArrayList<String> getChannels() {
        return channels;
    }

    public static boolean hasInstantMessenger() {
        // With the default list this returns true because TELEGRAM is present.
        if (channels.contains("TELEGRAM") || channels.contains("WHATSAPP") || channels.contains("VIBER")) {
            return true;
        }
        return false;
    }

    public static boolean hasSmsChannel() {
        // With the default list this returns true because SMS is present.
        if (channels.contains("SMS") || channels.contains("HUAWEI")) {
            return true;
        }
        return false;
    }
}
