/*
 * Runs a thread that receives media datagrams from a UDP socket and hands each one unchanged to a
 * PacketSink, setting MediaFlags.mediaReceived as it goes. The thread starts paused and waits on
 * its own monitor until setSocket installs a socket, clears paused and notifies it; after that it
 * keeps receiving from that socket. A receive timeout or error is logged and the loop tries again.
 * close() ends the loop by clearing running, interrupting any wait and closing the socket.
 */
package com.elvalio.itelmobiledialer.media.receiver;

import com.elvalio.itelmobiledialer.media.MediaFactory;
import com.elvalio.itelmobiledialer.media.PacketSink;
import com.elvalio.itelmobiledialer.media.socket.MediaFlags;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import timber.log.Timber;

public class UdpReceiver extends Thread {

    private SIPProvider sipProvider;
    private MediaFactory mediaHandler;
    private PacketSink packetSink;
    public DatagramSocket socket = null;
    private volatile boolean running;
    public volatile boolean paused;
    private int packetCount = 0;

    public UdpReceiver(SIPProvider sipProvider, MediaFactory mediaHandler, PacketSink packetSink, DatagramSocket socket) {
        super("ReceiverThread_" + threadCount++);

        // The socket is stored, but paused starts true, so nothing is read until setSocket clears
        // paused and notifies.
        this.socket = socket;
        this.sipProvider = sipProvider;
        this.mediaHandler = mediaHandler;
        this.packetSink = packetSink;
        this.running = true;
        this.paused = true;

        Timber.d("Receiver created");
    }

    static int threadCount = 0;

    public void close() {
        Timber.d("Requested for closing..");
        // running is cleared before the interrupt and close, so the exception these raise in run()
        // is not logged and the loop exits at its next check.
        running = false;
        interrupt();
        if (socket != null) {
            socket.close();
        }
    }

    public void setSocket(DatagramSocket socket) {
        // A different socket is closed first, making a receive blocked on it in run() throw;
        // passing the current socket again keeps it open.
        if (this.socket != null && !this.socket.equals(socket)) {
            try {
                this.socket.close();
            } catch (Exception e) {
                Timber.e(e);
            }
            this.socket = null;
        }
        try {
            Thread.sleep(5);
        } catch (Exception e) {
        }
        this.socket = socket;
        try {
            if (this.socket != null) {
                // A receive waits at most 60 seconds; run() logs the timeout and the next pass
                // receives again.
                this.socket.setSoTimeout(60000);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        // paused is cleared before notify so that the recheck in run() under the lock sees it and
        // does not wait again.
        paused = false;
        synchronized (this) {
            this.notify();
        }
        packetCount = 0;
    }

    @Override
    public void run() {
        running = true;
        byte[] buf = new byte[1600];
        DatagramPacket pack = new DatagramPacket(buf, buf.length);
        Timber.i("Receiver started : " + getName());

        while (true) {
            if (!running) {
                break;
            }
            // This check comes before the pause check, so while ring-back is requested each pass
            // calls playRingBack and never waits or reads.
            if (sipProvider.playRbt) {
                Timber.i("Play RBT");
                this.mediaHandler.playRingBack();
                continue;
            }
            if (paused || socket == null || socket.isClosed()) {
                synchronized (this) {
                    try {
                        // Rechecked under the lock, so a notify from setSocket cannot be missed.
                        if (paused || socket == null || socket.isClosed()) {
                            Timber.i("Going to wait");
                            this.wait();
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                        Timber.e("Receiver crashed while resuming: " + e.getMessage());
                    }
                    Timber.i("Receiver resumed");
                }

                if (sipProvider.playRbt) {
                    continue;
                }
            }

            // setData resets the length to the full 1600 bytes, which the previous receive shrank
            // to that datagram's size; without it later datagrams would be cut short.
            pack.setData(buf);
            try {
                if (socket != null) {
                    socket.receive(pack);

                    // An empty datagram logs none instead of reading position -1.
                    Timber.i("receiving data Length: " + pack.getLength() + " Seq No: "
                            + (pack.getLength() > 0 ? pack.getData()[pack.getLength() - 1] : "none") + " from local port: "
                            + socket.getLocalPort() + " from remote address: " + pack.getSocketAddress());
                    packetCount++;
                    // The flag is set for every packet before it is handed to the sink.
                    MediaFlags.mediaReceived = true;
                    packetSink.handlePacket(pack);
                }
            } catch (Exception e) {
                // Failures after close() come from the closed socket or the interrupt and are not
                // logged.
                if (running) {
                    Timber.e(e, "ReceivedPacket: " + packetCount + " Exception reading data: Exception: ");
                }
            }
        }
    }
}
