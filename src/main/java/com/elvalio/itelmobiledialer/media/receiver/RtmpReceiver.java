/*
 * Runs a thread that reads media packets from a TlsSocket and passes each one to a PacketSink
 * inside one reused DatagramPacket. It starts paused with no connection. setConnection closes any
 * previous connection, installs the new one with a 60-second timeout, clears paused and notifies
 * the thread waiting on its monitor. Each pass reads one packet, plain or padded depending on
 * SIPProvider.mediaPaddingMode. Timeouts are retried, other failures pause the loop until the next
 * setConnection, and close() ends it.
 */
package com.elvalio.itelmobiledialer.media.receiver;

import com.elvalio.itelmobiledialer.media.MediaFactory;
import com.elvalio.itelmobiledialer.media.PacketSink;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import net.tls.TlsSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;
import timber.log.Timber;

public class RtmpReceiver extends Thread {
    private SIPProvider sipProvider;
    private MediaFactory mediaHandler;
    private PacketSink packetSink;
    private volatile boolean running;
    public volatile boolean paused;
    private int packetCount = 0;
    /**
     * Volatile because setConnection writes it from another thread while run() reads it.
     */
    volatile TlsSocket connection = null;

    private static int threadCount = 0;

    public RtmpReceiver(SIPProvider sipProvider, MediaFactory mediaHandler, PacketSink packetSink, TlsSocket connection) {
        // Pre-increment, so the first receiver gets the suffix 1.
        super("ReceiverThreadRTMP_" + ++threadCount);

        // The receiver starts without a connection, so the timeout below is skipped and run()
        // waits for setConnection.
        this.connection = null;

        try {
            if (this.connection != null) {
                this.connection.setSoTimeout(60000);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        this.sipProvider = sipProvider;
        this.mediaHandler = mediaHandler;
        this.packetSink = packetSink;
        this.running = true;
        this.paused = true;

    }


    public void close() {
        // running is cleared before the interrupt and close, so the loop exits at its next check
        // instead of pausing on the failure these cause.
        running = false;
        interrupt();
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }

    public void setConnection(TlsSocket connection, int keyType) {
        // Any existing connection is closed and dropped before the new one is installed; closing
        // it makes a read blocked in run() fail, so the thread picks up the new connection.
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (Exception e) {
                Timber.e(e);
            }
            this.connection = null;
        }
        try {
            Thread.sleep(5);
        } catch (Exception e) {
        }
        this.connection = connection;
        try {
            if (this.connection != null) {
                this.connection.setSoTimeout(60000);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        packetCount = 0;
        // paused is cleared before notify so that the recheck in run() under the lock sees it and
        // does not wait again.
        paused = false;
        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void run() {
        running = true;
        byte[] buf = new byte[1600];
        DatagramPacket pack = new DatagramPacket(buf, buf.length);
        while (true) {
            if (!running) {
                break;
            }
            // Ring-back wins over reading: while the flag is set each pass only calls
            // playRingBack, even when paused.
            if (sipProvider.playRbt) {
                this.mediaHandler.playRingBack();
                continue;
            }

            if (paused || connection == null || connection.isClosed()) {
                synchronized (this) {
                    try {
                        // Rechecked under the lock, so a notify from setConnection cannot be missed.
                        if (paused || connection == null || connection.isClosed()) {
                            this.wait();
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                if (sipProvider.playRbt) {
                    continue;
                }
            }

            int bytesRead = 0;

            try {
                if (connection != null && !connection.isClosed()) {
                    // A mediaPaddingMode above zero selects readPadded; either way the returned
                    // count becomes the packet length.
                    if (sipProvider.mediaPaddingMode > 0) {
                        bytesRead = connection.readPadded(buf);
                    } else {
                        bytesRead = connection.read(buf);
                    }
                    // A count larger than the 1600-byte buffer is dropped without reaching the
                    // sink.
                    if (bytesRead > buf.length) {
                        continue;
                    }

                    packetCount++;
                    // The buffer and packet are reused on every pass, so the next read overwrites
                    // any data the sink keeps a reference to.
                    pack.setData(buf);
                    pack.setLength(bytesRead);
                    packetSink.handlePacket(pack);
                }
            } catch (SocketTimeoutException e) {
                // A read timeout is not treated as an error; the loop reads again without pausing.
                if (running) {
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error or any other failure pauses the receiver until setConnection is
                // called again; after close() the loop ends instead.
                if (running) {
                    paused = true;
                }
            } catch (Exception e) {
                Timber.e(e);
                if (running) {
                    paused = true;
                }
            }
        }
    }
}
