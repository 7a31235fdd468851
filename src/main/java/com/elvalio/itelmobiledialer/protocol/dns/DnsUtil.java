/*
 * One guard for DNS code that fails fast before a null value travels further.
 */
package com.elvalio.itelmobiledialer.protocol.dns;

import java.util.Objects;

public class DnsUtil
{
	/**
	 * Throws NullPointerException when value is null.
	 */
	public static void checkValue(Object value)
	{
		Objects.requireNonNull(value);
	}
}
