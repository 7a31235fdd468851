/*
 * Covers how ProtocolInfo parses a "code-host:port,host:port" string, how it turns "host:port"
 * text into socket addresses with an optional port offset, and which codes make
 * shouldUseRandomPort true when a StunInfo holds the current protocol.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.*;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.Arrays;

public class ProtocolInfoTest {

    @Test
    public void parsesCodeAndAddresses() {
        ProtocolInfo info = new ProtocolInfo("100-host:1,host:2");
        assertEquals("100", info.getProtocolName());
        assertEquals(Arrays.asList("host:1", "host:2"), info.getAddressList());
        // Whitespace is trimmed and the code is upper-cased in toString, so " ab - h:1 " gives
        // name AB and address h:1.
        assertEquals("Extension: AB, Addresses: [h:1]", new ProtocolInfo(" ab - h:1 ").toString());
    }

    @Test
    public void socketAddressesAndTheirFailures() {
        assertEquals(new InetSocketAddress("127.0.0.1", 5060), ProtocolInfo.getSocketAddress(" 127.0.0.1 : 5060 "));
        // The second argument is added to the port, so 5060 becomes 5070.
        assertEquals(5070, ProtocolInfo.getSocketAddress("127.0.0.1:5060", 10).getPort());
        // A missing port or a non-numeric port gives null rather than an exception, and so does
        // 65530 + 10 = 65540, which exceeds 65535.
        assertNull(ProtocolInfo.getSocketAddress("127.0.0.1"));
        assertNull(ProtocolInfo.getSocketAddress("127.0.0.1:x"));
        assertNull(ProtocolInfo.getSocketAddress("127.0.0.1:65530", 10));
    }

    @Test
    public void randomPortRuleFollowsTheCurrentProtocol() {
        StunInfo stun = new StunInfo();
        for (String code : new String[] {"100", "106", "111", "113"}) {
            stun.setCurrentSignalingProtocol(new ProtocolInfo(code + "-127.0.0.1:5060"));
            assertTrue(code, ProtocolInfo.shouldUseRandomPort(stun));
        }
        // Codes that are close to the random-port ones, and non-numeric ones such as "x", give
        // false rather than throwing.
        for (String code : new String[] {"0", "110", "114", "500", "x"}) {
            stun.setCurrentSignalingProtocol(new ProtocolInfo(code + "-127.0.0.1:5060"));
            assertFalse(code, ProtocolInfo.shouldUseRandomPort(stun));
        }
    }
}
