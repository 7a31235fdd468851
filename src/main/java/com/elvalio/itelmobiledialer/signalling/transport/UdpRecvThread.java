/*
 * Receives SIP datagrams on a replaceable socket and forwards them to SIPProvider.processDatagram.
 * When DialerService.serviceMode is 106 or the signalling extension is the DNS upload/download
 * one, it first unwraps DNS-encoded responses with encodingKey. The receive loop waits on the
 * thread's own monitor while noSocket is set or the socket is null or closed; setSocket,
 * setSocketWithKey and close notify it. An optional watcher waits on lock while there is no usable
 * socket or a packet has arrived. Otherwise it polls every 200 ms and sets noSocket once network
 * log sharing is active.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.protocol.dns.DnsDecoder;
import com.elvalio.itelmobiledialer.protocol.dns.DnsHeaderCodec;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.ProtocolInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.NetworkLogSharingManager;
import logging.core.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UdpRecvThread extends Thread
{
	public volatile DatagramSocket socket=null;
	public volatile boolean noSocket;
	public int socketIndex=-1;
	volatile boolean running;
	/**
	 * Set after each received packet. While it is true, the watcher stays parked on lock until
	 * wakeReceiver clears it.
	 */
	volatile boolean hasReceived;
	/**
	 * Only the watcher waits on this monitor; the receive loop waits on the thread object instead.
	 */
	final Object lock=new Object();
	private volatile String encodingKey;
	private SIPProvider provider;

	/**
	 * A null socket leaves noSocket set, so run waits until setSocket supplies one. With
	 * startWatcher, the watcher thread is started here, before this thread itself runs.
	 */
	public UdpRecvThread(SIPProvider provider, String name, DatagramSocket socket, boolean startWatcher)
	{
		super(name);
		this.provider = provider;
		this.socket=socket;
		this.encodingKey=null;
		if(socket!=null)
		{
			this.socket=socket;
			try 
			{
				this.socket.setSoTimeout(30000);
			}
			catch(Exception e)
			{
				Logger2.logException(e);
			}
			this.noSocket=false;
		}
		else
			noSocket=true;
		running=true;

		if(startWatcher)
		{
			final Runnable runnable=new Runnable()
			{
				@Override
				public void run()
				{
					while(SIPProvider.active && running)
					{
						try
						{
							if(noSocket || UdpRecvThread.this.socket==null || UdpRecvThread.this.socket.isClosed() || hasReceived)
							{
								synchronized(lock)
								{
									// rechecked under lock, so a notify sent after the check above is not missed
									if(noSocket || UdpRecvThread.this.socket==null || UdpRecvThread.this.socket.isClosed() || hasReceived)
										lock.wait();
								}
							}
							else if(NetworkLogSharingManager.isSharingActive())
							{
								// Setting noSocket makes the watcher park on its next pass and
								// makes run wait before its next receive; the socket itself stays
								// open.
								noSocket=true;
							}
							else
								sleep(200);
						}
						catch(Exception e)
						{
							Logger2.logException(e);
						}
					}
				}
			};
			new Thread(runnable).start();
		}
	}

	/**
	 * Constructor for the DNS-encoded case. It stores the key, marks the socket present and starts
	 * no watcher.
	 */
	public UdpRecvThread(SIPProvider provider, String name, DatagramSocket socket, String encodingKey)
	{
		super(name);
		this.provider = provider;
		this.socket=socket;
		this.encodingKey=encodingKey;
		try 
		{
			this.socket.setSoTimeout(30000);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}
		this.noSocket=false;
		running=true;
	}

	/**
	 * The previous socket is closed so that a receive blocked on it fails and run moves to the new
	 * socket. The new socket gets a 30-second timeout, and both the receive loop and the watcher
	 * are then woken.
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
		this.noSocket=false;
		synchronized(this)
		{
			notify();
		}
		synchronized(lock)
		{
			lock.notify();
		}

	}

	/**
	 * Works like setSocket but also replaces encodingKey, which the DNS decode in run reads for
	 * each packet.
	 */
	public void setSocketWithKey(DatagramSocket socket, int socketIndex,String key)
	{
		if(this.socket!=null)
		{
			try {this.socket.close();} catch (Exception e) {}
			this.socket=null;
		}
		try {sleep(5);} catch (Exception e) {Logger2.logException(e);}
		this.socket=socket;
		this.encodingKey=key;
		this.socketIndex=socketIndex;
		try 
		{
			this.socket.setSoTimeout(30000);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}
		this.noSocket=false;
		synchronized(this)
		{
			notify();
		}
		synchronized(lock)
		{
			lock.notify();
		}

	}

	/**
	 * Both waiters are woken and the thread is interrupted so that each sees running cleared. The
	 * 100 ms sleep runs on the calling thread.
	 */
	public void close()
	{
		running=false;
		try
		{
			socket.close();
		}
		catch(Exception e)
		{
			Logger2.logException(e);

		}

		synchronized(this)
		{
			notify();
		}
		synchronized(lock)
		{
			lock.notify();
		}

		interrupt();

		try
		{
			sleep(100);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}
	}


	public void wakeReceiver()
	{
		hasReceived=false;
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
					if(noSocket || socket==null || socket.isClosed())
					{
						wait();
					}
				}
				receiverPacket.setLength(2000);
				socket.receive(receiverPacket);
				rcvArr.length=receiverPacket.getLength();
				hasReceived=true;
				// Plain datagrams go straight to processDatagram with their sender's address.
				if ((DialerService.serviceMode != 106 && !SIPProvider.getInstance().getCurrentSignalingExtension().equalsIgnoreCase(ProtocolInfo.EXTENSION_DNS_UPLOAD_DOWNLOAD))) {
					provider.processDatagram(rcvArr, (InetSocketAddress) receiverPacket.getSocketAddress());
				} else {
					// DNS-wrapped response: decode it before passing it on
					byte[] bytes;
					if (SIPProvider.useDnsDecoder)
						bytes = DnsDecoder.decode(rcvArr.arr, encodingKey);
					else
						bytes = DnsHeaderCodec.decode(rcvArr.arr, "###", encodingKey);
					// A null or empty decode result is dropped and the socket stays open. A
					// decoded reply is reported as coming from SIPProvider.dnsServerAddress, and
					// the socket is then closed, so run waits for setSocket or setSocketWithKey
					// before receiving again.
					if (bytes != null && bytes.length > 0) {
						rcvArr.copy(bytes);

						provider.processDatagram(rcvArr, SIPProvider.dnsServerAddress);
						socket.close();
					}
				}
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
