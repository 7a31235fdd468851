/*
 * Uses one shared Random; randomInt may return any int, negatives included.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.Random;

public class ByteUtils
{
	private static final Random random = new Random();

	public static int randomInt()
	{
		return random.nextInt();
	}
}
