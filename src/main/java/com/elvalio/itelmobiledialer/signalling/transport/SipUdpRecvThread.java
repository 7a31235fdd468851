/*
 * Receives UDP signalling datagrams on its own thread, checksum-decodes each one and passes it to
 * the SIPProvider's packet sink. changeSocket swaps the socket and closeReceiver stops the thread.
 * Both close the current socket so a blocked receive fails, then notify the monitor that run waits
 * on.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ChecksumUtils;
import logging.core.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class SipUdpRecvThread extends Thread{

    volatile DatagramSocket datagramSocket = null;
    volatile boolean paused;
    volatile boolean running;
    final Object receiveLock = new Object();
    private SIPProvider sipProvider;

    public SipUdpRecvThread(SIPProvider sipProvider, String name, DatagramSocket datagramSocket) {
        super(name);
        this.sipProvider = sipProvider;

        this.datagramSocket = datagramSocket;
        try {
            // The 30 s timeout makes receive return from time to time, so the loop rechecks
            // running and SIPProvider.active; a null socket here only logs the failure, and run
            // then waits for changeSocket.
            datagramSocket.setSoTimeout(30000);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
        paused = false;
        running = true;
    }

    public void changeSocket(DatagramSocket newSocket, int requesterId) {

        if (datagramSocket != null) {
            try {
                datagramSocket.close();
            } catch (Exception ex) {
            }

            datagramSocket = null;
        }

        try {
            Thread.sleep(5);
        } catch (Exception ex) {
            Logger2.error(ex);
        }

        datagramSocket = newSocket;
        try {
            datagramSocket.setSoTimeout(30000);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
        paused = false;
        synchronized (this) {
            this.notify();
        }

        synchronized (receiveLock) {
            receiveLock.notify();
        }
    }

    public void closeReceiver() {
        running = false;

        try {
            datagramSocket.close();
        } catch (Exception e) {
            Logger2.error(e);
        }

        synchronized (this) {
            this.notify();
        }

        synchronized (receiveLock) {
            receiveLock.notify();
        }
        this.interrupt();
        // The caller stays blocked for 100 ms after telling the thread to stop.
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            Logger2.error(e);
        }

    }

    @Override
    public void run() {
        ByteArray recvBytes = new ByteArray(2000);
        // The packet writes straight into recvBytes.arr, so nothing is copied before decoding.
        DatagramPacket datagramPacket = new DatagramPacket(recvBytes.arr, 2000);

        while (SIPProvider.active && running) {
            recvBytes.reset();

            try {
                synchronized (this) {
                    if (paused || datagramSocket == null || datagramSocket.isClosed()) {
                        this.wait();
                    }
                }

                // receive shrinks the packet's length to the size of the last datagram, so it is
                // reset to the full 2000 before every call.
                datagramPacket.setLength(2000);
                datagramSocket.receive(datagramPacket);
                int length = datagramPacket.getLength();
                recvBytes.length = length;

                recvBytes.length = ChecksumUtils.decode(recvBytes.arr, recvBytes.offset, length);
                // The checksum-decoded length, not the raw datagram length, is what gets passed
                // on.
                sipProvider.packetSink.processPacket(recvBytes.arr, recvBytes.length, 2);
            } catch (Exception e) {
                // timeouts are ignored; other failures, such as a closed socket or a bad packet, are logged
                if (!(e instanceof java.net.SocketTimeoutException)) {
                    Logger2.error(e);
                }
            }
        }
    }
}
