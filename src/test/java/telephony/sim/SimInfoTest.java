/*
 * Checks that SimInfo.toString prints all eight constructor values as "name: value" lines in
 * order, with null printed as "null" and no comma after the last.
 */
package telephony.sim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimInfoTest {

    @Test
    public void toStringListsEveryFieldOnItsOwnLine() {
        SimInfo sim = new SimInfo(1, "gb", "Op", "234", "15", "35000", "8944", null);
        assertEquals("simPort: 1, \ncountryIso: gb, \noperatorName: Op, \nmcc: 234, \nmnc: 15, \n"
                + "imei: 35000, \nsimSerial: 8944, \nsimNumber: null\n", sim.toString());
    }
}
