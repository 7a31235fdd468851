/*
 * Reversibly obscures a packet region in place. wrapPacket shifts the data right by a one-time
 * key, adds a repeating secret key to each byte, XORs it with the one-time key and writes that key
 * in front; unscramble undoes this given keySize. scramble picks a key of 5 to 254 bytes, wraps
 * the data, hides keySize inside the key area and moves the four key bytes it overwrites to a
 * trailer. The buffer needs length + keySize + 4 bytes past startOffset.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.protocol.builder.PacketBuilderUtil;

import java.util.Random;

public class PacketScrambler
	{
		static Random	random	= new Random();

		static int unscramble(byte[] packet, int startOffset, int length, int keySize, byte[] secretKey)
			{
				// Rejects input that is null, empty, too short to hold more than the key, or
				// running past the array; -1 marks failure in all three methods.
				if (packet == null || secretKey == null || startOffset < 0 || length <= 0 || keySize <= 0 || startOffset >= packet.length || keySize >= length || startOffset + length > packet.length)
					{
						return -1;
					}

				try
					{
						byte[] oneKey = new byte[keySize];
						System.arraycopy(packet, startOffset, oneKey, 0, keySize);

						for (int i = 0; i < length - keySize; i++)
							{
								// The data moves left, so reading ahead of the write index never
								// reads a byte already overwritten. Example: stored 18 with key
								// byte 3 and secret 10 gives 18^3 = 17, then 17-10 = 7.
								packet[startOffset + i] = (byte) (packet[startOffset + keySize + i] ^ oneKey[i % keySize]);
								packet[startOffset + i] -= secretKey[i % secretKey.length];
							}
					}
				catch (Exception e)
					{
						return -1;
					}

				return startOffset + length - keySize;
			}

		static int scramble(byte[] packet, int startOffset, int length, byte[] secretKey)
			{
				int keySize = random.nextInt(250) + 5;
				byte[] packetKey = PacketBuilderUtil.randomBytes(keySize);

				int lengthWithKey = wrapPacket(packet, startOffset, length, secretKey, packetKey, keySize);

				if (lengthWithKey <= 0)
					{
						return -1;
					}

				// Offsets fall in 2 to keySize-1, inside the key area and clear of header bytes 0
				// and 1; they must differ so the two size bytes land in separate slots.
				byte firstOffset = (byte) ((random.nextInt(keySize - 2) + 2) & 0xFF);
				byte secondOffset = firstOffset;

				int attempts = 0;
				while (firstOffset == secondOffset && attempts < 100)
					{
						secondOffset = (byte) ((random.nextInt(keySize - 2) + 2) & 0xFF);
						attempts++;
					}

				if (firstOffset == secondOffset)
					{
						return -1;
					}

				packet[lengthWithKey + 0] = packet[startOffset];
				packet[lengthWithKey + 1] = packet[startOffset + 1];
				packet[lengthWithKey + 2] = packet[startOffset + (firstOffset & 0xFF)];
				packet[lengthWithKey + 3] = packet[startOffset + (secondOffset & 0xFF)];

				packet[startOffset + 0] = firstOffset;
				packet[startOffset + 1] = secondOffset;
				packet[startOffset + (firstOffset & 0xFF)] = (byte) ((keySize >> 8) & 0xFF);
				packet[startOffset + (secondOffset & 0xFF)] = (byte) ((keySize) & 0xFF);

				packet[startOffset + 0] = (byte) (packet[startOffset + 0] ^ packet[startOffset + 2]);
				packet[startOffset + 1] = (byte) (packet[startOffset + 1] ^ packet[startOffset + 3]);

				return lengthWithKey + 4;
			}

		static int wrapPacket(byte[] packet, int startOffset, int length, byte[] secretKey, byte[] oneKey, int keySize)
			{
				if (packet == null || secretKey == null || oneKey == null || keySize > oneKey.length || startOffset < 0 || length <= 0 || keySize <= 0 || startOffset + length + keySize > packet.length)
					{
						return -1;
					}

				// The loop runs backwards because the destination overlaps the source further
				// right. Example: byte 7 with secret 10 and key byte 3 becomes (7+10)^3 = 18.
				for (int i = length - 1; i >= 0; i--)
					{
						packet[i + keySize + startOffset] = (byte) ((packet[i + startOffset] + secretKey[i % secretKey.length]) & 0xFF);
						packet[i + keySize + startOffset] ^= oneKey[i % keySize];
					}

				for (int i = 0; i < keySize; i++)
					{
						packet[i + startOffset] = oneKey[i];
					}

				return startOffset + keySize + length;
			}
	}
