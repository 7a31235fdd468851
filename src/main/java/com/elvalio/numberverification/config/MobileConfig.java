/*
 * Immutable once built. configData is a public final field, while number and verifiedBy are read
 * through getters, which Kotlin callers see as properties.
 */
package com.elvalio.numberverification.config;

/** The verified number, its config data and the app that verified it, as MobileConfigController sends them. */
public class MobileConfig {
    private final String number;
    public final String configData;
    private final String verifiedBy;

    public MobileConfig(String number, String configData, String verifiedBy) {
        this.number = number;
        this.configData = configData;
        this.verifiedBy = verifiedBy;
    }

    public String getNumber() {
        return number;
    }

    public String getVerifiedBy() {
        return verifiedBy;
    }
}
