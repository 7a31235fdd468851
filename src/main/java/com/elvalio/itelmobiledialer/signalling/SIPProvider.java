/*
 * A lazily created singleton that sends signalling packets over UDP. serverAddress is static and
 * must be set before send is called.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import timber.log.Timber;

/**
 * The signalling provider: holds the billing URL and sends packets to the signalling server.
 */
public class SIPProvider
{
	private static SIPProvider instance;

	public static InetSocketAddress serverAddress;

	public String billingUrl;

	public static synchronized SIPProvider getInstance()
	{
		if (instance == null)
		{
			instance = new SIPProvider();
		}
		return instance;
	}

	/**
	 * Sends the bytes of data as one UDP datagram to serverAddress.
	 */
	public void send(ByteArray data)
	{
		// Each send opens and closes its own socket on a free local port. An IOException is only
		// logged, so the caller never learns that a send failed.
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.send(new DatagramPacket(data.arr, data.offset, data.length, serverAddress));
		}
		catch (IOException e)
		{
			Timber.e(e);
		}
	}
}
