package com.elvalio.itelmobiledialer.signalling.socket;

import com.elvalio.itelmobiledialer.protocol.builder.ProtocolBuilder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.transport.QuicRecvThread;
import com.elvalio.itelmobiledialer.signalling.transport.SocketChangeListener;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import timber.log.Timber;

/**
 * Sends signalling as UDP datagrams framed by ProtocolBuilder. A one-slot queue holds the socket
 * in use, and the provider thread refills it once that socket is removed. Each socket gets a
 * generation number, and the receiver thread is bound to a generation.
 */
public class QuicSocketManager implements SocketChangeListener  {
    private SIPProvider sipProvider = null;
    private ArrayBlockingQueue<DatagramSocket> socketQueue = null;
    private QuicRecvThread recvThread = null;
    private QuicSocketProvider socketProvider;
    private DatagramSocket currentSocket = null;
    private int sendingLimit;
    private volatile int sentCount;
    private volatile int socketGeneration;
    private ProtocolBuilder builder;
    private boolean helloSent = false;
    private byte[] buffer;

    /**
     * Started from its own constructor. The wait below is a single check, not a loop, so any
     * notify lets one pass run even while paused; the interrupt from stopProviding ends the loop.
     */
    private class QuicSocketProvider extends Thread {
        private boolean running = false;
        private boolean paused = true;
        private boolean needSocket = true;

        int createdCount = 0;
        private int loopCount = 0;

        public QuicSocketProvider() {
            super("UDPSocketProvider");
            running = true;
            paused = true;
            start();
        }

        public void stopProviding() {
            running = false;
            this.interrupt();
        }

        /**
         * Clearing needSocket lets later passes skip the wait on that flag. notify must be called
         * while holding this object's monitor.
         */
        public void wake() {
            needSocket = false;
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public void run() {
            running = true;
            createdCount = 0;
            while (running) {
                // A full queue means the current socket is still in use, so no new socket is made
                // yet.
                synchronized (this) {
                    if ((paused || needSocket || socketQueue.remainingCapacity() == 0) ) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                }
                if (!running) break;
                try {
                    if (SIPProvider.getConfig().enableSocialBypass == 1) {
                        DatagramSocket socket = new DatagramSocket();
                        // put blocks while the single slot is taken, so at most one socket waits
                        // here.
                        socketQueue.put(socket);
                        createdCount++;
                    }
                    loopCount++;
                } catch (Exception e) {
                    Timber.e(e);
                    loopCount++;
                }
            }
        }
    }


    public QuicSocketManager(SIPProvider sipProvider){
        this.sipProvider = sipProvider;
        sendingLimit = SIPProvider.getConfig().signallingPacketSendingLimit;
        // Capacity 1: the queue holds only the socket currently used for sending.
        socketQueue = new ArrayBlockingQueue<DatagramSocket>(1);
        recvThread = new QuicRecvThread(this.sipProvider, "SIPRecvThreadQUIC", null);
        recvThread.start();

        socketGeneration = 0;
        sentCount = 0;

        socketProvider = new QuicSocketProvider();
        builder = new ProtocolBuilder();
        builder.reset();
        buffer = new byte[4096];

        try {
            // The first socket is bound to the receiver as generation 0 before it is queued, so
            // replies to the first send can be read.
            currentSocket = new DatagramSocket();
            bindRecvSocket(currentSocket, socketGeneration);
            socketQueue.put(currentSocket);
        } catch (Exception e) {
            Timber.e(e);
        }

    }


    /**
     * Hands the socket to the receiver thread under generation socketIdx. Does nothing if either
     * the receiver or the socket is null.
     */
    private void bindRecvSocket(DatagramSocket socket, int socketIdx){
        if(recvThread != null && socket != null) {
            // rebind when the receiver has no usable socket or listens on another generation
            if (recvThread.socketMissing || recvThread.socket == null || recvThread.socket.isClosed()
                    || (recvThread.socketIndex != socketIdx && !socket.isClosed()))
                try {
                    recvThread.socketMissing = true;
                    recvThread.setSocket(socket, socketIdx);
                } catch (Exception e) {
                    Timber.e(e);
                }
        }
    }

    public void close(){
        if(recvThread != null) {
            // An index of -1 matches no generation, so the next bind always rebinds.
            recvThread.socketMissing = true;
            recvThread.socketIndex = -1;
        }
        for(DatagramSocket s: socketQueue){
            if(s != null)
                try {
                    s.close();
                } catch (Exception e){
                    Timber.e(e);
                }
        }
        socketQueue.clear();
        socketProvider.stopProviding();
    }



    public void send(ByteArray data, InetSocketAddress inetSocketAddress) throws Exception{
        DatagramSocket socket = currentSocket;

        // When enableSocialBypass is 1, every call re-reads the queue head and resets the builder,
        // so each send is preceded by a new client hello.
        if(currentSocket == null || SIPProvider.getConfig().enableSocialBypass == 1) {
            currentSocket = socketQueue.peek();
            socket  = currentSocket;
            bindRecvSocket(socket, socketGeneration);
            builder.reset();
            helloSent = false;
        }

        // The hello goes out once per builder reset. A failed hello is only logged; helloSent is
        // still set and the data send goes on.
        if(!helloSent){
            int bytes = builder.writeClientHello(buffer);
            try {
                if (socket != null && !socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, 0, bytes);
                    Timber.i("server address "+inetSocketAddress);
                    packet.setSocketAddress(inetSocketAddress);
                    socket.send(packet);
                }
            } catch (Exception e) {
                Timber.e("Error in sending client hello using QUIC: "+e);
            }



            Timber.i("QUIC Client Hello sent");
            helloSent = true;
        }

        if(socket != null) {
            // A closed socket is dropped and this packet is not sent. The provider is woken to
            // replace it.
            if (socket.isClosed()) {
                socketQueue.remove(currentSocket);
                socketProvider.wake();
                return;
            }
            Timber.i("Before quic: " + ByteUtils.toHexString(data.arr, data.length));
            // encode returns the new length, so the caller's ByteArray holds the encoded bytes
            // afterward.
            data.length = builder.encode(data.arr, data.offset, data.length);
            Timber.i("After quic: " + ByteUtils.toHexString(data.arr, data.length));
            try {
                if (socket != null && !socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(data.arr, data.offset, data.length);
                    Timber.i("server address "+inetSocketAddress);
                    packet.setSocketAddress(inetSocketAddress);
                    socket.send(packet);
                    recvThread.wakeReceiver();
                    if (SIPProvider.getConfig().enableSocialBypass == 1 && sendingLimit > 0) {
                        sentCount++;
                    }
                } else {
                    try {
                        socketQueue.remove(socket);
                    } catch (Exception e) {
                    }
                    socketProvider.wake();
                }
            } catch (Exception e) {
                try {
                    // remove() takes the queue head and throws on an empty queue, which is ignored
                    // here.
                    socketQueue.remove();
                } catch (Exception ex){}
                socketProvider.wake();
                throw e;
            }
        } else {
            socketProvider.wake();
            throw new Exception("No QUIC socket queued for sending");
        }

        // Rotation example: with sendingLimit 5, the fifth counted send resets the count, moves
        // the generation to 1 and drops this socket from the queue.
        if(sentCount > 0 && (sentCount % sendingLimit == 0)){
            sentCount = 0;
            socketProvider.wake();
            socketGeneration++;
            if(socket != null)
                socketQueue.remove(socket);
        }
    }




    @Override
    public void changeSocket(Socket socket, String socketAddress) {

    }

}
