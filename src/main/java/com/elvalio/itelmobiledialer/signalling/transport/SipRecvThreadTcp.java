/*
 * Receives length-framed SIP messages from a TCP socket on its own thread and passes each one to
 * the SIPProvider. The thread starts paused. It blocks on its own monitor until changeSocket
 * installs a socket, clears paused and calls notify. pauseReceiving and closeReceiver close the
 * socket from another thread, so any blocked read fails. A failed read pauses the loop and, unless
 * the socket was closed on purpose, closes it and asks the SocketChangeListener for a replacement.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ChecksumUtils;
import app.util.helpers.MiscHelpers;
import logging.core.Logger2;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class SipRecvThreadTcp extends Thread
{

	SocketChangeListener socketRequester;
	private SIPProvider sipProvider;

	/**
	 * Set true at construction and on any read failure; while it is true, run waits instead of
	 * reading.
	 */
	public volatile boolean paused;
    volatile boolean running;
    public Socket socket = null;
    public int changeCause = -1;
    /**
     * Cleared just before this class closes the socket on purpose, so the read failure that
     * follows does not count as a broken link needing a new socket; a fully read message sets it
     * back to true.
     */
    boolean socketValid = true;

	public SipRecvThreadTcp(SIPProvider sipProvider, String name, Socket socket, SocketChangeListener socketRequester, boolean isClient)
	{
		super(name);
		this.sipProvider = sipProvider;
		this.socketRequester = socketRequester;
		Logger2.log(MiscHelpers.concatStrings(" new SIPRecvThreadTCP() : ",name));
		paused = true;
		running = true;
	}

	public void changeSocket(Socket newSocket,int cause)
	{
         synchronized(this)
		{
            Logger2.log("changeSocket called from : "+cause);
            if (this.socket != null && !this.socket.isClosed())
			{
                // Marked before closing, so the receiving thread's resulting read failure does not
                // request yet another socket.
                socketValid = false;
                try
				{
                    this.socket.close();
                }
				catch (Exception ex)
				{
                    Logger2.error(ex);
                }
                this.socket = null;
            }

            try
			{
                Thread.sleep(5);
            }
			catch (Exception ex)
			{
            }
            this.socket = newSocket;
            changeCause = cause;
            // Clearing paused and then notifying wakes run from its wait with the new socket
            // already in place; both the wait and this notify use the monitor of this thread
            // object.
            paused = false;
            synchronized(this)
			{
                this.notify();
            }
            socketValid = true;
            Logger2.log("notified");
        }
	}

    public void closeReceiver() {
        Logger2.log("closeReceiver()");

        running = false;

        if (this.socket != null && !this.socket.isClosed()) {
            socketValid = false;
            try {
                this.socket.close();
            } catch (Exception ex) {
                Logger2.error(ex);
            }
            this.socket = null;
        }

        synchronized (this) {
            this.notify();
        }
        this.interrupt();

    }

    public void pauseReceiving() {
        Logger2.log("pauseReceiving()");

        paused = true;
        if (this.socket != null && !this.socket.isClosed()) {
            socketValid = false;
            try {
                this.socket.close();
            } catch (Exception ex) {
                Logger2.error(ex);
            }

            this.socket = null;
        }
    }



	@Override
	public void run()
	{
		ByteArray recvBytes= new ByteArray(2000);
		int bytesRead = 0;
		int packetLength = 0;

		while (SIPProvider.active&&running)
		{
			recvBytes.reset();
			try
			{
				synchronized (this) {
					if (paused || socket == null || socket.isClosed()) {
                        Logger2.verbose(" Socket closed.. going to wait");
						this.wait();
					}
				}

                bytesRead = 0;
                Logger2.verbose(" Waiting to receive data");

                // The configured header bytes are only consumed here; the length and payload reads
                // below reuse the array from index 0.
                while (bytesRead < SIPProvider.getConfig().getHeaderLength()) {
                    int num = socket.getInputStream().read(recvBytes.arr, bytesRead, SIPProvider.getConfig().getHeaderLength() - bytesRead);
                    bytesRead += num;
                    if (num < 0) {
                        throw new IOException("Connection closed by peer");
                    }
                }

                new DataInputStream(socket.getInputStream()).readFully(recvBytes.arr, 0, 2);       //2 bytes packetlength
                // Big-endian 16-bit length: bytes 0x01 0x2C give 256 + 44 = 300, and any length
                // above the buffer's array length is rejected before the payload is read.
                packetLength = ((recvBytes.arr[0] & 0xFF) << 8) | (recvBytes.arr[1] & 0xFF);
                if (packetLength > recvBytes.arr.length) {
                    throw new IOException("Packet length " + packetLength + " exceeds buffer size");
                }
                recvBytes.reset();

                bytesRead = 0;
                while (bytesRead < packetLength) {
                    int num = socket.getInputStream().read(recvBytes.arr, bytesRead, packetLength - bytesRead);
                    bytesRead += num;
                    if (num < 0) {
                        throw new IOException("Connection closed by peer");
                    }
                }

                recvBytes.length = packetLength;

                if (DialerService.appFlavor == 103) {
                    recvBytes.length = ChecksumUtils.decode(recvBytes.arr, recvBytes.offset, recvBytes.length);
                }

                socketValid = true;


                if (SIPProvider.getConfig().getHeaderLength() > 0) {
                    sipProvider.decodeHeader(recvBytes);
                }


                if (packetLength > 0) {
                    sipProvider.processIncomingMessage(recvBytes);
                }


			}
			catch (java.net.SocketTimeoutException e)
			{
				// A read timeout leaves paused unchanged, so the finally block requests no new
				// socket and the loop just reads again.
				socketValid = true;
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				Logger2.error(e);
				paused=true;
				socketValid = true;
			}
			catch (Exception e)
			{
				// socketValid is left as it was: if another thread closed the socket on purpose it
				// is false, and no replacement is requested.
				paused=true;
				Logger2.error(e);
            } finally
			{
				// Only a failed read or message (paused above) drops the socket and asks for a new one.
				if (socketRequester != null && socketValid && paused)
				{
                    try {
                        if (socket != null && !socket.isClosed()) {
                            socket.close();
                        }
                    } catch (Exception e) {
                        Logger2.error(e);
                    }
                    Logger2.warn("Requesting to create new socket");
					socketRequester.changeSocket(socket,"finally");
				}
            }
		}
        Logger2.warn(" OUT OF WHILE ");
	}
}
