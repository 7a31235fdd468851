/*
 * Runs a thread that reads length-framed media packets from a TCP socket and rebuilds each one as
 * an RTP header followed by its payload in one buffer for a PacketSink. Each frame is a header of
 * SIPProvider's RTP header length, a two-byte big-endian payload length and the payload. When
 * mediaPaddingMode is above zero, the payload carries a four-byte prefix and trailing padding. The
 * thread starts paused with no socket and waits until setSocket installs one, clears paused and
 * notifies it. Oversized or inconsistent frames are skipped, read errors other than timeouts pause
 * the thread until the next setSocket, and close() ends it.
 */
package com.elvalio.itelmobiledialer.media.receiver;

import com.elvalio.itelmobiledialer.media.MediaFactory;
import com.elvalio.itelmobiledialer.media.PacketSink;
import com.elvalio.itelmobiledialer.protocol.builder.HeaderBuilder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import timber.log.Timber;

public class TcpReceiver extends Thread {

    private SIPProvider sipProvider;
    private MediaFactory mediaHandler;
    private PacketSink packetSink;
    public Socket socket = null;
    private volatile boolean running;
    public volatile boolean paused;
    private int packetCount = 0;

    public TcpReceiver(SIPProvider sipProvider, MediaFactory mediaHandler, PacketSink packetSink, Socket socket) {
        // Post-increment, so the first receiver gets the suffix 0.
        super("ReceiverThreadTCP_" + threadCount++);

        // The receiver starts without a socket and paused, so run() waits until setSocket supplies
        // one.
        this.socket = null;


        this.sipProvider = sipProvider;
        this.mediaHandler = mediaHandler;
        this.packetSink = packetSink;
        this.running = true;
        this.paused = true;
        Object headerBuilder = HeaderBuilder.instance;
    }

    private static int threadCount = 0;

    public void close() {
        // running is cleared before the interrupt and close, so the loop exits at its next check
        // instead of pausing on the failure these cause.
        running = false;
        interrupt();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }

    public void setSocket(Socket socket, int keyType) {
        // Any existing socket is closed first, which makes a read blocked on it in run() throw;
        // the new socket then gets a 60-second read timeout.
        if (this.socket != null) {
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
        // buf holds the header at its start and later the payload right after it; tempBuf holds
        // the payload as read from the stream.
        byte[] buf = new byte[1600];
        byte[] tempBuf = new byte[1600];
        DatagramPacket pack = new DatagramPacket(buf, buf.length);
        while (true) {
            if (!running) {
                break;
            }
            if (sipProvider.playRbt) {
                this.mediaHandler.playRingBack();
                continue;
            }

            if (paused || socket == null || socket.isClosed()) {
                synchronized (this) {
                    try {
                        // Rechecked under the lock, so a notify from setSocket cannot be missed.
                        if (paused || socket == null || socket.isClosed()) {
                            this.wait();
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    // After waking, ring-back still takes priority and the pass restarts without
                    // reading.
                    if (sipProvider.playRbt) {
                        continue;
                    }
                }
            }
            // startOffset ends as the number of header bytes read and becomes part of the packet
            // length at the end.
            int startOffset = 0;
            int bytesRead = 0;

            try {
                if (socket != null && !socket.isClosed()) {
                    // frame: RTP header, two-byte big-endian payload length, payload
                    while (startOffset < SIPProvider.getInstance().getRtpHeaderLength() && socket.getInputStream().available() >= 0) {
                        // Reads repeat until the full header is in buf, because one read on a TCP
                        // stream may return fewer bytes than asked for.
                        bytesRead = socket.getInputStream().read(buf, startOffset, SIPProvider.getInstance().getRtpHeaderLength() - startOffset);
                        startOffset += bytesRead;
                    }

                    int packetLen = 0;
                    byte[] lengthBytes = new byte[2];
                    // Both length bytes are read in full; an end of stream fails the read.
                    new DataInputStream(socket.getInputStream()).readFully(lengthBytes, 0, 2);
                    // Big-endian length: the bytes 0x01 0x40 give (1 << 8) | 0x40 = 320 payload
                    // bytes; masking with 0xff stops a high byte such as 0x90 from turning
                    // negative.
                    packetLen = ((0xff & lengthBytes[0]) << 8);
                    packetLen = packetLen | (0xff & lengthBytes[1]);

                    bytesRead = 0;
                    // A payload longer than the 1600-byte tempBuf is read and discarded in chunks
                    // so the stream stays aligned on the next frame; for 2000 bytes that is 1600
                    // then 400, after which the loop starts over.
                    if (packetLen > tempBuf.length) {
                        while (bytesRead < packetLen) {
                            int skipped = socket.getInputStream().read(tempBuf, 0, Math.min(packetLen - bytesRead, tempBuf.length));
                            if (skipped < 0) {
                                break;
                            }
                            bytesRead += skipped;
                        }
                        continue;
                    }
                    // Partial reads are summed until the whole payload is in tempBuf.
                    while (bytesRead < packetLen && socket.getInputStream().available() >= 0) {
                        bytesRead += socket.getInputStream().read(tempBuf, bytesRead, packetLen - bytesRead);
                    }
                    if (sipProvider.mediaPaddingMode > 0){
                        // A payload shorter than the four-byte prefix is skipped.
                        if (packetLen < 4) {
                            continue;
                        }
                        // four-byte prefix; bytes 2-3 hold the length of the trailing padding
                        int paddingLength = (0xff & tempBuf[2]) << 8;
                        paddingLength = paddingLength | (0xff & tempBuf[3]);
                        // Padding longer than what follows the prefix would give a negative
                        // payload length, so the frame is skipped.
                        if (paddingLength > packetLen - 4) {
                            continue;
                        }
                        // Payload left after the prefix and padding: a 200-byte payload with 20
                        // bytes of padding gives 200 - 20 - 4 = 176.
                        packetLen = packetLen - paddingLength -4;
                        // Header plus payload must fit in the 1600-byte buf, or the frame is
                        // dropped.
                        if (SIPProvider.getInstance().getRtpHeaderLength() + packetLen > buf.length) {
                            continue;
                        }
                        // The payload is copied from just past the prefix to just past the header,
                        // so header and payload sit together in buf.
                        System.arraycopy(tempBuf, 4, buf, SIPProvider.getInstance().getRtpHeaderLength(), packetLen);
                    }
                    else {
                        if (SIPProvider.getInstance().getRtpHeaderLength() + packetLen > buf.length) {
                            continue;
                        }
                        // Without padding mode the whole payload is copied in after the header.
                        System.arraycopy(tempBuf, 0, buf, SIPProvider.getInstance().getRtpHeaderLength(), packetLen);
                    }

                    if (packetLen > buf.length) {
                        continue;
                    }

                    packetCount++;

                    pack.setData(buf);
                    // The length is header bytes plus payload; with a 12-byte header and a
                    // 176-byte payload the sink gets 188 bytes.
                    pack.setLength(startOffset + packetLen);
                    packetSink.handlePacket(pack);

                } else {
                    // With no usable socket the pass sleeps briefly, and the next pass returns to
                    // the wait check above.
                    Timber.e("Socket is null or closed waiting 5 ms");
                    Thread.sleep(5);
                }
            } catch (SocketTimeoutException e) {
                // A read timeout is not treated as an error; the loop starts a new frame read
                // without pausing.
                if (running) {
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error or any other failure pauses the receiver until setSocket is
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
