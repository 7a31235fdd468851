package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import logging.core.Logger2;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * Receive loop for a TCP signalling socket. Each frame is a header of getHeaderLength() bytes, a
 * 2-byte length, then that many payload bytes, which go to processStreamData.
 */
public class TcpRecvThread extends Thread
{
	volatile Socket socket=null;
	volatile boolean running=false;
	String connectionName="";
	private SIPProvider provider;

	public TcpRecvThread(SIPProvider provider, String connectionName, final Socket socket)
	{
		this.provider = provider;
		Logger2.info(" new SIPRecvThreadTCP() : "+connectionName);
		this.socket = socket;
		try 
		{
			// The 1000 ms read timeout wakes a blocked read once a second so the loop can recheck
			// SIPProvider.active and running.
			socket.setSoTimeout(1000);
		}
		catch(Exception e)
		{
			Logger2.logException(e);
		}
		this.connectionName = connectionName;
		running=true;
	} 

	public synchronized void changeSocket(final Socket newSocket,final String from)
	{
		Logger2.info("changeSocket called from : "+from);
		Socket oldSk=socket;
		socket=newSocket;
		try 
		{
			socket.setSoTimeout(1000);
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
	}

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

	/**
	 * One read from the current socket. A read timeout is retried here while the thread should run,
	 * so bytes already read from a frame are not lost; end of stream is an error.
	 */
	private int readPart(final byte[] b, final int off, final int len) throws IOException
	{
		while (true)
		{
			try
			{
				final int n = socket.getInputStream().read(b, off, len);
				if (n < 0)
					throw new EOFException("In " + connectionName + " connection closed by peer");
				return n;
			}
			catch (java.net.SocketTimeoutException e)
			{
				if (!(SIPProvider.active && running))
					throw e;
			}
		}
	}

	@Override
	public void run() 
	{
		final ByteArray bytesTCP=new ByteArray(2000);
		running=true;
		while(SIPProvider.active && running)
		{
			bytesTCP.reset();
			final Socket readSocket = socket;
			try 
			{
				if(socket!= null&& socket.isClosed() == false)
				{
					// skip the header, then read the 2-byte big-endian payload length
					for (int i = 0; i < SIPProvider.getInstance().getHeaderLength(); )
						i = i + readPart(bytesTCP.arr, i, SIPProvider.getInstance().getHeaderLength() - i);

					for (int n = 0; n < 2; )
						n = n + readPart(bytesTCP.arr, n, 2 - n);

					// Bytes 0x01 0x2C give len 300. The largest value is 65535, so the check below
					// rejects anything bigger than the 2000-byte buffer.
					int len = ((bytesTCP.arr[0] & 0xFF) << 8) | (bytesTCP.arr[1] & 0x00FF);
					if (len > bytesTCP.arr.length)
						throw new IOException("In " + connectionName + " frame length " + len + " exceeds buffer size " + bytesTCP.arr.length);
					bytesTCP.reset();
					int i = 0;
					while (i < len)
						i = i + readPart(bytesTCP.arr, i, len - i);

					bytesTCP.length = len;
					provider.processStreamData(bytesTCP.arr, len);
				}
				else
				{
					Logger2.error("In "+connectionName+" socket is null or closed. So closing thread in SIPProvider line number 5442");
					break;
				}
			}
			catch (java.net.SocketTimeoutException e) 
			{    	
				// readPart retries timeouts while the thread should run, so one reaches here only once
				// SIPProvider.active or running is cleared, and the loop check then ends the thread.
				continue;
			}
			catch(Exception e)
			{
				Logger2.logException(e);
				// close() clears running, so any other read error ends this loop after the socket
				// is closed. An error from a socket that changeSocket has already replaced only moves
				// the loop on to the new socket.
				if (readSocket == socket)
					close();
			}

		}
		Logger2.error("grrrr:(");
	}
}
