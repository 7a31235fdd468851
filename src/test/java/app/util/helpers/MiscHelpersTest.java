/*
 * Tests two groups of MiscHelpers: appending bytes to a buffer while sending a byte slice over UDP
 * to the SIP server address, and the list and string helpers the database steps use.
 */
package app.util.helpers;

import static org.junit.Assert.assertEquals;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

public class MiscHelpersTest {

    @Test
    public void appendArrayAndSendSendsOnlyExtra() throws Exception {
        // A loopback UDP socket on a free port becomes SIPProvider's server address, so what the
        // helper sends can be read back. The 5 second timeout makes receive throw instead of
        // hanging.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            SIPProvider.serverAddress = (InetSocketAddress) server.getLocalSocketAddress();
            ByteArray buffer = new ByteArray(32);
            ByteArray extra = new ByteArray("..PING..");
            // Offset 2 and length 4 select PING out of "..PING..".
            extra.offset = 2;
            extra.length = 4;

            MiscHelpers.appendArrayAndSend(buffer, new ByteArray("INVITE"), '\n', SIPProvider.getInstance(), extra);

            // The buffer gets INVITE and the separator, and only the PING slice of extra goes out
            // as the datagram.
            assertEquals("INVITE\n", buffer.toString());
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            server.receive(got);
            assertEquals("PING", new String(got.getData(), 0, got.getLength(), "US-ASCII"));
        }
    }

    @Test
    public void helpersTheDatabaseStepsUse() {
        ArrayList<String> cols = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        // With an odd argument count the last name, time, is added with no type, so cols gets two
        // entries and types one.
        MiscHelpers.addPairs(cols, "type", types, "integer not null", "time");
        assertEquals(Arrays.asList("type", "time"), cols);
        assertEquals(Arrays.asList("integer not null"), types);
        assertEquals("old: 4 new: 6", MiscHelpers.concatMixed("old: ", 4, " new: ", 6));
        assertEquals("log_temp", MiscHelpers.concatStrings("log", "_temp"));
    }
}
