package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.protocol.dns.DnsHeaderCodec;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import logging.core.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Receives DNS-wrapped replies. The finally block closes the socket after every receive attempt,
 * whether it succeeded or failed. The loop then waits until setSocket supplies a new one. Only
 * close() ends the loop.
 */
public class StunRecvThread extends Thread
{
	public DatagramSocket socket=null;
	private volatile String serverName;
	private volatile boolean running;
	private int packetCount=0;
	private byte[] lastResponse;
	static int counter=0;
	private SIPProvider provider;

	public StunRecvThread(SIPProvider provider, DatagramSocket socket,String serverName)
	{
		// The static counter gives each receiver a distinct numbered thread name.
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

	public void setSocket(DatagramSocket nSocket,String sName)
	{
		// The old socket is closed only if it differs from the new one, so passing the same socket
		// again keeps it open.
		if(socket!=null && !socket.equals(nSocket))
		{
			try {this.socket.close();} catch (Exception e) {Logger2.logException(e);}
			this.socket=null;
		}
		try {Thread.sleep(5);} catch (Exception e) {}
		this.socket=nSocket;
		this.serverName=sName;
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
		// packetCount counts receives on the current socket and appears only in the error log.
		packetCount=0;
	}
	@Override
	public void run() 
	{
		running=true;
		final byte pack[]=new byte[1600];
		final DatagramPacket dp = new DatagramPacket(pack,1600);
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
			// A successful decode swaps in lastResponse as the packet buffer. This restores pack
			// and its full 1600-byte length.
			dp.setData(pack);
			try
			{
				socket.receive(dp);
				Logger2.verbose("receiving data Length: "+dp.getLength()+" from local port: "+socket.getLocalPort()+" from remote address: "+dp.getSocketAddress());
				packetCount++;

				// serverName serves as the decode key. A null result is logged and the packet is
				// dropped.
				lastResponse=DnsHeaderCodec.decode(dp.getData(), "###",serverName);
				if(lastResponse!=null)
				{
					dp.setData(lastResponse);
					Logger2.verbose("receiving data Length: "+dp.getLength()+" (after removing DNS headers) ");
					String source="DNS "+dp.getSocketAddress();
					provider.packetSink.handlePacket(dp.getData(),dp.getLength(),2);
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
				if(socket!=null&&!socket.isClosed())
					socket.close();
			}
		}
	}
}
