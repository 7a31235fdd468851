/*
 * Fetches signalling messages over short-lived TCP connections. For each packet it opens a socket
 * from the TcpSocketManager, may send a ping carrying the user credentials, reads exactly one
 * framed packet and closes the socket again. It reads only while signalling uses TCP in both
 * directions and no network log sharing is in progress; otherwise it waits on its own monitor
 * until a notify arrives. sendPing builds the same frame the receive side reads: header bytes, a
 * two-byte big-endian length, then the checksum-encoded payload.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ChecksumUtils;
import com.elvalio.itelmobiledialer.util.ByteUtils;
import com.elvalio.itelmobiledialer.util.NetworkLogSharingManager;
import com.elvalio.itelmobiledialer.signalling.socket.TcpSocketManager;
import app.util.helpers.MiscHelpers;
import logging.core.Logger2;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

public class SipTcpPingReceiver extends Thread {

    Socket socket = null;
    TcpSocketManager socketProvider;

    volatile boolean running;
    private SIPProvider sipProvider;

    public SipTcpPingReceiver(SIPProvider sipProvider, String name, TcpSocketManager socketProvider)
    {
        super(name);
        this.sipProvider = sipProvider;

        this.socketProvider = socketProvider;

        Logger2.log(MiscHelpers.concatStrings(" new SIPRecvThreadTCP() : ",name));
        running = true;
    }


    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        ByteArray recvBytes= new ByteArray(2000);
        int bytesRead = 0;
        int packetLength = 0;

        while (SIPProvider.active&&running) {
            recvBytes.reset();
            try {
                while (true) {
                    if (SignallingSolution.isTcpTcp() && !NetworkLogSharingManager.isSharingGoingOn()) {

                        socket = socketProvider.createSocket(true);
                        // A 90 s read timeout limits how long one connection is held; the timeout
                        // surfaces as an exception, is logged, and the outer loop opens a fresh
                        // socket.
                        socket.setSoTimeout(90000);

                        // The ping goes out only when no reply sending address is configured;
                        // otherwise the connection is read without sending anything first.
                        if (SIPProvider.getConfig().signallingReplySendingAddress.size() == 0) {
                            sendPing(socket);
                        }

                        Logger2.verbose(" Waiting to receive data from : " + socket);

                        bytesRead = 0;
                        // Framing matches SipRecvThreadTcp: header bytes are consumed, then a
                        // 2-byte big-endian length (0x00 0x64 is 100) that may not exceed the
                        // array, then the payload read from index 0.
                        while (bytesRead < SIPProvider.getConfig().getHeaderLength()) {
                            int num = socket.getInputStream().read(recvBytes.arr, bytesRead, SIPProvider.getConfig().getHeaderLength() - bytesRead);
                            bytesRead += num;
                            if (num < 0) {
                                throw new IOException("Connection closed by peer");
                            }
                        }
                        new DataInputStream(socket.getInputStream()).readFully(recvBytes.arr, 0, 2);       //2 bytes packetlength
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

                        // The checksum decode runs on every packet here, and its result becomes
                        // the message length.
                        recvBytes.length = ChecksumUtils.decode(recvBytes.arr, recvBytes.offset, packetLength);

                        if (SIPProvider.getConfig().getHeaderLength() > 0) {
                            sipProvider.decodeHeader(recvBytes);
                        }

                        sipProvider.processIncomingMessage(recvBytes);
                        // one packet per socket; the socket is closed below
                        break;
                    }

                    // Reached only when the TCP-TCP condition fails; the wait has no timeout, so a
                    // later change in that condition is noticed only after a notify or interrupt.
                    synchronized (this) {
                        Logger2.verbose(" Socket closed.. going to wait");
                        this.wait();
                    }
                }
            } catch (Exception e) {
                Logger2.error(e);
            } finally
            {
                // Because the socket is closed in finally, every outer iteration, whether it
                // succeeded or failed, starts with a new socket from createSocket.
                try
                {
                    if (this.socket != null && !this.socket.isClosed()) {
                        this.socket.close();
                    }
                }
                catch (Exception e) {
                    Logger2.error(e);
                }
            }
        }

        Logger2.warn(" OUT OF WHILE ");
    }


    private void sendPing(Socket socket) throws Exception{

        ByteArray token = new ByteArray(1000);
        ByteArray sendBytes= new ByteArray(1400);

        // Plain-text lines ending in CR LF: user name, password, operator code, a fixed ANDROID
        // line, version, and IMEI when it is not empty.
        sendBytes.append("PING2U=").append(sipProvider.userName).append("\r\n");
        sendBytes.append("P=").append(sipProvider.password).append("\r\n").append("O=")
                .append(sipProvider.operatorCode).append("\r\n").append("ANDROID").append("\r\n");
        sendBytes.append("V=").append(SIPProvider.getVersion()).append("\r\n");
        if (!sipProvider.imei.isEmpty())
            sendBytes.append("IMEI=").append(sipProvider.imei).append("\r\n");

        if (SIPProvider.getConfig().useXorEncoding) {
            if (SIPProvider.getConfig().getHeaderLength() > 0) {
                int packetLength = sendBytes.length;
                byte[] array = sendBytes.arr;
                int len = sendBytes.offset;

                // random padding
                int modulo = app.util.helpers.MiscHelpers.randomModulo(100, packetLength);
                // Random bytes fill the positions from the current length up to modulo, and the
                // length becomes modulo; a value of 1400 or more leaves the payload unpadded.
                if (modulo < 1400) {
                    int i = packetLength;
                    while (i < modulo) {
                        array[len + i] = (byte) (ByteUtils.nextRandom() & 0xff);
                        i++;
                    }
                    sendBytes.length = modulo;
                }

                token.reset();
                // The token is getHeaderLength() bytes, each nextRandom() % 135 + 1; it is
                // prepended, so it travels in front of the payload.
                for (int i = 0; i < SIPProvider.getConfig().getHeaderLength(); i++) {
                    token.appendByte((ByteUtils.nextRandom() % 135) + 1);
                }
                sendBytes.prepend(token);

                // XOR the payload with the random token
                packetLength = sendBytes.length;
                array = sendBytes.arr;
                len = sendBytes.offset;
                // Each byte at index i is XORed with token byte i % H, so the key repeats every H
                // bytes: with H = 4, index 4 uses token[0] and index 9 uses token[1].
                for (int i = SIPProvider.getConfig().getHeaderLength(); i < packetLength + SIPProvider.getConfig().getHeaderLength(); i++) {
                    array[len + i] ^= array[i % SIPProvider.getConfig().getHeaderLength() + len];
                }
            }
        } else {
            if (SIPProvider.getConfig().getHeaderLength() > 0) {
                sipProvider.encodePayload(sendBytes);
                // When the configured HEADER has more than three bytes, its byte 3 in the packet
                // is replaced with a random value from 176 to 190.
                sendBytes.prepend(SIPProvider.getConfig().HEADER);

                if (SIPProvider.getConfig().HEADER.getLength() > 3) {
                    sendBytes.arr[sendBytes.offset+3] = (byte) (176 + new Random().nextInt(15));
                }


                // random padding
                int modulo = ByteUtils.nextRandom() % 100;
                int packetLength = sendBytes.length;
                byte[] array = sendBytes.arr;
                int len = sendBytes.offset;
                // Example: a 250-byte packet with modulo 37 gets random bytes at 250 to 286 and
                // length 287; padding that would reach 2000 bytes is skipped.
                if ((packetLength + modulo) < 2000) {
                    int i = packetLength;
                    while (i < (packetLength + modulo)) {
                        array[len + i] = (byte) (ByteUtils.nextRandom() & 0xff);
                        i++;
                    }
                    sendBytes.length = (packetLength + modulo);
                }
            }
        }

        // header bytes followed by the 2-byte payload length
        final ByteArray packetLength = new ByteArray(SIPProvider.getConfig().getHeaderLength()+2);

        byte[] header = SIPProvider.getHeaderBytes();

        if (SIPProvider.getConfig().getHeaderLength() > 0) {
            // The frame header takes the leading bytes of getHeaderBytes(), cut to the configured
            // length, and random bytes fill any remaining slots; with a header length of 0 the
            // frame is just the two length bytes.
            System.arraycopy(header, 0, packetLength.arr, 0, (header.length > SIPProvider.getConfig().getHeaderLength()) ? SIPProvider.getConfig().getHeaderLength() : header.length);

            for (int a = header.length; a < SIPProvider.getConfig().getHeaderLength(); a++) {
                packetLength.arr[a] = (byte) (ByteUtils.nextRandom() & 0xff);
            }
        }

        sendBytes.length = ChecksumUtils.encode(sendBytes.arr, sendBytes.offset, sendBytes.length);

        // The length is taken after checksum encoding and written high byte first: a 300-byte
        // payload writes 0x01 then 0x2C.
        packetLength.arr[SIPProvider.getConfig().getHeaderLength()] = (byte) ((sendBytes.length >> 8) & 0xFF);
        packetLength.arr[SIPProvider.getConfig().getHeaderLength()+1] = (byte) (sendBytes.length & 0xFF);
        packetLength.length = SIPProvider.getConfig().getHeaderLength()+2;

        sendBytes.prepend(packetLength);

        socket.getOutputStream().write(sendBytes.arr, sendBytes.offset, sendBytes.length);
        socket.getOutputStream().flush();

        Logger2.verbose("Ping sent to " + socket);
    }


    public void closeReceiver() {
        Logger2.log("closeReceiver()");

        // Clearing running, closing the socket, notifying and interrupting together stop the
        // thread whether it is blocked reading, waiting on the monitor or between iterations.
        running = false;

        if (this.socket != null && !this.socket.isClosed()) {
            try {
                this.socket.close();
            } catch (Exception ex) {
                Logger2.error(ex);
            }
            socket = null;
        }

        synchronized (this) {
            this.notify();
        }
        this.interrupt();

    }
}
