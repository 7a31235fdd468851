/*
 * Round-trips a SIP request through PacketScrambler's wrap, scramble and unscramble methods, all
 * of which work in place inside a larger buffer beginning at a given offset. wrapPacket puts a key
 * in front of the data, scramble additionally hides the key size in a randomized header, and
 * unscramble removes the key and restores the data at the start offset. Every method returns the
 * new end offset, or -1 when the buffer, length or key size do not fit.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.*;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

public class PacketScramblerTest {
    private static final byte[] SECRET = {7, -3, 100, 42, -128};
    private static final byte[] DATA = "REGISTER sip:127.0.0.1 SIP/2.0\r\n".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void wrapThenUnscrambleGivesTheDataBack() {
        // The second start lies past the wrapped length, as in a packet behind a long header.
        for (int start : new int[] {3, 60}) {
            // Ten spare bytes hold the key in front of the data.
            byte[] packet = new byte[start + DATA.length + 10];
            System.arraycopy(DATA, 0, packet, start, DATA.length);
            byte[] oneKey = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

            // The key array has 11 bytes but only the first 10 are used. DATA is 32 bytes, so with
            // start 3 the packet ends at 3 + 10 + 32 = 45.
            assertEquals(start + 10 + DATA.length, PacketScrambler.wrapPacket(packet, start, DATA.length, SECRET, oneKey, 10));
            assertArrayEquals(Arrays.copyOf(oneKey, 10), Arrays.copyOfRange(packet, start, start + 10));
            // The length passed in covers key and data; the data is moved back to start, so 3 + 32
            // = 35.
            assertEquals(start + DATA.length, PacketScrambler.unscramble(packet, start, DATA.length + 10, 10, SECRET));
            assertArrayEquals(DATA, Arrays.copyOfRange(packet, start, start + DATA.length));
        }
    }

    @Test
    public void scrambledHeaderReadsBackToKeySizeAndData() {
        for (int seed = 0; seed < 100; seed++) {
            // The random source is fixed per seed, so any failing seed can be reproduced from its
            // message.
            PacketScrambler.random = new Random(seed);
            int start = 2;
            // Leaves room for a key of up to 254 bytes plus four trailing bytes.
            byte[] packet = new byte[start + DATA.length + 254 + 4];
            System.arraycopy(DATA, 0, packet, start, DATA.length);

            // scramble returns an end that includes four trailing bytes; subtracting them gives
            // the end of the key and data.
            int end = PacketScrambler.scramble(packet, start, DATA.length, SECRET) - 4;
            // XOR of header bytes 0 with 2 and 1 with 3 gives the offsets of two bytes that hold
            // the key size, high byte first.
            int first = (packet[start] ^ packet[start + 2]) & 0xFF;
            int second = (packet[start + 1] ^ packet[start + 3]) & 0xFF;
            int keySize = (packet[start + first] & 0xFF) << 8 | packet[start + second] & 0xFF;
            assertEquals(start + keySize + DATA.length, end);

            // The four trailing bytes hold what the header overwrote; putting them back rebuilds
            // the layout unscramble expects.
            packet[start] = packet[end];
            packet[start + 1] = packet[end + 1];
            packet[start + first] = packet[end + 2];
            packet[start + second] = packet[end + 3];
            assertEquals(start + DATA.length, PacketScrambler.unscramble(packet, start, end - start, keySize, SECRET));
            assertArrayEquals("seed " + seed, DATA, Arrays.copyOfRange(packet, start, start + DATA.length));
        }
    }

    @Test
    public void badArgumentsGiveMinusOne() {
        byte[] packet = new byte[20];
        byte[] key = new byte[10];
        // 0 + 11 data bytes + 10 key bytes = 21, which does not fit a 20-byte packet.
        assertEquals(-1, PacketScrambler.wrapPacket(packet, 0, 11, SECRET, key, 10));
        // A key size of 11 is larger than the 10-byte key array.
        assertEquals(-1, PacketScrambler.wrapPacket(packet, 0, 5, SECRET, key, 11));
        // A length equal to the key size leaves no data bytes.
        assertEquals(-1, PacketScrambler.unscramble(packet, 0, 10, 10, SECRET));
        // 5 + 16 = 21 runs past the 20-byte packet.
        assertEquals(-1, PacketScrambler.unscramble(packet, 5, 16, 5, SECRET));
        // There is room for the data and the four trailing bytes but none for a key.
        assertEquals(-1, PacketScrambler.scramble(new byte[DATA.length + 4], 0, DATA.length, SECRET));
    }
}
