/*
 * Checks SignallingSolution's static signalling mode: mode names, the order in which nextMode
 * cycles, and which predicates each mode satisfies. Because the mode is shared static state, every
 * test resets it to 0 afterwards.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class SignallingSolutionTest {

    @After
    public void reset() {
        // Without this reset the mode would carry over into later tests.
        SignallingSolution.setMode(0);
    }

    @Test
    public void modesCycleAndNameThemselves() {
        SignallingSolution.setMode(SignallingSolution.EF_SIGNALLING_SOLUTION_UDP_UDP_DIP);
        assertEquals("EF_SIGNALLING_SOLUTION_UDP_UDP_DIP", SignallingSolution.getModeName());
        assertTrue(SignallingSolution.isTcpUdpOrUdpDip() && SignallingSolution.isUdpSipMode());
        // UDP_UDP_DIP is the last mode, so nextMode wraps to 0, which counts as base64 mode.
        SignallingSolution.nextMode();
        assertEquals(0, SignallingSolution.getMode());
        assertTrue(SignallingSolution.isBase64Mode());
    }

    @Test
    public void tcpUdpCountsAsBothAndTcpTcpCanBeSet() {
        SignallingSolution.setMode(SignallingSolution.EF_SIGNALLING_SOLUTION_TCP_UDP);
        // TCP_UDP satisfies both the UDP-UDP and the TCP-signalling predicates, but not UDP SIP.
        assertTrue(SignallingSolution.isUdpUdp() && SignallingSolution.isTcpSignalling());
        assertFalse(SignallingSolution.isUdpSipMode());

        SignallingSolution.setMode(SignallingSolution.EF_SIGNALLING_SOLUTION_TCP_TCP);
        assertEquals(4, SignallingSolution.getMode());
        assertTrue(SignallingSolution.isTcpTcp());

        // An undefined mode is named "UNKNOWN" and matches no predicate.
        SignallingSolution.setMode(-1);
        assertEquals("UNKNOWN", SignallingSolution.getModeName());
        assertFalse(SignallingSolution.isUdpUdp());
    }
}
