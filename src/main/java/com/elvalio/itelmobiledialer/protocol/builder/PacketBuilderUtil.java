/*
 * Helpers for building packets: big-endian 16-bit writes, and random byte fills from one shared
 * Random.
 */
package com.elvalio.itelmobiledialer.protocol.builder;

import java.util.Random;

public class PacketBuilderUtil
{
	private static final Random random = new Random();

	/**
	 * Writes value as two bytes, high byte first, at offset.
	 */
	public static void writeValue(byte[] packet, int offset, int value)
	{
		// Bits above 16 are dropped: 0x12345 writes 0x23 and then 0x45.
		packet[offset] = (byte) ((value >> 8) & 0xFF);
		packet[offset + 1] = (byte) (value & 0xFF);
	}

	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
