/*
 * Appends write at offset + length and never grow arr, so a buffer made with ByteArray(capacity)
 * must be sized for every append. The text constructor leaves offset at 0 and covers the whole
 * string.
 */
package com.elvalio.itelmobiledialer.util;

import java.nio.charset.StandardCharsets;

/**
 * A byte buffer whose content is arr[offset .. offset + length); one byte per char.
 */
public class ByteArray
{
	public byte[] arr;
	public int offset;
	public int length;

	public ByteArray(int capacity)
	{
		arr = new byte[capacity];
	}

	public ByteArray(String text)
	{
		arr = text.getBytes(StandardCharsets.ISO_8859_1);
		length = arr.length;
	}

	public void append(ByteArray data)
	{
		System.arraycopy(data.arr, data.offset, arr, offset + length, data.length);
		length += data.length;
	}

	public void append(char c)
	{
		// The cast keeps only the low eight bits, so char 0x141 is stored as 0x41.
		arr[offset + length++] = (byte) c;
	}

	@Override
	public String toString()
	{
		return new String(arr, offset, length, StandardCharsets.ISO_8859_1);
	}
}
