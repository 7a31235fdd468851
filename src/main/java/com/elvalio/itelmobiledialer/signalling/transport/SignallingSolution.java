/*
 * Keeps the process-wide signalling mode as one static int, with named constants for five
 * transport combinations. Predicates report which family the current mode belongs to, and nextMode
 * and setMode change it.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

/**
 * Class to provide configuration options for protocol stack.
 */
public class SignallingSolution
{
	/**
	 * The mode starts at 0, which is EF_SIGNALLING_SOLUTION_UDP_UDP_SIP_BASE64.
	 */
	static int mode=0;
	public static final int EF_SIGNALLING_SOLUTION_UDP_UDP_SIP_BASE64=0;
	public static final int EF_SIGNALLING_SOLUTION_UDP_UDP_SIP=1;
	public static final int EF_SIGNALLING_SOLUTION_TCP_UDP=2;
	public static final int EF_SIGNALLING_SOLUTION_UDP_UDP_DIP=3;
	public static final int EF_SIGNALLING_SOLUTION_TCP_TCP=4;

	public static int getMode()
	{
		return mode;
	}

	/**
	 * Any value outside 0 to 4, such as a negative mode left by setMode, is reported as UNKNOWN.
	 */
	public static String getModeName()
	{
		String res = "UNKNOWN";
		switch(mode)
		{
			case EF_SIGNALLING_SOLUTION_UDP_UDP_SIP_BASE64:
				res = "EF_SIGNALLING_SOLUTION_UDP_UDP_SIP_BASE64";
				break;
			case EF_SIGNALLING_SOLUTION_UDP_UDP_SIP:
				res = "EF_SIGNALLING_SOLUTION_UDP_UDP_SIP";
				break;
			case EF_SIGNALLING_SOLUTION_UDP_UDP_DIP:
				res = "EF_SIGNALLING_SOLUTION_UDP_UDP_DIP";
				break;
			case EF_SIGNALLING_SOLUTION_TCP_UDP:
				res = "EF_SIGNALLING_SOLUTION_TCP_UDP";
				break;
			case EF_SIGNALLING_SOLUTION_TCP_TCP:
				res = "EF_SIGNALLING_SOLUTION_TCP_TCP";
				break;
		}
		return res;
	}

	/**
	 * The result is taken modulo 4. From 3 the mode wraps to 0, and from 4 ((4+1)%4) it goes to 1,
	 * so this call never reaches TCP_TCP (4).
	 */
	public static void nextMode()
	{
		mode=(++mode)%4;
	}
	public static boolean isTcpTcp()
	{
		return mode == EF_SIGNALLING_SOLUTION_TCP_TCP;
	}
	/**
	 * The result is true for every mode from 0 to 3, including TCP_UDP. Only TCP_TCP and
	 * out-of-range values give false.
	 */
	public static boolean isUdpUdp()
	{
		if(mode == EF_SIGNALLING_SOLUTION_UDP_UDP_DIP ||
				mode == EF_SIGNALLING_SOLUTION_TCP_UDP ||
				mode == EF_SIGNALLING_SOLUTION_UDP_UDP_SIP ||
				mode == EF_SIGNALLING_SOLUTION_UDP_UDP_SIP_BASE64)
			return true;
		return false;
	}
	public static boolean isBase64Mode()
	{
		return mode == EF_SIGNALLING_SOLUTION_UDP_UDP_SIP_BASE64;
	}
	
	public static boolean isTcpUdpOrUdpDip()
	{
		if(mode == SignallingSolution.EF_SIGNALLING_SOLUTION_TCP_UDP ||
				mode == SignallingSolution.EF_SIGNALLING_SOLUTION_UDP_UDP_DIP )
			return true;
		return false;
	}
	
	/**
	 * The result is true for the two modes that start with TCP: TCP_UDP and TCP_TCP.
	 */
	public static boolean isTcpSignalling()
	{
		if(mode == SignallingSolution.EF_SIGNALLING_SOLUTION_TCP_UDP ||
				mode == SignallingSolution.EF_SIGNALLING_SOLUTION_TCP_TCP )
			return true;
		return false;
	}
	
	/**
	 * This covers the same modes as isUdpUdp except TCP_UDP, that is modes 0, 1 and 3.
	 */
	public static boolean isUdpSipMode()
	{
		if(mode == SignallingSolution.EF_SIGNALLING_SOLUTION_UDP_UDP_DIP ||
				mode == SignallingSolution.EF_SIGNALLING_SOLUTION_UDP_UDP_SIP ||
				mode == SignallingSolution.EF_SIGNALLING_SOLUTION_UDP_UDP_SIP_BASE64)
			return true;
		return false;
	}
	
	public static void setMode(int m)
	{
		// Every mode up to TCP_TCP (4) can be set; larger values wrap. A negative m leaves a
		// negative mode, which getModeName reports as UNKNOWN.
		mode=m%5;
	}
}
