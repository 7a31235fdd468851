/*
 * Immutable trio of rate strings. RateListAdapter shows one entry per country and prints its
 * no-rate text wherever a field equals "empty".
 */
package com.elvalio.itelmobiledialer.dialer;

/** One country's lowest land, mobile and SMS rates; "" before the fetch, "empty" when there is none. */
public class RateEntry {
    public final String land;
    public final String mobile;
    public final String sms;

    public RateEntry(String land, String mobile, String sms) {
        this.land = land;
        this.mobile = mobile;
        this.sms = sms;
    }
}
