/*
 * Built once, on first use of the class. Every region that libphonenumber supports goes into a
 * TreeMap keyed by its English name and sorted by an English Collator; for example, FR gives
 * France with code 33.
 */
package com.elvalio.itelmobiledialer.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.Locale;
import java.util.TreeMap;

/** Country names (English, sorted) and their dial codes, index for index, from libphonenumber's regions. */
public class CountryData {
    public static final String[] countryNames;
    public static final String[] dialCodes;

    static {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        TreeMap<String, String> countries = new TreeMap<>(Collator.getInstance(Locale.ENGLISH));
        for (String region : util.getSupportedRegions())
            countries.put(new Locale("", region).getDisplayCountry(Locale.ENGLISH),
                    String.valueOf(util.getCountryCodeForRegion(region)));
        // Map keys are unique, so when two regions share an English name only the code put last is
        // kept.
        countryNames = countries.keySet().toArray(new String[0]);
        dialCodes = countries.values().toArray(new String[0]);
    }
}
