/*
 * Holds one SIM's slot, country ISO code, operator name, MCC, MNC, IMEI, serial and phone number,
 * all set once by the constructor. There are no setters, and only MCC, MNC and number have
 * getters, so toString is the sole way the other five fields are read outside the class.
 */
package telephony.sim;

import app.util.helpers.MiscHelpers;

public final class SimInfo {

    private int simPort;
    private String countryIso;
    private String operatorName;
    private String mcc;
    private String mnc;
    private String imei;
    private String simSerial;
    private String simNumber;

    public SimInfo(int simPort, String countryCodeIso, String operatorName, String mcc, String mnc, String imei, String simSerialNumber, String simNumber) {
        this.simPort = simPort;
        this.countryIso = countryCodeIso;
        this.operatorName = operatorName;
        this.mcc = mcc;
        this.mnc = mnc;
        this.imei = imei;
        this.simSerial = simSerialNumber;
        this.simNumber = simNumber;
    }

    public final String getMcc() {
        return mcc;
    }

    public final String getMnc() {
        return mnc;
    }

    public final String getSimNumber() {
        return simNumber;
    }

    @Override
    public String toString() {
        // Prints one "name: value" pair per line, with each field after the first preceded by ", "
        // and a newline and the text ending in a newline; the output includes the IMEI and the
        // serial.
        return MiscHelpers.newBuilderFrom("simPort: ").append(simPort)
                .append(", \ncountryIso: ").append(countryIso)
                .append(", \noperatorName: ").append(operatorName)
                .append(", \nmcc: ").append(mcc)
                .append(", \nmnc: ").append(mnc)
                .append(", \nimei: ").append(imei)
                .append(", \nsimSerial: ").append(simSerial)
                .append(", \nsimNumber: ").append(simNumber)
                .append('\n')
                .toString();
    }
}
