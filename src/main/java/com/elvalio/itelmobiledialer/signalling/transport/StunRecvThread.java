/*
 * Receives DNS-wrapped responses on a datagram socket, strips the framing with DnsHeaderCodec
 * using the current serverName, and passes the payload to the provider's packetSink. setSocket
 * swaps the socket and server name and notifies the thread, which waits on its own monitor
 * whenever the socket is null or closed. close stops the loop by clearing running, interrupting
 * the thread and closing the socket.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.protocol.dns.DnsHeaderCodec;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import logging.core.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class StunRecvThread extends Thread
{
	public DatagramSocket socket=null;
	private volatile String serverName;
	private volatile boolean running;
	private int packetCount=0;
	private byte[] lastResponse;
	/**
	 * This counter is shared by all instances and numbers the thread names, so the first thread is
	 * STUNRecvThreadDFProv_0.
	 */
	static int counter=0;
	private SIPProvider provider;

	public StunRecvThread(SIPProvider provider, DatagramSocket socket,String serverName)
	{
		super("STUNRecvThreadDFProv_"+(counter++));
		this.socket=socket;
		this.serverName=serverName;
		this.provider = provider;
		running=true;
		Logger2.debug("Receiver created");
	}

	public void close()
	{
		Logger2.debug("Requested for closing..");
		running=false;
		interrupt();
		if(socket!=null)
			socket.close();
	}

	/**
	 * An equal socket is kept open, while a different one replaces the old socket after closing
	 * it. The new socket gets a 60-second timeout, and packetCount restarts at 0.
	 */
	public void setSocket(DatagramSocket newSocket,String serverName)
	{
		if(socket!=null && !socket.equals(newSocket))
		{
			try {this.socket.close();} catch (Exception e) {Logger2.logException(e);}
			this.socket=null;
		}
		try {Thread.sleep(5);} catch (Exception e) {}
		this.socket=newSocket;
		this.serverName=serverName;
		try 
		{
			if(socket!=null)
				this.socket.setSoTimeout(60*1000);
		} 
		catch (Exception e) 
		{
			Logger2.logException(e);
		}
		synchronized(this)
		{
			notify();
		}
		packetCount=0;
	}
	@Override
	public void run() 
	{
		running=true;
		final byte buffer[]=new byte[1600];
		final DatagramPacket packet = new DatagramPacket(buffer,1600);
		Logger2.verbose("Receiver started : "+this.getName());
		while(running)
		{
			synchronized(this)
			{
				if(socket==null || socket.isClosed())
				{
					try
					{
						Logger2.verbose("Going to wait");
						// close interrupts this wait. The exception is logged, the following
						// receive on the closed socket fails, and the loop then ends because
						// running is false.
						wait();
					}
					catch (Exception e)
					{
						Logger2.logException(e);
						Logger2.logError(e,"Receiver crashed while resuming: ");
					}
					Logger2.verbose("Receiver resumed");
				}
			}
			// A successful decode swaps in lastResponse as the packet buffer. This restores buffer
			// and its full 1600-byte length.
			packet.setData(buffer);
			try
			{
				socket.receive(packet);
				Logger2.verbose("receiving data Length: "+packet.getLength()+" from local port: "+socket.getLocalPort()+" from remote address: "+packet.getSocketAddress());
				packetCount++;

				// serverName is read for each packet, so a name passed to setSocket applies from
				// the next response onward.
				lastResponse=DnsHeaderCodec.decode(packet.getData(), "###",serverName);
				if(lastResponse!=null)
				{
					packet.setData(lastResponse);
					Logger2.verbose("receiving data Length: "+packet.getLength()+" (after removing DNS headers) ");
					provider.packetSink.handlePacket(packet.getData(),packet.getLength(),2);
				}
				else
				{
					Logger2.verbose("Invalid DNS Response from Provisioning");
				}
			}
			catch(Exception e)
			{

				Logger2.logError(e,"ReceivedPacket: "+packetCount+" Exception reading data: Exception: ");
			}
			finally
			{
				// The socket is closed after every attempt, whether it succeeded or failed. Each
				// socket from setSocket therefore yields at most one packet, and the loop then
				// waits for the next setSocket.
				if(socket!=null&&!socket.isClosed())
					socket.close();
			}
		}
	}
}
