/*
 * Runs a thread that reads media packets from a PtlsConnection and hands each one to a PacketSink
 * inside a reused DatagramPacket. The thread starts paused with no connection and waits on its own
 * monitor until setConnection installs one, clears paused and notifies it. Each pass reads one
 * packet, plain or padded depending on SIPProvider.mediaPaddingMode. A read timeout just retries,
 * while other read errors set paused so the loop waits for a new connection. close() stops the
 * loop by clearing running, interrupting any wait and closing the connection.
 */
package com.elvalio.itelmobiledialer.media.receiver;

import com.elvalio.itelmobiledialer.media.MediaFactory;
import com.elvalio.itelmobiledialer.media.PacketSink;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import net.tls.PtlsConnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;
import timber.log.Timber;

public class PtlsReceiver extends Thread {
    private SIPProvider sipProvider;
    private MediaFactory mediaHandler;
    private PacketSink packetSink;
    private volatile boolean running;
    public volatile boolean paused;
    private int packetCount = 0;
    /**
     * Volatile because setConnection writes it from another thread while run() reads it.
     */
    volatile PtlsConnection connection = null;

    private static int threadCount = 0;

    public PtlsReceiver(SIPProvider sipProvider, MediaFactory mediaHandler, PacketSink packetSink, PtlsConnection connection) {
        // Pre-increment, so the first receiver gets the suffix 1.
        super("ReceiverThreadPTLS_" + ++threadCount);

        // The receiver starts without a connection, so the timeout below is skipped and run()
        // waits until setConnection supplies one with its 60-second timeout.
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

    /**
     * Replaces the connection and wakes the thread. connection must not be null, because it is
     * dereferenced in the comparison.
     */
    public void setConnection(PtlsConnection connection, int keyType) {
        // A different connection is closed first, which makes a read blocked on it in run() fail;
        // passing the current connection again keeps it open.
        if (this.connection != null && !this.connection.equals(connection)) {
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

        // The timeout is set only when the connection actually changes, so passing the current one
        // again leaves it untouched.
        if (!connection.equals(this.connection)) {
            this.connection = connection;
            try {
                if (this.connection != null) {
                    this.connection.setSoTimeout(60000);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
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
                    // The same buffer and packet object are reused on every pass, so the next read
                    // overwrites any data the sink keeps a reference to.
                    pack.setData(buf);
                    pack.setLength(bytesRead);
                    packetSink.handlePacket(pack);
                }
            } catch (SocketTimeoutException e) {
                // A 60-second read timeout is not treated as an error; the loop reads again
                // without pausing.
                if (running) {
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error or any other failure pauses the receiver until setConnection is
                // called again; after close() running is false and the loop ends instead.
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
