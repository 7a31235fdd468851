/*
 * Reads from a TlsSocket in a loop and passes each chunk it reads to
 * SIPProvider.processStreamData. Reads time out after 3 seconds, so the loop regularly rechecks
 * SIPProvider.active and running. changeSocket swaps in a new socket, closes the old one and
 * interrupts the thread; after certain read errors, run itself opens a replacement.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import logging.core.Logger2;
import secure.net.tls.client.TlsSocket;

import java.io.IOException;

public class TlsRecvThread extends Thread
{
	volatile TlsSocket tlsSocket=null;
	boolean running=false;
	String connectionName="";
	private SIPProvider provider;

	public TlsRecvThread(SIPProvider provider, String connectionName, final TlsSocket socket)
	{
		this.provider = provider;
		Logger2.info(" new SIPRecvThreadPTLS() : "+connectionName);
		tlsSocket = socket;
		try 
		{
			tlsSocket.setSoTimeout(3000);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}
		this.connectionName = connectionName;
		running=true;
	} 

	/**
	 * run copies tlsSocket into readSocket once per pass, so an error from the socket replaced
	 * here is told apart from an error on the new one.
	 */
	public void changeSocket(final TlsSocket newSocket, final String from)
	{
		Logger2.info("changeSocket called from : "+from);
		TlsSocket oldSk = tlsSocket;
		tlsSocket = newSocket;

		try 
		{
			tlsSocket.setSoTimeout(3000);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}

		if(oldSk!=null)
			try 
		{
				oldSk.close();
		}
		catch(Exception e)
		{
			Logger2.error("In "+connectionName+" Could not close Socket");
		}

		interrupt();
		Logger2.info("Socket changing Done");
	}

	/**
	 * running is cleared before the socket is closed, so the read error caused by the close fails
	 * the running check in run and does not trigger a reconnect.
	 */
	public void close()
	{
		running=false;
		try
		{
			tlsSocket.close();
		}
		catch(Exception e)
		{
			Logger2.logException(e);

		}

		interrupt();

		try 
		{
			Thread.sleep(100);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}
	}

	@Override
	public void run() 
	{
		ByteArray bytesTLS=new ByteArray(2000);
		while(SIPProvider.active && running)
		{
			bytesTLS.reset();
			final TlsSocket readSocket = tlsSocket;
			try 
			{

				if(tlsSocket != null)
				{
					// The length returned by read is passed on unchanged, and no message framing
					// is applied here.
					bytesTLS.length = tlsSocket.read(bytesTLS.arr);
					provider.processStreamData(bytesTLS.arr, bytesTLS.length );
				}
				else
				{
					Logger2.error("In "+connectionName+" socket is null in SIPProvider");
				}
			}
			catch (java.net.SocketTimeoutException e){}
			catch(Exception e)
			{
				Logger2.error("In "+connectionName+" AutoSignupRecvThreadTLS->Exception: "+e.getMessage());
				Logger2.logException(e);
				// This happens on an IOException while the socket still reports connected, the thread
				// is running and changeSocket has not already replaced the failing socket. It opens a
				// new TlsSocket to SIPProvider.serverAddress and stores it on the provider.
				// changeSocket then swaps it in and closes the old one.
				if((e instanceof IOException && tlsSocket.isConnected() == true && running && readSocket == tlsSocket))
				{
					try 
					{
						provider.tlsSocket = new TlsSocket();
						provider.tlsSocket.connect(SIPProvider.serverAddress,10000,true);
						changeSocket(provider.tlsSocket,"IOException");
					} 
					catch (Exception e1) 
					{
						Logger2.logException(e1);
					}
				}
			}
		}	
		Logger2.error("Closing thread "+connectionName);
	}
}
