/*
 * Runs a thread that reads media responses in DNS form from a UDP socket, strips the DNS wrapping
 * and hands the remaining voice packet to a PacketSink. The thread starts paused with no socket
 * and waits on its own monitor until setSocket installs a socket, clears paused and notifies it.
 * The socket is closed after each receive attempt, so each setSocket call yields at most one
 * received datagram before the thread waits again. While SIPProvider.playRbt is set the loop only
 * calls playRingBack, and close() ends it by clearing running, interrupting the wait and closing
 * the socket.
 */
package com.elvalio.itelmobiledialer.media.receiver;

import com.elvalio.itelmobiledialer.media.MediaFactory;
import com.elvalio.itelmobiledialer.media.PacketSink;
import com.elvalio.itelmobiledialer.protocol.dns.DnsDecoder;
import com.elvalio.itelmobiledialer.protocol.dns.DnsHeaderCodec;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import timber.log.Timber;

public class DnsUdpReceiver extends Thread
{

    private SIPProvider sipProvider;
    private MediaFactory mediaHandler;
    private PacketSink packetSink;
    public DatagramSocket socket = null;
    /**
     * Cleared by close(); run() sets it again on start, checks it at the top of each pass and uses
     * it to keep exceptions caused by closing out of the log.
     */
    private volatile boolean running;
    /**
     * Set by run() when a packet arrives during the READY or INITIATING call state, and cleared by
     * setSocket; while true the loop waits instead of reading.
     */
    public volatile boolean paused;
    private int packetCount = 0;
    private byte[] lastDecoded;
    private String domainName = null;


    public DnsUdpReceiver(SIPProvider sipProvider, MediaFactory mediaHandler, PacketSink packetSink, DatagramSocket socket)
    {
        // Post-increment, so the first receiver gets the suffix 0.
        super("ReceiverThreadDNSDF_" + threadCount++);

        // The receiver starts without a socket and paused, so run() blocks in wait() until
        // setSocket supplies one.
        this.socket = null;

        this.sipProvider = sipProvider;
        this.mediaHandler = mediaHandler;
        this.packetSink = packetSink;
        this.running = true;
        this.paused = true;

        Timber.d("Receiver created");
    }

    static int threadCount = 0;

    public void close()
    {
        Timber.d("Requested for closing..");
        // running is cleared before the interrupt and close, so the exception these raise in run()
        // is not logged as a read error and the loop exits at its next check.
        running = false;
        interrupt();
        if (socket != null)
        {
            socket.close();
        }
    }

    public void setSocket(DatagramSocket socket, String domain)
    {
        // A different socket is closed before being replaced; closing it makes a receive blocked
        // on it in run() throw, so the thread moves on. Passing the same socket again keeps it
        // open.
        if (this.socket != null && !this.socket.equals(socket))
        {
            try
            {
                this.socket.close();
            } catch (Exception e)
            {
                Timber.e(e);
            }
            this.socket = null;
        }
        try
        {
            Thread.sleep(5);
        } catch (Exception e)
        {
        }
        this.socket = socket;
        this.domainName = domain;
        try
        {
            if (this.socket != null)
            {
                // A receive waits at most 60 seconds; the timeout exception goes to the generic
                // catch in run(), which logs it, and the finally block then closes this socket.
                this.socket.setSoTimeout(60000);
            }
        } catch (Exception e)
        {
            Timber.e(e);
        }
        // paused is cleared before notify so that the woken thread's recheck under the lock sees
        // the new state and does not wait again.
        paused = false;
        synchronized (this)
        {
            this.notify();
        }
        packetCount = 0;
    }

    @Override
    public void run()
    {
        running = true;
        // One buffer of 1600 bytes is reused for every receive; a longer datagram is cut to this
        // size by receive.
        byte[] buf = new byte[1600];
        DatagramPacket pack = new DatagramPacket(buf, buf.length);
        Timber.i("Receiver started : " + getName());

        while (true)
        {
            if (!running)
            {
                break;
            }
            // This check comes before the pause check, so while ring-back is requested each pass
            // calls playRingBack and never waits or reads.
            if (sipProvider.playRbt)
            {
                Timber.i("Play RBT");
                this.mediaHandler.playRingBack();
                continue;
            }
            if (paused || socket == null || socket.isClosed())
            {
                synchronized (this)
                {
                    try
                    {
                        // Rechecked under the lock, so a notify from setSocket cannot be missed.
                        if (paused || socket == null || socket.isClosed())
                        {
                            Timber.i("Going to wait");
                            this.wait();
                        }
                    } catch (Exception e)
                    {
                        Timber.e(e);
                        Timber.e("Receiver crashed while resuming: " + e.getMessage());
                    }
                    Timber.i("Receiver resumed");
                }

                // After waking, ring-back still takes priority and the loop restarts without
                // reading.
                if (sipProvider.playRbt)
                {
                    continue;
                }
            }

            // setData restores the receive buffer and resets the length to the full 1600 bytes,
            // which the previous receive or the swap to decoded data shrank; without it the next
            // datagram would be cut to the earlier length.
            pack.setData(buf);
            try
            {
                if (socket != null)
                {
                    socket.receive(pack);
                    // Packets arriving before the call is set up are dropped and the receiver
                    // pauses; with the socket closed in finally it stays idle until setSocket runs
                    // again.
                    if (SIPProvider.callState == CallState.READY || SIPProvider.callState == CallState.INITIATING)
                    {
                        paused = true;
                        continue;
                    }
                    // The last byte of the datagram is logged as a sequence number; an empty
                    // datagram gives the index -1, which throws into the catch below.
                    Timber.i("receiving data Length: " + pack.getLength() + " Seq No: "
                            + pack.getData()[pack.getLength() - 1] + " from local port: "
                            + socket.getLocalPort() + " from remote address: " + pack.getSocketAddress());
                    packetCount++;

                    // The flag picks one of two DNS decoders; both get the whole receive buffer
                    // and the domain name given to setSocket, and a null result is treated as an
                    // invalid response.
                    if (SIPProvider.alternateDnsFormat)
                        lastDecoded = DnsDecoder.decode(pack.getData(), domainName);
                    else
                        lastDecoded = DnsHeaderCodec.decode(pack.getData(), "###", domainName);
                    if (lastDecoded != null)
                    {
                        // The packet now carries the decoded array, so its length becomes the
                        // decoded length.
                        pack.setData(lastDecoded);
                        Timber.i("receiving data Length: " + pack.getLength() + " Seq No: "
                                + pack.getData()[pack.getLength() - 1] + " (after removing DNS headers) ");

                        // Payloads of 15 bytes or fewer are not passed on; a 12-byte result, for
                        // example, is only logged as No Voice.
                        if (pack.getLength() > 15)
                        {

                            packetSink.handlePacket(pack);

                        } else
                        {
                            Timber.w("No Voice");
                        }
                    } else
                    {
                        Timber.e("Invalid DNS Response from Media");
                    }

                }
            } catch (Exception e)
            {
                // Failures after close() come from the closed socket or the interrupt and are not
                // logged.
                if (running)
                {
                    Timber.e("ReceivedPacket: " + packetCount + " Exception reading data: Exception: " + e);
                }
            } finally
            {
                // the socket serves a single response and is closed after every receive attempt
                if (socket != null && !socket.isClosed())
                {
                    socket.close();
                }
            }
        }
    }
}
