/*
 * Receives datagrams on a socket handed in through setSocket, runs each through a ProtocolBuilder
 * decoder and passes the result to SIPProvider.processDatagram. The thread parks on its own
 * monitor while no usable socket is set, and setSocket notifies that monitor. The loop runs only
 * while both SIPProvider.active and running are true.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.protocol.builder.ProtocolBuilder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteUtils;
import logging.core.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class QuicRecvThread extends Thread
{
	private SIPProvider provider;
	/**
	 * The thread starts with no socket and socketMissing set, so run waits until setSocket is
	 * called; the decoder is initialized once here and reused for every packet.
	 */
	public QuicRecvThread(SIPProvider provider, String name, DatagramSocket socket)
	{
		super(name);
		this.provider = provider;
		this.socket = null;
		decoder=new ProtocolBuilder();
		decoder.init();
		socketMissing=true;
		running=true;
	}
	public volatile DatagramSocket socket=null;
	public volatile boolean socketMissing;
	public int socketIndex=-1;
	volatile boolean running;
	final Object lock=new Object();
	private ProtocolBuilder decoder;
	
	/**
	 * Any previous socket is closed first, so a receive blocked on it throws and is logged. The
	 * new socket then gets a 30-second read timeout, and the waiting receive loop is woken.
	 */
	public void setSocket(DatagramSocket socket, int socketIndex)
	{
		if(this.socket!=null)
		{
			try {this.socket.close();} catch (Exception e) {}
			this.socket=null;
		}
		try {sleep(5);} catch (Exception e) {Logger2.logException(e);}
		this.socket=socket;
		this.socketIndex=socketIndex;
		try 
		{
			this.socket.setSoTimeout(30000);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}
		this.socketMissing=false;
		synchronized(this)
		{
			notify();
		}
		synchronized(lock)
		{
			lock.notify();
		}

	}
	
	public void wakeReceiver()
	{
		synchronized(lock)
		{
			lock.notify();
		}
	}
	@Override
	public void run()
	{
		final ByteArray rcvArr=new ByteArray(2000);
		final DatagramPacket receiverPacket=new DatagramPacket(rcvArr.arr,2000);
		while(SIPProvider.active && running)
		{
			rcvArr.reset();
			try
			{
				synchronized(this)
				{
					// A timeout on receive is swallowed, so the loop rechecks SIPProvider.active
					// and running at least every 30 seconds.
					if(socketMissing|| socket==null || socket.isClosed())
					{
						wait();
					}
				}
				receiverPacket.setLength(2000);
				socket.receive(receiverPacket);
				rcvArr.length=receiverPacket.getLength();
				byte[] data = receiverPacket.getData();
				
				Logger2.verbose("Before decoding QUIC: "+ ByteUtils.toHexString(receiverPacket.getData(),receiverPacket.getLength()));
				// The length returned by decode becomes the packet length, so the bytes later
				// handed to processDatagram end at the decoded length.
				receiverPacket.setLength(decoder.decode(data,0,receiverPacket.getLength()));
				Logger2.verbose("After decoding QUIC: "+ ByteUtils.toHexString(receiverPacket.getData(),receiverPacket.getLength()));
				rcvArr.copy(receiverPacket.getData());
				rcvArr.length=receiverPacket.getLength();
				
				provider.processDatagram(rcvArr,(InetSocketAddress)receiverPacket.getSocketAddress());
			}
			catch(java.net.SocketTimeoutException ste)
			{
			}
			catch(final Exception e)
			{
				Logger2.logException(e);
			}
		}
	}
}
